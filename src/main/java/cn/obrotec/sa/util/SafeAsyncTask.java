/*
 * Subclasses do their work in call() and get the outcome through the three hooks. execute() runs
 * call() on a shared pool and hands the result or the exception to the main looper. For each
 * execute, exactly one of onSuccess and onException runs, and onFinally follows it.
 */
package cn.obrotec.sa.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 后台任务：call() 在后台线程执行，onSuccess / onException 与其后的 onFinally 回到主线程执行。
 * onSuccess 抛出的异常同样交给 onException。
 */
public abstract class SafeAsyncTask<ResultT> implements Callable<ResultT> {

    /**
     * A cached pool creates threads on demand and reuses idle ones, so any number of tasks can run
     * at the same time.
     */
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();

    public void execute() {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on a pool thread. Only Exception is caught, so an Error thrown by
                    // call() reaches no hook.
                    final ResultT result = call();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                onSuccess(result);
                            } catch (Exception e) {
                                // An exception thrown by onSuccess goes to the same onException
                                // hook as a failed call().
                                onException(e);
                            }
                        }
                    });
                } catch (final Exception e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onException(e);
                        }
                    });
                }
            }
        });
    }

    /** Runs r on the main thread, then onFinally as a message of its own, after what r posted. */
    private void post(final Runnable r) {
        // The handler is tied to the main looper, so the hooks run on the UI thread whichever
        // thread called execute.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    r.run();
                } finally {
                    // Posted from finally, so onFinally is queued even when r throws.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onFinally();
                        }
                    });
                }
            }
        });
    }

    protected void onSuccess(ResultT result) throws Exception {
    }

    protected void onException(Exception e) throws RuntimeException {
        XLog.e("SafeAsyncTask " + e);
    }

    protected void onFinally() throws RuntimeException {
    }
}
