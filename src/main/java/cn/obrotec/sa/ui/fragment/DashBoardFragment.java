/*
 * Shows a sales dashboard made of counts and rates, a short list of customer notices, an
 * unread-notice count and today's test-drive counts. Rendering goes in two passes. loadData()
 * first draws from cached JSON and the local notice store on a background task. When that task
 * finishes, it starts the network load, whose results overwrite the counts and are synced into the
 * local store before the notice list is redrawn from it. The notice list and its adapter are
 * shared by both passes, and the adapter's callbacks route delete, birthday and read actions back
 * into this fragment.
 */
package cn.obrotec.sa.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.DashboardNotice;
import cn.obrotec.sa.dto.base.TestDriveCountDTO;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.dto.report.DashboardDTO;
import cn.obrotec.sa.dto.report.DashboardNoticeDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.DashBoardTestDriveCountRemoteService;
import cn.obrotec.sa.remote.service.report.DashboardRemoteService;
import cn.obrotec.sa.service.dashboard.DashboardNoticeService;
import cn.obrotec.sa.ui.DashboardCustomerDealScreen;
import cn.obrotec.sa.ui.DashboardCustomerPoolNewScreen;
import cn.obrotec.sa.ui.DashboardCustomerUserMessagesScreen;
import cn.obrotec.sa.ui.DashboardDayHistoryScreen;
import cn.obrotec.sa.ui.DashboardMonthNewCustomerScreen;
import cn.obrotec.sa.ui.DashboardMonthNewSaleLeadScreen;
import cn.obrotec.sa.ui.DashboardRateScreen;
import cn.obrotec.sa.ui.SMSSendScreen;
import cn.obrotec.sa.ui.SaleLeadPoolScreen;
import cn.obrotec.sa.ui.adapter.DashBoardTestDriveGroupCountAdapter;
import cn.obrotec.sa.ui.adapter.DashboardNoticeListAdapter;
import cn.obrotec.sa.ui.view.NoScrollGridView;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.bqhs.sa.R;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * NBSInstrumented marks the class for the NetworkBench agent, and onClick wraps its dispatch in
 * that agent's enter and exit trace calls.
 */
@NBSInstrumented
public class DashBoardFragment extends StateFragment implements View.OnClickListener {

    public static String DASHBOARD_FRAGMENT_ACTION_UI_REFRESH = "dashboard_fragment_action_ui_refresh";
    @InjectView(R.id.text_view_dashboard_fragment_lead_count)
    private TextView textViewSaleLeadCount;

    @InjectView(R.id.text_view_dashboard_fragment_month_lead_count)
    private TextView textViewMonthSaleLeadCount;

    @InjectView(R.id.text_view_dashboard_fragment_month_customer_count)
    private TextView textViewCustomerCount;

    @InjectView(R.id.text_view_dashboard_fragment_month_new_customer_count)
    private TextView textViewMonthCustomerCount;

    @InjectView(R.id.text_view_dashboard_fragment_month_order_count)
    private TextView textViewMonthOrderCount;

    @InjectView(R.id.text_view_dashboard_fragment_month_deal_count)
    private TextView textViewMonthDealCount;

    @InjectView(R.id.text_view_dashboard_fragment_month_task_done_rate)
    private TextView textViewMonthRetouchRate;

    @InjectView(R.id.text_view_dashboard_fragment_month_arrive_rate)
    private TextView textViewMonthTryRate;

    @InjectView(R.id.text_view_dashboard_fragment_month_deal_rate)
    private TextView textViewMonthDealRate;

    @InjectView(R.id.text_view_dashboard_fragment_day_lead_count)
    private TextView textViewDaySaleLeadCount;

    @InjectView(R.id.text_view_dashboard_fragment_day_new_customer_count)
    private TextView textViewDayCustomerCount;

    @InjectView(R.id.text_view_dashboard_fragment_day_arrive_count)
    private TextView textViewDayArriveCount;

    @InjectView(R.id.text_view_dashboard_fragment_day_retouch_count)
    private TextView textViewDayRetouchRate;

    @InjectView(R.id.text_view_dashboard_fragment_day_history_count)
    private TextView textViewDayHistoryCount;

