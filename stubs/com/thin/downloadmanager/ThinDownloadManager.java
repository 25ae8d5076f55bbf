/*
 * Stand-in for the download library's manager (com.thin.downloadmanager). It downloads for real:
 * each added request is fetched over HttpURLConnection on a pool thread and written to the
 * request's destination file, and its listener is told of progress (each whole percent),
 * completion or failure on the main thread. The URL is used as given.
 */
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ThinDownloadManager {

    private static final int STATUS_PENDING = 1;

    private static final int STATUS_RUNNING = 2;

    /** What query answers for an id it does not know (never added, or already finished). */
    public static final int STATUS_NOT_FOUND = 32;

    private final ExecutorService executor;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final AtomicInteger nextId = new AtomicInteger(1);

    private final Map<Integer, Integer> statuses = new ConcurrentHashMap<Integer, Integer>();

    public ThinDownloadManager(int threadPoolSize) {
        executor = Executors.newFixedThreadPool(threadPoolSize);
    }

    public int add(final DownloadRequest request) {
        final int id = nextId.getAndIncrement();
        statuses.put(id, STATUS_PENDING);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(id, request);
            }
        });
        return id;
    }

    public int query(int id) {
        Integer status = statuses.get(id);
        return status == null ? STATUS_NOT_FOUND : status;
    }

    private void download(final int id, DownloadRequest request) {
        statuses.put(id, STATUS_RUNNING);
        final DownloadStatusListener listener = request.getDownloadListener();
        File file = new File(request.getDestinationURI().getPath());
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
            final int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                // Any status outside 200 to 299 fails with the raw HTTP status as the error code,
                // where the library reports its own error constants.
                fail(id, listener, code, "HTTP " + code);
                return;
            }
            final long total = connection.getContentLengthLong();
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int reported = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    while (reported < percent && reported < 100) {
                        reported++;
                        final long downloaded = done;
                        final int progress = reported;
                        post(listener, new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(id, total, downloaded, progress);
                            }
                        });
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            post(listener, new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadComplete(id);
                }
            });
        } catch (IOException e) {
            // A partial file is removed, so nothing takes it for the whole download.
            file.delete();
            // Every I/O failure is reported with error code 0 and the exception's message, where
            // the library reports its own error constants.
            fail(id, listener, 0, String.valueOf(e.getMessage()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            statuses.remove(id);
        }
    }

    private void fail(final int id, final DownloadStatusListener listener, final int errorCode,
            final String errorMessage) {
        post(listener, new Runnable() {
            @Override
            public void run() {
                listener.onDownloadFailed(id, errorCode, errorMessage);
            }
        });
    }

    private void post(DownloadStatusListener listener, Runnable callback) {
        if (listener != null) {
            mainHandler.post(callback);
        }
    }
}
