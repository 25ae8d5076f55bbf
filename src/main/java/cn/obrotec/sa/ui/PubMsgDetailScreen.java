/*
 * Shows the title, date, content and signature of one announcement and marks it read. initData
 * takes the id from the intent. An empty or missing id closes the screen. The dashboard marker id
 * is swapped for the real id from a second extra, and then only the read state is reported. Any
 * other id is loaded from the local store, or fetched from the server through LocalCallback when
 * there is no local copy, and then the read state is reported. Going back sets a result code for
 * PubMsgListScreen.
 */
package cn.obrotec.sa.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.PubMsg;
import cn.obrotec.sa.dto.support.PubMsgDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.report.DashboardRemoteService;
import cn.obrotec.sa.remote.service.support.PubMsgRemoteService;
import cn.obrotec.sa.service.support.PubMsgService;
import cn.obrotec.sa.util.NetUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.umeng.message.PushAgent;

import roboguice.inject.InjectView;

/**
 * 公告详情界面
 */
@NBSInstrumented
public class PubMsgDetailScreen extends StateScreen implements TraceFieldInterface {

    @InjectView(R.id.text_view_pub_msg_detail_title)
    private TextView title;

    @InjectView(R.id.text_view_pub_msg_detail_time)
    private TextView time;

    @InjectView(R.id.text_view_pub_msg_detail_content)
    private TextView content;

    @InjectView(R.id.text_view_pub_msg_detail_sign)
    private TextView sign;

    /**
     * Starts as the intent extra. In the dashboard case it is replaced by mid, so hasRead and the
     * local update use the real id.
     */
    private String pubMsgId;

    private PubMsg pubMsg;

    private String mid;

    @Override
    protected void initView() {
        setContentView(R.layout.pub_msg_detail_screen);

        PushAgent.getInstance(this).onAppStart();
        setScreenTitle("详情");
        registerTitleBack(this);
    }

    @Override
    protected void initData() {
        // 获取总公告传递的id
        pubMsgId = getIntent().getStringExtra("key_pubmsg_id");

        // 防止传值失败
        if ("".equals(pubMsgId) || pubMsgId == null) {
            UIUtil.toastLong("数据传输失败");
            finish();
            return;
        } else if (pubMsgId.equals("dashboard_data_pubmsg_id")) {//如果是首页数据过来的
            mid = getIntent().getStringExtra("key_dashboard_data_pubmsg_mid");
            pubMsgId = mid;
            initDataFromDashboard();
            return;
        }

        // 处理公告信息
        // 本地获取公告
        initAllData();

        initDataFromDashboard();//如果打开的公告不是从首页的数据过来的 则更新本地的已读状态
    }

    private void initAllData() {
        // Uses the local copy first. Only a missing copy triggers a server fetch, and its reply
        // fills the views through LocalCallback.
        pubMsg = PubMsgService.getInstance().load(pubMsgId);
        if (pubMsg == null) {
            PubMsgRemoteService.getInstance().view(pubMsgId, new LocalCallback());
        } else {
            this.setViewData(pubMsg);
        }
    }

    /**
     * 处理来自首页推送的公告信息
     */
    private void initDataFromDashboard(){
        XLog.d("initDataFromDashboard ");
        // Without a good network no request is sent and only the toast is shown.
        if (NetUtil.goodNet()) {
            XLog.d("initDataFromDashboard 更新看板公告的已读状态");
            DashboardRemoteService.getInstance().hasRead(pubMsgId, new AsyncCallBack<Response<String>>() {
                @Override
                public void onSuccess(Response<String> response) {
                    super.onSuccess(response);
                    // The local read flag is updated only after the server accepts the hasRead
                    // call.
                    PubMsgService.getInstance()
                            .updateNoticeReadedState(pubMsgId);

                    // The lookup is only for the log line. Any exception from it just changes the
                    // log text, so the success handler cannot fail here.
                    try {
                        XLog.d("hasRead 更新已读的状态" + PubMsgService.getInstance().load(pubMsgId).getHasRead());
                    } catch (Exception e) {
                        XLog.d("hasRead 更新已读的状态 失败");
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    if (!TextUtils.isEmpty(strMsg)) { UIUtil.toastLong(strMsg); }
                }
            });
        } else {
            UIUtil.toastCenter("已读状态会在联网下完成");
        }
    }

    /**
     * Content containing "<br" is rendered as HTML, and anything else as plain text. The message
     * is then saved with hasRead set to true. A copy fetched from the server is therefore stored
     * locally, so opening it again takes the local path in initAllData.
     */
    public void setViewData(PubMsg pubMsg){
        title.setText(pubMsg.getTitle());
        // The publish date is formatted with the shared Constants.SDF_YMD format.
        time.setText(Constants.SDF_YMD.format(pubMsg.getPublishOn()));
        if (pubMsg.getContent().contains("<br")) {
            content.setText(Html.fromHtml(pubMsg.getContent()));
        } else {
            content.setText(pubMsg.getContent());
        }
        sign.setText(pubMsg.getSignature());

        // 将此公告未读状态改为已读状态
        pubMsg.setHasRead(true);
        PubMsgService.getInstance().save(pubMsg);
    }

    private void readPubMsg(String pubMsgId) {
        PubMsgRemoteService.getInstance().hasRead(pubMsgId, new AsyncCallBack<Response<String>>() {

            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }

        });
    }

    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.title_back:
                onBackPressed();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void onBackPressed() {
        // Returns the list screen's detail request code as the result code. finish() after super
        // makes sure the screen closes.
        setResult(PubMsgListScreen.PUBMSG_LIST_SCREEN_REQUEST_CODE_DETAIL);
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Starts tracing for this class. The overrides below report post-create, post-resume,
        // start and stop to the monitoring agent.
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

    /**
     * Handles the server fetch used when there is no local copy. A reply without data shows a
     * content-error toast instead of filling the views. A failed request shows a separate toast,
     * and the screen stays open in both cases.
     */
    class LocalCallback extends AsyncCallBack<Response<PubMsgDTO>>{
        @Override
        public void onSuccess(Response<PubMsgDTO> response) {
            super.onSuccess(response);

            if (response != null && response.getData() != null) {
                pubMsg = response.getData().toPubMsg();
                setViewData(pubMsg);
            } else {
                UIUtil.toastCenter("获取公告内容错误");
            }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            UIUtil.toastCenter("获取公告内容失败");
        }
    }

}