    /*------用户留言-->*/
    @InjectView(R.id.text_view_dashboard_fragment_notice_more)
    private TextView textViewMore;               //右边文字提醒

    @InjectView(R.id.text_view_dashboard_fragment_notice_more_num)
    private TextView textViewMoreNum;          // 未读条数

    @InjectView(R.id.text_view_dashboard_fragment_notice_more_topline)
    private TextView textViewMoreLine;          // 线条

    @InjectView(R.id.list_view_dashboard_fragment_notice)
    private XListView listView;                 // listview

    @InjectView(R.id.linear_layout_dashboard_fragment_no_message)
    private LinearLayout linearLayoutNoMessage;  // 没有留言

    @InjectView(R.id.linear_layout_dashboard_fragment_user_message)
    private LinearLayout linearLayoutUserMessage; // 用户留言

    @InjectView(R.id.grid_view_dashboard_fragment_test_drive)
    private NoScrollGridView gridViewTestDrive;  // 今日试驾

    /**
     * Created once by whichever of the cached render or the server notice load finishes first.
     * Later passes reuse it and only swap its data, so the delete, birthday and read listeners are
     * bound only once.
     */
    private DashboardNoticeListAdapter adapter; // 留言适配器
    /**
     * The notices currently shown: at most three after a local render, or the full server list
     * between loadNoticeData's success and the re-render it starts.
     */
    private List<DashboardNotice> items;        //集合

    /**
     * Set on the first onResume and never reset by this class; callers read it through isInit().
     */
    private boolean isInit = false;              // 是否已显示过

    @Override
    protected int getContentView() {
        return R.layout.dashboard_fragment;
    }

    @Override
    protected void initView(View v) {
        super.initView(v);
        XLog.d("initView DashBoardFragment");
        // Every tile routes to onClick. The 'more' text is also re-wired or cleared on each local
        // render, depending on how many notices the store holds.
        v.findViewById(R.id.linear_layout_dashboard_fragment_customer_count).setOnClickListener(this);
        v.findViewById(R.id.linear_layout_dashboard_fragment_lead_count).setOnClickListener(this);
        v.findViewById(R.id.linear_layout_dashboard_fragment_month_deal_count).setOnClickListener(this);
        v.findViewById(R.id.linear_layout_dashboard_fragment_month_retouch_rate).setOnClickListener(this);
        v.findViewById(R.id.linear_layout_dashboard_fragment_month_arrive_rate).setOnClickListener(this);
        v.findViewById(R.id.linear_layout_dashboard_fragment_month_deal_rate).setOnClickListener(this);
        v.findViewById(R.id.text_view_dashboard_fragment_notice_more).setOnClickListener(this);
        v.findViewById(R.id.linear_layout_dashboard_fragment_month_new_customer_count).setOnClickListener(this);
        v.findViewById(R.id.linear_layout_dashboard_fragment_month_lead_count).setOnClickListener(this);
        v.findViewById(R.id.linear_layout_dashboard_fragment_day_history_count).setOnClickListener(this);
        // With both pull gestures off, the list acts as a fixed block whose height setPullLvHeight
        // sets, rather than a scrolling list.
        listView.setPullLoadEnable(false);       // 禁止上拉加载
        listView.setPullRefreshEnable(false);    // 禁止下拉刷新
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        XLog.d("initData DashBoardFragment");
    }

    /**
     * Entry point for a refresh. Type 0 renders cached data first and then, from onFinally, chains
     * to the server load loadData(3).
     */
    public void loadData() {
        showDataAsyncTask(0).execute();
    }

    public boolean isInit() {
        return isInit;
    }

    @Override
    public void onResume() {
        super.onResume();
        isInit = true;
    }

    // 显示未读提醒条数
    private void showUnreadNoticeNum() {
        // The response's total is treated as the unread count and shown next to the notice header.
        DashboardRemoteService.getInstance().showBadgeView(new AsyncCallBack<Response<DashboardNoticeDTO>>() {
            @Override
            public void onSuccess(Response<DashboardNoticeDTO> data) {
                super.onSuccess(data);
                DashboardNoticeDTO dashboardNoticeDTO = data.getData();
                Integer noticeCount = dashboardNoticeDTO.getTotal();
                // For example, a total of 5 shows "(5条未读)", while zero clears the text so no badge
                // is left from an earlier load.
                if (noticeCount > 0) {
                    textViewMoreNum.setText("(" + noticeCount + "条未读)");
                } else {
                    textViewMoreNum.setText("");
                }
            }

            @Override
            public void onFailure(Throwable e, int errorNo, String strMsg) {
                super.onFailure(e, errorNo, strMsg);
                XLog.e("首页看板数字提醒" + errorNo + "," + strMsg);
            }
        });
    }


