/*
 * Base activity for the app's screens. onCreate either sends the user to SplashScreen when
 * App.mAppStatus is -1, or measures the window size if needed, registers a receiver that closes
 * the screen on an "action_finish_main" broadcast, and then calls the subclass hooks initView and
 * initData. Both hooks run inside super.onCreate, so subclass code placed after that call runs
 * after them. Helpers set the title text and wire the title_back view.
 */
package cn.obrotec.sa.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.util.HideSoftInputUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import roboguice.activity.RoboFragmentActivity;

/**
 * 页面
 */
public class Screen extends RoboFragmentActivity {

    /**
     * The canonical name of the runtime subclass, not of Screen.
     */
    public String id = getClass().getCanonicalName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Screen.super.onCreate(savedInstanceState);
        // 应用进程被回收后重新打开时，转到启动页
        if (App.mAppStatus == -1) {
            XLog.d("App.mAppStatus=" + App.mAppStatus);
            // In this branch initView, initData and the receiver registration are skipped.
            protectApp();
        } else {
            // A screenWidth of 0 means the window size has not been measured yet.
            if (App.getApp().screenWidth == 0) {
                UIUtil.initWidowSize(this);
            }

            IntentFilter finishIntent = new IntentFilter();
            finishIntent.addAction("action_finish_main");
            registerReceiver(finishReceiver, finishIntent);

            initView();
            initData();
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	XLog.d("Screen onNewIntent");
    	IntentFilter finishIntent = new IntentFilter();
    	finishIntent.addAction("action_finish_main");
    	registerReceiver(finishReceiver, finishIntent);
    }
    
    private void protectApp() {
        // Resetting the status to 1 keeps the next Screen, including the splash, from redirecting
        // again.
        App.mAppStatus = 1;

        Intent intent = new Intent(this, SplashScreen.class);
        startActivity(intent);
        finish();
    }

    /**
     * Override hook for setting the layout and finding views; it runs before initData.
     */
    protected void initView() {

    }

    protected void initData() {

    }

    protected void setScreenTitle(int resId) {
        TextView titleTextView = (TextView) findViewById(R.id.title_text);
        // Layouts without a title_text view make this a no-op.
        if (titleTextView != null) {
            titleTextView.setText(resId);
        }
    }

    protected void setScreenTitle(String title) {
        TextView titleTextView = (TextView) findViewById(R.id.title_text);
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }

    /**
     * Only layouts that contain a title_back view get the back handling: the view is shown, and a
     * click toggles the soft keyboard and closes the screen.
     */
    protected void registerTitleBack(final Context context) {
        View view = findViewById(R.id.title_back);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	NBSEventTraceEngine.onClickEventEnter(v, this);                    HideSoftInputUtil.toggleInput(context);
                    Screen.this.finish();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // On the protectApp path the receiver was never registered, and unregistering it throws;
        // the exception is logged instead.
        try {
        	unregisterReceiver(finishReceiver);
        } catch (Exception e) {
        	XLog.e("Screen onDestroy e:" + Log.getStackTraceString(e));
        }
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
    }
    
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any exception from finish is swallowed, so the broadcast never crashes the receiver.
            try {
                Screen.this.finish();
            } catch (Exception e) {
            }
        }
    };
}
