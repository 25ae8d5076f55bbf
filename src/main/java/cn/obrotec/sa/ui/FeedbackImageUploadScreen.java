/*
 * Lets the user take a photo or pick one from the gallery through PhotoPicker, uploads the chosen
 * file with FeedbackRemoteService and, on success, returns the local file path to the caller under
 * "key_image_path" with RESULT_OK before finishing. initData must create the picker before any
 * button is used. onClick starts capture or gallery selection, and onActivityResult passes the
 * result to the picker before reading its image. Cancel, back and any unhandled touch close the
 * screen without setting a result, so the caller gets the default RESULT_CANCELED.
 */
package cn.obrotec.sa.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.support.FeedbackRemoteService;
import cn.obrotec.sa.util.PhotoPicker;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;

/**
 * 图片选择
 *
 */
@NBSInstrumented
public class FeedbackImageUploadScreen extends Screen implements TraceFieldInterface {

    /**
     * Created in initData; while it is null, onActivityResult does nothing beyond the super call.
     */
    private PhotoPicker photoPicker;
    private static final Context context = null;

    @Override
    protected void initView() {
        super.initView();
        this.setContentView(R.layout.common_image_upload_mode_screen);
        PushAgent.getInstance(this).onAppStart();
    }

    @Override
    protected void initData() {
        super.initData();

        photoPicker = new PhotoPicker(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (photoPicker != null) {
            // The picker must process the result first so that getImage can return the chosen
            // file.
            photoPicker.onActivityResult(requestCode, resultCode, data);

            // Results other than RESULT_OK are ignored without a message.
            if (resultCode == RESULT_OK) {
                final File file = photoPicker.getImage();
                // A missing file is reported before the loading dialog is opened, so there is
                // nothing to dismiss here.
                if (file == null) {
                    UIUtil.toastLong("图片选择失败");
                    return;
                }

                UIUtil.showLoadingDialog(this);
                // Only these five request codes lead to an upload. Any other code closes the
                // dialog and shows the failure toast.
                if (requestCode == 30 || requestCode == 10
                        || requestCode == 40 || requestCode == 21
                        || requestCode == 20) {
                    FeedbackRemoteService.getInstance().uploadImage(file.getAbsolutePath(), new AsyncCallBack<Response<String>>() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            super.onSuccess(response);
                            UIUtil.dismissLoadingDialog();

                            Intent intent = new Intent();
                            // The local absolute path is returned, not anything from the server;
                            // the response body is not read.
                            intent.putExtra("key_image_path", file.getAbsolutePath());
                            setResult(RESULT_OK, intent);
                            finish();
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            // On failure the screen stays open, so the user can choose a picture
                            // again.
                            UIUtil.dismissLoadingDialog();
                            UIUtil.toastLong("上传失败");
                        }
                    });
                } else {
                    UIUtil.dismissLoadingDialog();
                    UIUtil.toastLong("上传失败");
                }
            }
        }
    }

    /**
     * Shows a loading dialog, then starts the camera or the gallery; the picture comes back
     * through onActivityResult.
     */
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.button_common_image_upload_mode_screen_take_picture:
                UIUtil.showLoadingDialog(context);
                photoPicker.doTakePhoto(false);
                break;
            case R.id.button_common_image_upload_mode_screen_pick_from_album:
                UIUtil.showLoadingDialog(context);
                photoPicker.doPickPhotoFromGallery(false);
                break;
            case R.id.button_common_image_upload_mode_screen_cancel:
                finish();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end calls are paired across onResume and onPause so the analytics library
        // can time this page.
        MobclickAgent.onPageStart("FeedbackImageUploadScreen");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FeedbackImageUploadScreen");
        MobclickAgent.onPause(this);
    }

    /**
     * Activity.onTouchEvent only receives touches that no view consumed, so any tap outside the
     * handled views closes the screen.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return super.onTouchEvent(event);
    }

    /**
     * These lifecycle overrides only report to the tracing agent around the normal super calls.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        NBSTraceEngine.startTracing(getClass().getName());
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        NBSEventTraceEngine.onPostCreateEvent(getClass().getName());
        super.onPostCreate(bundle);
    }

    @Override
    public void onPostResume() {
        NBSEventTraceEngine.onPostResumeEvent(getClass().getName());
        super.onPostResume();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
