/*
 * Shows the user's wallet: three amounts held in cents (earned, paid out and balance), an income
 * or expense detail list, and a button that claims the balance. On load, initData shows a loading
 * dialog and asks the server whether the user may claim. That answer sets valUser and then
 * triggers initAllData, which fetches the wallet for the current listType, sorts the details
 * newest first, renders the totals and empty states in setInfo, and refreshes the list through
 * order. Switching tabs, pulling down and a successful claim all re-run initAllData. The lifecycle
 * overrides only report events to a performance tracing agent around the superclass calls.
 */
package cn.obrotec.sa.ui;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.User;
import cn.obrotec.sa.dto.base.UserDTO;
import cn.obrotec.sa.dto.support.LuckMoneyDTO;
import cn.obrotec.sa.dto.support.LuckMoneyDetailDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.UserRemoteService;
import cn.obrotec.sa.remote.service.support.LuckMoneyRemoteService;
import cn.obrotec.sa.service.base.UserService;
import cn.obrotec.sa.ui.adapter.MyWalletDetailListAdapter;
import cn.obrotec.sa.ui.dialog.LuckMoneyRulesDialog;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.umeng.message.PushAgent;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 我的钱包
 */
@NBSInstrumented
public class MyWalletScreen extends Screen implements RadioGroup.OnCheckedChangeListener, XListView.IXListViewListener {
    /**
     * Container for the detail list; setInfo shows it only when none of its empty states applies,
     * and hides the bind and empty containers then.
     */
    @InjectView(R.id.state_layout)
    private RelativeLayout relativeLayoutStateLayout;
    @InjectView(R.id.my_wallet_screen_listview)
    private XListView listView;
    /**
     * Created on first use in order; onCheckedChanged sets it to null so that a tab switch builds
     * a new adapter instead of reusing the previous tab's.
     */
    private MyWalletDetailListAdapter adapter;
    /**
     * Detail rows from the last successful fetch, sorted by MyComparator; null until then, or when
     * the server sends none.
     */
    private List<LuckMoneyDetailDTO> items;
    /**
     * Last wallet response; amounts are integers in cents, so 12345 renders as 123.45. While it is
     * null, setInfo does nothing and the claim button only closes its dialog.
     */
    private LuckMoneyDTO luckMoneyDTO;
    @InjectView(R.id.text_view_my_wallet_screen_total)
    private TextView textViewLuckMoneyTotal;
    @InjectView(R.id.text_view_my_wallet_screen_out)
    private TextView textViewLuckMoneyPayOut;
    @InjectView(R.id.text_view_my_wallet_screen_left)
    private TextView textViewLuckMoneyLeft;
    @InjectView(R.id.radio_group_my_wallet_screen)
    private RadioGroup radioGroup;
    @InjectView(R.id.radio_button_my_wallet_screen_income)
    private RadioButton incomeRadioButton;
    @InjectView(R.id.radio_buttonmy_wallet_screen_expend)
    private RadioButton expendRadioButton;
    @InjectView(R.id.linear_layout_my_wallet_screen_bind)
    private LinearLayout linearLayoutLuckMoneyBind;
    @InjectView(R.id.linear_layout_my_wallet_screen_empty)
    private LinearLayout linearLayoutLuckMoneyEmpty;
    @InjectView(R.id.text_view_my_wallet_screen_empty)
    private TextView textViewLuckMoneyEmptyLabel;
    /**
     * Disabled while a claim is in progress; every path in onClick after disabling it, and both
     * sendRedPack callbacks, enable it again.
     */
    private Button button;
    /**
     * Set to true only when valUser's server check returns state 0, or when updateUserInfo finds
     * an openid; onClick refuses to claim while this is false.
     */
    private boolean valUser = false;//false， 没关注 服务号

    /**
     * Only copied in the TYPE_NEXT branch of initAllData; every request still asks for page 1.
     */
    private int nextPage = 1;

