/*
 * Base class that callers extend to receive one request's lifecycle events. Every hook is an empty
 * method, so a subclass overrides only the ones it needs, and T fixes the result type that
 * onSuccess gets.
 */
package cn.obrotec.sa.util.http;

/**
 * Receives the outcome of a request on the main thread: onStart before it goes out, then either
 * onSuccess with the result or onFailure with the cause, an error number (the HTTP status, or 0
 * when no server answered) and a message (the reply's body, or the cause's text).
 */
public abstract class AsyncCallBack<T> {

    public void onStart() {
    }

    /**
     * Asks for progress reports every speed milliseconds; no request here reports progress, so
     * this only hands the callback back.
     */
    public AsyncCallBack<T> progress(boolean progress, int speed) {
        return this;
    }

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