    /**
     * type decides what follows the local render. 0 chains to a network reload. 1, used after the
     * server notices are synced, stops there so the two loads do not call each other endlessly. 3
     * shows an error view with a retry if the local read throws.
     */
    private SafeAsyncTask<String> showDataAsyncTask(final int type) {
        SafeAsyncTask<String> showDataAsyncTask = new SafeAsyncTask<String>() {

            private String localDashboard;

            private List<DashboardNotice> noticeItems;

            @Override
            public String call() throws Exception {
                localDashboard = PreferencesUtil.getString("dashboard_data");
                noticeItems = DashboardNoticeService.getInstance().listUnDelete();
                return "";
            }

            @Override
            protected void onSuccess(String t) throws Exception {
                // Gson returns null for a null or empty cache string, and setData ignores null, so
                // the views keep whatever they showed before.
                DashboardDTO dashboard = Constants.GSON_SDF.fromJson(localDashboard, DashboardDTO.class);
                setData(dashboard);

                // Only the first three notices are shown. For example, five stored notices give a
                // subList view of indices 0 to 2, backed by the stored list.
                if (noticeItems != null && noticeItems.size() > 3) {
                    items = noticeItems.subList(0, 3);
                } else {
                    items = noticeItems;
                }

                // Built here only when no server load has created it yet. Its callbacks send
                // delete, birthday and read actions back to this fragment.
                if (adapter == null) {
                    adapter = new DashboardNoticeListAdapter(getActivity(), items, new DashboardNoticeListAdapter.DeleteListener() {
                        @Override
                        public void delete(DashboardNotice dashboardNotice) {
                            deleteNotice(dashboardNotice);
                        }
                    }, new DashboardNoticeListAdapter.BirthdayListener() {
                        @Override
                        public void birthday(String mid) {
                            getBirthday(mid);
                        }
                    }, new DashboardNoticeListAdapter.HavReadWillingNoticeListener() {
                        @Override
                        public void havReadNotice(String id) {
                            hasReadNotice(id);
                        }
                    });
                }
                // The 'more' link appears only when at least four notices exist, that is when some
                // were cut off. Three stored notices hide it; four show it and hand taps to
                // onClick.
                if(noticeItems.size()<4){
                    textViewMore.setText("");
                    textViewMore.setOnClickListener(null);
                }else{
                    textViewMore.setText("更多");
                    textViewMore.setOnClickListener(DashBoardFragment.this);
                }
                // Switches between the message block and the empty-state block depending on
                // whether any notice is stored.
                if(noticeItems.size()>0){
                    linearLayoutUserMessage.setVisibility(View.VISIBLE);
                    linearLayoutNoMessage.setVisibility(View.GONE);
                }else{
                    linearLayoutUserMessage.setVisibility(View.GONE);
                    linearLayoutNoMessage.setVisibility(View.VISIBLE);
                }
                // The adapter is re-attached and given the trimmed list, then the height is
                // recomputed because the list cannot scroll on its own.
                listView.setAdapter(adapter);
                adapter.refreshList(items);
                setPullLvHeight(listView);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                XLog.e(Log.getStackTraceString(e));

                // Only a type 3 task swaps in the error view. Its retry goes through loadData(0),
                // which dismisses the loading dialog and fetches from the server.
                if (type == 3) {
                    showErrorView(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadData(0);
                        }
                    });
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // The loading dialog is dismissed whether the local read succeeded or threw.
                UIUtil.dismissLoadingDialog();
                // 加载网络看板数据
                if (type == 0) {
                    // Chaining here, after the cached values are on screen, means the server
                    // results overwrite them rather than the cache overwriting fresher data.
                    loadData(3);
                }

            }
        };

