/*
 * Lists the source2 entries of a pool DataBean passed in the intent under the key "dataBean", with
 * pull-to-refresh on and load-more off. Screen.onCreate runs initView, which finds the views and
 * measures the screen width, and then initData, which reads the bean, sets the title and calls
 * loadData. loadData passes the width to the list adapter. A refresh re-reads the same bean
 * already in memory and then stops the indicators at once.
 */
package cn.obrotec.sa.ui;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import cn.obrotec.sa.dto.base.SaleLeadPoolDTO;
import cn.obrotec.sa.ui.adapter.SaleLeadPoolSouListAdapter;
import cn.obrotec.sa.util.xlist.XListView;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.List;

/**
 * 销售机会池列表子项
 */
@NBSInstrumented
public class SaleLeadPoolListItemSouScreen extends StateScreen implements
        XListView.IXListViewListener,TraceFieldInterface {

    private XListView listView;

    private SaleLeadPoolSouListAdapter mAdapter;
    
    /**
     * Display width in pixels, measured in initView before loadData passes it to the adapter.
     */
    int screenwidth = 0;
    
    private TextView mHint_txt;
    
    private SaleLeadPoolDTO.DataBean mDataBean;
    
    private List<SaleLeadPoolDTO.DataBean> mList;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.sale_lead_pool_sou_screen);
        listView = (XListView) findViewById(R.id.sale_lead_pool_sou_list);
        mHint_txt = (TextView) findViewById(R.id.hint_txt);
        // Load-more is off, which matches the empty onLoadMore.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenwidth = metric.widthPixels;
    }

    @Override
    protected void initData() {
        super.initData();
        registerTitleBack(this);
        // getSerializableExtra returns null when the extra is missing, and the next line would
        // then throw.
        mDataBean = (SaleLeadPoolDTO.DataBean) getIntent().getSerializableExtra("dataBean");
        setScreenTitle(mDataBean.getName());
    	loadData();
    }

    private void loadData() {
    	mList = mDataBean.getSource2();
        // A null or empty list only shows the hint, so an adapter set by an earlier load stays
        // attached.
        if (mList!= null && mList.size() !=0){
            mHint_txt.setVisibility(View.GONE);
            // A new adapter is built on every load, including each refresh.
            mAdapter = new SaleLeadPoolSouListAdapter(SaleLeadPoolListItemSouScreen.this, mList,screenwidth);
            listView.setAdapter(mAdapter);
        }else {
            mHint_txt.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
    	loadData();
        // loadData runs synchronously, so both indicators can be stopped straight after it.
        onRefreshComplete();
    }

    @Override
    public void onLoadMore() {

    }

    private void onRefreshComplete() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        NBSTraceEngine.startTracing(this.getClass().getName());
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        NBSEventTraceEngine.onPostCreateEvent(this.getClass().getName());
        super.onPostCreate(bundle);
    }

    @Override
    public void onPostResume() {
        NBSEventTraceEngine.onPostResumeEvent(this.getClass().getName());
        super.onPostResume();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(
                this.getClass().getName());
        super.onStart();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(
                this.getClass().getName());
        super.onStop();
    }
}
