/*
 * Shows one sales lead read-only, syncs it with the server, and offers edit, SMS and
 * save-to-contacts actions. The hosting activity's intent supplies the lead id. initView wires the
 * click listeners and builds the shared confirm dialog. initData checks the id and calls
 * initAllData, which loads the lead through SaleLeadService, loads its history and pushes it to
 * the server when it has no remote id or is unsynced. onResume reloads the lead and fills the
 * views through showCustomerInfo, and onActivityResult reruns initAllData when a started screen
 * returns without cancelling.
 */
package cn.obrotec.sa.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.SaleLead;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.contact.SaleLeadRemoteService;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.service.contact.SaleLeadService;
import cn.obrotec.sa.ui.SMSSendScreen;
import cn.obrotec.sa.ui.SaleLeadFormScreen;
import cn.obrotec.sa.ui.SaleLeadInfoNewScreen;
import cn.obrotec.sa.ui.dialog.MyDialog;
import cn.obrotec.sa.util.ManagerContactUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.google.gson.JsonObject;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * Fragment that displays a lead's fields in disabled inputs and text views; it handles its own
 * clicks and replaces the customer field on every load.
 */
@NBSInstrumented
public class SaleLeadInfoFragment extends StateFragment implements OnClickListener {

	@InjectView(R.id.edit_text_salelead_info_new_fragment_name)
	private EditText editTextName;

	@InjectView(R.id.edit_text_salelead_info_new_fragment_phone)
	private EditText editTextPhone;

	@InjectView(R.id.edit_text_salelead_info_new_fragment_backup_phone)
	private EditText editTextBackupPhone;

	@InjectView(R.id.edit_text_salelead_info_new_fragment_weixin)
	private EditText editTextWeixin;
	@InjectView(R.id.edit_text_salelead_info_new_fragment_remark)
	private EditText editTextRemark;
	@InjectView(R.id.edit_text_salelead_info_new_fragment_address)
	private EditText editTextAddress;

	@InjectView(R.id.image_view_salelead_info_new_fragment_sms)
	private ImageView imageViewSms;
	@InjectView(R.id.image_view_salelead_info_new_fragment_transfer_contact)
	private ImageView imageViewTransferContact;
	@InjectView(R.id.image_view_salelead_info_new_fragment_backup_transfer_contact)
	private ImageView imageViewBackUpTransferContact;

	@InjectView(R.id.text_view_salelead_info_new_fragment_update)
	private TextView textViewUpdate;

	@InjectView(R.id.text_view_salelead_info_new_fragment_quoteInfo)
	private TextView textViewQuoteInfo;
	@InjectView(R.id.text_view_salelead_info_new_fragment_pre_pay_mode)
	private TextView textViewPrePayMode;
	@InjectView(R.id.text_view_salelead_info_new_fragment_pre_order)
	private TextView textViewPreOrder;
	@InjectView(R.id.text_view_salelead_info_new_fragment_promotion)
	private TextView textViewPromotion;

	@InjectView(R.id.text_view_salelead_info_new_fragment_fenpeiren)
	private TextView textViewFenPeiRen;
	@InjectView(R.id.text_view_salelead_info_new_fragment_fenpei_time)
	private TextView textViewFenPeiTime;
	@InjectView(R.id.text_view_salelead_info_new_fragment_yuyue_time)
	private TextView textViewYuYueTime;

	@InjectView(R.id.text_view_salelead_info_new_fragment_sex)
	private TextView textViewSex;
	@InjectView(R.id.text_view_salelead_info_new_fragment_serial)
	private TextView textViewSerial;
	@InjectView(R.id.text_view_salelead_info_new_fragment_serial_model)
	private TextView textViewSerialModel;
	@InjectView(R.id.text_view_salelead_info_new_fragment_profession)
	private TextView textViewProfession;
	@InjectView(R.id.text_view_salelead_info_new_fragment_backup_phone_)
	private TextView textViewBackupPhone_;
	@InjectView(R.id.text_view_salelead_info_new_fragment_phone_)
	private TextView textViewPhone_;

