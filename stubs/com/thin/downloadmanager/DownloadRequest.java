/*
 * Stand-in for the download library's request (com.thin.downloadmanager): the URL to fetch, the
 * file to write it to and the listener to tell.
 */
package com.thin.downloadmanager;

import android.net.Uri;

public class DownloadRequest {

    /** Accepted for the caller's sake; requests run in the order they are added. */
    public enum Priority {
        HIGH
    }

    private final Uri uri;

    private Uri destinationUri;

    private DownloadStatusListener listener;

    /**
     * Nothing is checked here, unlike the library, which throws for a null URI or one whose scheme
     * is not http or https.
     */
    public DownloadRequest(Uri uri) {
        this.uri = uri;
    }

    public DownloadRequest setDestinationURI(Uri destinationUri) {
        this.destinationUri = destinationUri;
        return this;
    }

    public DownloadRequest setPriority(Priority priority) {
        return this;
    }

    public DownloadRequest setDownloadListener(DownloadStatusListener listener) {
        this.listener = listener;
        return this;
    }

    Uri getUri() {
        return uri;
    }

    Uri getDestinationURI() {
        return destinationUri;
    }

    DownloadStatusListener getDownloadListener() {
        return listener;
    }
}
