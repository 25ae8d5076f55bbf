/*
 * Screen that edits one profile field (name, phone, duties or emails), picked by the "valueType"
 * intent extra. onResume shows only that field's row and fills it from the extra of the same key.
 * updatePersonInfo checks the field, sends it with valueType to
 * UserRemoteService.changePersonInfo, and on an "ok" reply updates the stored login user and
 * returns the new value to the caller with a result code from 2 to 5. valueType is shared state:
 * it is set in onResume and read by updatePersonInfo and its callback.
 */
package cn.obrotec.sa.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.User;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.UserRemoteService;
import cn.obrotec.sa.service.base.UserService;
import cn.obrotec.sa.util.RecogResultActivity;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.umeng.analytics.MobclickAgent;

import roboguice.inject.InjectView;

@NBSInstrumented
public class ChangePersonInfoScreen extends Screen implements View.OnClickListener, TraceFieldInterface {

	@InjectView(R.id.edittext_person_name)
	private EditText edittextPersonName;
	@InjectView(R.id.edittext_person_phone)
	private EditText edittextPersonPhone;
	@InjectView(R.id.edittext_person_duty)
	private EditText edittextPersonDuty;
	@InjectView(R.id.edittext_person_emails)
	private EditText edittextPersonEmails;
	@InjectView(R.id.imgview_del_person_name)
	private ImageView imageViewDelPersonName;
	@InjectView(R.id.imgview_del_person_phone)
	private ImageView imageViewDelPersonPhone;
	@InjectView(R.id.imgview_del_person_duty)
	private ImageView imageViewDelPersonDuty;
	@InjectView(R.id.imgview_del_person_emails)
	private ImageView imageViewDelPersonEmails;
	@InjectView(R.id.linear_del_person_name)
	private LinearLayout linearDelPersonname;
	@InjectView(R.id.linear_del_person_phone)
	private LinearLayout linearDelPersonPhone;
	@InjectView(R.id.linear_del_person_duty)
	private LinearLayout linearDelPersonDuty;
	@InjectView(R.id.linear_del_person_emails)
	private LinearLayout linearDelPersonEmails;
	@InjectView(R.id.linear_personame)
	private LinearLayout linearPersoname;
	@InjectView(R.id.linear_personphone)
	private LinearLayout linearPersonPhone;
	@InjectView(R.id.linear_personduty)
	private LinearLayout linearPersonDuty;
	@InjectView(R.id.linear_personemails)
	private LinearLayout linearPersonEmails;
	@InjectView(R.id.btn_makesure)
	private Button btn_maksure;

	private String valueType;