	@InjectView(R.id.text_view_salelead_info_new_fragment_create_reason)
	private TextView textViewCreateReason;
	@InjectView(R.id.text_view_salelead_info_new_fragment_fenpei)
	private TextView textViewFenpei;
	@InjectView(R.id.linear_layout_salelead_info_new_fragment_fenpei)
	private LinearLayout linearLayoutFenpei;
	@InjectView(R.id.linear_layout_salelead_info_new_fragment_remark)
	private LinearLayout linearLayoutRemark;

	/**
	 * Current lead, replaced on each load; initView sets an empty SaleLead so the field is not
	 * null before the first load completes.
	 */
	private SaleLead customer;

	private String name;

	private String phone;

	/**
	 * Zero means no id was passed; initData overwrites this from the intent, so a value given
	 * through setCustomerId does not survive initData.
	 */
	Long customerId = 0L;
	/**
	 * One dialog shared by both save-to-contacts buttons; each click installs new button
	 * listeners, so confirming acts on whichever phone opened it last.
	 */
	private MyDialog delDialog;

	/**
	 * Indexed by the lead's prePayMode, for example 1 gives "分期"; only indexes 0 to 2 exist.
	 */
	private String[] prePayModeNames = { "全款", "分期", "先全款后分期" };
	/**
	 * Indexed by the lead's preOrder, for example 2 gives "1个月内"; only indexes 0 to 5 exist.
	 */
	private String[] preOrderNames = { "7天内", "15天内", "1个月内", "3个月内", "半年内", "半年以上" };

	private List<History> historyList;
	/**
	 * Must be set before initView runs; only the exact value "IDCC分配" keeps the assignment section
	 * visible, and null hides it.
	 */
	private String createSource = null;

	public void setCreateSource(String createSource) {
		this.createSource = createSource;
	}

