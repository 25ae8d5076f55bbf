/*
 * Handles password recovery. It takes an 11-digit account number and a four-character captcha,
 * asks the server whether the account exists and which phone should receive the code, and then
 * opens FoundPasswordSMSSrceen with the account and that phone. toPhone is the shared gate:
 * validatePhone sets it from the reply, any edit of the name clears it, and submit advances only
 * when it is non-null. The lookup fires when the name field loses focus or from a submit made
 * while toPhone is null. A background thread, alive between onResume and onPause, ticks the check
 * view every 1.2 s through a main-thread handler.
 */
package cn.obrotec.sa.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.ui.view.CheckAction;
import cn.obrotec.sa.ui.view.CheckView;
import cn.obrotec.sa.util.CheckGetUtil;
import cn.obrotec.sa.util.NetUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.google.gson.JsonObject;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.umeng.message.PushAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import roboguice.inject.InjectView;

@NBSInstrumented
public class FoundPasswordSrceen extends Screen implements TraceFieldInterface {
	@InjectView(R.id.edit_text_found_screen_name)
	private EditText editTextName;

	@InjectView(R.id.edit_text_found_screen_password_checkTest)
	private EditText editTextCheckTest;

	/**
	 * Intent prefill value only. validatePhone shadows it with a local built from the field text.
	 */
	private String phone;

