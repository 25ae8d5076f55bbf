/*
 * Lets the user confirm or edit a phone number and send a feedback SMS for one test-drive
 * agreement through SendFeedBackSMSRemoteService. The constructor only stores the agreement id and
 * the starting number, and onCreate builds the views. sendMessage attaches a send-button listener
 * that captures one number. Each edit of the field calls sendMessage again and replaces that
 * listener, so a click sends the text as it stood after the latest change.
 */
package cn.obrotec.sa.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.SendFeedBackSMSRemoteService;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * @Title: TestDriveAgreementDialog
 * @Package cn.obrotec.sa.ui.dialog
 * @Description: 试驾协议停放地点反馈短信二次发送Dialog
 */

public class TestDriveAgreementDialog extends Dialog {

    private Context mContext;
    private EditText mPhoneNum;//反馈地点手机号
    private Button mButton;//发送按钮
    private ImageButton mExit;//关闭Dialog
    private String mPactId;//试乘试驾担保id
    /**
     * Phone number given at construction; it prefills the field and feeds the first send listener.
     */
    private String mString;
    /**
     * Latest field text, refreshed on every edit.
     */
    private String mChangeSend;

    public TestDriveAgreementDialog(Context context, int themeResId, String pactId, String customerPhone) {
        super(context, themeResId);
        mPactId = pactId;
        mString = customerPhone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_drive_feed_back_dialog);
        mExit = (ImageButton) findViewById(R.id.test_drive_feed_back_dialog_exit_btn);
        mExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                TestDriveAgreementDialog.this.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        mPhoneNum = (EditText) findViewById(R.id.test_drive_feed_back_dialog_phoneNum_edt);
        mButton = (Button) findViewById(R.id.test_drive_feed_back_dialog_send_btn);
        // The text is set before the watcher is added, so prefilling fires no afterTextChanged;
        // the sendMessage call at the end of onCreate covers the starting number.
        mPhoneNum.setText(mString);
        mPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The number is rebound on each edit rather than read from the field on click, so
                // the number sent is whichever one the most recent setOnClickListener captured.
                mChangeSend = s.toString();
                XLog.e("121321321132" + mChangeSend);
                sendMessage(mChangeSend);
            }
        });

        // Without this call the button would have no listener until the user edits the number.
        sendMessage(mString);
    }

    private void sendMessage(final String mPhone) {
        // Each call replaces the previous click listener, and the number is fixed in the final
        // parameter when the listener is made.
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                SendFeedBackSMSRemoteService.getInstance().getData(mPactId, mPhone, new AsyncCallBack<Response<String>>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        super.onSuccess(response);
                        XLog.e("发送反馈短信返回JSON数据" + response.getData());
                        // The dialog closes only on success; on failure it stays open so the user
                        // can send again.
                        TestDriveAgreementDialog.this.dismiss();
                        UIUtil.toastCenter("短信已发送");

                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        XLog.e("未知错误" + errorNo + strMsg);
                    }
                });
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }
}
