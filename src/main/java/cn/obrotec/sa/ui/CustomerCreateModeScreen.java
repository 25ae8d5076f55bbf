/*
 * Offers three ways to add a customer: import from contacts, a sales-lead form, or a manual form.
 * Each choice opens its screen for a result, and any returned result closes this screen with the
 * same result code. Import and lead need a working network; manual creation does not. The
 * lifecycle overrides pass events to tracing and analytics, and recodingCallTime reads the newest
 * call-log entry for a number and shows it in a toast.
 */
package cn.obrotec.sa.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import cn.obrotec.sa.util.NetUtil;
import cn.obrotec.sa.util.UIUtil;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.Calendar;
import java.util.Date;

@NBSInstrumented
public class CustomerCreateModeScreen extends Screen implements TraceFieldInterface {

	/**
	 * 手机号
	 */
	private String phone;
	/**
	 * Set in initView and used by recodingCallTime for its content resolver, so that method needs
	 * initView to have run.
	 */
	private Context context;

	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.customer_create_mode_screen);
		PushAgent.getInstance(this).onAppStart();
		context = CustomerCreateModeScreen.this;
	}

	@Override
	protected void initData() {
		super.initData();
		phone = getIntent().getStringExtra("key_customer_phone");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Copies the child screen's result code, cancel included, and closes, so the caller sees
		// the child's outcome directly.
		setResult(resultCode);
		finish();
	}

	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
			case R.id.button_customer_create_mode_screen_import:
				// Import and lead forms need the network and stop here with a toast when it is
				// down.
				if (!NetUtil.goodNet()) {
					UIUtil.toastLong("请检查网络连接");
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				// from通讯录
				startActivityForResult(new Intent(this, CustomerImportScreen.class), 0);
				break;
			case R.id.button_customer_create_mode_screen_salelead:
				if(!NetUtil.goodNet()){
					UIUtil.toastCenter("断网情况下不能新建线索");
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				// to线索推荐
				Intent saleLeadIntent = new Intent(this, SaleLeadFormScreen.class);
				startActivityForResult(saleLeadIntent, 0);
				break;
			case R.id.button_customer_create_mode_screen_create:
				// to手工创建
				Intent intent = new Intent(this, CustomerInfoFormCreateWillingScreen.class);
				// Manual creation opens the willing-customer form with empty name and phone, so
				// every field starts blank.
				intent.putExtra("key_customer_name", "");
				intent.putExtra("key_customer_phone", "");
				startActivityForResult(intent, 0);
				break;
			case R.id.button_customer_create_mode_screen_cancel:
				finish();
				break;
			default:
				break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Page start here pairs with the page end in onPause under the same name string.
		MobclickAgent.onPageStart("AvatarScreen");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("AvatarScreen");
		MobclickAgent.onPause(this);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// A touch not consumed by any child view closes the screen.
		finish();

		return super.onTouchEvent(event);
	}
	
	/**
	 * Blocks its calling thread for one second, then queries the call log for the newest entry
	 * matching the number (descending _ID, limit 1) and toasts its type, date and duration.
	 */
	public void recodingCallTime(String callingNum)
	{
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
		Date nowTime=new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Date todayZero=calendar.getTime();
		
		String condition=CallLog.Calls.NUMBER + "='" + callingNum+"' and "+CallLog.Calls.DATE+">="+todayZero.getTime();
		String where=CallLog.Calls.NUMBER + "=?";
		Log.d("MainActivity2","recodingCallTime sql="+where);
		Cursor cur=context.getContentResolver()
				.query(CallLog.Calls.CONTENT_URI,
						new String[] { CallLog.Calls.DURATION,// 时长
								CallLog.Calls.TYPE,// 通话类型
								CallLog.Calls.DATE,// 时间
								CallLog.Calls._ID //ID
						},
						where,
						new String[] { callingNum },
						CallLog.Calls._ID+ " desc limit 1");
		Long MobileCallTime = 0l;
		if (cur != null && cur.getCount() > 0)
        {
            // The loop body runs at most once, for the first row.
            for (boolean hasData = cur.moveToFirst(); hasData; hasData = false) {
                int CallType = cur.getInt(cur.getColumnIndex(CallLog.Calls.TYPE));
				long timeUse= cur.getLong(cur.getColumnIndex(CallLog.Calls.DURATION));
				// Column 2 is DATE in the projection order, read as epoch milliseconds.
				Date calldateOn=new Date(Long.parseLong(cur.getString(2)));
				Log.e("MainActivity2","recodingCallTime 手机号："+callingNum+",类型:"+CallType+",日期："+calldateOn+",时长"+timeUse+"\n");
				UIUtil.toastLongCenter("CustomerCreateModeScreen 手机号："+callingNum+",类型:"+CallType+",日期："+calldateOn+",时长"+timeUse);
            }
        }else
        {
        	Log.d("MainActivity2","recodingCallTime 没有通话");
        	UIUtil.toastLongCenter("CustomerCreateModeScreen 没有通话");
        }
		if (null != cur) cur.close();
		return ;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts a trace named after this class; the other lifecycle overrides below report each
		// stage under the same name.
		NBSTraceEngine.startTracing(this.getClass().getName());
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		NBSEventTraceEngine.onPostCreateEvent(this.getClass().getName());
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onPostResume(){
		NBSEventTraceEngine.onPostResumeEvent(this.getClass().getName());
		super.onPostResume();
	}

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
