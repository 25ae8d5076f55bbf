/*
 * Composes and sends an SMS to one or more recipients, then records it locally and remotely.
 * initBase and onActivityResult fill the parallel names and phones arrays, and the recipient field
 * shows the names joined by commas. On send, onClick maps the names in that field back to phones
 * by index, gets a thread id and calls sendSMS, which sends through SmsManager and may insert the
 * message into the system SMS provider. The sent-status broadcast then calls saveSms once per
 * click through the isSaveToRemote flag. saveSms uploads a history record and finishes the screen;
 * failure codes upload an error log instead.
 */
package cn.obrotec.sa.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.obrotec.sa.dao.Sms;
import cn.obrotec.sa.dto.ErrorLogDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.ErrorLogRemoteService;
import cn.obrotec.sa.remote.service.contact.SmsRemoteService;
import cn.obrotec.sa.service.contact.SMSService;
import cn.obrotec.sa.ui.dialog.SmsTemplatesDialog;
import cn.obrotec.sa.util.HideSoftInputUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.Threads;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.google.gson.JsonObject;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import roboguice.inject.InjectView;

/**
 * Screen whose lifecycle methods also report to the tracing agent and MobclickAgent; the two SMS
 * receivers are registered in initView and unregistered in onDestroy.
 */
@NBSInstrumented
public class SMSSendScreen extends Screen implements TraceFieldInterface {
	@InjectView(R.id.text_view_sms_send_screen_count)
	private TextView textViewCount;
	@InjectView(R.id.text_view_sms_send_screen_add)
	private TextView textViewAdd;
	@InjectView(R.id.edit_text_sms_send_screen_send_object)
	private EditText editTextSendObject;
	@InjectView(R.id.edit_text_sms_send_screen_content)
	private EditText editTextContent;
	@InjectView(R.id.button_sms_send_screen_send)
	private Button buttonSave;
	@InjectView(R.id.text_view_sms_send_screen_model)
	private TextView textViewModel;
	@InjectView(R.id.text_view_sms_send_screen_templates)
	private TextView textViewTemplates;



	String name;
	String phone;
	String isOwner;
	/**
	 * Lists passed in by the caller; initBase reads them in step, so the name list must be at
	 * least as long as the phone list.
	 */
	ArrayList<String> noticeNameList;
	ArrayList<String> noticePhoneList;
	ArrayList<String> phoneExtras;
	/**
	 * Parallel arrays: names[i] is shown in the recipient field and phones[i] is the number sent
	 * to, so every change must keep both the same length and order.
	 */
	private String[] names = null;
	private String[] phones = null;
	final String uploadErrorToast = "保存成功，暂存在手机，稍后自动尝试再次上传";
	/**
	 * Character limit enforced by the content watcher; number holds the remaining count.
	 */
	int numLimit = 300;
	int number = 0;
	private String[] smsTemplateNames = new String[0];
	/**
	 * Used as the request code for the customer picker and matched in onActivityResult.
	 */
	private final int RESULT_CODE_CUSTOMERS = 1000;
	public final int RESULT_CODE_SMS_TEMPLATES = 2000;
	/**
	 * Phones of the last send, each followed by a comma, held until the sent broadcast passes them
	 * to saveSms.
	 */
	private StringBuffer memberStringBuffer;

	/**
	 * Time of the last accepted send click, used for the 5000 ms throttle in onClick.
	 */
	long lastClick;
    public static final Uri SMS_URI = Uri.parse("content://sms/");
	private String smsTemplateChoose;
	/**
	 * These action strings must match both the receivers registered in initView and the intents
	 * built in sendSMS, or status broadcasts are never received.
	 */
	String SENT_SMS_ACTION = "SENT_SMS_ACTION";
	String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";