	@Override
	protected int getContentView() {
		return R.layout.salelead_info_new_fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void setCustomerId(Long customerId) {
		this.customerId = customerId;
	}

	@Override
	protected void initView(final View view) {
		super.initView(view);

		// 手动调用推送SDK统计
		PushAgent.getInstance(App.getApp()).onAppStart();

		customer = new SaleLead();

		// Requires the intent to carry extras, since getExtras returns null when there are none;
		// name and phone here only pre-fill the inputs.
		name = getActivity().getIntent().getExtras().getString("key_customer_name");
		phone = getActivity().getIntent().getExtras().getString("key_customer_phone");

		// Empty or missing values leave the input untouched; showCustomerInfo later overwrites
		// both with the stored record.
		if (name != null && !"".equals(name)) {
			editTextName.setText(name);
		}
		if (phone != null && !"".equals(phone)) {
			editTextPhone.setText(phone);
		}

		imageViewSms.setOnClickListener(this);
		imageViewTransferContact.setOnClickListener(this);
		imageViewBackUpTransferContact.setOnClickListener(this);

		textViewUpdate.setOnClickListener(this);
		// The dialog's texts are fixed once here, while its button actions are set per click in
		// onClick.
		iniDelDialog();

		// The assignment label and block stay visible only for leads created by that source.
		if (!"IDCC分配".equals(createSource)) {
			textViewFenpei.setVisibility(View.GONE);
			linearLayoutFenpei.setVisibility(View.GONE);
		}

	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);

		// getLongExtra falls back to 0 when the extra is missing, which the next check treats as a
		// failed hand-off and closes the screen.
		customerId = getActivity().getIntent().getLongExtra("key_customer_id", 0L);

		if (customerId == 0) {
			UIUtil.toastLong("参数传递失败");
			try {
				getActivity().finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Inputs are disabled so the screen is view-only; changes go through the form screen
			// started by the update button.
			setAllEnabled(false);
			initAllData();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the form and the SMS screen use request code 0, so any non-cancelled return from
		// either reloads the lead and retries the server sync.
		if (resultCode != Activity.RESULT_CANCELED) {
			XLog.d("SaleLeadInfoFragment onActivityResult");
			initAllData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 修改客户信息
		case R.id.text_view_salelead_info_new_fragment_update:
			XLog.d("SaleLeadInfoFragment  修改按钮");
			// Only the id is passed; the form screen loads the lead itself.
			Intent intentUpdate = new Intent(App.getApp(), SaleLeadFormScreen.class);
			intentUpdate.putExtra("key_customer_id", customerId);
			startActivityForResult(intentUpdate, 0);
			break;

		// 电话转存
		case R.id.image_view_salelead_info_new_fragment_transfer_contact:

			final ManagerContactUtil managerContact = new ManagerContactUtil();

			delDialog.setLeftOnclick(new OnClickListener() {

				@Override
				public void onClick(View v) {
					delDialog.dismiss();
				}

			});

			delDialog.setRightOnclick(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Contact name is the lead name, a dash, then the series text currently shown,
					// for example name "Li" and series "S1" give "Li-S1".
					String name = customer.getName() + "-" + textViewSerial.getText().toString();
					String phone = customer.getPhone();
					try {
						// A false result from getContactPeople is treated as the number already
						// being in the address book; only true inserts a new contact.
						if (!managerContact.getContactPeople(App.getApp(), phone)) {
							UIUtil.toastLong("本地通讯录已包含该客户信息");
						} else {
							managerContact.InsertContact(App.getApp(), name, phone);
							UIUtil.toastLong("添加成功！");
						}
					} catch (Exception e) {
						// Any exception during lookup or insert, such as a denied contacts
						// permission, ends in this toast and the dialog still closes.
						UIUtil.toastLong("添加失败，请检查权限设置");
						e.printStackTrace();
					}
					delDialog.dismiss();
				}

			});
			delDialog.show();
			break;
		case R.id.image_view_salelead_info_new_fragment_sms:
			// Name and phone are attached only when non-null, so the SMS screen may receive
			// neither.
			Intent smsIntent = new Intent(App.getApp(), SMSSendScreen.class);
			String name = customer.getName();
			String phone = customer.getPhone();
			if (name != null) {
				smsIntent.putExtra("key_customer_name", name);
			}
			if (phone != null) {
				smsIntent.putExtra("key_customer_phone", phone);
			}
			startActivityForResult(smsIntent, 0);
			break;
		// 备用电话转存
		case R.id.image_view_salelead_info_new_fragment_backup_transfer_contact:
			// Same flow as the main phone, but for the backup phone; its button is only visible
			// when showCustomerInfo finds a non-empty backup phone.
			final ManagerContactUtil managerBackupContact = new ManagerContactUtil();

			delDialog.setLeftOnclick(new OnClickListener() {

				@Override
				public void onClick(View v) {
					delDialog.dismiss();
				}

			});

			delDialog.setRightOnclick(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String name = customer.getName() + "-" + textViewSerial.getText().toString();
					String phone = customer.getBackupPhone();
					try {
						if (!managerBackupContact.getContactPeople(App.getApp(), phone)) {
							UIUtil.toastLong("本地通讯录已包含该客户信息");
						} else {
							managerBackupContact.InsertContact(App.getApp(), name, phone);
							UIUtil.toastLong("添加成功！");
						}
					} catch (Exception e) {
						UIUtil.toastLong("添加失败，请检查权限设置");
						e.printStackTrace();
					}
					delDialog.dismiss();
				}

			});
			delDialog.show();
			break;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Page statistics follow visibility rather than the fragment lifecycle, so start and end
		// are reported as the user pages to and from this fragment.
		if (isVisibleToUser) {
			MobclickAgent.onPageStart("SaleLeadInfoFragment"); // 统计页面
			MobclickAgent.onResume(App.getApp());
		} else {
			MobclickAgent.onPageEnd("SaleLeadInfoFragment");
			MobclickAgent.onPause(App.getApp());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads from the store and redraws on every resume; unlike initAllData, a missing record
		// is silently ignored and no server sync starts.
		customer = SaleLeadService.getInstance().load(customerId);
		if (customer != null) {
			XLog.d("SaleLeadInfoFragment onResume customer != null");
			showCustomerInfo(customer);
		}
	}

