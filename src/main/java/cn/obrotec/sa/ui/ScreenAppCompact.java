/*
 * Base activity built on RoboFragmentActivity. If the app status shows a recreated process,
 * onCreate sends the user to SplashScreen instead. Otherwise it registers the finish receiver and
 * calls initView and then initData, which subclasses override. setScreenTitle and
 * registerTitleBack change the title views only when the layout contains them.
 */
package cn.obrotec.sa.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.util.HideSoftInputUtil;
import cn.obrotec.sa.util.XLog;

import com.bqhs.sa.R;

import roboguice.activity.RoboFragmentActivity;

/**
 * 页面（客户详细信息页的父类）：先 initView 再 initData，标题与返回，退出登录时随 "action_finish_main" 关闭
 */
public class ScreenAppCompact extends RoboFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 应用进程被回收后重新打开时，转到启动页
        if (App.mAppStatus == -1) {
            // Set to 1 before leaving, so screens opened later skip this redirect.
            App.mAppStatus = 1;
            startActivity(new Intent(this, SplashScreen.class));
            finish();
            // Returns before the receiver is registered; the catch in onDestroy covers the
            // unregister that follows.
            return;
        }
        registerReceiver(finishReceiver, new IntentFilter("action_finish_main"));
        // Order matters: initData can use the views that initView has set up.
        initView();
        initData();
    }

    protected void initView() {
    }

    protected void initData() {
    }

    protected void setScreenTitle(String title) {
        TextView titleTextView = (TextView) findViewById(R.id.title_text);
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }

    protected void registerTitleBack(final Context context) {
        View view = findViewById(R.id.title_back);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // toggleInput runs with the given context before the screen finishes.
                    HideSoftInputUtil.toggleInput(context);
                    finish();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(finishReceiver);
        } catch (Exception e) {
            XLog.d("ScreenAppCompact onDestroy: no receiver");
        }
    }

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
}
