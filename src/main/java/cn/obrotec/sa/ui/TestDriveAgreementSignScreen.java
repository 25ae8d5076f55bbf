/*
 * Reuses the agreement web page and adds the 签署完成 button to it. initData reads the agreement id
 * before super.initData loads the page. The click asks the server for that agreement's hint and
 * shows any text that comes back. The screen finishes only when the state is 200. A request
 * failure shows the message parsed from the error JSON.
 */
package cn.obrotec.sa.ui;

import android.view.View;
import android.widget.Button;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.AddTestDriveHintRemoteService;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import roboguice.inject.InjectView;

/**
 * 试驾协议签署：客户在协议页（"URL"）上签字；点"签署完成"后向服务器取这份协议（"TRYCARPACTID"）的
 * 试驾奖励提示。服务器确认已签署（状态200）时显示提示并以结果码1000返回，否则显示服务器的提示。
 */
@NBSInstrumented
public class TestDriveAgreementSignScreen extends TestDriveAgreementInfoScreen {

    /**
     * Passed to setResult with no data intent when the server confirms the signing.
     */
    private static final int AGREEMENT_SIGN_SUCCESS = 1000;

    @InjectView(R.id.button_test_drive_web_screen_action)
    private Button buttonAction;

    private String tryCarPactId;

    @Override
    protected void initView() {
        super.initView();
        setScreenTitle("签署试驾协议");
        // The button is made visible here; the info screen leaves it as the layout sets it.
        buttonAction.setText("签署完成");
        buttonAction.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        // Read before super.initData, so the id is set before the page loads and before any click.
        tryCarPactId = getIntent().getStringExtra("TRYCARPACTID");
        super.initData();
    }

    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (v.getId() == R.id.button_test_drive_web_screen_action) {
            UIUtil.showLoadingDialog(this);
            AddTestDriveHintRemoteService.getInstance().getData(tryCarPactId, new AsyncCallBack<Response<String>>() {
                @Override
                public void onSuccess(Response<String> response) {
                    super.onSuccess(response);
                    UIUtil.dismissLoadingDialog();
                    // The text is shown whatever the state, so an answer other than 200 still
                    // shows its message.
                    if (StringUtil.isNotEmpty(response.getData())) {
                        UIUtil.toastCenter(response.getData());
                    }
                    // Any other state keeps the screen open, so the customer can finish signing
                    // and tap again.
                    if (response.getState() == 200) {
                        setResult(AGREEMENT_SIGN_SUCCESS);
                        finish();
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    UIUtil.dismissLoadingDialog();
                    try {
                        // strMsg is parsed as ErrorDTO JSON; if parsing throws, the network hint
                        // is shown instead.
                        UIUtil.toastCenter(Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class).getMessage());
                    } catch (Exception e) {
                        UIUtil.toastCenter("请检查网络连接");
                    }
                }
            });
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
