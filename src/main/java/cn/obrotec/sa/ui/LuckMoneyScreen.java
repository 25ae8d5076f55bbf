/*
 * Shows the user's red-packet balance and lets them withdraw it in capped amounts. initData starts
 * a remote view call that fills luckMoneyDTO. The logged-in user's openid then decides valUser,
 * and when the cached user has none, a fresh user is fetched through authUser first; setInfo then
 * renders the amounts and picks one panel. A claim in onClick passes a time-window check and a
 * minimum-balance check before sendRedPack, which caps the amount and reloads everything through
 * initAllData. The lifecycle overrides at the end only forward events to a tracing agent.
 */
package cn.obrotec.sa.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.User;
import cn.obrotec.sa.dto.base.UserDTO;
import cn.obrotec.sa.dto.support.LuckMoneyDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.UserRemoteService;
import cn.obrotec.sa.remote.service.support.LuckMoneyRemoteService;
import cn.obrotec.sa.service.base.UserService;
import cn.obrotec.sa.ui.dialog.LuckMoneyRulesDialog;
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

import java.util.Calendar;
import java.util.Date;

import roboguice.inject.InjectView;

/**
 * Amounts in LuckMoneyDTO are whole fen (hundredths of a yuan); every view here shows them divided
 * by 100.
 */
@NBSInstrumented
public class LuckMoneyScreen extends Screen implements TraceFieldInterface {
    //金额总数
    @InjectView(R.id.text_view_luck_money_screen_total)
    private TextView textViewLuckMoneyTotal;
    //已总付出
    @InjectView(R.id.text_view_luck_money_screen_out)
    private TextView textViewLuckMoneyPayOut;
    //剩余
    @InjectView(R.id.text_view_luck_money_screen_left)
    private TextView textViewLuckMoneyLeft;
    //今日额度
    @InjectView(R.id.text_view_luck_money_screen_today)
    private TextView textViewLuckMoneyToday;
    //今日可领取余额
    @InjectView(R.id.text_view_luck_money_Screen_detail_retouch)
    private TextView textViewLuckMoneyDetailRetouch;

    //绑定按钮
    @InjectView(R.id.linear_layout_luck_money_screen_bind)
    private LinearLayout linearLayoutLuckMoneyBind;
    //无金额
    @InjectView(R.id.linear_layout_luck_money_screen_empty)
    private LinearLayout linearLayoutLuckMoneyEmpty;
    /**
     * Sits inside the empty panel; setInfo writes a different message depending on whether nothing
     * was ever earned or everything was withdrawn.
     */
    @InjectView(R.id.text_view_luck_money_screen_empty)
    private TextView textViewLuckMoneyEmptyLabel;
    //可领取
    @InjectView(R.id.linear_layout_luck_money_screen_full)
    private LinearLayout linearLayoutLuckMoneyFull;


