/*
 * Two shared instances differ only in their timeout, and both feed every request into send. get
 * appends Params as a query string, and post sends an optional JSON body. send reads the login
 * token on the calling thread, queues onStart on the main thread, then opens the connection on a
 * daemon pool thread. It posts the outcome back through the same main-thread handler, so onStart
 * always arrives first. toServer lets a system property send every request to another host.
 */
package cn.obrotec.sa.util.http;

import android.os.Handler;
import android.os.Looper;

import cn.obrotec.sa.App;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends the app's requests to the backend. The request runs on a background thread; the callback
 * hears onStart, then onSuccess with the reply's body for a 2xx status, or onFailure with the
 * status and the body for any other status, or with status 0 and the cause when no server
 * answered. All callbacks run on the main thread. Each request carries the login token in the
 * X-XSRF-TOKEN header.
 */
public class AscHttp {
    /**
     * Timeouts in milliseconds, used for both connecting and reading: 30 s for me() and 120 s for
     * meLong().
     */
    private static final AscHttp ME = new AscHttp(30 * 1000);
    private static final AscHttp ME_LONG = new AscHttp(120 * 1000);
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "AscHttp");
            // Daemon threads do not keep the VM alive. The cached pool makes a thread for each
            // concurrent request and reuses idle ones.
            t.setDaemon(true);
            return t;
        }
    });
    /**
     * Created on first use in onMain, while holding the class lock.
     */
    private static Handler handler;

    private final int timeout;

    private AscHttp(int timeout) {
        this.timeout = timeout;
    }

    /**
     * For the usual requests.
     */
    public static AscHttp me() {
        return ME;
    }

    /**
     * For requests that may take long, such as fetching upload tokens.
     */
    public static AscHttp meLong() {
        return ME_LONG;
    }

    /**
     * Puts the system property sa.server (e.g. http://127.0.0.1:8099) in place of the scheme and
     * host of url, e.g. https://crm.example/mobile/authuser becomes
     * http://127.0.0.1:8099/mobile/authuser. Unset, or for a URL other than http(s), url is
     * returned as it is.
     */
    public static String toServer(String url) {
        String server = System.getProperty("sa.server");
        if (server == null || server.length() == 0 || url == null || !url.startsWith("http")) return url;
        int host = url.indexOf("://");
        if (host < 0) return url;
        int path = url.indexOf('/', host + 3);
        // A trailing slash on the server is dropped, so joining it with the path does not give a
        // double slash.
        if (server.endsWith("/")) server = server.substring(0, server.length() - 1);
        return path < 0 ? server : server + url.substring(path);
    }

    public void get(String url, AsyncCallBack<String> callBack) {
        get(url, null, callBack);
    }

    public void get(String url, Params params, AsyncCallBack<String> callBack) {
        String query = params == null ? "" : params.toString();
        // The query is joined with & when the URL already has one, so list?type=1 plus page=2
        // gives list?type=1&page=2.
        if (query.length() > 0) url += (url.indexOf('?') < 0 ? "?" : "&") + query;
        send("GET", url, null, callBack);
    }

    public void post(String url, AsyncCallBack<String> callBack) {
        send("POST", url, null, callBack);
    }

    public void post(String url, JsonObject jo, AsyncCallBack<String> callBack) {
        send("POST", url, jo == null ? null : jo.toString(), callBack);
    }

    private void send(final String method, final String url, final String body, final AsyncCallBack<String> callBack) {
        // Read once on the caller's thread, so a token change after send does not affect this
        // request.
        final String token = App.getToken();
        onMain(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    // toServer is applied only here, when the connection is opened.
                    conn = (HttpURLConnection) new URL(toServer(url)).openConnection();
                    conn.setConnectTimeout(timeout);
                    conn.setReadTimeout(timeout);
                    conn.setRequestMethod(method);
                    if (token != null && token.length() > 0) conn.setRequestProperty("X-XSRF-TOKEN", token);
                    if (body != null) {
                        conn.setDoOutput(true);
                        // Only requests with a body declare JSON content; a POST without a body
                        // sends none.
                        conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                    }
                    final int status = conn.getResponseCode();
                    // Any status outside 200 to 299, such as 401 or 500, goes to onFailure
                    // together with its error body.
                    final boolean ok = status >= 200 && status < 300;
                    // getErrorStream can return null, in which case read gives an empty string.
                    final String res = read(ok ? conn.getInputStream() : conn.getErrorStream());
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            if (ok) callBack.onSuccess(res);
                            else callBack.onFailure(null, status, res);
                        }
                    });
                } catch (final IOException e) {
                    // A malformed URL or a timeout is also an IOException, so it arrives as status
                    // 0 with the exception's text as the message.
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, 0, e.toString());
                        }
                    });
                } finally {
                    if (conn != null) conn.disconnect();
                }
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // read returns -1 at the end and never returns 0 for a non-empty buffer, so the > 0 test
        // stops exactly at the end.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        // The reply is always decoded as UTF-8, whatever charset the server declares.
        return out.toString("UTF-8");
    }

    /**
     * Synchronized because both the caller's thread and the pool threads can call it before the
     * handler exists.
     */
    private static synchronized void onMain(Runnable r) {
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        handler.post(r);
    }
}
