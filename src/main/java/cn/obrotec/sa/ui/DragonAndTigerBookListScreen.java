/*
 * Shows a monthly ranking list for the month held in currentDate, fetched from the remote service
 * and sorted locally by rank. initView wires the two month arrows, the date label and
 * pull-to-refresh, and initData starts at the present month and calls loadData. loadData switches
 * to the loading view and requests that month's page, passing the login user's company name when
 * known. On success the items go to order, which sorts them on a background task, binds or
 * refreshes the adapter and then updates the "my rank" label through setMyOrder. Month changes,
 * pull-refresh, retry taps and a successful thumbs-up all lead back to loadData.
 */
package cn.obrotec.sa.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.dragonAndTigerBook.DragonAndTigerBookDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.dragonAndTriger.DragonAndTigerBookRemoteService;
import cn.obrotec.sa.ui.adapter.DragonAndTigerBookListAdapter;
import cn.obrotec.sa.util.DateUtil;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.umeng.message.PushAgent;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 龙虎榜成交月榜排行列表页
 *
 */
@NBSInstrumented
public class DragonAndTigerBookListScreen extends StateScreen implements View.OnClickListener,
        XListView.IXListViewListener, TraceFieldInterface {

    @InjectView(R.id.image_button_dragon_tiger_book_list_left)
    private ImageButton imageButtonLeft;
    @InjectView(R.id.image_button_dragon_tiger_book_list_right)
    private ImageButton imageButtonRight;
    @InjectView(R.id.text_view_dragon_tiger_book_list_date)
    private TextView textViewDate;
    @InjectView(R.id.list_view_dragon_tiger_book_list)
    private XListView listView;
    @InjectView(R.id.text_view_my_order)
    private TextView textViewMyOrder;

    /**
     * Built once, after the first successful sort, and reused afterwards through refreshList, so
     * the list view keeps a single adapter instance.
     */
    private DragonAndTigerBookListAdapter adapter;
    private Context context;
    /**
     * Replaced on every successful load and shared by the network callback, the background sort in
     * order and setMyOrder.
     */
    private List<DragonAndTigerBookDTO> items;
    /**
     * Any day inside the selected month; SDF_YM formats it for both the label and the requests. It
     * must be set before loadData runs, which initData ensures.
     */
    public Date currentDate;

    @Override
    protected void initView() {
        this.setContentView(R.layout.dragon_tiger_book_list_screen);
        PushAgent.getInstance(this).onAppStart();
        imageButtonLeft.setOnClickListener(this);
        imageButtonRight.setOnClickListener(this);
        textViewDate.setOnClickListener(this);

        // Only pull-down refresh is active, which matches the empty onLoadMore.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        // Kept so the adapter can be built inside the anonymous task in order, where this refers
        // to the task rather than the activity.
        context = this;
        super.initView();
    }

    @Override
    protected void initData() {
        super.initData();

        this.registerTitleBack(this);
        currentDate = new Date();

        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Calendar.add keeps the month right but clamps the day, so 31 March minus one month gives
        // the last day of February; the day may drift, and only year and month are ever used.
        Calendar c = Calendar.getInstance();
        switch (v.getId()) {
            case R.id.image_button_dragon_tiger_book_list_left:
                c.setTime(currentDate);
                c.add(Calendar.MONTH, -1);
                currentDate = c.getTime();
                loadData();
                break;
            case R.id.image_button_dragon_tiger_book_list_right:
                c.setTime(currentDate);
                c.add(Calendar.MONTH, 1);

                // When the shifted date falls after DateUtil.getTomorrowZero(), the step is
                // refused, a toast is shown and currentDate is left as it was.
                if (c.getTime().after(DateUtil.getTomorrowZero())) {
                    UIUtil.toastLong("已是最新月份");
                    // The exit trace call is needed before this early return so that enter and
                    // exit calls stay paired.
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }

                currentDate = c.getTime();
                loadData();
                break;

            case R.id.text_view_dragon_tiger_book_list_date:
                showYearMonthDatePicker();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void loadData() {
        //加载时自动显示加载提示界面
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                dismissResultView();
                showLoadingView();
            }
        });
        // The label changes at once, before any response arrives, so it shows the requested month
        // even while loading or after a failure.
        textViewDate.setText(Constants.SDF_YM.format(currentDate));

        // Stays null when nobody is logged in or the user has no company name, and is sent as null
        // in that case.
        String companyName = null;
        if (App.getLoginUser() != null && App.getLoginUser().getCompanyName() != null) {
            companyName = App.getLoginUser().getCompanyName();
        }


        DragonAndTigerBookRemoteService.getInstance().getDealRangeList(Constants.SDF_YM.format(currentDate),companyName, new AsyncCallBack<Response<Page<DragonAndTigerBookDTO>>>() {
            @Override
            public void onSuccess(Response<Page<DragonAndTigerBookDTO>> response) {
                super.onSuccess(response);
                onRefreshComplete();
                items = response.getData().getData();
                // A null or empty list shows the no-data view, whose tap retries. order still runs
                // after both branches, so setMyOrder hides the rank label for an empty month.
                if (items == null || items.size() == 0) {
                    showNoDataView(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            loadData();
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
                } else {

                    for (DragonAndTigerBookDTO comingDTO : items) {
                    }
                }

                order();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // On failure the old items and adapter contents are left in place. The server
                // message is toasted and an error view offers a retry.
                onRefreshComplete();
                UIUtil.toastLong(strMsg);
                showErrorView(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        loadData();
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }
        });
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Stops both pull indicators and dismisses the loading view and the loading dialog. It is
     * called on success, on failure and in order's onFinally, and that last call closes the dialog
     * order opens.
     */
    private void onRefreshComplete() {
        listView.stopRefresh();
        listView.stopLoadMore();
        dismissLoadingView();

        UIUtil.dismissLoadingDialog();
    }

    /**
     * Opens a loading dialog and sorts items off the UI thread. On success it creates the adapter
     * the first time or pushes the new list into it. onFinally then closes the loading state and
     * recomputes the rank label.
     */
    public void order() {
        UIUtil.showLoadingDialog(this);
        new SafeAsyncTask<String>() {

            public String call() throws Exception {
                if (items != null) {
                    // Sorts in place in ascending getRange order; items is the same list that is
                    // then handed to the adapter.
                    Collections.sort(items, new MyComparator());
                }
                return "";
            }

            protected void onSuccess(final String content) throws Exception {
                super.onSuccess(content);
                if (adapter == null) {
                    adapter = new DragonAndTigerBookListAdapter(context, items, new DragonAndTigerBookListAdapter.BravoListener() {
                        @Override
                        public void addBravo(String userId) {
                            // isOkBravo lets only one thumbs-up request run at a time, so taps
                            // made before the reply are ignored. Both callbacks clear the flag.
                            if (!isOkBravo) {
                                isOkBravo = true;
                                // The request carries the tapped userId and the month currently
                                // shown.
                                DragonAndTigerBookRemoteService.getInstance().addThumpUp(userId, Constants.SDF_YM.format(currentDate), new AsyncCallBack<Response<?>>() {
                                    @Override
                                    public void onSuccess(Response<?> response) {
                                        super.onSuccess(response);
                                        if (StringUtil.isNotEmpty(response.getMessage())) {
                                            UIUtil.toastCenter(response.getMessage());
                                        }
                                        isOkBravo = false;
                                        // A full reload fetches the list again so the new
                                        // thumbs-up is reflected.
                                        loadData();
                                    }

                                    @Override
                                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                                        super.onFailure(t, errorNo, strMsg);
                                        isOkBravo = false;
                                        UIUtil.toastLong(strMsg);
                                    }
                                });
                            }
                        }
                    });
                    listView.setAdapter(adapter);
                } else {
                    adapter.refreshList(items);
                    adapter.notifyDataSetChanged();
                }
            }

            protected void onException(final Exception e) throws RuntimeException {
                super.onException(e);
                // If the sort fails, the rank label is hidden.
                textViewMyOrder.setVisibility(View.GONE);
            }

            protected void onFinally() throws RuntimeException {
                super.onFinally();
                onRefreshComplete();
                setMyOrder(items);
            }
        }.execute();
    }

    private void showYearMonthDatePicker() {
        // Returning false rejects a date after DateUtil.getTomorrowZero() without touching
        // currentDate; returning true follows a reload for the chosen month.
        UIUtil.dateYearMonth(this, null, new UIUtil.DateDialogSaveListener() {
            @Override
            public boolean save(Date date) {
                if (date.after(DateUtil.getTomorrowZero())) {
                    UIUtil.toastLong("已是最新月份");
                    return false;
                }

                currentDate = date;
                loadData();
                return true;
            }
        });
    }

    /**
     * Shows the rank of the first entry whose userId equals the login user's id. For example, a
     * match with getRange() 3 sets the label to rank 3. An empty or null list, no login, or no
     * match hides the label.
     */
    private void setMyOrder(List<DragonAndTigerBookDTO> dtos) {
        if (dtos != null && dtos.size() > 0) {
            boolean isOrder = false;
            for (DragonAndTigerBookDTO dragonAndTigerBookDTO : dtos) {
                if (StringUtil.isNotEmpty(dragonAndTigerBookDTO.getUserId()) && App.getLoginUser() != null && StringUtil.isNotEmpty(App.getLoginUser().getId())) {
                    if (dragonAndTigerBookDTO.getUserId().equals(App.getLoginUser().getId())) {
                        isOrder = true;
                        textViewMyOrder.setText("我的排名：第" + dragonAndTigerBookDTO.getRange() + "名");
                        break;
                    }
                }
            }

            if (isOrder) {
                textViewMyOrder.setVisibility(View.VISIBLE);
            } else {
                textViewMyOrder.setVisibility(View.GONE);
            }
        } else {
            textViewMyOrder.setVisibility(View.GONE);
        }
    }

    /**
     * Guards addBravo; it is set before the request starts and cleared on either callback.
     */
    boolean isOkBravo = false;

    /**
     * These lifecycle overrides only report to the tracing agent around the normal super calls.
     */
    @Override
    protected void onCreate(Bundle bundle) {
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

    /**
     * Orders ascending by getRange, returning -1, 0 or 1. Ranges 3, 1, 2 sort to 1, 2, 3, and
     * since Collections.sort is stable, entries with equal ranges keep the server's order.
     */
    public class MyComparator implements Comparator<DragonAndTigerBookDTO> {
        @Override
        public int compare(DragonAndTigerBookDTO lhs, DragonAndTigerBookDTO rhs) {
            int count = 0;
            if (lhs.getRange() > rhs.getRange()) {
                count = 1;
            } else if (lhs.getRange() == rhs.getRange()) {
                count = 0;
            } else if (lhs.getRange() < rhs.getRange()) {
                count = -1;
            }
            return count;
        }
    }
}
