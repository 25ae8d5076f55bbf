/*
 * Shows a pull-to-refresh list of sale-lead pool statistics of type "source" for the group named
 * in the hosting activity's intent, and opens a detail screen for a tapped row. onCreate records
 * the screen width first; the base class then calls initView, which binds the views and reads the
 * group, and then initData, which starts the first load and sets the click handler. loadData and
 * onRefresh both fetch through SaleLeadPoolRemoteService, parse the JSON into mList and attach a
 * new adapter, or show the hint text when there are no rows. mList is shared between the load
 * callbacks and the click handler.
 */
package cn.obrotec.sa.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.base.SaleLeadPoolDTO;
import cn.obrotec.sa.dto.base.SaleLeadPoolDTO.DataBean;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.lead.SaleLeadPoolRemoteService;
import cn.obrotec.sa.ui.SaleLeadPoolListItemSouScreen;
import cn.obrotec.sa.ui.adapter.SaleLeadPoolSouListAdapter;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;
import cn.obrotec.sa.util.xlist.XListView.IXListViewListener;

import com.bqhs.sa.R;

import java.util.List;

/**
 * 线索分析-资源分析-列表
 */
public class SaleLeadPoolSouFragment extends StateFragment implements IXListViewListener {
    private List<DataBean> mList;
    private XListView listView;
    private TextView mHint_txt;
    private SaleLeadPoolSouListAdapter mAdapter;
    /**
     * Statistic type sent with every request; "source" selects the breakdown this list shows.
     */
    private String mStatType = "source";
    /**
     * Null when the activity's intent has no "group" extra; passed to the service unchanged.
     */
    private String mGroup;

    @Override
    protected int getContentView() {
        return R.layout.sale_lead_pool_sou_fragment;
    }

    @Override
    protected void initView(View content) {
        super.initView(content);
        listView = (XListView) content.findViewById(R.id.sale_lead_pool_sou_list);
        mHint_txt = (TextView) content.findViewById(R.id.hint_txt);
        // Only pull-down refresh is enabled, matching the empty onLoadMore, because the whole
        // result comes back in one request.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        // Read in initView, which the base class calls before initData, so the first loadData
        // request already carries the group.
        mGroup = getActivity().getIntent().getStringExtra("group");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        loadData();
        // Set after loadData has only queued its request, so a tap reads whatever mList the latest
        // completed load left behind.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The whole row is passed as the "dataBean" extra, so the detail screen gets it
                // without another request.
                DataBean mDataBean = mList.get(position);
                if (mDataBean != null) {
                    Intent intent = new Intent(getActivity(), SaleLeadPoolListItemSouScreen.class);
                    intent.putExtra("dataBean", mDataBean);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Display width in pixels, filled in onCreate, which runs before onViewCreated, so it is set
     * before any adapter is built.
     */
    int screenwidth = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenwidth = metric.widthPixels;
    }

    @Override
    public void onRefresh() {
        // Dismissing first leaves a single loading dialog when a refresh starts while another load
        // still shows one.
        UIUtil.dismissLoadingDialog();
        UIUtil.showLoadingDialog(getActivity());
        SaleLeadPoolRemoteService.getInstance().loadAllData(mStatType, mGroup, new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                UIUtil.dismissLoadingDialog();
                // response.getData() holds the JSON text; GSON_SDF maps it onto SaleLeadPoolDTO,
                // whose data list becomes the rows.
                SaleLeadPoolDTO dto = Constants.GSON_SDF.fromJson(response.getData(), SaleLeadPoolDTO.class);
                mList = dto.getData();
                // On null or empty data only the hint is shown. The adapter from an earlier load
                // is detached.
                if (mList == null || mList.size() == 0) {
                    mHint_txt.setVisibility(View.VISIBLE);
                    mAdapter = null;
                    listView.setAdapter(null);
                } else {
                    mHint_txt.setVisibility(View.GONE);
                    // Each load builds a new adapter over the fresh list and replaces the old one,
                    // rather than notifying it of changes.
                    mAdapter = new SaleLeadPoolSouListAdapter(getActivity(), mList, screenwidth, true);
                    listView.setAdapter(mAdapter);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                UIUtil.dismissLoadingDialog();
                // Error number and message are joined with no separator in the log line.
                XLog.e(errorNo + strMsg);
                UIUtil.toastCenter("请检查网络连接");
            }

        });
        // Called right after the request is queued, not inside the callbacks, so the pull header
        // closes at once and the loading dialog shows progress until the response arrives.
        onRefreshComplete();
    }

    @Override
    public void onLoadMore() {

    }

    /** 加载数据 **/
    private void loadData() {
        UIUtil.dismissLoadingDialog();
        UIUtil.showLoadingDialog(getActivity());
        SaleLeadPoolRemoteService.getInstance().loadAllData(mStatType, mGroup, new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                UIUtil.dismissLoadingDialog();
                SaleLeadPoolDTO dto = Constants.GSON_SDF.fromJson(response.getData(), SaleLeadPoolDTO.class);
                mList = dto.getData();
                // Same request and parsing as onRefresh; the difference is that with no rows only
                // the hint is shown, and any adapter already attached stays in place.
                if (mList == null || mList.size() == 0) {
                    mHint_txt.setVisibility(View.VISIBLE);
                } else {
                    mHint_txt.setVisibility(View.GONE);
                    mAdapter = new SaleLeadPoolSouListAdapter(getActivity(), mList, screenwidth, true);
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

    /** 下拉上拉刷新 **/
    private void onRefreshComplete() {
        // Resets both the header and the footer state of the XListView.
        listView.stopRefresh();
        listView.stopLoadMore();
    }

}
