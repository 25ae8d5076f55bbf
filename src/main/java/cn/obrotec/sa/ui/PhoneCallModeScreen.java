/*
 * Shows a screen that lets the user either dial a number directly or ask the server to set up a
 * callback call for a customer, retouch or sale lead, all passed in through intent extras.
 * initData reads the extras, and setInfo shows a tip when there is no SIM or the network is poor.
 * onClick then either hands the number to UIUtil.call or, after checking SIM and network again,
 * sends one of two callback requests. A successful request writes the returned history id, the
 * phone and the sale event id to preferences, opens CallBackWaitScreen and starts a background
 * service with that id. Most paths end by finishing the screen.
 */
package cn.obrotec.sa.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.obrotec.sa.app.service.voip.VoipAppService;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.support.VoipCallRemoteService;
import cn.obrotec.sa.service.base.SaleLeadTelHistoryIntentService;
import cn.obrotec.sa.util.NetUtil;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.StringUtil;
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

import roboguice.inject.InjectView;

/**
 * 拨打电话模式选择界面
 */
@NBSInstrumented
public class PhoneCallModeScreen extends Screen implements TraceFieldInterface {

    /**
     * Intent extra key. Its value is one of the three VALUE_REASON constants below, and it decides
     * which remote id initData reads and which callback request onClick sends.
     */
    public static String KEY_PHONE_CALL_FROM = "key_phone_call_from";
    public static String VALUE_REASON_PHONE_CALL_FROM_CUSTOMER = "from_customer_list";
    public static String VALUE_REASON_PHONE_CALL_FROM_RETOUCH = "from_retouch_list";
    public static String VALUE_REASON_PHONE_CALL_FROM_SALELEAD = "from_salelead_list";


    /**
     * Hidden tip line that setInfo fills. If there is no SIM and the network is also poor, the
     * network message is set last, so it is the one shown.
     */
    @InjectView(R.id.text_view_phone_call_mode_screen_tips)
    private TextView tips;

    private String phone;
    private String saleEventId;
    private String customerRemoteId;
    /**
     * Filled only when reason is the sale lead value. It is the id for saleleadCallBack and the
     * saleLeadRemoteId extra for SaleLeadTelHistoryIntentService.
     */
    private String saleleadRemoteId;
    /**
     * Filled only when reason is the retouch value. Otherwise it stays null and is passed to
     * callBack as null for customer calls.
     */
    private String retouchRemoteId;
    private String reason; // 从哪个页面来回拨的

