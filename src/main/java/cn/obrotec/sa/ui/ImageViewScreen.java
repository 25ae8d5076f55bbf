/*
 * Shows one image from a path passed in the launching intent under "image_path". An existing local
 * file is loaded directly; any other string is handed to Picasso as a URI, with ImageShowTransform
 * applied. A failed load shows the feedback error drawable. A click on the root linear layout
 * closes the screen, and the lifecycle overrides report create, resume, start and stop events to
 * the NBS tracing engine around the superclass calls.
 */
package cn.obrotec.sa.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.obrotec.sa.ui.view.ImageShowTransform;
import cn.obrotec.sa.util.StringUtil;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.squareup.picasso.Picasso;
import com.umeng.message.PushAgent;

import java.io.File;

import roboguice.inject.InjectView;

@NBSInstrumented
public class ImageViewScreen extends Screen implements TraceFieldInterface {
    /**
     * Target of both Picasso branches in initData.
     */
    @InjectView(R.id.image_view_image_view_screen)
    private ImageView imageView;

    @Override
    protected void initView() {
        setContentView(R.layout.image_view_screen);
        setScreenTitle("查看图片");
        registerTitleBack(this);
        PushAgent.getInstance(this).onAppStart();
    }

    @Override
    protected void initData() {
        String imagePath = getIntent().getStringExtra("image_path");
        // When this check fails, Picasso is never called, so the view shows neither an image nor
        // the error drawable.
        if (StringUtil.isNotEmpty(imagePath)) {
            File file = new File(imagePath);
            // File.exists picks the branch. A path present on disk loads as a file. A string with
            // no file behind it, such as a network address, goes to the else branch and is parsed
            // by Picasso as a URI.
            if (file.exists()) {
                Picasso.with(this)
                        .load(file)
                        .error(R.drawable.feedback_list_screen_error_image)
                        .into(imageView);
            } else {
                // ImageShowTransform is applied only in this branch, so local files are shown
                // untransformed.
                Picasso.with(this)
                        .load(imagePath)
                        .transform(new ImageShowTransform())
                        .error(R.drawable.feedback_list_screen_error_image)
                        .into(imageView);
            }
        }
    }

    /**
     * The Enter and Exit calls bracket the whole switch, so every click, matched or not, is
     * reported as one traced event.
     */
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.linear_layout_image_view_screen:
                finish();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Tracing starts only after the superclass has created the activity, keyed by the runtime
		// class name so subclasses report under their own name.
		NBSTraceEngine.startTracing(this.getClass().getName());
	}

	@Override
    public void onPostCreate(Bundle savedInstanceState) {
        NBSEventTraceEngine.onPostCreateEvent(this.getClass().getName());
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onPostResume() {
        NBSEventTraceEngine.onPostResumeEvent(this.getClass().getName());
        super.onPostResume();
    }

	@Override
	public void onStart() {
		// Start and stop are reported to the state monitor before the superclass handles them.
		NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
		super.onStart();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
		super.onStop();
	}
}
