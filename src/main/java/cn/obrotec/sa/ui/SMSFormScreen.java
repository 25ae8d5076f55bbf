/*
 * Shows a form for adding or editing an SMS template with a title, body and optional signature,
 * and saves or deletes it both on the device and through a remote service. Three text watchers
 * enforce the limits as the user types: 20 characters for the title, and 300 for body and
 * signature together, which they share through two length fields. A zero "key_sms_id" extra opens
 * an empty form and any other id loads that template. Saving writes the record locally as unsynced
 * first, then uploads it and marks it synced only if the server accepts it. Every save or delete
 * outcome sets result code 5 and closes the screen.
 */
package cn.obrotec.sa.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.obrotec.sa.dao.Sms;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.contact.SmsRemoteService;
import cn.obrotec.sa.service.contact.SMSService;
import cn.obrotec.sa.util.HideSoftInputUtil;
import cn.obrotec.sa.util.StringUtil;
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
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.Date;

import roboguice.inject.InjectView;

@NBSInstrumented
public class SMSFormScreen extends Screen implements TraceFieldInterface {
	/**
	 * In add mode this button is relabelled as the save button, and onClick tells the two roles
	 * apart by its text.
	 */
	@InjectView(R.id.image_button_sms_list_screen_delete)
	private Button imageViewDelete;
	@InjectView(R.id.button_sms_list_screen_save)
	private Button buttonSave;
	@InjectView(R.id.edit_text_sms_list_screen_title)
	private EditText editTextTitle;
	@InjectView(R.id.edit_text_sms_list_screen_content)
	private EditText editTextContent;
	@InjectView(R.id.edit_text_sms_list_screen_sign)
	private EditText editTextSign;
	@InjectView(R.id.text_view_sms_list_screen_count)
	private TextView textViewCount;
	@InjectView(R.id.tv_sms_content_label)
	private TextView textViewContentLabel;
	@InjectView(R.id.tv_sign_label)
	private TextView textViewSignLabel;
	/**
	 * Starts as a blank template. In edit mode it is replaced by the stored record, and the save
	 * and delete callbacks later work on that same instance.
	 */
	private Sms sms;
	private Date todayZero = new Date();
	final String uploadErrorToast = "保存成功，暂存在手机，稍后自动尝试再次上传";
	/**
	 * Limit on body length plus signature length combined, not on each field alone.
	 */
	int numLimit = 300;
	/**
	 * Current body length (anumber) and signature length (bnumber), kept by the body and signature
	 * watchers so each can check the combined total.
	 */
	int anumber = 0;
	int bnumber = 0;
	/**
	 * Zero means a new template, matching the default used when the intent has no id.
	 */
	Long smsId = 0L;

	public void _nbs_setTrace(NBSTraceUnit trace) {
	}

	@Override
	protected void initView() {
		setContentView(R.layout.sms_form_screen);
		PushAgent.getInstance(SMSFormScreen.this).onAppStart();
		sms = new Sms();
		// Keeps the title at 20 characters by deleting the excess just before the caret.
		editTextTitle.addTextChangedListener(new TextWatcher() {

			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				int maxLen = 20;
				editTextTitle.setBackgroundColor(Color.WHITE);
				editTextContent.setBackgroundColor(Color.WHITE);
				selectionStart = editTextTitle.getSelectionStart();
				selectionEnd = editTextTitle.getSelectionEnd();
				// Example: typing a 21st character with the caret at 21 gives len = 1, so
				// delete(20, 21) removes the new character.
				if (temp.length() > maxLen) {
					int len = temp.toString().length() - maxLen;
					s.delete(selectionStart - len, selectionEnd);
					selectionStart -= len;
					selectionEnd -= len;
					// Calling setText fires this watcher again, but the text is now within the
					// limit, so nothing more is trimmed.
					editTextTitle.setText(s);
					editTextTitle.setSelection(selectionEnd);
					UIUtil.toastCenter("输入内容不超过" + maxLen + "字");
				}
			}

		});


		// The filter lets one character past the limit through, so the watcher below can see the
		// overflow, trim it and show the toast.
		editTextContent.setFilters(new InputFilter[]{
				new InputFilter.LengthFilter(numLimit + 1)
		});
		editTextContent.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				editTextTitle.setBackgroundColor(Color.WHITE);
				editTextContent.setBackgroundColor(Color.WHITE);
				// The count is shown before any trimming. The setText below fires the watcher
				// again, which then corrects anumber and the count.
				anumber = s.length();
				textViewCount.setText("已输入"
						+ (anumber + bnumber) + "字");
				selectionStart = editTextContent
						.getSelectionStart();
				selectionEnd = editTextContent
						.getSelectionEnd();
				XLog.d("11DD"+"   "+temp);
				XLog.d("DD"+"   "+(temp.length()));
				XLog.d("aaa"+"  "+numLimit);
				XLog.d( "aaa"+"  "+ selectionStart);
				XLog.d( "aaa"+"  "+ selectionEnd);

