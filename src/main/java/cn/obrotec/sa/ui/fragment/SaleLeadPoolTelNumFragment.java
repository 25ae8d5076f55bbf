/*
 * Shows a pull-to-refresh list of sale-lead pool statistics of type "callOut" for the group named
 * in the hosting activity's intent. onCreate records the screen width first; the base class then
 * calls initView, which binds the list from the shared customer-list layout and reads the group,
 * and then initData, which runs the first load. A pull-down calls onRefresh, which sends the same
 * request. Both callbacks parse the JSON into mList and attach a new SaleLeadPoolListAdapter, or
 * show the hint text when there are no rows. Rows have no click handler here.
 */
package cn.obrotec.sa.ui.fragment;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.base.SaleLeadPoolDTO;
import cn.obrotec.sa.dto.base.SaleLeadPoolDTO.DataBean;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.lead.SaleLeadPoolRemoteService;
import cn.obrotec.sa.ui.adapter.SaleLeadPoolListAdapter;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;
import cn.obrotec.sa.util.xlist.XListView.IXListViewListener;

import com.bqhs.sa.R;

import java.util.List;

/**
 * 电话量分析-列表
 */
public class SaleLeadPoolTelNumFragment extends StateFragment implements IXListViewListener {
    private List<DataBean> mList;
    private XListView listView;
    private TextView mHint_txt;
    private SaleLeadPoolListAdapter mAdapter;
    /**
     * Statistic type sent with every request through SaleLeadPoolRemoteService.
     */
    private String mStatType = "callOut";
    private String mGroup;

    @Override
    protected int getContentView() {
        // Shares the customer-list layout, so initView looks up that layout's ids.
        return R.layout.sale_lead_pool_cus_fragment;
    }

    @Override
    protected void initView(View content) {
        super.initView(content);
        listView = (XListView) content.findViewById(R.id.sale_lead_pool_cus_list);
        mHint_txt = (TextView) content.findViewById(R.id.hint_txt);
        // Only pull-down refresh is enabled, matching the empty onLoadMore.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        // Null when the activity's intent has no "group" extra; read before initData, so the first
        // request carries it.
        mGroup = getActivity().getIntent().getStringExtra("group");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        loadData();
    }

    /**
     * Display width in pixels, set in onCreate before onViewCreated builds anything, and passed to
     * each adapter.
     */
    int screenwidth = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenwidth = metric.widthPixels;
    }

    /** 加载数据 **/
    private void loadData() {
        // Dismissing first leaves a single loading dialog when loads overlap.
        UIUtil.dismissLoadingDialog();
        UIUtil.showLoadingDialog(getActivity());
        SaleLeadPoolRemoteService.getInstance().loadAllData(mStatType, mGroup, new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                UIUtil.dismissLoadingDialog();
                // response.getData() holds the JSON text; its data list becomes the rows.
                SaleLeadPoolDTO dto = Constants.GSON_SDF.fromJson(response.getData(), SaleLeadPoolDTO.class);
                mList = dto.getData();
                if (mList == null || mList.size() == 0) {
                    // With no rows on the first load nothing is attached and only the hint shows.
                    mHint_txt.setVisibility(View.VISIBLE);
                } else {
                    mHint_txt.setVisibility(View.GONE);
                    mAdapter = new SaleLeadPoolListAdapter(getActivity(), mList, screenwidth);
                    listView.setAdapter(mAdapter);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                UIUtil.dismissLoadingDialog();
                XLog.e(errorNo + strMsg);
                UIUtil.toastCenter("请检查网络连接");
            }
        });
    }

    @Override
    public void onRefresh() {
        UIUtil.dismissLoadingDialog();
        UIUtil.showLoadingDialog(getActivity());
        SaleLeadPoolRemoteService.getInstance().loadAllData(mStatType, mGroup, new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                UIUtil.dismissLoadingDialog();
                SaleLeadPoolDTO dto = Constants.GSON_SDF.fromJson(response.getData(), SaleLeadPoolDTO.class);
                mList = dto.getData();
                if (mList == null || mList.size() == 0) {
                    mHint_txt.setVisibility(View.VISIBLE);
                    // With no rows on refresh, the list is detached so rows from an earlier load
                    // disappear; mAdapter still refers to the old adapter.
                    listView.setAdapter(null);
                } else {
                    mHint_txt.setVisibility(View.GONE);
                    mAdapter = new SaleLeadPoolListAdapter(getActivity(), mList, screenwidth);
                    listView.setAdapter(mAdapter);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                UIUtil.dismissLoadingDialog();
                XLog.e(errorNo + strMsg);
                UIUtil.toastCenter("请检查网络连接");
            }

        });
        // Runs as soon as the request is queued, so the pull header closes while the loading
        // dialog shows progress.
        onRefreshComplete();
    }

    @Override
    public void onLoadMore() {

    }

    /** 下拉上拉刷新 **/
    private void onRefreshComplete() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }
}