        return showDataAsyncTask;
    }

    /**
     * Fetches dashboard figures from the server and overwrites whatever the cached render put on
     * screen. On failure it only logs, so the cached numbers stay visible. The notices, their unread
     * count and today's test drives are fetched with them.
     */
    private void loadData(final int type) {

        // The dismiss is posted to the current thread's looper, so it runs after the current
        // message finishes rather than immediately.
        if (type == 0) {
            final Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    UIUtil.dismissLoadingDialog();
                }
            });
        }
        DashboardRemoteService.getInstance().dashboard(new AsyncCallBack<Response<DashboardDTO>>() {

            @Override
            public void onSuccess(Response<DashboardDTO> data) {
                super.onSuccess(data);
                setData(data.getData());
            }

            @Override
            public void onFailure(Throwable e, int errorNo, String strMsg) {
                super.onFailure(e, errorNo, strMsg);
                XLog.e(Log.getStackTraceString(e));
            }
        });
        // The notices, the unread count and the test drives are requested separately, so their
        // callbacks may arrive in any order.
        loadNoticeData(type);
        showUnreadNoticeNum();
        DashBoardTestDriveCountRemoteService.getInstance().getData(new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> data) {
                super.onSuccess(data);
                // The response body is a JSON string, parsed here into a page of test-drive
                // counts. A new adapter replaces the grid's previous one on every load.
                Page<TestDriveCountDTO.DataBean> page = Constants.GSON_SDF.fromJson(data.getData(), new TypeToken<Page<TestDriveCountDTO.DataBean>>() {
                }.getType());
                gridViewTestDrive.setAdapter(new DashBoardTestDriveGroupCountAdapter(getActivity(), page.getData()));
            }
        });
    }

    /*----------------------------用户留言 加载数据----------------------------*/
    private void loadNoticeData(final int type) {

        DashboardRemoteService.getInstance().dashboardNoticeMessage(new AsyncCallBack<Response<Page<DashboardNoticeDTO>>>() {
            @Override
            public void onSuccess(Response<Page<DashboardNoticeDTO>> data) {
                super.onSuccess(data);

                // items is replaced with a new list holding every server notice, not trimmed to
                // three.
                items = new ArrayList<>();
                List<DashboardNoticeDTO> listDashboardNoticeDTO = data.getData().getData();
                List<DashboardNotice> listDashboardNotice = new ArrayList<>();
                if (listDashboardNoticeDTO != null && listDashboardNoticeDTO.size() > 0) {
                    for (DashboardNoticeDTO dashboardNoticeDTO : listDashboardNoticeDTO) {
                        items.add(dashboardNoticeDTO.toDashboardNotice());
                    }
                }
                // The local store is synced from the server list so that the local render started
                // below shows server state.
                DashboardNoticeService.getInstance().syncLists(items);

                // An existing adapter is only notified here. The trimmed list reaches it through
                // refreshList in the type 1 render that follows.
                if (adapter == null) {
                    adapter = new DashboardNoticeListAdapter(getActivity(), items, new DashboardNoticeListAdapter.DeleteListener() {
                        @Override
                        public void delete(DashboardNotice dashboardNotice) {
                            deleteNotice(dashboardNotice);
                        }
                    }, new DashboardNoticeListAdapter.BirthdayListener() {
                        @Override
                        public void birthday(String mid) {
                            getBirthday(mid);
                        }
                    }, new DashboardNoticeListAdapter.HavReadWillingNoticeListener() {
                        @Override
                        public void havReadNotice(String id) {
                            hasReadNotice(id);
                        }
                    });
                } else {
                    adapter.notifyDataSetChanged();
                }
                // Type 1 re-renders from the store without starting another network load.
                showDataAsyncTask(1).execute();

            }

            @Override
            public void onFailure(Throwable e, int errorNo, String strMsg) {
                super.onFailure(e, errorNo, strMsg);

                // A toast appears only when the failure carries a message; otherwise the failure
                // is silent.
                if (!TextUtils.isEmpty(strMsg)) {
                    UIUtil.toastCenter(strMsg);
                }
            }
        });
    }

    /*----------------------------用户留言 加载数据     end----------------------------*/

    @Override
    public void onClick(View v) {

        NBSEventTraceEngine.onClickEventEnter(v, this);

        switch (v.getId()) {
            case R.id.linear_layout_dashboard_fragment_customer_count:
                startActivity(new Intent(getActivity(), DashboardCustomerPoolNewScreen.class));
                break;
            case R.id.linear_layout_dashboard_fragment_lead_count:
                startActivity(new Intent(getActivity(), SaleLeadPoolScreen.class));
                break;

            case R.id.linear_layout_dashboard_fragment_month_deal_count:
                startActivity(new Intent(getActivity(), DashboardCustomerDealScreen.class));
                break;

            // The three rate tiles open the same screen and are told apart by the TYPE extra: "1"
            // for retouch, "2" for arrive and "3" for deal.
            case R.id.linear_layout_dashboard_fragment_month_retouch_rate:
                Intent task = new Intent(getActivity(), DashboardRateScreen.class);
                task.putExtra("TYPE", "1");
                startActivity(task);
                break;

            case R.id.linear_layout_dashboard_fragment_month_arrive_rate:
                Intent carride = new Intent(getActivity(), DashboardRateScreen.class);
                carride.putExtra("TYPE", "2");
                startActivity(carride);
                break;

            case R.id.linear_layout_dashboard_fragment_month_deal_rate:
                Intent dealIntent = new Intent(getActivity(), DashboardRateScreen.class);
                dealIntent.putExtra("TYPE", "3");
                startActivity(dealIntent);
                break;
            case R.id.linear_layout_dashboard_fragment_month_new_customer_count:
                startActivity(new Intent(getActivity(), DashboardMonthNewCustomerScreen.class));
                break;
            case R.id.linear_layout_dashboard_fragment_month_lead_count:
                startActivity(new Intent(getActivity(), DashboardMonthNewSaleLeadScreen.class));
                break;
            case R.id.linear_layout_dashboard_fragment_day_history_count:
                startActivity(new Intent(getActivity(), DashboardDayHistoryScreen.class));
                break;
            // Reachable only while a render has wired the 'more' text, which happens when four or
            // more notices exist.
            case R.id.text_view_dashboard_fragment_notice_more:
                /*跳转页面*/
                startActivity(new Intent(getActivity(), DashboardCustomerUserMessagesScreen.class));
                break;
        }
        NBSEventTraceEngine.onClickEventExit();

    }

    /**
     * Null input leaves every view untouched, so a missing cache or an empty response keeps the
     * previous numbers.
     */
    private void setData(DashboardDTO dashboard) {
        if (dashboard != null) {
            textViewSaleLeadCount.setText("" + dashboard.getValidLeadCount());
            textViewCustomerCount.setText("" + dashboard.getValidCustomerCount());
            textViewMonthSaleLeadCount.setText("" + dashboard.getMonthNewLeadCount());
            textViewMonthCustomerCount.setText("" + dashboard.getMonthNewCustomerCount());
            textViewMonthOrderCount.setText("" + dashboard.getMonthToTalOrderCount());
            textViewMonthDealCount.setText("" + dashboard.getMonthDealCount());
            // Rates are scaled by 100 and shown as whole percentages rounded half up. For example,
            // 0.456 becomes about 45.6, scaled to 46 and shown as "46%", and 0.125 becomes exactly
            // 12.5, shown as "13%".
            textViewMonthRetouchRate.setText(new BigDecimal(dashboard.getMonthRetouchRealRate() * 100).setScale(0, BigDecimal.ROUND_HALF_UP) + "%");
            textViewMonthTryRate.setText(new BigDecimal(dashboard.getMonthTryCarRate() * 100).setScale(0, BigDecimal.ROUND_HALF_UP) + "%");
            textViewMonthDealRate.setText(new BigDecimal(dashboard.getMonthDealRate() * 100).setScale(0, BigDecimal.ROUND_HALF_UP) + "%");

            textViewDaySaleLeadCount.setText("" + dashboard.getDayNewLeadCount());
            textViewDayCustomerCount.setText("" + dashboard.getDayNewCustomerCount());
            textViewDayArriveCount.setText("" + dashboard.getDayArriveCount());
            // The daily rate uses the same percentage rounding as the monthly rates above.
            textViewDayRetouchRate.setText(new BigDecimal(dashboard.getDayRetouchRealRate() * 100).setScale(0, BigDecimal.ROUND_HALF_UP) + "%");
            textViewDayHistoryCount.setText("" + dashboard.getDayNewHisoryCount());
        }
    }


    // 按最多4条计算 PullListView 高度
    private void setPullLvHeight(XListView pull) {
        // maxLength is the row count capped at four, or zero when there is no adapter or no rows.
        int totalHeight = 0;
        int maxLength = 0;
        if (null != adapter && adapter.getCount() > 0) {
            if (adapter.getCount() >= 4) {
                maxLength = 4;
            } else {
                maxLength = adapter.getCount();
            }
        }
        // Each row is inflated fresh and measured with spec 0, which is unspecified width and
        // height, so it reports its natural size.
        for (int i = 0; i < maxLength; i++) {
            View listItem = adapter.getView(i, null, pull);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = pull.getLayoutParams();
        // Example: three rows of 120px with a 2px divider and a count of 3 give 360 + 2 × 2 =
        // 364px. With no rows, the loop is skipped and only the divider term remains.
        params.height = totalHeight + pull.getDividerHeight() * (pull.getCount() - 1);
        pull.setLayoutParams(params);
    }

    //删除
    private void deleteNotice(final DashboardNotice dashboardNotice) {
        // The local copy is removed only after the server confirms the delete. On either outcome
        // the list is rebuilt from the store through type 0, which also reloads everything from
        // the server.
        DashboardRemoteService.getInstance().delete(dashboardNotice.getId(), new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> data) {
                super.onSuccess(data);
                DashboardNoticeService.getInstance().delete(dashboardNotice);
                UIUtil.dismissLoadingDialog();
                showDataAsyncTask(0).execute();

            }

            @Override
            public void onFailure(Throwable e, int errorNo, String strMsg) {
                super.onFailure(e, errorNo, strMsg);
                if (!TextUtils.isEmpty(strMsg)) {
                    UIUtil.toastLong(strMsg);
                }
                UIUtil.dismissLoadingDialog();
                showDataAsyncTask(0).execute();
            }
        });

    }

    //获取生日数据
    private void getBirthday(String id) {

        DashboardRemoteService.getInstance().birthday(id, new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> data) {
                super.onSuccess(data);
                // Names and phones are kept as parallel lists, so index i of each belongs to the
                // same customer.
                ArrayList<String> customerNamelist = new ArrayList<String>();
                ArrayList<String> customerPhonelist = new ArrayList<String>();
                // The response body is a JSON string parsed into a page of customers for the
                // notice id passed in.
                Page<CustomerDTO> page = Constants.GSON_SDF.fromJson(data.getData(), new TypeToken<Page<CustomerDTO>>() {
                }.getType());
                // An empty page still opens the SMS screen, just with empty lists.
                if (page.getData() != null && page.getData().size() > 0) {
                    for (CustomerDTO customerDTO : page.getData()) {
                        customerNamelist.add(customerDTO.getName());
                        customerPhonelist.add(customerDTO.getPhone());
                    }
                }
                Intent intent = new Intent(getActivity(), SMSSendScreen.class);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("key_customer_name_list", customerNamelist);
                bundle.putStringArrayList("key_customer_phone_list", customerPhonelist);
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void onFailure(Throwable e, int errorNo, String strMsg) {
                super.onFailure(e, errorNo, strMsg);
            }
        });
    }

    //设置已读
    public void hasReadNotice(String id) {
        // Only the server is told. Neither the local store nor the shown list changes here, so the
        // notice stays visible until the next load.
        DashboardRemoteService.getInstance().hasRead(id, new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> data) {
                super.onSuccess(data);
                // Both outcomes dismiss the loading dialog; failure also shows the server message
                // when one is present.
                UIUtil.dismissLoadingDialog();
            }

            @Override
            public void onFailure(Throwable e, int errorNo, String strMsg) {
                super.onFailure(e, errorNo, strMsg);
                if (!TextUtils.isEmpty(strMsg)) {
                    UIUtil.toastLong(strMsg);
                }
                UIUtil.dismissLoadingDialog();
            }
        });
    }
}