    public final int TYPE_NEXT = 2;
    public final int TYPE_RELOAD = 1;
    /**
     * Every request asks for page 1 with this size, and initView turns off pull-to-load-more, so a
     * single fetch fills the list.
     */
    private int PAGE_SIZE = 1000;
    /**
     * Server list selector: "1" for the first radio button and "2" for any other; it is kept as a
     * string and parsed with Integer.parseInt in initAllData.
     */
    String listType = "1";

    @Override
    protected void initView() {
        // findViewById below needs the layout to be set first.
        setContentView(R.layout.my_wallet_screen);
        PushAgent.getInstance(this).onAppStart();
        setScreenTitle("钱包");
        registerTitleBack(this);

        button = (Button) findViewById(R.id.button_my_wallet_screen_get);

        // The income tab starts with the enlarged size that onCheckedChanged gives the selected
        // button, 3 px above large_text_size.
        incomeRadioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.large_text_size) + 3);

        radioGroup.setOnCheckedChangeListener(this);

        // Only pull-to-refresh is on: onRefresh reloads the current list and onLoadMore is empty.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        super.initView();
    }

    @Override
    protected void initData() {
        super.initData();
        // Closed by onRefreshComplete once the first wallet fetch has failed or has finished
        // updating the list.
        UIUtil.showLoadingDialog(this);
        valUser();

    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Visits every child, so the checked button is enlarged and all the others are reset to
        // large_text_size. The child index, not the id, picks the list type: index 0 loads list 1
        // and any other index loads list 2.
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            XLog.d("radioGroup.getChildAt(i).getId()=" + radioGroup.getChildAt(i).getId() + ",checkedId=" + checkedId);
            if (radioGroup.getChildAt(i).getId() == checkedId)//选中项字体放大
            {
                // A child that is not a RadioButton throws ClassCastException at the cast; the
                // error is logged and the loop carries on with the next child.
                try {
                    RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
                    rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.large_text_size) + 3);
                    // With the adapter cleared, order builds a new one for the newly chosen list.
                    adapter = null;
                    XLog.d("DGGGGGGGGGGGGGGGGGKKKKKKKKKKKKK  " + i);
                    if (i == 0) {
                        listType = "1";
                    } else {
                        listType = "2";
                    }
                    initAllData(TYPE_RELOAD, listType);

                } catch (Exception e) {
                    XLog.d("e1=" + Log.getStackTraceString(e));
                    XLog.d("切换异常1");
                }
            } else {
                try {
                    RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
                    rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.large_text_size));
                } catch (Exception e) {
                    XLog.d("e2=" + Log.getStackTraceString(e));
                    XLog.d("切换异常2");
                }
            }
        }
    }

    /**
     * Formats the three cent amounts and picks which container is visible; it does nothing until
     * luckMoneyDTO is set.
     */
    private void setInfo() {
        if (luckMoneyDTO != null) {
            if (luckMoneyDTO.getTotal() == 0) {
                textViewLuckMoneyTotal.setText(luckMoneyDTO.getTotal() + ".00");
            } else {
                // Splits cents into whole units and a two-digit remainder, padding values below
                // 10: 1205 gives a = 5 and "12.05", while 12345 gives "123.45".
                int a = luckMoneyDTO.getTotal() % 100;
                textViewLuckMoneyTotal.setText((luckMoneyDTO.getTotal() / 100) + "." + (a < 10 ? "0" + a : a));
            }

            if (luckMoneyDTO.getPay() == 0) {
                textViewLuckMoneyPayOut.setText("" + luckMoneyDTO.getPay());
            } else {
                int a = luckMoneyDTO.getPay() % 100;
                textViewLuckMoneyPayOut.setText((luckMoneyDTO.getPay() / 100) + "." + (a < 10 ? "0" + a : a));
            }

            if (luckMoneyDTO.getAccount() == 0) {
                textViewLuckMoneyLeft.setText("" + luckMoneyDTO.getAccount());
            } else {
                int a = luckMoneyDTO.getAccount() % 100;
                textViewLuckMoneyLeft.setText((luckMoneyDTO.getAccount() / 100) + "." + (a < 10 ? "0" + a : a));
            }

            // Empty states are checked in order. First, nothing has been earned. Second, money was
            // earned but the balance is zero or less and there are no detail rows. Third, on the
            // expense tab only, there is a balance but nothing has been paid out. Otherwise the
            // detail list is shown.
            if (luckMoneyDTO.getTotal() <= 0) {
                textViewLuckMoneyEmptyLabel.setText("空空如也，赶紧去赚钱吧！");
                linearLayoutLuckMoneyBind.setVisibility(View.GONE);
                linearLayoutLuckMoneyEmpty.setVisibility(View.VISIBLE);
                relativeLayoutStateLayout.setVisibility(View.GONE);
                // Reuses the empty container's own LinearLayout params object: it is centred with
                // a 50 px top margin and then assigned to the label, so the label and the
                // container share that object.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) linearLayoutLuckMoneyEmpty.getLayoutParams();
                lp.gravity = Gravity.CENTER;
                lp.topMargin = 50;
                textViewLuckMoneyEmptyLabel.setLayoutParams(lp);

            } else if (luckMoneyDTO.getTotal() > 0 && luckMoneyDTO.getAccount() <= 0 && (items == null || items.size() == 0)) {
                textViewLuckMoneyEmptyLabel.setText("全部提光了，只能默默的去赚钱了！");
                if(items!=null)
                {
                    XLog.d("~~items.size="+items.size());
                }else {
                    XLog.d("##items.size=null");
                }
                linearLayoutLuckMoneyBind.setVisibility(View.GONE);
                linearLayoutLuckMoneyEmpty.setVisibility(View.VISIBLE);
                relativeLayoutStateLayout.setVisibility(View.GONE);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) linearLayoutLuckMoneyEmpty.getLayoutParams();
                lp.gravity = Gravity.CENTER;
                lp.topMargin = 50;
                textViewLuckMoneyEmptyLabel.setLayoutParams(lp);

            } else if (luckMoneyDTO.getTotal() > 0 && luckMoneyDTO.getAccount() > 0 && luckMoneyDTO.getPay() == 0 && expendRadioButton.isChecked()) {
                textViewLuckMoneyEmptyLabel.setText("空空如也，赶紧去提现吧~");
                linearLayoutLuckMoneyBind.setVisibility(View.GONE);
                linearLayoutLuckMoneyEmpty.setVisibility(View.VISIBLE);
                relativeLayoutStateLayout.setVisibility(View.GONE);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) linearLayoutLuckMoneyEmpty.getLayoutParams();
                lp.gravity = Gravity.CENTER;
                lp.topMargin = 50;
                textViewLuckMoneyEmptyLabel.setLayoutParams(lp);
            } else {
                linearLayoutLuckMoneyBind.setVisibility(View.GONE);
                linearLayoutLuckMoneyEmpty.setVisibility(View.GONE);
                relativeLayoutStateLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The request always uses page 1 and PAGE_SIZE, whatever type is; the TYPE_NEXT branch only
     * changes a local copy of nextPage.
     */
    private void initAllData(final int type, String listType) {
        switch (type) {
            case TYPE_NEXT:
                int nextPage_ = nextPage;
                nextPage_++;
                break;
        }
        // On success, the sorted details feed setInfo, and then order rebuilds the list and stops
        // the spinners. On failure, the spinners are stopped directly and a toast reports that the
        // wallet fetch failed.
        LuckMoneyRemoteService.getInstance().view(1, PAGE_SIZE, Integer.parseInt(listType), new AsyncCallBack<Response<LuckMoneyDTO>>() {
            @Override
            public void onSuccess(Response<LuckMoneyDTO> response) {
                super.onSuccess(response);
                luckMoneyDTO = response.getData();
                items = luckMoneyDTO.getData();
                if (items != null) {
                    // Newest records first, with undated ones last; see MyComparator.
                    Collections.sort(items, new MyComparator());
                }
                setInfo();
                order();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                onRefreshComplete();
                UIUtil.toastCenter("联网获取钱包钱数失败");
            }
        });
    }

    /**
     * Wrapped in the tracing agent's enter and exit calls. Each case ends with break, which leaves
     * only the switch, so the exit call runs on every path.
     */
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.image_button_my_wallet_screen_help:
                new LuckMoneyRulesDialog(this, R.style.myDialogTheme).show();
                break;
            case R.id.button_my_wallet_screen_get:
                // Without valUser, an alert says the user must follow the official account first;
                // the button is never disabled on this path.
                if (!valUser) {
                    UIUtil.alert(this, "亲还未关注DemoApp官方微信公众号【demoapp客服】，关注后才能领红包呦！");
                    break;
                }
                long nextDay, fiexdDay;
                UIUtil.showLoadingDialog(this);
                button.setEnabled(false);
                // Builds today's 08:00 and today's 00:00 from the same Calendar, with seconds kept
                // at their current value, and refuses claims made between the two. For example, at
                // 07:30 the check matches and a toast says claims are only allowed from 08:00 to
                // midnight.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 8);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                fiexdDay = calendar.getTime().getTime();

                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                nextDay = calendar.getTime().getTime();

                long now = System.currentTimeMillis();

                if (now >= nextDay && now <= fiexdDay) {
                    button.setEnabled(true);
                    UIUtil.dismissLoadingDialog();
                    UIUtil.toastCenter("受微信的限制，亲只能在早上8点到晚上24点之间领取红包哟！！！");
                    break;
                }

                if (luckMoneyDTO != null) {
                    // The balance must be at least 100 cents. A positive balance below that gets
                    // an alert about the per-claim limit, and a zero balance just closes the
                    // dialog.
                    if (luckMoneyDTO.getAccount() >= 100) {
                        sendRedPack();
                    } else {
                        button.setEnabled(true);
                        UIUtil.dismissLoadingDialog();
                        if (luckMoneyDTO.getAccount() > 0) {
                            UIUtil.alert(this, "受微信额度限制每次只能领取1至200元哟，多攒一点吧");
                        }
                    }
                } else {
                    button.setEnabled(true);
                    UIUtil.dismissLoadingDialog();
                }
                break;

        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Sends at most 20000 cents per claim: a balance of 35000 sends 20000, while 15000 sends all
     * of it.
     */
    private void sendRedPack() {
        int account;
        if (luckMoneyDTO.getAccount() <= 20000) {
            account = luckMoneyDTO.getAccount();
        } else {
            account = 20000;
        }
        LuckMoneyRemoteService.getInstance().send(account, new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                UIUtil.dismissLoadingDialog();
                button.setEnabled(true);
                // Checks the balance from before the claim, so for 35000 the user is told to claim
                // again instead of seeing the server's message; either way, initAllData then
                // reloads the balance.
                if (luckMoneyDTO.getAccount() > 20000) {
                    UIUtil.alert(MyWalletScreen.this, "受微信额度限制每次只能领取1至200元哟，动动手指，多领几次嘛，全部领光光");
                } else {
                    UIUtil.alert(MyWalletScreen.this, response.getData());
                }
                initAllData(TYPE_RELOAD, listType);
            }

            @Override
            public void onFailure(Throwable error, int errorNo, String strMsg) {
                super.onFailure(error, errorNo, strMsg);
                button.setEnabled(true);
                UIUtil.dismissLoadingDialog();
                // If showing the alert throws, the failure is reported with a long toast instead.
                try {
                    UIUtil.alert(MyWalletScreen.this, "领取失败！");
                } catch (Exception e) {
                    UIUtil.toastLong("领取失败！");
                }
            }
        });
    }

    private void valUser() {
        // Server state 1 marks the user as unable to claim and state 0 as able; any other state
        // leaves valUser as it was. Success and failure both go on to initAllData, so the wallet
        // loads whatever the answer.
        LuckMoneyRemoteService.getInstance().valUser(new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                int status = response.getState();
                if (status == 1) {
                    valUser = false;
                    String data = response.getData();
                } else if (status == 0) {
                    valUser = true;
                }

                initAllData(TYPE_RELOAD, listType);
            }

            @Override
            public void onFailure(Throwable error, int errorNo, String strMsg) {
                super.onFailure(error, errorNo, strMsg);
                valUser = false;
                initAllData(TYPE_RELOAD, listType);
            }
        });
    }

    //更新用户信息
    private void updateUserInfo() {
        // On state 200, saves the converted user both locally and app-wide, and sets valUser from
        // whether the openid is non-empty. A network failure clears valUser. Both paths re-run
        // setInfo on the current wallet data, but only the success path closes the loading dialog.
        UserRemoteService.getInstance().authUser(new AsyncCallBack<Response<UserDTO>>() {
            @Override
            public void onSuccess(Response<UserDTO> userDTOResponse) {
                super.onSuccess(userDTOResponse);
                UIUtil.dismissLoadingDialog();
                XLog.d("authUser->" + userDTOResponse);
                UserDTO userDTO = userDTOResponse.getData();
                if (userDTOResponse.getState() == 200) {

                    User user = userDTO.toUser();
                    UserService.getInstance().save(user);
                    App.setUser(user);

                    String oid = user.getOpenid();
                    if (oid == null || "".equals(oid)) {
                        valUser = false;
                        setInfo();
                    } else {//已关注
                        valUser = true;
                        setInfo();
                    }


                }
            }

            @Override
            public void onFailure(Throwable error, int errorNo, String message) {
                super.onFailure(error, errorNo, message);
                valUser = false;
                setInfo();
            }
        });
    }

    /**
     * Re-fetches the current tab; order or the fetch failure handler then stops the spinner.
     */
    @Override
    public void onRefresh() {
        initAllData(TYPE_RELOAD, listType);
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Stops both pull indicators and closes the loading dialog; it is called at the end of a
     * wallet fetch, whether or not the fetch succeeded.
     */
    private void onRefreshComplete() {
        listView.stopRefresh();
        listView.stopLoadMore();
        UIUtil.dismissLoadingDialog();
    }

    /**
     * The background task returns an empty string at once, so the real work is in its callbacks.
     * onSuccess creates the adapter on first use or hands the existing one the new items, and
     * onFinally stops the spinners and closes the dialog shown here.
     */
    private void order() {
        UIUtil.showLoadingDialog(this);
        new SafeAsyncTask<String>() {

            @Override
            public String call() throws Exception {
                return "";
            }

            @Override
            protected void onSuccess(String stringTwoTuple) throws Exception {
                super.onSuccess(stringTwoTuple);
                if (adapter == null) {
                    adapter = new MyWalletDetailListAdapter(MyWalletScreen.this, items);
                    listView.setAdapter(adapter);
                } else {
                    adapter.setList(items);
                    adapter.notifyDataSetChanged();//数据集变化后,通知adapter
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                onRefreshComplete();
            }
        }.execute();


    }

    /**
     * Orders details by createdOn in descending order, so the later of two dated records comes
     * first. A record with a null date sorts after dated ones, and any exception during a
     * comparison returns 1.
     */
    public class MyComparator implements Comparator<LuckMoneyDetailDTO> {


        @Override
        public int compare(LuckMoneyDetailDTO o1, LuckMoneyDetailDTO o2) {
            try {

                if (o1.getCreatedOn() == null) {
                    return 1;
                } else if (o2.getCreatedOn() == null) {
                    return -1;
                }
                return -o1.getCreatedOn().compareTo(o2.getCreatedOn());

            } catch (Exception e) {

                return 1;
            }
        }
    }
    public MyWalletScreen(){
        super();
    }

	/**
	 * Starts tracing under the class name once the superclass has created the screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NBSTraceEngine.startTracing(this.getClass().getName());
	}

	/**
	 * onPostCreate and onPostResume report their event to the tracing agent before calling the
	 * superclass.
	 */
	@Override
    public  void onPostCreate(Bundle savedInstanceState) {
		NBSEventTraceEngine.onPostCreateEvent(this.getClass().getName());
		super.onPostCreate(savedInstanceState);
    }

	@Override
	public void onPostResume(){
		NBSEventTraceEngine.onPostResumeEvent(this.getClass().getName());
		super.onPostResume();
	}

	/**
	 * onStart and onStop report to the application state monitor before calling the superclass.
	 */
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