    /**
     * Null until the first successful view response and replaced on every reload; setInfo draws
     * nothing while it is null.
     */
    private LuckMoneyDTO luckMoneyDTO;
    /**
     * True when the user has a non-empty openid; with a positive balance it selects the claim
     * panel instead of the bind panel.
     */
    private boolean valUser = false;
    /**
     * Disabled while a claim is being checked or sent and re-enabled on every outcome, so repeated
     * taps do not start overlapping claims.
     */
    private Button button;


    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.luck_money_screen);
        PushAgent.getInstance(this).onAppStart();
        setScreenTitle("我的红包");
        registerTitleBack(this);

        // Looked up after setContentView, because before that call the layout is not inflated and
        // the lookup finds nothing.
        button = (Button) findViewById(R.id.button_luck_money_screen_get);
    }

    @Override
    protected void initData() {
        super.initData();
        // The dialog is dismissed later in the view callbacks or the authUser callbacks, not here.
        UIUtil.showLoadingDialog(this);

        initAllData();
    }

    /**
     * 设置值
     */
    private void setInfo() {

        if (luckMoneyDTO != null) {

            // Fen are split into yuan and a two-digit remainder: 1205 gives 12 and 5, shown as
            // "12.05"; 1234 gives "12.34"; a zero total shows "0.00".
            if (luckMoneyDTO.getTotal() == 0) {
                textViewLuckMoneyTotal.setText(luckMoneyDTO.getTotal() + ".00");
            } else {
                int a = luckMoneyDTO.getTotal() % 100;
                textViewLuckMoneyTotal.setText(luckMoneyDTO.getTotal() / 100 + "." + (a < 10 ? ("0" + a) : a));
            }

            if (luckMoneyDTO.getPay() == 0) {
                textViewLuckMoneyPayOut.setText(luckMoneyDTO.getPay() + "");
            } else {
                int b = luckMoneyDTO.getPay() % 100;
                textViewLuckMoneyPayOut.setText(luckMoneyDTO.getPay() / 100 + "." + (b < 10 ? ("0" + b) : b));
            }

            if (luckMoneyDTO.getAccount() == 0) {
                textViewLuckMoneyLeft.setText(luckMoneyDTO.getAccount() + "");
            } else {
                int c = luckMoneyDTO.getAccount() % 100;
                textViewLuckMoneyLeft.setText(luckMoneyDTO.getAccount() / 100 + "." + (c < 10 ? ("0" + c) : c));
            }

            // Today's amount fills two views, the second with a 元 suffix, so both branches set
            // both of them.
            if (luckMoneyDTO.getTodayAmount() == 0) {
                textViewLuckMoneyToday.setText(luckMoneyDTO.getTodayAmount() + "");
                textViewLuckMoneyDetailRetouch.setText(luckMoneyDTO.getTodayAmount() + "元");
            } else {
                int d = luckMoneyDTO.getTodayAmount() % 100;
                textViewLuckMoneyToday.setText(luckMoneyDTO.getTodayAmount() / 100 + "." + (d < 10 ? ("0" + d) : d));

                int e = luckMoneyDTO.getTodayAmount() % 100;
                textViewLuckMoneyDetailRetouch.setText(luckMoneyDTO.getTodayAmount() / 100 + "." + (e < 10 ? ("0" + e) : e) + "元");
            }

            // Exactly one of the three panels becomes visible. The four conditions do not overlap
            // and together cover every case: no earnings, all withdrawn, claimable with an openid,
            // or claimable without one.
            if (luckMoneyDTO.getTotal() <= 0) {
                textViewLuckMoneyEmptyLabel.setText("空空如也，加油赚钱吧！");
                linearLayoutLuckMoneyBind.setVisibility(View.GONE);
                linearLayoutLuckMoneyEmpty.setVisibility(View.VISIBLE);
                linearLayoutLuckMoneyFull.setVisibility(View.GONE);
            } else if (luckMoneyDTO.getTotal() > 0 && luckMoneyDTO.getAccount() <= 0) {
                textViewLuckMoneyEmptyLabel.setText("全部提光了，只能默默的去赚钱了！");
                linearLayoutLuckMoneyBind.setVisibility(View.GONE);
                linearLayoutLuckMoneyEmpty.setVisibility(View.VISIBLE);
                linearLayoutLuckMoneyFull.setVisibility(View.GONE);
            } else if (luckMoneyDTO.getTotal() > 0 && luckMoneyDTO.getAccount() > 0 && valUser) {
                linearLayoutLuckMoneyBind.setVisibility(View.GONE);
                linearLayoutLuckMoneyEmpty.setVisibility(View.GONE);
                linearLayoutLuckMoneyFull.setVisibility(View.VISIBLE);
            } else if (luckMoneyDTO.getTotal() > 0 && luckMoneyDTO.getAccount() > 0 && !valUser) {
                linearLayoutLuckMoneyBind.setVisibility(View.VISIBLE);
                linearLayoutLuckMoneyEmpty.setVisibility(View.GONE);
                linearLayoutLuckMoneyFull.setVisibility(View.GONE);
            }
        }

    }

    private void initAllData() {
        // Each success replaces luckMoneyDTO before rendering, so a reload after a claim shows the
        // new balance.
        LuckMoneyRemoteService.getInstance().view(new AsyncCallBack<Response<LuckMoneyDTO>>() {
            @Override
            public void onSuccess(Response<LuckMoneyDTO> tResponse) {
                super.onSuccess(tResponse);
                luckMoneyDTO = tResponse.getData();
                UIUtil.dismissLoadingDialog();

                // A non-empty cached openid lets the screen render at once; otherwise
                // updateUserInfo re-authenticates and renders from the user it gets back.
                String oid = App.getLoginUser().getOpenid();
                if (oid != null && !"".equals(oid)) {
                    valUser = true;
                    setInfo();
                } else {
                    updateUserInfo();
                }
            }

            @Override
            public void onFailure(Throwable throwable, int errorNo, String strMsg) {
                super.onFailure(throwable, errorNo, strMsg);
                UIUtil.dismissLoadingDialog();
                // If the centred toast throws, the long toast still shows the same failure
                // message.
                try {
                    UIUtil.toastCenter("联网获取红包钱数失败");
                } catch (Exception e) {
                    UIUtil.toastLong("联网获取红包钱数失败");
                }

            }
        });
    }

    /**
     * The help button opens the rules dialog. The claim button shows the loading dialog and
     * disables itself before the checks, and every branch below undoes both.
     */
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.image_button_luck_money_screen_help:
                new LuckMoneyRulesDialog(this, R.style.myDialogTheme).show();
                break;
            case R.id.button_luck_money_screen_get://领取
                UIUtil.showLoadingDialog(this);
                button.setEnabled(false);

                // Only hour, minute and millisecond are changed, so the date stays today. The
                // first reading gives eight at hour 8, and the same Calendar is then reused for
                // zero at hour 0.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 8);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                Date date = calendar.getTime();
                long eight = date.getTime();

                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                date = calendar.getTime();
                long zero = date.getTime();

                long now = System.currentTimeMillis();

                // Claims are refused between midnight and eight: 07:30 falls in [zero, eight] and
                // is rejected, while 09:00 goes on to the balance check.
                if (now >= zero && now <= eight) {
                    button.setEnabled(true);
                    UIUtil.dismissLoadingDialog();
                    UIUtil.toastCenter("只能在早上8点到晚上24点之间领取红包！！！");
                } else {
                    //判断一下余额，够不够领取
                    int balance = luckMoneyDTO.getAccount();
                    // 100 fen is 1 yuan, the smallest amount that can be claimed; a balance of 99
                    // is refused with an alert.
                    if (balance >= 100) {
                        //发送红包
                        sendRedPack();
                    } else {
                        button.setEnabled(true);
                        UIUtil.dismissLoadingDialog();
                        UIUtil.alert(this, "受微信额度限制每次只能领取1至200元哟，多攒一点吧");
                    }
                }
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * 发送红包，单次最多领取20000（分）
     */
    private void sendRedPack() {
        // The amount sent is capped at 20000 fen (200 yuan): an account of 35000 sends 20000 and
        // leaves 15000 for another claim, while an account of 8000 sends all 8000.
        int payMoney;
        if (luckMoneyDTO.getAccount() <= 20000) {
            payMoney = luckMoneyDTO.getAccount();
        } else {
            payMoney = 20000;
        }

        LuckMoneyRemoteService.getInstance().send(payMoney, new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> tResponse) {
                super.onSuccess(tResponse);
                UIUtil.dismissLoadingDialog();
                button.setEnabled(true);

                // luckMoneyDTO still holds the balance from before the claim, because the reload
                // only happens afterwards. So above 20000 means money remains and the user is
                // asked to claim again; otherwise the server's message is shown.
                if (luckMoneyDTO.getAccount() > 20000) {
                    UIUtil.alert(LuckMoneyScreen.this, "受微信额度限制每次只能领取1至200元哟，动动手指，多领几次嘛，全部领光光");
                } else {
                    UIUtil.alert(LuckMoneyScreen.this, tResponse.getData());
                }

                // Fetches fresh balances and redraws the panels so the next claim uses the updated
                // account.
                initAllData();
            }

            @Override
            public void onFailure(Throwable throwable, int errorNo, String strMsg) {
                super.onFailure(throwable, errorNo, strMsg);
                button.setEnabled(true);
                UIUtil.dismissLoadingDialog();
                try {
                    UIUtil.alert(LuckMoneyScreen.this, "领取失败！");
                } catch (Exception e) {
                    UIUtil.toastLong("领取失败！");
                }
            }
        });
    }

    private void valUser() {
        LuckMoneyRemoteService.getInstance().valUser(new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> tResponse) {
                super.onSuccess(tResponse);
                int s = tResponse.getState();

                if (s == 1) {
                    valUser = false;
                    String data = tResponse.getData();
                    if (!TextUtils.isEmpty(data)) UIUtil.toastCenter(data);
                } else if (s == 0) {
                    valUser = true;
                }
                setInfo();
            }

            @Override
            public void onFailure(Throwable throwable, int errorNo, String strMsg) {
                super.onFailure(throwable, errorNo, strMsg);
                valUser = false;
                setInfo();
            }
        });
    }

    private void updateUserInfo() {
        // Fetches the current user and, on state 200, saves it locally and as the app's user.
        // valUser is then set from the new openid before rendering.
        UserRemoteService.getInstance().authUser(new AsyncCallBack<Response<UserDTO>>() {
            @Override
            public void onSuccess(Response<UserDTO> tResponse) {
                super.onSuccess(tResponse);
                UIUtil.dismissLoadingDialog();
                XLog.d("authUser->" + tResponse);

                UserDTO user = tResponse.getData();

                // setInfo is called only for state 200; any other state just closes the loading
                // dialog without drawing the balances.
                if (tResponse.getState() == 200) {
                    User userEntity = user.toUser();
                    UserService.getInstance().save(userEntity);
                    App.setUser(userEntity);

                    String oid = userEntity.getOpenid();
                    if (oid != null && !"".equals(oid)) {
                        valUser = true;
                        setInfo();
                    } else {
                        valUser = false;
                        setInfo();
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable, int errorNo, String strMsg) {
                super.onFailure(throwable, errorNo, strMsg);
                // A failed lookup is treated as an unbound user, so a positive balance shows the
                // bind panel.
                valUser = false;
                setInfo();
            }
        });
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Tracing starts only after super.onCreate returns; the hooks below report each event
        // before delegating to super.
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
