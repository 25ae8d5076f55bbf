/*
 * Shows the user's wallet: three money totals, a paged list of detail entries and a withdraw
 * button. On data init it asks the remote service whether the user may withdraw, and separately
 * for page 1 of the wallet; neither request waits for the other. The wallet success callback fills
 * the totals, sorts the entries newest first and binds them to the list through order().
 * Pull-to-refresh resets the page to 1 and reloads, while load-more fetches the next page and
 * appends it to the same items list the adapter holds. The withdraw click checks the withdraw
 * flag, the hour of day and the balance before opening the withdraw screen, and returning from
 * that screen triggers a refresh.
 */
package cn.obrotec.sa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.dto.support.LuckMoneyDTO;
import cn.obrotec.sa.dto.support.LuckMoneyDetailDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.support.LuckMoneyRemoteService;
import cn.obrotec.sa.ui.adapter.MyWalletDetailListAdapter;
import cn.obrotec.sa.util.SafeAsyncTask;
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

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 我的钱包
 */
@NBSInstrumented
public class MyWalletNewScreen extends Screen
        implements XListView.IXListViewListener, View.OnClickListener, TraceFieldInterface {

    @InjectView(R.id.my_wallet_new_list)
    private XListView            mListView;

    @InjectView(R.id.no_data_txt)
    private TextView             mNoData_txt;

    @InjectView(R.id.my_wallet_total_txt)
    private TextView             mTotal_txt;

    @InjectView(R.id.my_wallet_pay_txt)
    private TextView             mPay_txt;

    @InjectView(R.id.my_wallet_balance_txt)
    private TextView             mBalance_txt;

    @InjectView(R.id.my_wallet_withdraw_cash_btn)
    private Button               mWithdrawCash_btn;

    @InjectView(R.id.my_wallet_content_txt)
    private TextView             mContent_txt;

    @InjectView(R.id.my_wallet_month_txt)
    private TextView             mMonth_txt;

    @InjectView(R.id.my_wallet_total_layout)
    private LinearLayout         mTotal_lay;

    @InjectView(R.id.my_wallet_pay_layout)
    private LinearLayout         mPay_lay;

    @InjectView(R.id.my_wallet_balance_layout)
    private LinearLayout         mBalance_lay;

    /**
     * Created lazily in order() on the first load that has entries, so it stays null until then.
     */
    private MyWalletDetailListAdapter adapter;

    /**
     * One-based page number sent to the service. It is reset to 1 on refresh and raised before
     * each load-more request.
     */
    private int                  PAGE        = 1;
    private int                  PAGE_SIZE   = 20;
    /**
     * Latest page-1 response; setInfo reads the three totals from it.
     */
    private LuckMoneyDTO         luckMoneyDTO;
    /**
     * The same list object the adapter displays. Load-more appends into it, and a refresh replaces
     * it and hands the new list to the adapter.
     */
    private List<LuckMoneyDetailDTO> items;
    /**
     * Amount in hundredths, as the formatting in setInfo and the 100 threshold in onClick show;
     * for example 250 is shown as 2.50.
     */
    private int                  mBalance;                       // 账户提现余额
    /**
     * Set only by valUser()'s callback, so it stays false until that reply arrives.
     */
    private boolean              valUser     = false;            // 是否关注微信公众号

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.my_wallet_new_screen);
        setScreenTitle("钱包");
        registerTitleBack(this);
        // Enables both gestures; the listener routes them to onRefresh and onLoadMore.
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        mListView.setXListViewListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        valUser();
        loadData();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        UIUtil.showLoadingDialog(this);
        LuckMoneyRemoteService.getInstance().view(PAGE, PAGE_SIZE, 0,
                new AsyncCallBack<Response<LuckMoneyDTO>>() {

                    @Override
                    public void onSuccess(Response<LuckMoneyDTO> response) {
                        super.onSuccess(response);
                        UIUtil.dismissLoadingDialog();
                        luckMoneyDTO = response.getData();
                        setInfo();
                        // The withdraw check and the extra passed to the withdraw screen both use
                        // this copy of the account value.
                        mBalance = luckMoneyDTO.getAccount();
                        items = luckMoneyDTO.getData();
                        // Sorted before binding so the adapter receives entries newest first.
                        if (null != items) {
                            Collections.sort(items, new MyComparator());
                        }
                        // A null or empty page shows the no-data label and does not rebind, so an
                        // existing adapter keeps its previous rows.
                        if (null != items && items.size() > 0) {
                            mNoData_txt.setVisibility(View.GONE);
                            order();
                        } else {
                            mNoData_txt.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                            String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        XLog.e(errorNo + strMsg);
                        UIUtil.dismissLoadingDialog();
                        UIUtil.toastCenter("联网获取钱包钱数失败");
                    }
                });
    }

    private void setInfo() {
        if (null != luckMoneyDTO) {
            // Each amount is formatted from hundredths with the remainder padded to two digits;
            // zero is written directly as 0.00.
            if (luckMoneyDTO.getTotal() == 0) {
                mTotal_txt.setText(luckMoneyDTO.getTotal() + ".00");
            } else {
                // Example: 1234 gives n = 34 and the text 12.34; 1205 gives n = 5 and the text
                // 12.05.
                int n = luckMoneyDTO.getTotal() % 100;
                mTotal_txt.setText(luckMoneyDTO.getTotal() / 100 + "."
                        + (n < 10 ? "0" + n : n));
            }
            if (luckMoneyDTO.getPay() == 0) {
                mPay_txt.setText(luckMoneyDTO.getPay() + ".00");
            } else {
                int n = luckMoneyDTO.getPay() % 100;
                mPay_txt.setText(luckMoneyDTO.getPay() / 100 + "."
                        + (n < 10 ? "0" + n : n));
            }
            if (luckMoneyDTO.getAccount() == 0) {
                mBalance_txt.setText(luckMoneyDTO.getAccount() + ".00");
            } else {
                int n = luckMoneyDTO.getAccount() % 100;
                mBalance_txt.setText(luckMoneyDTO.getAccount() / 100 + "."
                        + (n < 10 ? "0" + n : n));
            }
        }

    }

    @Override
    public void onRefresh() {
        PAGE = 1;
        loadData();
        // Stops the list indicators right away while the request is still running; order() ends
        // the loading state again if entries arrive.
        onRefreshComplete();
    }

    private void onRefreshComplete() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        UIUtil.dismissLoadingDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return, whatever the request or result code, reloads page 1 so the totals reflect a
        // withdrawal.
        onRefresh();
        onRefreshComplete();
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request, and onFailure rolls it back.
        PAGE++;
        UIUtil.showLoadingDialog(this);
        LuckMoneyRemoteService.getInstance().view(PAGE, PAGE_SIZE, 0,
                new AsyncCallBack<Response<LuckMoneyDTO>>() {

                    @Override
                    public void onSuccess(Response<LuckMoneyDTO> response) {
                        super.onSuccess(response);
                        UIUtil.dismissLoadingDialog();
                        List<LuckMoneyDetailDTO> list = response.getData()
                                .getData();
                        // Appends only when the first load produced a list; otherwise the new page
                        // is dropped.
                        if (null != list && list.size() > 0 && null != items) {
                            items.addAll(list);
                        }
                        // 首次加载无数据时列表适配器尚未创建
                        if (null != adapter) {
                            adapter.notifyDataSetChanged();
                        }
                        mListView.stopLoadMore();
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                            String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        XLog.e(errorNo + strMsg);
                        // Undoes the increment so the next load-more retries the same page.
                        PAGE--;
                        mListView.stopLoadMore();
                        UIUtil.dismissLoadingDialog();
                        UIUtil.toastCenter("联网获取钱包钱数失败");
                    }
                });
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
        case R.id.my_wallet_withdraw_cash_btn:
            if (!valUser) {
                UIUtil.alert(this, "您尚未关注提现公众号，请登录微信在添加朋友中搜索【示例服务号】关注并绑定账号即可提现，提现金额将通过微信红包发送。");
            } else {
                // 0点到8点之间不可提现
                Calendar calendar = Calendar.getInstance();
                // Builds today's 8 o'clock boundary in the default time zone. The same calendar is
                // then reused for the midnight boundary.
                calendar.set(Calendar.HOUR_OF_DAY, 8);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                long after = calendar.getTime().getTime();
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                long before = calendar.getTime().getTime();
                long current = System.currentTimeMillis();
                // The window is inclusive on both ends; inside it the withdraw screen is not
                // opened.
                if (current >= before && current <= after) {
                    UIUtil.dismissLoadingDialog();
                    UIUtil.toastCenter("受微信限制提现只能在早8点到晚12点之间进行哦");
                } else {
                    // 100 hundredths equals one unit. A balance of 99 is refused, while 100 opens
                    // WithdrawCashScreen with request code 0, whose result comes back through
                    // onActivityResult.
                    if (mBalance >= 100) {
                        Intent intent = new Intent(this, WithdrawCashScreen.class);
                        intent.putExtra("balance", mBalance);
                        startActivityForResult(intent, 0);
                    } else {
                        UIUtil.dismissLoadingDialog();
                        UIUtil.alert(this, "受微信额度限制大于等于1元才可提现哦");
                    }
                }
            }

            break;

        default:
            break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void order() {
        UIUtil.showLoadingDialog(this);
        // The background call does no work; the task serves only to run the binding and cleanup
        // callbacks.
        new SafeAsyncTask<String>() {
            public String call() throws Exception {
                return "";
            }

            @Override
            protected void onSuccess(String t) throws Exception {
                super.onSuccess(t);
                // The first binding creates the adapter over items. Later bindings swap in the
                // newly loaded list and redraw.
                if (adapter == null) {
                    adapter = new MyWalletDetailListAdapter(MyWalletNewScreen.this, items);
                    mListView.setAdapter(adapter);
                } else {
                    adapter.setList(items);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // Runs after success or exception, clearing the refresh and load-more indicators
                // and the loading dialog.
                onRefreshComplete();
            }
        }.execute();
    }

    /**
     * 按创建时间倒序排列，无创建时间的排在后面
     */
    public class MyComparator implements Comparator<LuckMoneyDetailDTO> {

        @Override
        public int compare(LuckMoneyDetailDTO first, LuckMoneyDetailDTO second) {
            // Default when first has no creation time, which places it after second.
            int flag = 1;
            try {
                // If first has a time and second does not, first comes first (-1). If both have
                // times, the comparison is negated so the later date sorts first. An exception
                // returns 1, unless it happens after the null branch has already set -1.
                if (first.getCreatedOn() != null) {
                    if (second.getCreatedOn() == null) {
                        flag = -1;
                    } else {
                        flag = -first.getCreatedOn().compareTo(second.getCreatedOn());
                    }
                }
            } catch (Exception e) {

            }

            return flag;
        }

    }

    private void valUser() {
        LuckMoneyRemoteService.getInstance().valUser(new AsyncCallBack<Response<String>>() {

            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                // State 1 means the user may not withdraw and state 0 means they may; any other
                // state leaves the flag as it was.
                int status = response.getState();
                if (status == 1) {
                    valUser = false;
                    String openId = response.getData();
                } else if (status == 0) {
                    valUser = true;
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // A failed check blocks withdrawal until the next successful reply.
                valUser = false;
            }

        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the NBS trace for this screen, named by its class.
        NBSTraceEngine.startTracing(this.getClass().getName());

    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        // Reports the post-create event to the NBS tracer before delegating.
        NBSEventTraceEngine.onPostCreateEvent(this.getClass().getName());
        super.onPostCreate(savedInstanceState);
    }


    @Override
    public void onPostResume() {
        // Reports the post-resume event to the NBS tracer before delegating.
        NBSEventTraceEngine.onPostResumeEvent(this.getClass().getName());
        super.onPostResume();
    }


    @Override
    public void onStart() {
        // Tells the NBS state monitor that this screen started, before the superclass runs.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
    }


    @Override
    public void onStop() {
        // Tells the NBS state monitor that this screen stopped, before the superclass runs.
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }


}
