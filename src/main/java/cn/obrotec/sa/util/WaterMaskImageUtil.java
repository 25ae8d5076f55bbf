/*
 * Draws one bitmap over the centre of a copy of another.
 */
package cn.obrotec.sa.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * 图片水印
 */
public class WaterMaskImageUtil {

	/**
	 * 在图片正中加水印，返回新图片；原图不变
	 */
	public static Bitmap createWaterMaskCenter(Bitmap src, Bitmap watermark) {
		if (src == null) {
			return null;
		}
		Bitmap target = src.copy(Bitmap.Config.ARGB_8888, true);
		if (watermark != null) {
			Canvas canvas = new Canvas(target);
			// The offsets centre the mark: a 100x50 mark on a 400x300 image starts at (150, 125).
			// A mark larger than the image gets negative offsets and is clipped.
			float left = (target.getWidth() - watermark.getWidth()) / 2f;
			float top = (target.getHeight() - watermark.getHeight()) / 2f;
			canvas.drawBitmap(watermark, left, top, null);
		}
		return target;
	}
}