    /**
     * Stops repeated taps from sending a second callback request. It is set to false just before
     * the first request goes out.
     */
    private boolean canClick = true;


    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.phone_call_mode_screen);

        PushAgent.getInstance(this).onAppStart();

        // Widens the window to the full width of the default display by overriding its width
        // attribute.
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth();
        getWindow().setAttributes(lp);
    }

    @Override
    protected void initData() {
        super.initData();
        // Any of these extras may be missing and then stay null. The phone and sale event id are
        // still passed on to the log text, the call helpers and the preferences.
        reason = getIntent().getStringExtra(KEY_PHONE_CALL_FROM);
        phone = getIntent().getStringExtra("key_customer_phone");
        saleEventId = getIntent().getStringExtra("key_customer_saleevent_id");
        customerRemoteId = getIntent().getStringExtra("key_customer_remote_id");
        // The retouch and lead ids are read only when reason matches them, so an extra meant for
        // another source is ignored.
        if (VALUE_REASON_PHONE_CALL_FROM_RETOUCH.equals(reason)) {
            retouchRemoteId = getIntent().getStringExtra("key_retouch_remote_id");
        }
        if (VALUE_REASON_PHONE_CALL_FROM_SALELEAD.equals(reason)) {
            saleleadRemoteId = getIntent().getStringExtra("key_sale_lead_id");
        }

        setInfo();
    }

    private void setInfo() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // These checks only show a tip and leave both buttons usable. onClick repeats the same
        // checks before any callback request.
        if (tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
            tips.setText("无SIM卡或SIM卡出错！");
            tips.setVisibility(View.VISIBLE);
        }

        if (!NetUtil.goodNet()) {
            tips.setText("无网络连接，不能使用专线电话");
            tips.setVisibility(View.VISIBLE);
        }
    }

    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.image_Button_phone_call_mode_screen_telephone:
                // Writes the literal text "null" for missing values so the log line can still be
                // built. Direct dialling then finishes the screen without waiting for any result.
                UIUtil.recodingCallTime("客户拨打专线电话，电话号码=" + (null == phone ? "null" : phone) +",saleEventId=" + (null == saleEventId ? "null" : saleEventId));

                UIUtil.call(this, phone, saleEventId);
                finish();
                break;
            case R.id.image_Button_phone_call_mode_screen_smart360:
                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                // A missing SIM or poor network returns before finish(), so the screen stays open
                // and the user can pick again.
                if (tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
                    UIUtil.toastLong("请确认sim卡是否插入或者sim卡暂时不可用！");
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                if (!NetUtil.goodNet()) {
                    UIUtil.toastLong("请检查网络连接");
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }

                // Lead calls go through saleleadSmart360Call. Customer and retouch calls both use
                // smart360Call, which also sends retouchRemoteId (null for a customer).
                if (VALUE_REASON_PHONE_CALL_FROM_SALELEAD.equals(reason)) {
                    UIUtil.recodingCallTime("线索拨打专线电话，电话号码=" + (null == phone ? "null" : phone));
                    if (canClick) {
                        canClick = false;
                        saleleadSmart360Call();
                    }
                } else {
                    UIUtil.recodingCallTime("客户拨打专线电话，电话号码=" + (null == phone ? "null" : phone));
                    if (canClick) {
                        canClick = false;
                        smart360Call();
                    }
                }

                // finish() runs right after the request is sent. The reply handlers call finish()
                // again when the server answers.
                finish();
                break;
            case R.id.button_phone_call_mode_screen_cancel:
                finish();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * [联网请求] 回拨线索
     */
    private void saleleadSmart360Call(){
        // On success, the response data string is used as the call history id in the preferences
        // and in the service extras below.
        VoipCallRemoteService.getInstance().saleleadCallBack(saleleadRemoteId, new AsyncCallBack<Response<String>>(){
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                // These preferences are written before CallBackWaitScreen starts. Unlike the
                // customer path, this path does not start VoipAppService; the lead's call reward
                // is asked for by SaleLeadTelHistoryIntentService.
                PreferencesUtil.putString("sp_voipcall_history_remote_id", response.getData());
                PreferencesUtil.putString("sp_voipcall_customer_phone", phone);
                PreferencesUtil.putString("sp_voipcall_customer_saleevent_id", saleEventId);

                Intent intent = new Intent(PhoneCallModeScreen.this, CallBackWaitScreen.class);
                startActivity(intent);
                // The history service gets both the lead id and the history id the server
                // returned.
                startService(new Intent(PhoneCallModeScreen.this, SaleLeadTelHistoryIntentService.class)
                        .putExtra("saleLeadRemoteId", saleleadRemoteId).putExtra("remoteHistoryId", response.getData()));
                finish();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Code 888888 shows the server's own message text. Any other code shows a generic
                // call-failed toast.
                if (errorNo == 888888) {
                    UIUtil.toastCenter(strMsg);
                }else{
                    UIUtil.toastCenter("呼叫请求失败");
                }

                finish();
            }

        });
    }


    /**
     * [联网请求] 回拨客户
     */
    private void smart360Call(){
        // With no remote customer id, no request is sent and only a toast is shown. onClick still
        // finishes the screen after this returns.
        if (StringUtil.isEmpty(customerRemoteId)) {
            UIUtil.toastCenter("下拉刷新获取云端数据才可以拨打专线电话哦~");
            return;
        }

        VoipCallRemoteService.getInstance().callBack(customerRemoteId, retouchRemoteId, new AsyncCallBack<Response<String>>(){
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);

                // Writes the same three preference keys as the lead path, and does so before the
                // wait screen starts.
                PreferencesUtil.putString("sp_voipcall_history_remote_id", response.getData());
                PreferencesUtil.putString("sp_voipcall_customer_phone", phone);
                PreferencesUtil.putString("sp_voipcall_customer_saleevent_id", saleEventId);

                Intent intent = new Intent(PhoneCallModeScreen.this, CallBackWaitScreen.class);
                startActivity(intent);

                // VoipAppService gets the history id under key_remote_history_id. The lead path
                // does not start this service.
                Intent startVoipService = new Intent(PhoneCallModeScreen.this, VoipAppService.class);
                startVoipService.putExtra("key_remote_history_id", response.getData());
                startService(startVoipService);

                finish();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);

                // Known codes map to fixed toasts: 100006 and 100015 share one message, and 103122
                // and 104132 share another. 888888 shows the server message only when it is not
                // empty. Any other code shows nothing before the screen finishes.
                if (errorNo == 100001) {
                    UIUtil.toastCenter("专线电话余额不足，请及时充值");
                } else if (errorNo == 100006) {
                    UIUtil.toastCenter("号码无效，请检查后重新拨打");
                } else if (errorNo == 100015) {
                    UIUtil.toastCenter("号码无效，请检查后重新拨打");
                } else if (errorNo == 103122){
                    UIUtil.toastCenter("专线电话出错了，快联系客服解决吧");
                } else if (errorNo == 104113){
                    UIUtil.toastCenter("您所拨打的电话正在通话中，请稍后再拨");
                } else if (errorNo == 104132){
                    UIUtil.toastCenter("专线电话出错了，快联系客服解决吧");
                } else if (errorNo == 888888) {
                    if (StringUtil.isNotEmpty(strMsg)) {
                        UIUtil.toastCenter(strMsg);
                    }
                }

                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back only finishes the screen and does not call super.onBackPressed().
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 统计
        MobclickAgent.onPageStart("PhoneCallModeScreen");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PhoneCallModeScreen");
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Closes the screen on any touch that no view consumed, since the activity gets only those
        // touches.
        finish();
        return super.onTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Starts tracing for this class. The lifecycle overrides below report post-create,
        // post-resume, start and stop to the monitoring agent in the same way.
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
