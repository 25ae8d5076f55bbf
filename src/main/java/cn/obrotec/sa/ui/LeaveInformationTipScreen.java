/*
 * Displays a read-only list of LeaveInformationDTO records passed in the launching intent under
 * "item", through a LeaveInformationListItemAdapter on an XListView with both pull modes switched
 * off. initView must run before initData, because initData needs the context and list view that
 * initView assigns. Tapping title_x closes the screen with the default finish, and onResume
 * reports the page to Umeng analytics. Refresh and load-more requests both route to loadData, and
 * the other lifecycle overrides feed the NBS tracing engine.
 */
package cn.obrotec.sa.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import cn.obrotec.sa.dto.support.LeaveInformationDTO;
import cn.obrotec.sa.ui.adapter.LeaveInformationListItemAdapter;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.xlist.XListView;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.List;

@NBSInstrumented
public class LeaveInformationTipScreen extends Screen implements View.OnClickListener, XListView.IXListViewListener, TraceFieldInterface {

    /**
     * Holds this activity; passed to the adapter in initData.
     */
    private Context context;

    private XListView listView;

    private LeaveInformationListItemAdapter adapter;

    private boolean canContinueClick = true;


    private List<LeaveInformationDTO> items;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.leave_information_tip_screen);
        PushAgent.getInstance(this).onAppStart();
        context = this;
        listView = (XListView) findViewById(R.id.list_view_leave_information_list);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
    }

    @Override
    protected void initData() {
        super.initData();
        // The extra is cast without a type check. A value that is not a List throws
        // ClassCastException here, and a missing extra reaches the adapter as null.
        items = (List<LeaveInformationDTO>) getIntent().getSerializableExtra("item");
        adapter = new LeaveInformationListItemAdapter(context, items);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fixed page name identifies this screen in Umeng page statistics.
        MobclickAgent.onPageStart("LeaveInformationTipScreen");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Resets both the refresh and the load-more states of the list.
     */
    private void onRefreshComplete() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Only title_x is handled; other ids just pass through the trace calls.
        switch (v.getId()) {
            case R.id.title_x:
                finish();
                break;

        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Refresh and load-more share the same handler, so both produce the same result.
     */
    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onLoadMore() {
        loadData();
    }

    /**
     * Fetches nothing: it shows the loading dialog and at once ends the list's refresh and
     * load-more states.
     */
    private void loadData() {
        UIUtil.showLoadingDialog(this);
        onRefreshComplete();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Tracing starts after the superclass has created the activity, keyed by the runtime class
		// name.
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
		NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
		super.onStart();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
		super.onStop();
	}

}
