/*
 * Small bitmap helpers that do not depend on each other: greying a drawable with a colour filter,
 * scaling a bitmap, and writing one to disk as JPEG.
 */
package cn.obrotec.sa.util;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理
 */
public class ImageUtil {

	/**
	 * Shows the drawable in grey; setColorFilter(null) on it brings the colours back.
	 */
	public static void gray(Drawable drawable) {
		if (drawable == null) {
			return;
		}
		ColorMatrix matrix = new ColorMatrix();
		// Saturation 0 maps every colour to its luminance, so brightness is kept and hue is
		// dropped.
		matrix.setSaturation(0);
		drawable.setColorFilter(new ColorMatrixColorFilter(matrix));
	}

	/**
	 * 缩放图片到给定宽高
	 */
	public static Bitmap imageZoom(Bitmap bitmap, int width, int height) {
		// The target size is used as given, so a 200x100 bitmap scaled to 100x100 is squashed;
		// true asks for filtered, smoothed scaling.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * 以JPEG保存图片，quality 0-100
	 */
	public static void saveImage(Bitmap bitmap, String path, int quality) {
		File file = new File(path);
		// Missing folders are created first because FileOutputStream cannot create them; a bare
		// file name has no parent and skips this step.
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(file));
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
			bos.flush();
		} catch (IOException e) {
			// Failures are only logged, so the caller cannot tell from this method whether the
			// file was written.
			XLog.e("ImageUtil saveImage " + path + " e=" + e);
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