	/**
	 * Last accepted submit time in ms. From its initial 0, the first click passes the 5 s
	 * throttle.
	 */
	long lastClick;
	CheckAction mCheckView;
	/**
	 * Replaced by initCheckNum before any click can be handled. The array is compared against the
	 * typed captcha in onClick.
	 */
	int[] checkNum = { 0, 0, 0, 0 };
    /**
     * Set to false only after a successful hand-off. onResume then resets the captcha and both
     * fields.
     */
    boolean isInit = true;
    /**
     * Phone returned by the server for the current name. Null blocks the submit.
     */
    String toPhone = null;//绑定的第二手机号码u
    protected static final int UPDATA_CHECKNUM = 0x101;
    /**
     * Ticker thread owned by the resumed period: started in onResume, interrupted and dropped in
     * onPause.
     */
    Thread checkThread;
    @Override
    protected void initView()
    {
        super.initView();
        PushAgent.getInstance(this).onAppStart();
        setContentView(R.layout.found_password_screen);
        mCheckView = (CheckView) findViewById(R.id.checkView); // 显示验证码

        setScreenTitle("找回密码");
        registerTitleBack(this);

        // Must follow findViewById because initCheckNum writes to mCheckView.
        initCheckNum();
        editTextName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) }); // 限制长度为11
        editTextCheckTest.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });//限制长度为4

        // Prefill only when the extra is non-empty. The watcher added afterwards does not see this
        // setText.
        phone = getIntent().getStringExtra("key_customer_phone");
        if (phone != null && !"".equals(phone))
        {
            editTextName.setText(phone);
        }

        editTextName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Resets the validation colour and invalidates the lookup for the old text.
                editTextName.setBackgroundResource(R.drawable.common_content_bg);
                toPhone = null;
            }
        });

        editTextName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus == false) {
                    // Posted from the focus callback with a 1 ms delay, so validation runs on the
                    // main looper after focus handling finishes.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try{
                                // Skips a closing activity or a blank field. Any exception is
                                // printed rather than propagated.
                                if(!isFinishing() && !"".equals(editTextName.getText().toString().trim())){
                                    if(!NetUtil.goodNet()){
                                        UIUtil.toastLong("暂无网络连接，不能找回密码");
                                    }else
                                        validatePhone();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }, 1);
                }
            }
        });
    }

	/**
	 * 验证号码
	 */
    private void validatePhone() {
		// A result shorter than 11 characters is marked red and refocused before any request is
		// sent.
		String phone = StringUtil.phoneNumber(StringUtil.stringFilter(editTextName.getText().toString().trim()));
        if (phone.length() < 11) {
            UIUtil.toastCenter("号码至少11位");
            editTextName.setBackgroundColor(Color.RED);
            editTextName.requestFocus();
            return;
        } else
        {
            editTextName.setBackgroundColor(Color.WHITE);
            CustomerRemoteService.getInstance().queryUserName(phone, new AsyncCallBack<Response<JsonObject>>() {
                @Override
                public void onSuccess(Response<JsonObject> response) {
                    super.onSuccess(response);
                    String isExists = null;// 用戶是否存在
                    // No reset precedes the parse. If "isExistsUser" is absent, toPhone keeps the
                    // value it had, which is null after any edit. The empty catch shows no
                    // message.
                    try {
                        isExists = response.getData().get("isExistsUser").getAsString();
                        toPhone = response.getData().get("toPhone").getAsString();
                    } catch (Exception e) {
                    }
                    // Only the exact string "true" counts as an existing user. A null or any other
                    // value marks the field red.
                    if (!"true".equals(isExists))
                    {
                        String toast = "用户名不存在";
                        editTextName.requestFocus();
                        editTextName.setBackgroundColor(Color.RED);
                        UIUtil.toastCenter(toast);
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    // Defers to the base callback. toPhone is untouched, so submit keeps asking
                    // for a lookup.
                    super.onFailure(t, errorNo, strMsg);
                }
            });
        }
    }

	@Override
	public void onResume()
	{
		// On return from the SMS screen the captcha is regenerated and the fields emptied.
		// Emptying the name also nulls toPhone through the watcher.
		if (!isInit)
		{
			initCheckNum();
            editTextName.setText("");// 手机号
            editTextCheckTest.setText("");// 验证码
		}
		// A fresh thread for each resume, since an ended Thread cannot be restarted.
		checkThread = new Thread(new myThread());
		checkThread.start();
		super.onResume();
	}

	@Override
	public void onPause()
	{
		// Stops the ticker before the base pause runs. A null check guards a pause without a
		// matching start.
		if (checkThread != null)
		{
			checkThread.interrupt();
			checkThread = null;
		}
		super.onPause();
	}

	public void initCheckNum()
	{
		// The view and onClick must share this array so that the shown captcha is the one
		// accepted.
		checkNum = CheckGetUtil.getCheckNum(); // 获取验证码的内容
		mCheckView.setCheckNum(checkNum);
		mCheckView.invaliChenkNum();
	}

	public void onClick(View v) {
		// Each return path calls onClickEventExit to close this enter call.
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
			case R.id.ref:
				initCheckNum(); // 重获取验证码
				break;

			case R.id.button_found_screen_submit_next:
				String name = editTextName.getText().toString(); // 手机号
                String userInput = editTextCheckTest.getText().toString();//验证码
				// Throttle of 5000 ms. For example, after an accepted click at t=8000, one at
				// 13000 is refused (gap exactly 5000) and one at 13001 passes. lastClick is set
				// before the checks, so a rejected form still restarts the wait.
				if (System.currentTimeMillis() - lastClick <= 5000L)
				{
					UIUtil.toastCenter("您已经点击过了哦~");
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				lastClick = System.currentTimeMillis();
				if (name.equals("")) {
					UIUtil.toastLong("请输入用户名");
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
                // A wrong length and non-digit characters get different messages. The regex check
                // runs only on 11-character input.
                if (name.length() != 11) {
                    UIUtil.toastLong("账号号码位数不正确");
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                else if (!isMobileNO(name))
                {
					UIUtil.toastLong("账号号码不正常");
					NBSEventTraceEngine.onClickEventExit();
					return;
                } else if (userInput.equals(""))
                {
					UIUtil.toastLong("请确认验证码");
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
                if(!NetUtil.goodNet()){
                    UIUtil.toastLong("暂无网络连接，不能找回密码");
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                // Submit cannot advance without a target phone. It starts a new lookup and
                // returns, so a later click proceeds once the reply has set toPhone.
                if (toPhone == null)
                {
                    UIUtil.toastLong("服务器返回最终短信的目标手机为空");
                    //只有用户名输入后，才进一步判断是否存在用户
                    if(!NetUtil.goodNet()){
                        UIUtil.toastLong("暂无网络连接，不能找回密码");
                    }else
                        validatePhone();
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                // Only a matching captcha clears isInit and passes both the name and the looked-up
                // phone to the next screen.
                if (CheckGetUtil.checkNum(userInput, checkNum))
                {
					isInit = false;
					Intent intentB = new Intent(this, FoundPasswordSMSSrceen.class);
                    intentB.putExtra("key_customer_name", name);
                    intentB.putExtra("key_customer_phone", toPhone);// 传入根据账号查询的手机号
					startActivity(intentB);
                }else
                    UIUtil.toastShort(this, "验证码错误");
				break;

			default:
				break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

    /**
     * 验证手机号是否合法
     */
    public boolean isMobileNO(String mobiles) {
        // matches() needs the entire input to be 11 digits 0-9. For example, "12345678901" matches
        // and "12345 67890" does not.
        Pattern p = Pattern.compile("^[0-9]{11}");
        Matcher m = p.matcher(mobiles);
        return m.matches();

    }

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

	class myThread implements Runnable
	{// 多线程刷新更新验证码
		@Override
		public void run()
		{
			// The catch restores the interrupt flag that sleep cleared, so an interrupt during the
			// sleep still ends the loop.
			while (!Thread.currentThread().isInterrupted())
			{
				Message message = new Message();
				message.what = UPDATA_CHECKNUM;
				// Queues one tick every 1200 ms, and the view work happens in myHandler on the
				// main thread.
				myHandler.sendMessage(message);
				try
				{
					Thread.sleep(1200);
				}
				catch (InterruptedException e)
				{
					Thread.currentThread().interrupt();
				}
			}
		}
	}

    // 刷新验证码
    Handler myHandler = new Handler() {
        // Bound to the main looper because it is built with the activity. Each UPDATA_CHECKNUM
        // message calls invaliChenkNum on the check view.
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case UPDATA_CHECKNUM:
                    mCheckView.invaliChenkNum();
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