	// 重新加载数据并显示
	private void initAllData() {
		// Loads the lead, closes the activity if it is gone, loads its history, then starts at
		// most one server call: add when it has no remote id, otherwise update when it is not
		// marked synced.
		XLog.d("~~~ SaleLeadInfoFragment initAllData");
		customer = SaleLeadService.getInstance().load(customerId);
		if (customer == null) {
			UIUtil.toastLong("数据加载失败");
			try {
				getActivity().finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {

			if (customer != null) {
				// History is looked up by both the local id and the server id, the latter possibly
				// null for a lead never sent to the server.
				historyList = HistoryService.getInstance().listByCustomerId(customerId, customer.getRemoteId());
			} else {
				historyList = HistoryService.getInstance().listByCustomerId(customerId, null);
			}

			if (customer.getRemoteId() == null) {
				// A lead without a remote id has not been created on the server yet, so it is
				// added and the returned id is stored locally.
				SaleLeadRemoteService.getInstance().add(customer, new AsyncCallBack<Response<JsonObject>>() {

					@Override
					public void onSuccess(Response<JsonObject> response) {
						super.onSuccess(response);
						String customerId = null;
						try {
							// If the response lacks "_id", the toast is shown and null is saved as
							// the remote id, so the next initAllData tries to add the lead again.
							customerId = response.getData().get("_id").getAsString();
						} catch (Exception e) {
							UIUtil.toastCenter("服务器返回错误，创建不成功");
						}

						customer.setRemoteId(customerId);
						SaleLeadService.getInstance().save(customer);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
			} else if (customer.getIsSync() == null || !customer.getIsSync()) { // 未同步时将本地数据更新到服务器
				// A null sync flag counts as unsynced; only a successful update sets it to true
				// and saves, so a failure leaves it false and the next load retries.
				SaleLeadRemoteService.getInstance().update(customer, new AsyncCallBack<Response<String>>() {
					@Override
					public void onSuccess(Response<String> response) {
						super.onSuccess(response);
						customer.setIsSync(true);
						SaleLeadService.getInstance().save(customer);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
			}
		}
	}

	// 显示客户信息
	private void showCustomerInfo(SaleLead customer) {
		// The parameter shadows the field; every view is set on each call, and empty values are
		// cleared explicitly so text from an earlier load does not remain.
		editTextName.setText(customer.getName());
		editTextPhone.setText(customer.getPhone());
		textViewCreateReason.setText(customer.getSource());
		// 性别，默认男
		if (customer.getSex() == null) {
			// A missing sex defaults to "男" on the in-memory lead only; this method does not save
			// it.
			textViewSex.setText("男");
			customer.setSex("男");
		}
		// Any stored value other than "男" is shown as "女".
		if (customer.getSex().equals("男"))
			textViewSex.setText("男");
		else
			textViewSex.setText("女");
		// 车系
		if (StringUtil.isNotEmpty(customer.getSerial())) {
			textViewSerial.setText(customer.getSerial());
		}
		if (StringUtil.isNotEmpty(customer.getYearName())) {
			XLog.d("showCustomerInfo yearName=" + customer.getYearName() + ",SerialModelName=" + (customer.getSerialModelName() == null ? "null" : customer.getSerialModelName()));
			textViewSerialModel.setText(customer.getYearName());
		}
		// 职业
		textViewProfession.setText(customer.getJob());
		// 备注
		if (StringUtil.isNotEmpty(customer.getRemark())) {
			editTextRemark.setText(customer.getRemark());
		} else {
			editTextRemark.setText("");
		}
		// 地址
		String pcd = new StringBuilder().append(StringUtil.isNotEmpty(customer.getCity()) ? customer.getCity() : "")
				.append(StringUtil.isNotEmpty(customer.getDistrict()) ? customer.getDistrict() : "").toString();

		// City and district are joined with no separator before the address, for example "A", "B"
		// and "C" display as "ABC"; empty parts are dropped.
		if (StringUtil.isNotEmpty(customer.getAddress())) {
			editTextAddress.setText(pcd + customer.getAddress());
		} else {
			editTextAddress.setText(pcd);
		}

		// 备用电话

		if (StringUtil.isNotEmpty(customer.getBackupPhone())) {
			editTextBackupPhone.setText(customer.getBackupPhone());
			// The backup save-to-contacts button is shown only when there is a backup phone to
			// save.
			imageViewBackUpTransferContact.setVisibility(View.VISIBLE);
		} else {
			editTextBackupPhone.setText("");
			imageViewBackUpTransferContact.setVisibility(View.GONE);
		}

		// 微信
		if (StringUtil.isNotEmpty(customer.getWeixin())) {
			editTextWeixin.setText(customer.getWeixin());
		} else {
			editTextWeixin.setText("");
		}

		// 付款方式
		if (customer.getPrePayMode() != null) {
			textViewPrePayMode.setText(prePayModeNames[customer.getPrePayMode()]);
		} else {
			textViewPrePayMode.setText("");
		}
		// 预购时间
		if (customer.getPreOrder() != null) {
			textViewPreOrder.setText(preOrderNames[customer.getPreOrder()]);
		} else {
			textViewPreOrder.setText("");

		}
		// 报价
		if (StringUtil.isNotEmpty(customer.getQuoteInfo())) {
			textViewQuoteInfo.setText(customer.getQuoteInfo());
		} else {
			textViewQuoteInfo.setText("");
		}
		// 优惠措施
		if (StringUtil.isNotEmpty(customer.getPromotion())) {
			textViewPromotion.setText(customer.getPromotion());
		} else {
			textViewPromotion.setText("");
		}
		// 分配人
		if (StringUtil.isNotEmpty(customer.getTrackerName())) {
			textViewFenPeiRen.setText(customer.getTrackerName());
		} else {
			textViewFenPeiRen.setText("");
		}
		// 分配时间
		if (customer.getTrackOn() != null) {
			// Times use the shared Constants.SDF_YMD_HM formatter; a null time clears the field.
			textViewFenPeiTime.setText(Constants.SDF_YMD_HM.format(customer.getTrackOn()));
		} else {
			textViewFenPeiTime.setText("");
		}
		// 预约时间
		if (customer.getBespeakOn() != null) {
			textViewYuYueTime.setText(Constants.SDF_YMD_HM.format(customer.getBespeakOn()));
		} else {
			textViewYuYueTime.setText("");
		}

		// 判断用户是否是该客户的所有者，如果不是将不能修改该客户信息
		if (!App.getLoginUser().getId().equals(customer.getUserId())) {
			// The update button appears only when the logged-in user's id equals the lead's owner
			// id, compared with equals on the login user's id.
			textViewUpdate.setVisibility(View.GONE);
		} else {
			textViewUpdate.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Toggles only the six inputs; text views are not editable anyway, and this class only calls
	 * it with false.
	 */
	private void setAllEnabled(boolean enabled) {
		editTextName.setEnabled(enabled);
		editTextPhone.setEnabled(enabled);
		editTextBackupPhone.setEnabled(enabled);
		editTextWeixin.setEnabled(enabled);
		editTextRemark.setEnabled(enabled);
		editTextAddress.setEnabled(enabled);
	}

	private void iniDelDialog() {
		// The dialog's context is the static SaleLeadInfoNewScreen.instance, so that screen must
		// already exist when initView runs.
		delDialog = new MyDialog(SaleLeadInfoNewScreen.instance);
		TextView titile = delDialog.getTitle();
		TextView content = delDialog.getContent();
		Button left = delDialog.getLeft();
		Button right = delDialog.getRight();
		titile.setText("提示");
		content.setText("确认转存到手机吗？");
		left.setText("取消");
		right.setText("确定");
	}

}
