/*
 * Hides the on-screen keyboard of an activity's window, using the focused view or, failing that,
 * the window's root view to find the window.
 */
package cn.obrotec.sa.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 隐藏软键盘
 */
public class HideSoftInputUtil {

	/**
	 * Hides the soft keyboard of the activity's window. A context that is no activity has no
	 * window to hide it from, so nothing happens.
	 */
	public static void toggleInput(Context context) {
		if (!(context instanceof Activity)) {
			return;
		}
		Activity activity = (Activity) context;
		View view = activity.getCurrentFocus();
		// Every view of the window carries the same window token, so the decor view can stand in
		// when no view has focus.
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// With HIDE_NOT_ALWAYS, a keyboard that was opened with SHOW_FORCED stays up.
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