				// Example: with a 10-character signature and the caret at 291 after typing the
				// 291st body character, 291 + 10 > 300, so delete(290, 291) removes that one
				// character.
				if (temp.length() + bnumber > numLimit) {
					// A cursor at 0 means there is no caret position to trim at, as after setText.
					// The tail beyond the room the signature leaves is cut instead.
					if (selectionStart == 0) {
						selectionStart = numLimit - bnumber + 1;
						selectionEnd = (temp.length());
					}
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					// The caret position is saved before setText and then clamped to the new
					// length, because setting the text resets the selection.
					editTextContent.setText(s);
					editTextContent.setSelection(Math.min(tempSelection, editTextContent.length()));
					UIUtil.toastCenter("短信内容及签名最多只能输入" + numLimit + "个字");
				}
			}
		});
		editTextSign.addTextChangedListener(new TextWatcher() {

			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Mirrors the body watcher with the roles swapped, checking the signature against
				// the room the body leaves. Unlike the others, it does not reset the field
				// backgrounds.
				bnumber = s.length();
				textViewCount.setText("已输入"
						+ (anumber + bnumber) + "字");

				selectionStart = editTextSign.getSelectionStart();
				selectionEnd = editTextSign.getSelectionEnd();
				if (temp.length() + anumber > numLimit) {
					if (selectionStart == 0) {
						selectionStart = numLimit - anumber + 1;
						selectionEnd = (temp.length());
					}
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					editTextSign.setText(s);
					editTextSign.setSelection(Math.min(tempSelection, editTextSign.length()));
					UIUtil.toastCenter("短信内容及签名最多只能输入" + numLimit + "个字");

				}
			}
		});
	}

	@Override
	protected void initData() {
		// The id picks the mode: 0 means add, and any other value is the local id of a template to
		// edit.
		smsId = getIntent().getLongExtra("key_sms_id", 0);
		if (smsId == 0) {
			setScreenTitle("添加短信模板");
			textViewContentLabel.setText("短信内容：");
			// Add mode hides the separate save button and uses the delete button, relabelled, for
			// saving, so there is no delete in this mode.
			buttonSave.setVisibility(View.GONE);
			imageViewDelete.setText("保存");
		} else {
			setScreenTitle("编辑短信模板");
			textViewContentLabel.setText("编辑内容：");
			// Setting the loaded text fires the watchers, which fill anumber and bnumber and trim
			// stored text that goes over the combined limit.
			sms = SMSService.getInstance().load(smsId);
			editTextTitle.setText(sms.getTitle());
			editTextContent.setText(sms.getContent());
			if (sms.getSignature() != null) {
				editTextSign.setText(sms.getSignature());
			}
		}
		initBase();
	}

	private void initBase() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onClick(View view) {
		// Each return path calls onClickEventExit so that every trace opened here is closed.
		NBSEventTraceEngine.onClickEventEnter(view, this);
		switch (view.getId()) {
			case R.id.image_button_sms_list_screen_cancel: {
				HideSoftInputUtil.toggleInput(SMSFormScreen.this);
				finish();
			}
			break;
			case R.id.button_sms_list_screen_save: {
				// Disabled against repeat taps while saving. Each validation failure turns it back
				// on, and a successful save closes the screen instead.
				buttonSave.setEnabled(false);
				if (editTextTitle.getText().toString().trim().equals("")) {
					UIUtil.toastCenter("标题不能为空，请输入");
					editTextTitle.setBackgroundColor(Color.RED);
					editTextTitle.requestFocus();
					buttonSave.setEnabled(true);
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				editTextTitle.setBackgroundColor(Color.WHITE);
				sms.setTitle(editTextTitle.getText().toString()
						.trim());
				saveSms();
			}
			break;
			case R.id.image_button_sms_list_screen_delete: {
				// The label decides the role: as "保存" it runs the same title check and save as the
				// save button. Otherwise it deletes, after a confirmation dialog.
				if (imageViewDelete.getText().equals("保存")) {
					buttonSave.setEnabled(false);
					if (editTextTitle.getText().toString().trim().equals("")) {
						UIUtil.toastCenter("标题不能为空，请输入");
						editTextTitle.setBackgroundColor(Color.RED);
						editTextTitle.requestFocus();
						buttonSave.setEnabled(true);
						NBSEventTraceEngine.onClickEventExit();
						return;
					}
					editTextTitle.setBackgroundColor(Color.WHITE);
					sms.setTitle(editTextTitle.getText().toString()
							.trim());
					saveSms();
					break;
				}
				// Boolean.TRUE.equals treats a null flag as deletable, so only an explicit true
				// blocks deletion.
				if (Boolean.TRUE.equals(sms.getIsEditOnly())) {
					UIUtil.toastCenter("该模版不可删除!");
					NBSEventTraceEngine.onClickEventExit();
					return;
				}

				UIUtil.confirmDelete(this,
						"温馨提示",
						"要删除短信模版吗？", "确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								delete(sms);
							}
						}, "取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}
				);
			}
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	private void delete(final Sms sms) {
		// A template that was never uploaded has no remote id, so it is removed only from local
		// storage.
		if (sms.getRemoteId() == null) {
			SMSService.getInstance().delete(sms);
			UIUtil.dismissLoadingDialog();
			try {
				setResult(5);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		SmsRemoteService.getInstance().delete(sms.getRemoteId(), new AsyncCallBack<Response<String>>() {
			@Override
			public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				// The local record is removed only after the server confirms the remote delete.
				SMSService.getInstance().delete(sms);
				UIUtil.dismissLoadingDialog();
				try {
					setResult(5);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// On failure the local record is kept, but the screen still returns result 5 and
				// closes.
				if (!TextUtils.isEmpty(strMsg)) {
					UIUtil.toastLong(strMsg);
				}
				UIUtil.dismissLoadingDialog();
				try {
					setResult(5);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void saveSms() {

		// This check uses the untrimmed text. Only a truly empty body is rejected here, and the
		// caller has already re-enabled nothing, so the save button is turned back on here.
		if (editTextContent.getText().toString().equals("")) {
			UIUtil.toastCenter("请输入短信内容 ，请确认");
//			查看修改红色
			editTextContent.setBackgroundColor(Color.RED);
			editTextContent.requestFocus();
			UIUtil.hideKeypad(this);
			buttonSave.setEnabled(true);
			return;
		}

		editTextContent.setBackgroundColor(Color.WHITE);
		sms.setContent(editTextContent.getText().toString()
				.trim());
		if (StringUtil.isNotEmpty(editTextSign.getText()
				.toString())) {
			sms.setSignature(editTextSign.getText().toString());
		}
		// Saving locally as unsynced before any network call keeps the edit on the device even if
		// the upload fails. The upload toasts say it will be retried later.
		sms.setIsSync(false);
		SMSService.getInstance().save(sms);
		if (!isFinishing()) {
			UIUtil.showLoadingDialog(this);
			UIUtil.hideKeypad(this);
		}
		// With no remote id the template is created on the server. Otherwise the existing remote
		// copy is updated.
		if (sms.getRemoteId() == null) {
			SmsRemoteService.getInstance().addTemplate(sms, new AsyncCallBack<Response<JsonObject>>() {
				@Override
				public void onSuccess(Response<JsonObject> response) {
					super.onSuccess(response);
					String smsId = null;
					try {
						// A missing field or a non-string value throws here and only shows the
						// toast. smsId then stays null and the record stays unsynced.
						smsId = response.getData().get("_id").getAsString();
					} catch (Exception e) {
						UIUtil.toastCenter(uploadErrorToast);
					}
					if (smsId == null || smsId.equals("")) {
						UIUtil.toastCenter(uploadErrorToast);
					} else {
						// The server id and synced flag are written to the same record and saved
						// again, so a later save takes the update branch.
						sms.setIsSync(true);
						sms.setRemoteId(smsId);
						SMSService.getInstance().save(sms);
					}
					UIUtil.dismissLoadingDialog();
					setResult(5);
					UIUtil.toastCenter("保存成功");
					finish();
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传");
					setResult(5);
					UIUtil.dismissLoadingDialog();
					finish();
				}
			});

		} else {
			SmsRemoteService.getInstance().update(sms, new AsyncCallBack<Response<String>>() {
				@Override
				public void onSuccess(Response<String> response) {
					super.onSuccess(response);
					// On success the record is marked synced and saved again. On failure it stays
					// unsynced in local storage.
					sms.setIsSync(true);
					SMSService.getInstance().save(sms);
					UIUtil.dismissLoadingDialog();
					try {
						UIUtil.toastCenter("保存成功");
						setResult(5);
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传");
					UIUtil.dismissLoadingDialog();
					try {
						setResult(5);
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts the analytics page and session timers, which onPause ends.
		MobclickAgent.onPageStart("SMSFormScreen");
		//统计时长
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SMSFormScreen");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts a performance trace named after the class. The onStart, onStop, onPostCreate and
		// onPostResume overrides below report their lifecycle events to the same monitoring
		// library.
		NBSTraceEngine.startTracing(this.getClass().getName());
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		NBSEventTraceEngine.onPostCreateEvent(this.getClass().getName());
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onPostResume() {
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
