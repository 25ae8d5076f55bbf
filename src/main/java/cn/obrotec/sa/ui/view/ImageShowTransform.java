/*
 * A Picasso transformation that shrinks a picture wider than the screen to the screen width and
 * scales the height in proportion; narrower pictures come back untouched, so they are never
 * enlarged.
 */
package cn.obrotec.sa.ui.view;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Scales a picture wider than the screen down to the screen width, keeping its aspect ratio.
 */
public class ImageShowTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        // Resources.getSystem gives the display size without needing a context.
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        if (screenWidth <= 0 || source.getWidth() <= screenWidth) {
            return source;
        }
        // The long product avoids int overflow: 4000x3000 on a 1080px screen gives 3000 * 1080 /
        // 4000 = 810.
        int height = (int) ((long) source.getHeight() * screenWidth / source.getWidth());
        Bitmap result = Bitmap.createScaledBitmap(source, screenWidth, Math.max(height, 1), true);
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "image_show";
    }
}
