/*
 * Converts between dp and px using the display density; both directions add 0.5 before truncating,
 * which rounds positive values to the nearest whole pixel or dp.
 */
package cn.obrotec.sa.util;

import android.content.Context;

/**
 * dp与px转换
 */
public class DensityUtil {

	/**
	 * dp to px, rounded: 20dp at density 3 gives 60px.
	 */
	public static int dip2px(Context context, double dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * px to dp, rounded: 1020px at density 3 gives 340dp.
	 */
	public static int px2dip(Context context, double pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
