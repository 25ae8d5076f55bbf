/*
 * Shows a list of customer history report entries fetched from the remote report service, which
 * the user can sort by tapping one of four column headers. initView wires the headers and
 * pull-to-refresh, then initData sets the starting sort, reads an optional message id from the
 * intent and calls loadData. Each response replaces items; the first non-empty one switches the
 * list to date order, and order() then sorts items with MyComparator and creates or refreshes the
 * adapter. The items list and the currentOrderColumn and isAsc fields are shared by the click
 * handler, the network callback and the comparator. When opened for an unread dashboard message,
 * the screen also marks that message read remotely and in the local notice store.
 */
package cn.obrotec.sa.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.obrotec.sa.dto.report.MeCustomerHistoryReportDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.report.DashboardRemoteService;
import cn.obrotec.sa.remote.service.report.ReportRemoteService;
import cn.obrotec.sa.service.dashboard.DashboardNoticeService;
import cn.obrotec.sa.ui.adapter.ReportMeHistoryCustomerListAdapter;
import cn.obrotec.sa.util.NetUtil;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 通知详细页面
 */
@NBSInstrumented
public class MeHistoryCustomerDetailScreen extends StateScreen implements View.OnClickListener, XListView.IXListViewListener, TraceFieldInterface {

    /**
     * The four header views also act as sort buttons; onClick matches each view id to one
     * ORDER_COLUMN value, and resetOrderImage restyles them.
     */
    @InjectView(R.id.text_view_customer_new_list_fragment_customer_name)
    private TextView textViewCustomerName;
    @InjectView(R.id.text_view_customer_new_list_fragment_date)
    private TextView textViewDate;
    @InjectView(R.id.text_view_customer_new_list_fragment_reason)
    private TextView textViewReason;
    @InjectView(R.id.text_view_customer_new_list_fragment_willing_car_type)
    private TextView textViewWillingCarType;
    @InjectView(R.id.list_view_customer_history_list_fragment)
    private XListView listView;

    /**
     * Column codes held in currentOrderColumn and matched by MyComparator's switch; 3 is the
     * willing-car-type column that initData starts with.
     */
    public final int ORDER_COLUMN_CUSTOMER_NAME = 0;
    public final int ORDER_COLUMN_DATE = 1;
    public final int ORDER_COLUMN_REASON = 2;
    public final int ORDER_COLUMN_WILLING_CAR_TYPE = 3;

    /**
     * Last list received from the server, sorted in place by order() and handed to the adapter;
     * null until the first response and after a response with no data.
     */
    private List<MeCustomerHistoryReportDTO> items;
    /**
     * Together with isAsc, this is read by MyComparator at sort time, so both must be set before
     * order() is called.
     */
    private int currentOrderColumn;
    private boolean isAsc;
    private int colorBlue;   //选中时的蓝色
    private int colorBlack;  //不选中时的黑色

    /**
     * Created once on the first order() run; later runs reuse it and only swap in the new list.
     */
    private ReportMeHistoryCustomerListAdapter adapter;
    /**
     * Only its zero or non-zero state is read, in the success callback of loadData.
     */
    private int TAG = 0;
    /**
     * Id of the dashboard message that opened this screen, taken from the "key_message_id" extra;
     * while it is null or empty, no read marking happens.
     */
    String messageId = null;
    /**
     * Whether that message was already read on entry; it defaults to false when the extra is
     * absent.
     */
    private boolean isRead;

    @Override
    protected void initView() {
        // The roboguice-injected views are used only after setContentView, because the injection
        // fills them when the content view is set.
        setContentView(R.layout.report_me_customer_history_list_screen);
        textViewCustomerName.setOnClickListener(this);
        textViewDate.setOnClickListener(this);
        textViewReason.setOnClickListener(this);
        textViewWillingCarType.setOnClickListener(this);

        // Paging is off, so onLoadMore is never needed; pull-down refresh calls onRefresh, which
        // reloads the whole list.
        listView.setPullLoadEnable(false);// 不能上拉加载更多
        listView.setPullRefreshEnable(true);// 能下拉刷新
        listView.setXListViewListener(this);

        super.initView();
    }

