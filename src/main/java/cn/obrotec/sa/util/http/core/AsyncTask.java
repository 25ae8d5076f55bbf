package cn.obrotec.sa.util.http.core;

/**
 * Background task of the upload screens: doInBackground runs off the main thread, progress and
 * the result come back on it. Android's AsyncTask does that work.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