	private Context context;
	private int isExistphone = 0;

	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.change_pesoninfo_screen);
		registerTitleBack(this);
		linearDelPersonname.setOnClickListener(this);
		imageViewDelPersonName.setOnClickListener(this);
		linearDelPersonPhone.setOnClickListener(this);
		imageViewDelPersonPhone.setOnClickListener(this);
		linearDelPersonDuty.setOnClickListener(this);
		imageViewDelPersonDuty.setOnClickListener(this);
		linearDelPersonEmails.setOnClickListener(this);
		imageViewDelPersonEmails.setOnClickListener(this);
		edittextPersonName.setOnClickListener(this);

		btn_maksure.setOnClickListener(this);

		context = this;
		// Caps the name at 10 characters, the same limit updatePersonInfo checks before
		// submitting.
		edittextPersonName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });

	}

	/**
	 * The clear icons empty their own field; only the confirm button submits.
	 */
	public void onClick(View view) {
		NBSEventTraceEngine.onClickEventEnter(view, this);
		switch (view.getId()) {
		case R.id.imgview_del_person_name:
			edittextPersonName.setText("");
			break;
		case R.id.imgview_del_person_phone:
			edittextPersonPhone.setText("");
			break;
		case R.id.imgview_del_person_duty:
			edittextPersonDuty.setText("");
			break;
		case R.id.imgview_del_person_emails:
			edittextPersonEmails.setText("");
			break;
		case R.id.btn_makesure:
			updatePersonInfo();
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ChangePersonInfoScreen");
		MobclickAgent.onResume(this);

		// Read on every resume, so the visible row and its prefilled text are reset from the
		// intent each time the screen comes back to the front, replacing any unsaved edit. An
		// unknown or empty valueType leaves every row as the layout set it.
		valueType = getIntent().getExtras().getString("valueType");
		if (StringUtil.isNotEmpty(valueType)) {
			switch (valueType) {
			case "name":
				setScreenTitle("修改姓名");
				linearPersoname.setVisibility(View.VISIBLE);
				linearPersonPhone.setVisibility(View.GONE);
				linearPersonDuty.setVisibility(View.GONE);
				linearPersonEmails.setVisibility(View.GONE);
				String name = getIntent().getExtras().getString("name");
				if (StringUtil.isNotEmpty(name)) {
					edittextPersonName.setText(name);
				}

				break;
			case "phone":
				setScreenTitle("修改手机号码");
				linearPersoname.setVisibility(View.GONE);
				linearPersonPhone.setVisibility(View.VISIBLE);
				linearPersonDuty.setVisibility(View.GONE);
				linearPersonEmails.setVisibility(View.GONE);
				String phone = getIntent().getExtras().getString("phone");
				if (StringUtil.isNotEmpty(phone)) {
					edittextPersonPhone.setText(phone);
				}

				break;
			case "duties":
				setScreenTitle("修改职位");
				linearPersoname.setVisibility(View.GONE);
				linearPersonPhone.setVisibility(View.GONE);
				linearPersonDuty.setVisibility(View.VISIBLE);
				linearPersonEmails.setVisibility(View.GONE);
				String duties = getIntent().getExtras().getString("duties");
				if (StringUtil.isNotEmpty(duties)) {
					edittextPersonDuty.setText(duties);
				}
				break;
			case "emails":
				setScreenTitle("修改邮箱");
				linearPersoname.setVisibility(View.GONE);
				linearPersonPhone.setVisibility(View.GONE);
				linearPersonDuty.setVisibility(View.GONE);
				linearPersonEmails.setVisibility(View.VISIBLE);
				String emails = getIntent().getExtras().getString("emails");
				if (StringUtil.isNotEmpty(emails)) {
					edittextPersonEmails.setText(emails);
				} else {
					edittextPersonEmails.setText("");
				}
				break;
			}
		}

	}

	/**
	 * 提交修改
	 */
	public void updatePersonInfo() {
		// Every field is read, but only the one matching valueType is checked and sent.
		isExistphone = 0;
		final String personName = edittextPersonName.getText().toString();
		final String personPhone = edittextPersonPhone.getText().toString();
		final String personDuties = edittextPersonDuty.getText().toString();
		final String personEmails = edittextPersonEmails.getText().toString();
		String personTxt = null;
		// Works as a status code: "go" means no problem was found, and each other value selects
		// one message below.
		String action = "go";
		if (StringUtil.isNotEmpty(valueType)) {
			switch (valueType) {
			case "name":
				personTxt = personName;
				if (StringUtil.isEmpty(personName)) {
					action = "notGoPersonName";
				} else {
					if (personName.length() > 10) {
						action = "notGoMoreLenPersonName";
					}
				}
				break;
			case "phone":
				personTxt = personPhone;
				if (StringUtil.isEmpty(personPhone)) {
					action = "notGoPersonPhone";
				} else {
					if (!RecogResultActivity.RegExUtil.isMobile(personPhone)) {
						action = "notGoRegexPersonPhone";
					}
				}
				break;
			case "duties":
				personTxt = personDuties;
				// Duties may be empty, which submits a blank value; only the length is limited, to
				// 20.
				if (!StringUtil.isEmpty(personDuties)) {
					if (personDuties.length() > 20) {
						action = "notGoMoreLenPersonDuties";
					}
				}
				break;
			case "emails":
				personTxt = personEmails;
				if (!StringUtil.isEmpty(personEmails)) {
					if (personEmails.length() > 50) {
						action = "notGoMoreLenPersonEmails";
					}
				}
				// Runs after the length check, so its result wins; a 60-character address that is
				// not a valid email ends as "notGoWrongRegPersonEmails", while a 60-character
				// valid one keeps the length error.
				if (!StringUtil.isEmpty(personEmails)) {

					if (!RecogResultActivity.RegExUtil.isEmail(personEmails)) {
						action = "notGoWrongRegPersonEmails";
					}

				}
				break;
			}

			// Name and phone errors are reported first, then the isExistphone cases, and only then
			// the duties and email errors. The request is sent only when action is still "go".
			if (action.equals("notGoPersonName")) {
				UIUtil.toastCenter("姓名不能为空");
			} else if (action.equals("notGoMoreLenPersonName")) {
				UIUtil.toastCenter("姓名最多输入10个字");
			} else if (action.equals("notGoPersonPhone")) {
				UIUtil.toastCenter("手机号码不能为空");
			} else if (action.equals("notGoRegexPersonPhone")) {
				UIUtil.toastCenter("手机号码格式错误");
			}

			else if (isExistphone == 1) {
			}

			else if (isExistphone == 3) {
				UIUtil.toastCenter("暂无网络连接，请稍后再试");
			} else {
				if (action.equals("notGoMoreLenPersonDuties")) {
					UIUtil.toastCenter("职位最多输入20个字");
				} else if (action.equals("notGoMoreLenPersonEmails")) {
					UIUtil.toastCenter("邮件最多输入50个字");
				} else if (action.equals("notGoWrongRegPersonEmails")) {
					UIUtil.toastCenter("这不是一个合法的邮箱，请确认");
				} else {
					UserRemoteService.getInstance().changePersonInfo(personTxt, valueType,
							new AsyncCallBack<Response<String>>() {

								public void onSuccess(Response<String> t) {
									super.onSuccess(t);
									XLog.d("changePersonInfoScreen->" + t);
									// Success needs both state 200 and data "ok". A 200 reply with
									// other data gives a field-specific toast, and any other state
									// shows the server message in an alert.
									if (t.getState() == 200) {
										if (t.getData().equals("ok")) {
											Intent intent = new Intent();
											User user = App.getLoginUser();
											// Result codes are 2 for name, 3 for phone, 4 for
											// duties and 5 for emails. Each result intent carries
											// the new value under the same key the caller sent it
											// in.
											switch (valueType) {
											case "name":
												intent.putExtra("name", personName);
												// Changes the shared login user object directly,
												// then saves it through updateUser.
												user.setName(personName);
												updateUser(user);
												setResult(2, intent);
												finish();
												break;
											case "phone":
												user.setPhone(personPhone);
												updateUser(user);
												intent.putExtra("phone", personPhone);
												setResult(3, intent);
												finish();
												break;
											case "duties":
												user.setDuties(personDuties);
												updateUser(user);
												intent.putExtra("duties", personDuties);
												setResult(4, intent);
												finish();
												break;
											case "emails":
												user.setEmail(personEmails);
												updateUser(user);
												intent.putExtra("emails", personEmails);
												setResult(5, intent);
												finish();
												break;
											}
										} else {
											switch (valueType) {
											case "name":
												UIUtil.toastShort(ChangePersonInfoScreen.this.context, "姓名修改失败，请稍后再试！");
												break;
											case "phone":
												UIUtil.toastShort(ChangePersonInfoScreen.this.context, "手机号码修改失败，请稍后再试！");
												break;
											case "duties":
												UIUtil.toastShort(ChangePersonInfoScreen.this.context, "职责修改失败，请稍后再试！");
												break;
											case "emails":
												UIUtil.toastShort(ChangePersonInfoScreen.this.context, "邮箱修改失败，请稍后再试！");
												break;
											}
										}
									} else {
										UIUtil.dismissLoadingDialog();
										UIUtil.alert(ChangePersonInfoScreen.this, t.getMessage());
									}
								}

								public void onFailure(Throwable t, int errorNo, String strMsg) {
									super.onFailure(t, errorNo, strMsg);
									// Closes any loading dialog before showing the failure text.
									UIUtil.dismissLoadingDialog();
									UIUtil.toastCenter(strMsg);
								}
							});
				}
			}

		}
	}

	/**
	 * 本地更新用户
	 * 
	 * @param user
	 */
	public void updateUser(User user) {
		// Saves through UserService, then hands the same object to App, so the stored and
		// in-memory users agree.
		UserService.getInstance().save(user);
		App.setUser(user);
	}

	@Override
	public void onBackPressed() {
		// Closing here skips setResult, so the caller receives Android's default cancelled result
		// and no new value.
		this.finish();
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Tracing starts only after super.onCreate, which runs initView.
		NBSTraceEngine.startTracing(getClass().getName());
	}

	@Override
	public void onPostCreate(Bundle bundle) {
		// The NBS events are sent before the super calls in these overrides.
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
