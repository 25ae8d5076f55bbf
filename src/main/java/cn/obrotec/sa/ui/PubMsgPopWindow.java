/*
 * Shows one published message in a popup-style screen, using a message id and a total count passed
 * in the launching intent. initData checks the id, then initAllData loads the message from local
 * storage through PubMsgService. If it is not stored locally, initAllData fetches it with
 * PubMsgRemoteService, fills the four text views and saves it locally. Either way the server is
 * told the message was read, and the local copy is flagged as read. Every way of closing the
 * screen goes through the overridden finish, which opens PubMsgListScreen when the count is above
 * 1.
 */
package cn.obrotec.sa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.PubMsg;
import cn.obrotec.sa.dto.support.PubMsgDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.support.PubMsgRemoteService;
import cn.obrotec.sa.service.support.PubMsgService;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import roboguice.inject.InjectView;

@NBSInstrumented
public class PubMsgPopWindow extends Screen implements View.OnClickListener, TraceFieldInterface {

	@InjectView(R.id.text_view_pub_msg_popwindow_title)
	private TextView title;
	@InjectView(R.id.text_view_pub_msg_popwindow_time)
	private TextView time;
	@InjectView(R.id.text_view_pub_msg_popwindow_content)
	private TextView content;
	@InjectView(R.id.text_view_pub_msg_popwindow_sign)
	private TextView sign;
	@InjectView(R.id.text_view_pub_msg_popwindow_cancel)
	private TextView cancel;

	/**
	 * Set from local storage or, later, from the remote callback; it stays null until a remote
	 * fetch succeeds.
	 */
	private PubMsg pubMsg;
	private String pubMsgId;
	//消息总数
	private long msgCount;

	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.pub_msg_popwindow);
		cancel.setOnClickListener(this);
	}


	@Override
	protected void initData() {
		pubMsgId = getIntent().getStringExtra("key_pubmsg_id");
		// Defaults to 0 when the extra is missing, which keeps finish from opening the list
		// screen.
		msgCount = getIntent().getLongExtra("key_pubmsg_count", 0);
		// A null or empty id ends the screen at once with a toast; because finish is overridden, a
		// count above 1 still leads to the list screen.
		if(!"".equals(pubMsgId) && pubMsgId != null){
			initAllData();
		} else {
			UIUtil.toastLong("数据传输失败");
			this.finish();
		}
	}

	private void initAllData() {
		pubMsg = PubMsgService.getInstance().load(pubMsgId);
		PubMsgService.getInstance().loadAll();

		// On a local miss the views are filled inside the callback, which runs after initAllData
		// has already returned.
		if(pubMsg == null) {
			PubMsgRemoteService.getInstance().view(pubMsgId, new AsyncCallBack<Response<PubMsgDTO>>() {

				@Override
				public void onSuccess(Response<PubMsgDTO> t) {
					super.onSuccess(t);
					if(t != null && t.getData() != null){
						pubMsg = t.getData().toPubMsg();
						title.setText(pubMsg.getTitle());
						time.setText(Constants.SDF_YMD.format(pubMsg.getPublishOn()));
						// Content holding a "<br" tag is rendered as HTML so its line breaks show;
						// other content is set as plain text.
						if(pubMsg.getContent().contains("<br")) {
							content.setText(Html.fromHtml(pubMsg.getContent()));
						} else{
							content.setText(pubMsg.getContent());
						}
						sign.setText(pubMsg.getSignature());
						// Storing the fetched message means the next open of the same id takes the
						// local branch.
						PubMsgService.getInstance().save(pubMsg);
					} else {
						UIUtil.toastCenter("获取公告内容错误");
					}
					
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// A failed fetch closes the popup, and through finish it may open the list
					// screen.
					PubMsgPopWindow.this.finish();
				}

			});
		} else {
			title.setText(pubMsg.getTitle());
			time.setText(Constants.SDF_YMD.format(pubMsg.getPublishOn()));
			if(pubMsg.getContent().contains("<br")) {
				content.setText(Html.fromHtml(pubMsg.getContent()));
			} else{
				content.setText(pubMsg.getContent());
			}
			sign.setText(pubMsg.getSignature());
		}
		// Called right after the remote request is sent, not after it answers, so on a local miss
		// pubMsg is usually still null here.
		readPubMsg();
	}


	private void readPubMsg() {
		// The server is notified for every opened id; both callbacks only defer to the base class.
		PubMsgRemoteService.getInstance().hasRead(pubMsgId, new AsyncCallBack<Response<String>>() {

			@Override
			public void onSuccess(Response<String> t) {
				super.onSuccess(t);
					
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

		});
		// the message may still be loading remotely and not yet be available
		if(pubMsg != null) {
			pubMsg.setHasRead(true);
			PubMsgService.getInstance().save(pubMsg);
		}
	}

	@Override
	public void finish() {
		super.finish();
		// A count of 0 or 1 just closes the popup. With a count of 3, for example, the list screen
		// opens so the other messages can be reached.
		if(msgCount > 1) {
			Intent intent = new Intent(this, PubMsgListScreen.class);
			this.startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.text_view_pub_msg_popwindow_cancel:
			finish();
			break;

		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reports every touch as not handled by this activity.
		return false;
	}

	@Override
	protected void onCreate(Bundle bundle) {
		// This and the lifecycle overrides below only wrap the base calls with tracing hooks keyed
		// by the class name.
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
