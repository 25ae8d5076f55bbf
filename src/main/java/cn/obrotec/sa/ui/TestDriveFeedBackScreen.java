/*
 * Sets up the test-drive feedback page on top of TestDriveAgreementInfoScreen, which does the rest
 * of initData. The title and the action button are prepared from the intent first. A tap on that
 * button opens TestDriveAgreementDialog with the agreement id and phone from the same intent.
 */
package cn.obrotec.sa.ui;

import android.view.View;
import android.widget.Button;

import cn.obrotec.sa.ui.dialog.TestDriveAgreementDialog;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import roboguice.inject.InjectView;

/**
 * 试驾反馈表：打开反馈表页或反馈详情页（"URL"，标题 "TITLE"）。带上协议id（"PACTID"）时可把反馈表
 * 以短信发给客户（"PHONE"）。
 */
@NBSInstrumented
public class TestDriveFeedBackScreen extends TestDriveAgreementInfoScreen {

    @InjectView(R.id.button_test_drive_web_screen_action)
    private Button buttonAction;

    @Override
    protected void initData() {
        String title = getIntent().getStringExtra("TITLE");
        setScreenTitle(title == null ? "试驾反馈表" : title);
        // The button is only made visible here, when an agreement id is present; without one it
        // keeps whatever visibility the layout gives it.
        if (getIntent().getStringExtra("PACTID") != null) {
            buttonAction.setText("发送反馈短信");
            buttonAction.setVisibility(View.VISIBLE);
        }
        super.initData();
    }

    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (v.getId() == R.id.button_test_drive_web_screen_action) {
            new TestDriveAgreementDialog(this, R.style.myDialogTheme, getIntent().getStringExtra("PACTID"),
                    getIntent().getStringExtra("PHONE")).show();
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
