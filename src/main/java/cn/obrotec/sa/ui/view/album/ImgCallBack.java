/*
 * Callback receiving a Bitmap paired with an ImageView.
 */
package cn.obrotec.sa.ui.view.album;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 最后结果返回信息 回调
 *
 */
public interface ImgCallBack {

    void resultImgCall(ImageView imageView, Bitmap bitmap);

}
