/*
 * Shows one locally stored test-drive photo and lets the user delete it. initData reads the file
 * path and photo name from the intent, titles the page with the name and loads the file through
 * Picasso. The delete button removes the file and finishes with a result code chosen from the
 * name, so the calling screen can tell which slot was cleared. The remaining overrides report
 * lifecycle events to the NBS tracing agent around the normal superclass calls.
 */
package cn.obrotec.sa.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.obrotec.sa.util.StringUtil;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.squareup.picasso.Picasso;

import java.io.File;

import roboguice.inject.InjectView;

/**
 * 试驾证件照片查看：显示 "Path" 的照片，标题为 "PhotoName"。删除时删掉该文件，并以这张照片在
 * TestDriveImgLoadScreen 中的删除结果码返回（驾驶证正页40、副页50、身份证正面60、反面70）。
 */
@NBSInstrumented
public class TestDriveImageScreen extends Screen implements TraceFieldInterface {

    @InjectView(R.id.image_view_test_drive_image_screen)
    private ImageView imageView;

    private String path;
    private String photoName;

    @Override
    protected void initView() {
        setContentView(R.layout.test_drive_image_screen);
        registerTitleBack(this);
    }

    @Override
    protected void initData() {
        path = getIntent().getStringExtra("Path");
        photoName = getIntent().getStringExtra("PhotoName");
        setScreenTitle(photoName);
        // A null or empty path leaves the image view empty instead of loading a File built from
        // it.
        if (StringUtil.isNotEmpty(path)) {
            Picasso.with(this).load(new File(path)).error(R.drawable.feedback_list_screen_error_image).into(imageView);
        }
    }

    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (v.getId() == R.id.button_test_drive_image_screen_delete) {
            if (StringUtil.isNotEmpty(path)) {
                // The boolean returned by delete is ignored, so the result is sent and the screen
                // finishes even when the file could not be removed.
                new File(path).delete();
            }
            setResult(resultCode());
            finish();
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Matches the exact title text. Any other name, including null, falls through to 40: "身份证（反面）"
     * gives 70, while an unrecognised title gives 40.
     */
    private int resultCode() {
        if ("驾驶证（副页）".equals(photoName)) {
            return 50;
        } else if ("身份证（正面）".equals(photoName)) {
            return 60;
        } else if ("身份证（反面）".equals(photoName)) {
            return 70;
        }
        return 40;
    }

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
