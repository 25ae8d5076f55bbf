/*
 * Stand-in for the download library's listener (com.thin.downloadmanager): told, on the main
 * thread, of each whole percent downloaded, of completion and of failure.
 */
package com.thin.downloadmanager;

public interface DownloadStatusListener {

    void onDownloadComplete(int id);

    void onDownloadFailed(int id, int errorCode, String errorMessage);

    void onProgress(int id, long totalBytes, long downloadedBytes, int progress);
}