    @Override
    protected void initData() {
        super.initData();
        registerTitleBack(this);

        XLog.e("yyyyyyyyyyyyyyy");
        try {
            // Starting sort is the willing-car-type column with isAsc false, and that header is
            // drawn highlighted in blue.
            currentOrderColumn = 3;
            isAsc = false;
            // 选中时的颜色
            colorBlue = getResources().getColor(R.color.main);
            //  r.color.black 表的是未选中时的颜色
            colorBlack = getResources().getColor(R.color.black);
            textViewWillingCarType.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.common_order_asc, 0);
            textViewWillingCarType.setTextColor(colorBlue);

            // Extras are read only when a bundle exists; without one, messageId stays null and no
            // read marking is done.
            if(getIntent().getExtras() != null ) {
                messageId = getIntent().getExtras().getString("key_message_id");
                isRead = getIntent().getBooleanExtra("key_dashboard_msg_isread",false);
            }
            // The first fetch starts here, after the sort state is set, so the comparator has
            // valid fields when the response arrives.
            loadData();

        } catch (Exception e) {
            // Any setup failure is only logged; the screen stays open without data.
            XLog.e(Log.getStackTraceString(e));
        }
        XLog.e("ttttttttttttttt");
    }



    @Override
    public void onClick(View v) {
        // The tracing enter and exit calls bracket the whole switch, so every header tap is
        // recorded.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()){
            // Tapping a new column sorts it ascending; tapping the current column again flips the
            // direction. Example: date tapped twice gives ascending, then descending.
            case R.id.text_view_customer_new_list_fragment_customer_name:
                if( currentOrderColumn != ORDER_COLUMN_CUSTOMER_NAME ){
                    currentOrderColumn = ORDER_COLUMN_CUSTOMER_NAME;
                    isAsc = true;
                }else{
                    isAsc = !isAsc;
                }
                resetOrderImage(v.getId());
                order();
                break;
            case R.id.text_view_customer_new_list_fragment_date:
                if( currentOrderColumn != ORDER_COLUMN_DATE ){
                    currentOrderColumn = ORDER_COLUMN_DATE;
                    isAsc = true;
                }else{
                    isAsc = !isAsc;
                }
                resetOrderImage(v.getId());
                order();
                break;
            case R.id.text_view_customer_new_list_fragment_reason:
                if( currentOrderColumn != ORDER_COLUMN_REASON ){
                    currentOrderColumn = ORDER_COLUMN_REASON;
                    isAsc = true;
                }else{
                    isAsc = !isAsc;
                }
                // Calling order() before resetOrderImage makes no difference here, since both read
                // isAsc, which is already updated above.
                order();
                resetOrderImage(v.getId());
                break;
            case R.id.text_view_customer_new_list_fragment_willing_car_type:
                if( currentOrderColumn != ORDER_COLUMN_WILLING_CAR_TYPE ){
                    currentOrderColumn = ORDER_COLUMN_WILLING_CAR_TYPE;
                    isAsc = true;
                }else{
                    isAsc = !isAsc;
                }
                order();
                resetOrderImage(v.getId());
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * 重置排序标识
     * @param orderViewId 当前排序列的视图ID，该列按当前排序方向显示排序符号
     */
    private void resetOrderImage( int orderViewId ){
        // Every header is first reset to the neutral sort icon and black text, so only the tapped
        // column keeps a highlight.
        textViewCustomerName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                R.drawable.common_order, 0);
        textViewDate.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                R.drawable.common_order, 0);
        textViewReason.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                R.drawable.common_order, 0);
        textViewWillingCarType.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                R.drawable.common_order, 0);

        textViewCustomerName.setTextColor(colorBlack);
        textViewDate.setTextColor(colorBlack);
        textViewReason.setTextColor(colorBlack);
        textViewWillingCarType.setTextColor(colorBlack);

        // 获得点击的那一列的view
        TextView textView = (TextView) findViewById(orderViewId);
        // findViewById returns null for an id not in this layout; in that case no header is
        // highlighted.
        if(textView != null) {
            textView.setTextColor(colorBlue);
            if(isAsc) {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.common_order_asc, 0);
            }else {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.common_order_desc, 0);
            }
        }
    }

    private void loadData() {
        UIUtil.showLoadingDialog(this);

        // The request shows the loading dialog first; both callbacks close it again through
        // onRefreshComplete.
        ReportRemoteService.getInstance().allothistories(new AsyncCallBack<Response<Page<MeCustomerHistoryReportDTO>>>() {
            @Override
            public void onSuccess(Response<Page<MeCustomerHistoryReportDTO>> successResult) {
                super.onSuccess(successResult);
                UIUtil.dismissLoadingDialog();
                onRefreshComplete();
                // The list is replaced as a whole; the adapter sees the new list only when order()
                // runs for this response.
                items = successResult.getData().getData();

                XLog.d("9999999999999 allothistories");
              // On an empty or null list the retry view is shown. Before the first non-empty
              // response order() is not called, so no adapter is created from this response.
              if (items == null || items.size() == 0) {
                  //当返回没有数据的时候，显示重试提示，点击之后重新加载数据
                    showNoDataView(new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                          NBSEventTraceEngine.onClickEventEnter(v, this);
                          loadData();
                          NBSEventTraceEngine.onClickEventExit();
                      }
                  });
              }

                XLog.d("888888888888 allothistories");
                // TAG stays 0 until the first non-empty response. That response switches the list
                // to date order, descending, because the starting column is not date. TAG is then
                // incremented, so later refreshes are sorted by the user's chosen column instead.
                if (TAG == 0) {
                    if (items != null) {
                        if (items.size() > 0) {
                            if( currentOrderColumn != ORDER_COLUMN_DATE ){
                                currentOrderColumn = ORDER_COLUMN_DATE;
                                isAsc = false;
                            }else{
                                isAsc = !isAsc;
                            }
                            resetOrderImage(textViewDate.getId());
                            order();
                            TAG++;
                        }
                    }
                } else {
                    // After the first non-empty response, every response re-sorts by the user's
                    // current column, even an empty one, which then clears the adapter's list.
                    order();
                }
            }

            @Override
            public void onFailure(Throwable error, int errorNo, String strMsg) {
                super.onFailure(error, errorNo, strMsg);
                UIUtil.dismissLoadingDialog();

                XLog.d("7777777 onFailure allothistories");
                onRefreshComplete();
                // The server message is shown only when it is non-empty; the error view with a
                // retry tap is shown in every failure case.
                if (!TextUtils.isEmpty(strMsg)) {
                    UIUtil.toastLong(strMsg);
                }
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
        // The read marking is started right after the request is sent and does not wait for the
        // list response; it runs on each load while the message id is set and isRead is false.
        if (StringUtil.isNotEmpty(messageId) && !this.isRead) {
            hasRead(messageId);
        }

    }


    @Override
    public void onRefresh() {
        // Pull-down refresh simply repeats the full load, including its sorting and read-marking
        // steps.
        loadData();
    }

    @Override
    public void onLoadMore() {
        //分页 这里没有用到
    }

    private void onRefreshComplete() {
        // Stops both list indicators and closes the loading view and dialog; it is called by both
        // network callbacks and by order()'s finally step, so the dialog opened by order() is
        // always closed.
        listView.stopRefresh();
        listView.stopLoadMore();
        dismissLoadingView();
        UIUtil.dismissLoadingDialog();
    }

    /**
     * 排序
     */
    private void order() {
        //排序之前 先显示正在加载
        UIUtil.showLoadingDialog(this);

        // Sorting runs in the task's call(); onSuccess then hands the sorted list to the adapter
        // and onFinally ends the loading state.
        new SafeAsyncTask<String>() {

            @Override
            public String call() throws Exception {
                // 数据不为空时，才进行排序
                if (items != null) {
                    // The comparator reads currentOrderColumn and isAsc at this moment, so a tap
                    // that changes them starts its own order() run.
                    Collections.sort(items, new MyComparator());
                }
                // The returned string is not used by onSuccess.
                return "";
            }

            @Override
            protected void onSuccess(String arg0) throws Exception {
                super.onSuccess(arg0);
                // The first run attaches a new adapter to the list; that adapter may receive a
                // null or empty list.
                if (adapter == null) {
                    /**
                     * 若没有获取过数据 也没有过刷新，那么就new 出来适配器，如果listvivw 有适配器但是items没有获得到数据，那么就给适配器返回一个空，这时ListView没有数据，显示的是那条提示，无数据，点击重试
                     */
                    adapter = new ReportMeHistoryCustomerListAdapter(MeHistoryCustomerDetailScreen.this, items);
                    listView.setAdapter(adapter);
                } else {
                    // Later runs give the same adapter the current list and notify it, so the list
                    // view redraws without a new adapter.
                    adapter.refreshList(items);
                    adapter.notifyDataSetChanged();

                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // Runs after success or failure, so the dialog shown at the start of order() is
                // closed in both cases.
                onRefreshComplete();
            }
        }.execute();
    }

    /**
     * 用于通知消息已读
     *
     */
    private void hasRead(final String id) {
        // Without a good network, no request is sent and the user is told the read state will be
        // set when online.
        if(NetUtil.goodNet()){
            DashboardRemoteService.getInstance()
                    .hasRead(id, new AsyncCallBack<Response<String>>() {
                        @Override
                        public void onSuccess(Response<String> successResult) {
                            super.onSuccess(successResult);

                            //更新本地数据库为已读
                            DashboardNoticeService.getInstance().updateNoticeReadedState(id);
                            try {
                                // Reads the notice back only to log its new state; a failure while
                                // loading it is caught and logged, and does not affect the
                                // marking.
                                XLog.d("hasRead 更新已读的状态" +  DashboardNoticeService.getInstance().load(id).getIsRead());

                            }catch (Exception e){
                                XLog.d("hasRead 更新已读的状态 失败");

                            }
                        }

                        @Override
                        public void onFailure(Throwable error, int errorNo, String strMsg) {
                            super.onFailure(error, errorNo, strMsg);

                            // Only a non-empty failure message is shown; the local notice store is
                            // left unchanged on failure.
                            if (!TextUtils.isEmpty(strMsg)) {
                                UIUtil.toastLong(strMsg);
                            }

                        }
                    });
        }else{
            UIUtil.toastCenter("已读状态会在联网下完成");
        }

    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The remaining lifecycle overrides report each stage to the tracing engine, before or
        // after calling the superclass.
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
     * Orders report entries by currentOrderColumn, then negates the result when isAsc is false, so
     * every column supports both directions.
     */
    public class MyComparator implements Comparator<MeCustomerHistoryReportDTO> {

        @Override
        public int compare(MeCustomerHistoryReportDTO lhs, MeCustomerHistoryReportDTO rhs) {
            int result = 0;
            switch (currentOrderColumn) {
                case ORDER_COLUMN_CUSTOMER_NAME:
                    //按照客户名称拼音首字母排序
                    result = -1;
                    try {
                        String firstLetter1 = StringUtil.getFirstPinYinOrNumber(lhs.getCustomerName());
                        String firstLetter2 = StringUtil.getFirstPinYinOrNumber(rhs.getCustomerName());
                        if (firstLetter1.equals(firstLetter2)) {
                            result = 0;
                        } else if (firstLetter1.equals("@") || firstLetter2.equals("#")) {
                            result = 1;
                        } else if (firstLetter1.equals("#") || firstLetter2.equals("@")) {
                            result = -1;
                        } else {
                            result = firstLetter1.compareTo(firstLetter2);
                        }
                    } catch (Exception e) {
                    }
                    break;
                case ORDER_COLUMN_DATE:
                    // Created-on values are compared with their own compareTo; if that throws,
                    // result stays -1.
                    result = -1;
                    try {
                        result = lhs.getCreatedOn().compareTo(rhs.getCreatedOn());
                    } catch (Exception e) {
                    }
                    break;
                case ORDER_COLUMN_REASON:
                    // A null reason on the right gives 1 and on the left gives -1, so in ascending
                    // order entries with no reason come first; two nulls give 1.
                    if (rhs.getAssignReason() == null) {
                        result = 1;
                    } else if (lhs.getAssignReason() == null) {
                        result = -1;
                    } else {
                        result = lhs.getAssignReason().compareTo(rhs.getAssignReason());
                    }
                    break;
                case ORDER_COLUMN_WILLING_CAR_TYPE:
                    result = -1;
                    try {
                        // Only element 1 of the car type array is compared; an array with fewer
                        // than two elements throws, and the entry falls back to -1.
                        String firstLetter1 = StringUtil.getFirstPinYinOrNumber(lhs.getCarType()[1]);
                        String firstLetter2 = StringUtil.getFirstPinYinOrNumber(rhs.getCarType()[1]);
                        if (firstLetter1.equals(firstLetter2)) {
                            result = 0;
                        } else if (firstLetter1.equals("@") || firstLetter2.equals("#")) {
                            result = 1;
                        } else if (firstLetter1.equals("#") || firstLetter2.equals("@")) {
                            result = -1;
                        } else {
                            result = firstLetter1.compareTo(firstLetter2);
                        }
                    } catch (Exception e) {
                    }
                    break;
            }
            // Example: dates compare as 1 for lhs later than rhs; with isAsc false this becomes
            // -1, so later dates come first.
            if( !isAsc ){
                result = -result;
            }
            return result;
        }
    }
}
