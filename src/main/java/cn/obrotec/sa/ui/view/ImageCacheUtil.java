/*
 * Loads a bitmap no larger than a target size in two passes over the same source. A bounds-only
 * decode reads the size, and a power-of-two sample size is chosen that keeps the decoded side at
 * or above the target. A final scaled copy then brings it down to the target. decode picks the
 * source in a fixed order, byte array first, then content uri, then file path, so both passes read
 * the same input.
 */
package cn.obrotec.sa.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

/**
 * Loads a picture scaled down to a target size.
 */
public class ImageCacheUtil {

    /**
     * Decodes data, else uri, else the file at path, scaled down so that its width (byWidth) or
     * its longer side is at most target px. Returns null when nothing can be decoded.
     */
    public static Bitmap getResizedBitmap(byte[] data, Uri uri, Context context, String path, int target,
            boolean byWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
        // allocated; when nothing decodes they stay at or below zero, which the check below
        // catches.
        options.inJustDecodeBounds = true;
        decode(data, uri, context, path, options);
        int side = byWidth ? options.outWidth : Math.max(options.outWidth, options.outHeight);
        if (side <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // The sample size doubles while the halved side stays at least target: side 3000 with
        // target 800 gives 2 (1500), and 4 would give 750, below 800, so inSampleSize stays 2 and
        // the decode is 1500 px, never under the target.
        while (side / (options.inSampleSize * 2) >= target) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = decode(data, uri, context, path, options);
        if (bitmap == null) {
            return null;
        }
        // The side is measured on the decoded bitmap, since that is what gets scaled.
        side = byWidth ? bitmap.getWidth() : Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side <= target) {
            return bitmap;
        }
        // Going from 1500 to 800 gives a scale of about 0.533, so a 1500x1000 bitmap becomes
        // 800x533; each side is kept at least 1 px.
        float scale = (float) target / side;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        // createScaledBitmap may return the same bitmap when the size is unchanged, so the
        // original is recycled only when a new one was made.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    private static Bitmap decode(byte[] data, Uri uri, Context context, String path, BitmapFactory.Options options) {
        if (data != null) {
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }
        if (uri != null) {
            // try-with-resources closes the stream; any exception while opening or decoding gives
            // null, as a failed decode does for the other sources.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            } catch (Exception e) {
                return null;
            }
        }
        return BitmapFactory.decodeFile(path, options);
    }
}