	@Override
	protected void initView() {
		setContentView(R.layout.sms_send_screen);
		PushAgent.getInstance(this).onAppStart();
		editTextSendObject.setEnabled(false);
		textViewTemplates.setText("选择模板");
		// The filter allows 301 characters, one over numLimit, so the watcher can still see an
		// over-limit length, trim it and show the limit toast.
		editTextContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(301) });

		editTextContent.addTextChangedListener(new TextWatcher() {
			// Text captured in onTextChanged and read in afterTextChanged to test the length.
			private CharSequence temp;//变化后的文本
			
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				editTextContent.setBackgroundColor(Color.WHITE);
				// The counter shows the current length: with 120 characters, number is 300 - 120 =
				// 180 and the label shows 300 - 180 = 120.
				number = numLimit - s.length();
				textViewCount.setText("已输入" + (numLimit - number) + "字");

				selectionStart = editTextContent.getSelectionStart();
				selectionEnd = editTextContent.getSelectionEnd();
				XLog.d("DD   " + temp);
				XLog.d("DD   " + temp.length());
				XLog.d("aaa-  " + numLimit);
				XLog.d("aaa:  " + selectionStart);
				XLog.d("aaa ~ " + selectionEnd);
				// When over the limit, the character just before the cursor is deleted, so typing
				// a 301st character at the end removes range [300, 301). A selection start of 0
				// falls back to deleting from index 299 to the end. Calling setText re-runs this
				// watcher, but the text is then within the limit.
				if (temp.length() > numLimit) {
					if (selectionStart == 0) {
						selectionStart = 300;
						selectionEnd = temp.length();
					}
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					editTextContent.setText(s);
					editTextContent.setSelection(tempSelection);//恢复光标位置
					UIUtil.toastCenter("短信内容及签名最多只能输入300个字");
				}
			}
		});

		textViewAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				NBSEventTraceEngine.onClickEventEnter(view, this);
				// Passes the currently selected phones to the picker under key_customer_phone so
				// it can show them as chosen; with no phones selected, the intent carries no
				// extras.
				phoneExtras = new ArrayList<String>();
				Intent intent = new Intent(SMSSendScreen.this, SmsCustomerImportScreen.class);
				if(phones!=null){
					for (int i = 0; i < phones.length; i++) {
						phoneExtras.add(phones[i]);
					}
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("key_customer_phone", phoneExtras);
					intent.putExtras(bundle);
				}
				startActivityForResult(intent, RESULT_CODE_CUSTOMERS);
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		
		/** 点击模板按钮 **/
		textViewTemplates.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				Intent intent = new Intent(SMSSendScreen.this, SMSTemplateListScreen.class);
				// The chosen template id comes back in onActivityResult under
				// RESULT_CODE_SMS_TEMPLATES.
				startActivityForResult(intent, RESULT_CODE_SMS_TEMPLATES);
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		
		// Both receivers live for the whole screen and are unregistered in onDestroy.
		registerReceiver(sendMessage, new IntentFilter(SENT_SMS_ACTION));
		registerReceiver(receiver, new IntentFilter(DELIVERED_SMS_ACTION));
		
		editTextContent.requestFocus();
	}

	@Override
	protected void initData() {
		setScreenTitle("发送短信");
		initBase();
	}

	/**
	 * Receives the sent-status PendingIntent from sendSMS. A multipart message or several
	 * recipients fire it more than once, so isSaveToRemote limits the clear-and-save step to the
	 * first success after a click.
	 */
	private BroadcastReceiver sendMessage = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent arg1) {
			//本条广播监听短信是否发送成功
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				UIUtil.toastCenter("短信发送成功");
				if(isSaveToRemote){
					editTextSendObject.setText("");
					editTextContent.setText("");
					isSaveToRemote = false;
					saveSms(memberStringBuffer, toBodyContent);
				}
				break;
			// Every failure code uploads an error log named after the code and shows a failure
			// toast. The default branch reports under the NO_SERVICE label.
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				uploadSendErrorLog("SmsManager.RESULT_ERROR_GENERIC_FAILURE", null);
				UIUtil.toastCenter("发送失败");
				break;
			case SmsManager.RESULT_ERROR_RADIO_OFF:
				uploadSendErrorLog("SmsManager.RESULT_ERROR_RADIO_OFF", null);
				UIUtil.toastCenter("发送失败");
				break;
			case SmsManager.RESULT_ERROR_NULL_PDU:
				uploadSendErrorLog("SmsManager.RESULT_ERROR_NULL_PDU", null);
				UIUtil.toastCenter("发送失败");
				break;
			case SmsManager.RESULT_ERROR_NO_SERVICE:
				uploadSendErrorLog("SmsManager.RESULT_ERROR_NO_SERVICE", null);
				UIUtil.toastCenter("发送失败");
				break;
			default:
				uploadSendErrorLog("SmsManager.RESULT_ERROR_NO_SERVICE", null);
				UIUtil.toastCenter("发送失败");
				break;
			}
		}
	};
	
	//具体发送短信的方法。
	public void sendSMS(Set<String> phone, String body, long threadId) {
		SmsManager msg = SmsManager.getDefault();
		//SENT_SMS_ACTION 用于表示信息发送的Intent的Action常量,该常量的值是字符串。
		//DELIVERED_SMS_ACTION 用于表示信息到达的Intent的Action常量,该常量的值是字符串。

		Intent send = new Intent(SENT_SMS_ACTION);
		// The receivers shown read only the result code, not these extras.
		send.putExtra("body", body);
		send.putExtra("phone", phone.toArray());
		send.putExtra("threadId", threadId);
		send.putExtra("name", name);
		send.putExtra("isOwner", isOwner);

		//sendIntent 是用于表示发送状态的PendingIntent对象。
		PendingIntent sendPI = PendingIntent.getBroadcast(this, 0, send, 0);

		Intent delive = new Intent(DELIVERED_SMS_ACTION);
		//deliverIntent是用于表示信息到达者状态的PendingIntent
		PendingIntent deliverPI = PendingIntent.getBroadcast(this, 0, delive, 0);

		for(String pno : phone) {
			// Bodies over 70 characters are split by divideMessage. Each part gets the same
			// sendPI, and no delivery intents are passed, so delivery toasts appear only for
			// single-part messages.
			if (body.length() > 70) {
				ArrayList<String> msgs = msg.divideMessage(body);
				ArrayList<PendingIntent> sentIntents = new ArrayList<>();
				for (int i = 0; i < msgs.size(); i++) {
					sentIntents.add(sendPI);
				}
				msg.sendMultipartTextMessage(pno, null, msgs, sentIntents, null);
			} else {
				msg.sendTextMessage(pno, null, body, sendPI, deliverPI);
			}

			try {
				// Devices whose brand-plus-model starts with the checked prefix and whose release
				// starts with 5, 6 or 7 skip the manual provider insert. Any exception during the
				// check still inserts the message.
				String phoneType = android.os.Build.BRAND + android.os.Build.MODEL;
				String system = android.os.Build.VERSION.RELEASE; //手机操作系统版本

				if (StringUtil.isNotEmpty(phoneType) && phoneType.startsWith("Xiaomi")
						&& ((StringUtil.isNotEmpty(system) && system.startsWith("7"))
						|| (StringUtil.isNotEmpty(system) && system.startsWith("6"))
						|| (StringUtil.isNotEmpty(system) && system.startsWith("5")) )){ //小米7.x, 6.x, 5.x系统不手动存库
					continue;
				}
				insertMsg(threadId, body, pno);
			} catch (Exception e) {
				XLog.d("9999999999999999999999999999999999999%%%%%%%%%%%%%~~~~~~~~~~");
				insertMsg(threadId, body, pno);
			}
		}
	}

	public void insertMsg(long threadId, String body, String pno) {
		ContentValues cv = new ContentValues();
		cv.put("thread_id", threadId);
		cv.put("date", System.currentTimeMillis());
		cv.put("body", body);
		cv.put("read", 0);
		cv.put("type", 2);//type=2 已发送
		cv.put("address", pno);
		getContentResolver().insert(SMS_URI, cv);
	}

	/**
	 * Fires only for single-part sends, because only those pass deliverPI.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			UIUtil.toastCenter("对方接收成功");
		}
	};
	/**
	 * Set in onClick after sendSMS returns and read by sendMessage, which runs later on the main
	 * thread.
	 */
	private String toBodyContent;
	private Boolean isSaveToRemote = false;

	/**
	 * Builds the recipients from the launching intent. List entries are appended first and then
	 * the single name and phone. For example, a list of [A, B] plus name C gives names [A, B, C],
	 * and the field ends up showing only "C", because the single name overwrites the joined list.
	 */
	private void initBase() {
		if (getIntent().getExtras() != null) {
			name = getIntent().getExtras().getString("key_customer_name");
			phone = getIntent().getExtras().getString("key_customer_phone");
			isOwner = getIntent().getExtras().getString("key_customer_isowner");
			noticeNameList = getIntent().getExtras().getStringArrayList("key_customer_name_list");
			noticePhoneList = getIntent().getExtras().getStringArrayList("key_customer_phone_list");
		}

		names = null;
		phones = null;
		if (noticePhoneList != null) {
			for (int i = 0; i < noticePhoneList.size(); i++) {
				phones = insert(phones, noticePhoneList.get(i));
				names = insert(names, noticeNameList.get(i));
			}
		}
		if (names != null) {
			StringBuffer sendName = new StringBuffer();
			for (int i = 0; i < names.length; i++) {
				if (i == (names.length - 1)) {
					sendName.append(names[i]);
				} else {
					sendName.append(names[i]);
					sendName.append(",");
				}
			}
			editTextSendObject.setText(sendName.toString());
		}

		if (name != null && !"".equals(name)) {
			names = insert(names, name);
			editTextSendObject.setText(name);
		}
		if (phone != null && !"".equals(phone)) {
			phones = insert(phones, phone);
		}

		// Each local template becomes its content followed by its signature; smsTemplateNames
		// stays empty when no templates exist.
		List<Sms> list = SMSService.getInstance().loadAll();
		if(list != null && list.size() > 0){
			List<String> smsList = new ArrayList<String>();
			for (Sms sms : list) {
				smsList.add(sms.getContent() + sms.getSignature());
			}
			smsTemplateNames = smsList.toArray(new String[list.size()]);
		}
	}

	/**
	 * Dispatches clicks by view id; every path must call onClickEventExit, which is why each early
	 * return calls it too.
	 */
	public void onClick(View view) {
   	 NBSEventTraceEngine.onClickEventEnter(view, this);
		switch (view.getId()) {
		/** 取消按钮 **/
		case R.id.image_button_sms_send_screen_cancel:
			HideSoftInputUtil.toggleInput(SMSSendScreen.this);
			SMSSendScreen.this.finish();
			break;
		/** 跳转到短信列表 **/
		case R.id.sms_send_screen_right_btn:
			startActivity(new Intent(this, SMSListScreen.class));
			break;
		/** 发送短信 **/
		case R.id.button_sms_send_screen_send:

			//为了防止快速点击
			if (System.currentTimeMillis() - lastClick <= 5000) {
				UIUtil.toastCenter("请耐心等待一下下，稍后再点击哦~");
		 		 NBSEventTraceEngine.onClickEventExit();
				return;
			}
			buttonSave.setBackgroundColor(getResources().getColor(R.color.dark_gray));
			buttonSave.setEnabled(false);
			lastClick = System.currentTimeMillis();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					buttonSave.setEnabled(true);
					buttonSave.setBackgroundResource(R.drawable.common_button_bluelight_bg_selector);

				}
			}, 5000);

			// Empty recipients or an empty body abort the send with a red highlight and re-enable
			// the button.
			if(editTextSendObject.getText().toString().trim().equals("")){
				UIUtil.toastCenter("发送对象不能为空，请输入");
				editTextSendObject.setBackgroundColor(Color.RED);
				editTextSendObject.requestFocus();
				buttonSave.setEnabled(true);
		 		 NBSEventTraceEngine.onClickEventExit();
				return;
			}else {
				editTextSendObject.setBackgroundColor(Color.WHITE);
			}
			
			if (editTextContent.getText().toString().equals("")) {
				UIUtil.toastCenter("请输入短信内容 ，请确认");
				editTextContent.setBackgroundColor(Color.RED);
				editTextContent.requestFocus();
				UIUtil.hideKeypad(this);
				buttonSave.setEnabled(true);
		 		 NBSEventTraceEngine.onClickEventExit();
				return;
			}else {
				editTextContent.setBackgroundColor(Color.WHITE);
			}
			
			String body = editTextContent.getText().toString();
			// Maps the field back to numbers: each names[i] found among the comma-split entries
			// adds phones[i]. With names [A, B], phones [1, 2] and field "A,B", addr is {1, 2} and
			// remotePhone is "1,2,". The HashSet drops duplicate numbers, while remotePhone keeps
			// every match.
			String address[] = editTextSendObject.getText().toString().split(",");
			Set<String> addr = new HashSet<String>();
			StringBuffer remotePhone = new StringBuffer();
			for(int i=0;i<names.length;i++){
				if(Arrays.asList(address).contains(names[i])){
					addr.add(phones[i]);
					remotePhone.append(phones[i]);
					remotePhone.append(",");
				}
			}
			
			if (addr != null) {
				try {
					// An exception from the thread lookup or from sending skips the remote-save
					// setup and shows a failure toast.
					long id = Threads.getOrCreateThreadId(this, addr);
					XLog.d("ASSSSSSSSSSSSSSSSSSSSSS" + body);
					XLog.d("ASSSSSSSSSSSSSSSSSSSSSS" + addr.toArray());
					XLog.d("ASSSSSSSSSSSSSSSSSSSSSS" + addr.toString());

					sendSMS(addr, body, id);

					// Saved after sending so the sent broadcast can clear the form and upload this
					// send.
					memberStringBuffer = remotePhone;
					toBodyContent = body;
					isSaveToRemote = true;
				} catch (Exception e) {
					e.printStackTrace();
					XLog.d("**********************%%%%%%%%%%%%%%%%%%%%%%%%%%rRRRRRRRRRRRRRRRRRRRRRRRRRR");
					UIUtil.toastCenter("发送失败");
				}
			}
			break;
		}
		 NBSEventTraceEngine.onClickEventExit();
	}
	
	/**
	 * Shows a loading dialog unless the screen is finishing, then uploads the history record
	 * stamped now. Success and failure both set RESULT_OK and finish, so the caller refreshes
	 * either way; only the data extra differs.
	 */
	private void saveSms(StringBuffer remotePhone, String body) {
		Date createdOn = new Date(); 
		if (!isFinishing()) {
			UIUtil.showLoadingDialog(SMSSendScreen.this);
			UIUtil.hideKeypad(SMSSendScreen.this);
		}
		SmsRemoteService.getInstance().addHistoryMsg(remotePhone, body, createdOn, isOwner, new AsyncCallBack<Response<JsonObject>>() {
			@Override
			public void onSuccess(Response<JsonObject> response) {
				super.onSuccess(response);
				XLog.d("+++++++++++++++++++++++++++++++++++++++++");
				XLog.d(response.getData().toString());
				XLog.d("+++++++++++++++++++++++++++++++++++++++++");
				try {
					Intent intent1 = new Intent();
					intent1.putExtra("data", "刷新短信");
					SMSSendScreen.this.setResult(RESULT_OK, intent1);
					SMSSendScreen.this.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				XLog.d("addHistoryMsg onFailure~~");
				try {
					UIUtil.dismissLoadingDialog();
					Intent intent1 = new Intent();
					intent1.putExtra("data", "刷新");
					SMSSendScreen.this.setResult(RESULT_OK, intent1);
					SMSSendScreen.this.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking starts here and ends in onPause; the two calls must stay paired.
		MobclickAgent.onPageStart("SMSSendScreen");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SMSSendScreen");
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 选择短信模版, 暂去掉该功能
	 */
	private void showSmsTemplatesDialog() {
		new SmsTemplatesDialog(this, smsTemplateNames, new SmsTemplatesDialog.SmsTemplatesSaveListener() {
			@Override
			public boolean save(String smsTemplates) {
				if (smsTemplates == null || "".equals(smsTemplates)) {
					UIUtil.toastLong("请选择短信模版");
					return false;
				}

				smsTemplateChoose = smsTemplates;
				if (smsTemplateChoose != null && !smsTemplateChoose.equals("")) {
					editTextContent.setText(smsTemplateChoose);
				}
				return true;
			}
		});
	}
	
	/**
	 * A null data intent, for example after the user backs out, leaves the state unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data == null) return;
		switch (requestCode) {
		// A picker result replaces the previous recipients: names are rebuilt from
		// key_customer_name and phones from key_customer_phone, and the field is rejoined with
		// commas.
		case RESULT_CODE_CUSTOMERS:
			UIUtil.dismissLoadingDialog();
			ArrayList<String> names = new ArrayList<String>();
			ArrayList<String> phones = new ArrayList<String>();
			if (data != null) {
				Bundle bundle= data.getExtras();
				if(bundle != null) {
					UIUtil.dismissLoadingDialog();
					if (bundle.getStringArrayList("key_customer_name") != null) {
						names = bundle.getStringArrayList("key_customer_name");
						this.names = null;
						this.phones = null; //选择新记录后, 之前旧记录置空
						if(names!=null){
							for (int i = 0; i < names.size(); i++) {
								this.names = insert(this.names, names.get(i));
							}
						}
					}
					if (bundle.getStringArrayList("key_customer_phone") != null) {
						phones = bundle.getStringArrayList("key_customer_phone");
						if(phones!=null){
							for(int i=0;i<phones.size();i++){
								this.phones = insert(this.phones, phones.get(i));
							}
						}
					}
					StringBuffer sendName = new StringBuffer();
					for (int i = 0; i < this.names.length; i++) {
						if (i == (this.names.length - 1)) {
							sendName.append(this.names[i]);
						} else {
							sendName.append(this.names[i]);
							sendName.append(",");
						}
					}
					editTextSendObject.setText(sendName.toString());
				}
			}
			break;
		case RESULT_CODE_SMS_TEMPLATES:
			// A missing key_sms_id reads as 0, which counts as no selection.
			Long smsId = data.getLongExtra("key_sms_id", 0L);
			if(smsId == 0L){
				UIUtil.toastLong("模板选择失败");
				break;
			}
			Sms sms = SMSService.getInstance().load(smsId);
			if(sms == null){
				UIUtil.toastLong("模板选择失败!");
				break;
			}
			// A null signature adds nothing. Setting the content runs the length watcher, which
			// trims templates longer than 300 characters.
			smsTemplateChoose = sms.getContent() + (sms.getSignature() == null ? "" : sms.getSignature());
			if (smsTemplateChoose != null && !smsTemplateChoose.equals("")) {
				textViewModel.setText(sms.getTitle());
				textViewTemplates.setText("更换模板");
				editTextContent.setText(smsTemplateChoose);
			} else {
				textViewModel.setText("");
				textViewTemplates.setText("选择模板");
			}
			break;
		default:
			break;
		}
	}



	/**
	 * Returns a new array one longer than arr, with item at the end, and leaves arr unchanged. A
	 * null arr gives a one-element array, for example insert(null, "a") gives ["a"] and
	 * insert(["a"], "b") gives ["a", "b"]. Each call copies the whole array.
	 */
	public String[] insert(String[] arr, String item) {
		String[] tmp;
		if (arr != null) {
			final int size = arr.length;
			tmp = new String[size + 1];
			System.arraycopy(arr, 0, tmp, 0, size);
			tmp[size] = item;
		} else
			tmp = new String[] { item };
		return tmp;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each unregister is wrapped separately, so a failure on one still unregisters the other;
		// errors are only logged.
		if (receiver != null) {
			try {
				unregisterReceiver(receiver);
			} catch (Exception e){
				XLog.e(Log.getStackTraceString(e));
			}
		}
		if (sendMessage != null) {
			try {
				unregisterReceiver(sendMessage);
			} catch (Exception e){
				XLog.e(Log.getStackTraceString(e));
			}
		}
	}
	
	/**
	 * Builds one message from the failure type, the sender name and phone from the intent, isOwner
	 * and the trimmed recipient field. A null method gets the default send-SMS label, and the
	 * upload result is ignored beyond the base callbacks.
	 */
	private void uploadSendErrorLog(String errorType, String method) {
		ErrorLogDTO errorLogDTO = new ErrorLogDTO();
		StringBuilder sb = new StringBuilder("发送短信失败类型：");
		sb.append((errorType == null ? "null" : errorType));
		sb.append(",发送人：").append(name == null ? "" : name).append(",");
		sb.append("发送人号码:").append(phone == null ? "" : phone).append(",");
		sb.append("isOwner:").append(isOwner);
		if(editTextSendObject.getText().toString() != null && !editTextSendObject.getText().toString().trim().equals("")){
			sb.append(",发送到对象").append(editTextSendObject.getText().toString().trim());
		}else{
			sb.append(",发送到对象为空");
		}
		errorLogDTO.setMessage(sb.toString());
		if(method == null){
			errorLogDTO.setMethod("发送短信");
		}
		ErrorLogRemoteService.getInstance().addErrorLogRemote(errorLogDTO, new AsyncCallBack<Response<String>>() {
			@Override
			public void onSuccess(Response<String> response) {
				super.onSuccess(response);
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String message) {
				super.onFailure(t, errorNo, message);
			}
		});
	}

	/**
	 * Tracing starts after the base onCreate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NBSTraceEngine.startTracing(this.getClass().getName());
	}

	@Override
	public void onPostCreate(Bundle 	savedInstanceState) {
		NBSEventTraceEngine.onPostCreateEvent(getClass().getName());
		super.onPostCreate(savedInstanceState);
	}

    @Override
    public void onPostResume() {
        NBSEventTraceEngine.onPostResumeEvent(getClass().getName());
        super.onPostResume();
    }

	/**
	 * The start and stop hooks report to the state monitor before calling the base lifecycle
	 * method.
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
