/*
 * Callback that ProgressOutHttpEntity calls after every write with the cumulative total.
 */
package cn.obrotec.sa.util.http.progress;

/**
 * Told how many bytes of an upload have been written so far.
 */
public interface ProgressListener {
    void transferred(long transferedBytes);
}
