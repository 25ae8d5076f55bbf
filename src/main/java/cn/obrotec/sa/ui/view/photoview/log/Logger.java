/*
 * Logging contract with one method per level, d, e, i, v and w, each with and without a Throwable;
 * like android.util.Log, every method returns an int.
 */
package cn.obrotec.sa.ui.view.photoview.log;

/**
 * Log适配接口
 */
public interface Logger {

	public int d(String tag, String msg);

	public int d(String tag, String msg, Throwable tr);

	public int e(String tag, String msg);

	public int e(String tag, String msg, Throwable tr);

	public int i(String tag, String msg);

	public int i(String tag, String msg, Throwable tr);

	public int v(String tag, String msg);

	public int v(String tag, String msg, Throwable tr);

	public int w(String tag, String msg);

	public int w(String tag, String msg, Throwable tr);

}
