package cn.obrotec.sa.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.MarketingCampaign;
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.base.MarketingCampaignService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.BrandListScreen;
import cn.obrotec.sa.ui.CustomerSearchListScreen;
import cn.obrotec.sa.ui.HistoryFormSourceScreen;
import cn.obrotec.sa.ui.MarketingCampaignListScreen;
import cn.obrotec.sa.ui.SerialListScreen;
import cn.obrotec.sa.ui.SerialModelByBrandListScreen;
import cn.obrotec.sa.ui.SerialModelListScreen;
import cn.obrotec.sa.ui.dialog.WillingLevelDialog;
import cn.obrotec.sa.util.NetUtil;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

@NBSInstrumented
public class CustomerFormFragment extends StateFragment implements
		View.OnClickListener {

	@InjectView(R.id.edit_text_customer_form_new_info_fragment_name)
	private EditText editTextName;
	@InjectView(R.id.edit_text_customer_form_new_info_fragment_phone)
	private EditText editTextPhone;
	@InjectView(R.id.image_view_customer_form_new_fragment_attention)
	private ImageView imageViewAttention;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_serial)
	private TextView textViewSerial;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_year)
	private TextView textViewYear;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_month)
	private TextView textViewMonth;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_day)
	private TextView textViewDay;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_profession)
	private TextView textViewProfession;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_age_group)
	private TextView textViewAgeGroup;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_willing_level)
	private TextView textViewWillingLevel;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_buy_car_year)
	private TextView textViewBuyCarYear;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_buy_car_month)
	private TextView textViewBuyCarMonth;

	/**
	 * An empty array marks names that are not loaded yet; the click handlers load them on first
	 * use.
	 */
	private String[] willingLevelNames = new String[0];
	private String[] ageGroupNames = new String[0];
	private String[] professionNames;

	private Customer customer;
	// 用来关注和取消关注数据的，因为关注和取消关注之前数据已经编辑了，为了避免影响编辑的数据
	private Customer customerAttention;
	private String originalPhoneNum;

	private boolean doSaving;

	private Serial serial;

	Long customerId;

	@Override
	public void onClick(View v) {
		// Every return from this method must call onClickEventExit to match this enter call.
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.image_view_customer_form_new_fragment_attention:
			// customerId is unboxed here, so it must be set before this click. A new customer (id
			// 0) only flips the flag in memory and is saved with the form; an existing one goes
			// through the server.
			if (customerId == 0L) {
				if (customer.getAttention() != null
						&& customer.getAttention()) {
					imageViewAttention.setImageResource(R.drawable.attention_no);
					customer.setAttention(false);
				} else {
					imageViewAttention.setImageResource(R.drawable.attention_yes);
					if (customer.getAttention() == null) {
						customer.setAttention(true);
					} else {
						customer.setAttention(true);
					}
				}
			} else {
				// The request is sent with customerAttention rather than customer, so the
				// following is committed on its own without touching edits still pending in the
				// form.
				CustomerRemoteService.getInstance().attention(customerAttention,new AsyncCallBack<Response<String>>() {

							@Override
							public void onSuccess(Response<String> response) {
								super.onSuccess(response);
								UIUtil.dismissLoadingDialog();
								JsonParser parser = new JsonParser();
								JsonObject jsonObject = (JsonObject) parser.parse(response.getData());
								int status =jsonObject.get("status").getAsInt();
								// The icon and the flag flip only when the returned JSON has
								// status 0; any other status leaves both unchanged.
								if (status ==0) {
									if (customerAttention.getAttention() != null && customerAttention.getAttention()) {
										imageViewAttention.setImageResource(R.drawable.attention_no);
										customerAttention.setAttention(false);
									} else {
										imageViewAttention.setImageResource(R.drawable.attention_yes);
										customerAttention.setAttention(true);
									}
									// Only the attention copy is written to the local store; the
									// rest of the form waits for its own save.
									CustomerService.getInstance().save(customerAttention);
								} else {
									UIUtil.toastCenter(customer.getAttention() ? "取消关注失败": "关注失败");
								}
							}

							@Override
							public void onFailure(Throwable t,int errorNo, String strMsg) {
								super.onFailure(t, errorNo, strMsg);
							}
						});
			}

			break;

		case R.id.image_view_customer_form_new_fragment_search:
			Intent searchCustomer = new Intent(getActivity(),
					CustomerSearchListScreen.class);
			searchCustomer.putExtra("key_customer_phone", editTextPhone
					.getText().toString());
			startActivityForResult(searchCustomer, 1);
			break;
		/** 年龄分组 */
		case R.id.text_view_customer_form_new_info_fragment_age_group:
			// An empty list means base data is not loaded yet: it is requested and the tap ends,
			// so the user has to tap again.
			if (ageGroupNames.length == 0) {
				initBase();
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			// Stays -1 when the saved value is not in the list, so the dialog opens with nothing
			// checked.
			int ageGroupcheckedItem = -1;
			if (customer.getAge() != null) {
				for (int i = 0; i < ageGroupNames.length; i++) {
					if (ageGroupNames[i].equals(customer.getAge())) {
						ageGroupcheckedItem = i;
						break;
					}
				}

			}
			UIUtil.singleChoice(getActivity(), "选择年龄组", null,
					null, null,
					null, null, ageGroupNames, ageGroupcheckedItem,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface di, int i) {
							textViewAgeGroup.setText(ageGroupNames[i]);
							customer.setAge(ageGroupNames[i]);
							di.dismiss();
						}
					});
			break;
		/** 设置用户的生日 */
		case R.id.text_view_customer_form_new_info_fragment_year:
			// Empty means no birthday. Otherwise the user can clear it, which wipes year, month,
			// day and the stored birthday together, or pick it again starting from the year.
			if (textViewYear.getText().toString().equals("")) {
				showBirthDayYear();
			} else {
				UIUtil.confirm(getActivity(), "提示", null, "取消选择",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								textViewYear.setText("");
								textViewMonth.setText("");
								textViewDay.setText("");
								customer.setBirthday(null);
							}
						}, "重新选择", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								showBirthDayYear();

							}
						});
			}
			break;
		case R.id.text_view_customer_form_new_info_fragment_month:
			// Month and day taps also start the picker at the year.
			if (textViewMonth.getText().toString().equals("")) {
				showBirthDayYear();
			} else {
				UIUtil.confirm(getActivity(), "提示", null, "取消选择",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								textViewYear.setText("");
								textViewMonth.setText("");
								textViewDay.setText("");
								customer.setBirthday(null);
							}
						}, "重新选择", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								showBirthDayYear();

							}
						});
			}
			break;
		case R.id.text_view_customer_form_new_info_fragment_day:
			if (textViewDay.getText().toString().equals("")) {
				showBirthDayYear();
			} else {
				UIUtil.confirm(getActivity(), "提示", null, "取消选择",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								textViewYear.setText("");
								textViewMonth.setText("");
								textViewDay.setText("");
								customer.setBirthday(null);
							}
						}, "重新选择", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								showBirthDayYear();

							}
						});
			}
			break;

		/** 开启客户来源页面 */
		case R.id.text_view_customer_form_new_info_fragment_create_reason:
			startActivityForResult(new Intent(getActivity(),
					HistoryFormSourceScreen.class), 999);
			break;
		/** 开启营销活动列表页面 */
		case R.id.text_view_customer_form_new_info_fragment_marketing_campaign:

			// With a campaign already set, only the current user's company campaigns are checked
			// and the set id is passed on to be preselected. Without one, all stored campaigns are
			// checked.
			if (customer.getCampaignId() != null) {
				List<MarketingCampaign> items = MarketingCampaignService
						.getInstance().loadAllByComapanyId(
								App.getUser_2().getCompanyId());
				if (items.size() > 0) {
					Intent intent = new Intent(getActivity(),
							MarketingCampaignListScreen.class);
					intent.putExtra("key_customer_campaign_id",
							customer.getCampaignId());
					startActivityForResult(intent, 10);
				} else {
					if (NetUtil.goodNet()) {
					}
					UIUtil.toastCenter("暂无营销活动");
				}
			} else {
				if (MarketingCampaignService.getInstance().loadAll().size() > 0) {
					startActivityForResult(new Intent(getActivity(),
							MarketingCampaignListScreen.class), 10);
				} else {
					UIUtil.toastCenter("暂无营销活动");
				}
			}
			break;
		/** 进行用户职业选择 */
		case R.id.text_view_customer_form_new_info_fragment_profession:
			if (professionNames.length == 0) {
				initBase();
				NBSEventTraceEngine.onClickEventExit();
				return;
			}

			int professioncheckedItem = -1;
			if (customer.getJob() != null) {
				for (int i = 0; i < professionNames.length; i++) {
					if (professionNames[i].equals(customer.getJob())) {
						professioncheckedItem = i;
						break;
					}
				}

			}
			UIUtil.singleChoice(getActivity(), "选择职业", null, null, null, null,
					null, professionNames, professioncheckedItem,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface di, int i) {
							textViewProfession.setText(professionNames[i]);
							customer.setJob(professionNames[i]);
							di.dismiss();
						}
					});

			break;
		/** 进行客户意向等级选择 */
		case R.id.text_view_customer_form_new_info_fragment_willing_level:
			if (willingLevelNames.length == 0) {
				initBase();
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			int willingLevelcheckedItem = -1;
			if (customer.getWillingLevel() != null) {
				for (int i = 0; i < willingLevelNames.length; i++) {
					if (willingLevelNames[i].equals(customer.getWillingLevel())) {
						willingLevelcheckedItem = i;
						break;
					}
				}

			}
			showWillingLevelDialog();
			break;
		/** 开启车系页面 */
		case R.id.text_view_customer_form_new_info_fragment_serial:

			// When the preference says there is only one brand, the brand list is skipped.
			if (PreferencesUtil.getBoolean("hasOnlyOneBrand", false)) {

				startActivityForResult(new Intent(getActivity(),
						SerialListScreen.class), 0);
			} else {
				startActivityForResult(new Intent(getActivity(),
						BrandListScreen.class), 0);
			}
			break;
		/** 进行车型信息的获取 */
		case R.id.text_view_customer_form_new_info_fragment_serial_model:
			// Blocked when no serial was picked and the original has no models, or when the picked
			// serial reports hasModel false; a null hasModel counts as having models.
			if (((serial == null && !isOriginalHasSerialModelOfSerial()
					| (serial != null && serial.getHasModel() != null && !serial
							.getHasModel())))) {
				UIUtil.toastCenter("所选车系下没有对应的年款车型");
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			Intent intent = new Intent(getActivity(),
					SerialModelListScreen.class);

			if (serial != null) {
				intent.putExtra("serialId", serial.getId());
				intent.putExtra("serialName", serial.getName());
				startActivityForResult(intent, 5);
			} else {
				// With no serial picked, the name currently shown is sent instead; an empty name
				// opens nothing.
				if (StringUtil.isNotEmpty(textViewSerial.getText().toString())) {
					intent.putExtra("serialName", textViewSerial.getText()
							.toString());
					startActivityForResult(intent, 5);
				}
			}

			break;
		/** 开启更换车型时候选择的车系型号页面 */
		case R.id.text_view_customer_form_new_info_fragment_backupCarType:
			// Both branches use request code 66; the brand list is flagged fromBookingOrDelivery.
			if (PreferencesUtil.getBoolean("hasOnlyOneBrand")) {
				startActivityForResult(new Intent(getActivity(),
						SerialModelByBrandListScreen.class), 66);
			}else{

				Intent intentBrand = new Intent(getActivity(),
						BrandListScreen.class);
				intentBrand.putExtra("fromBookingOrDelivery", true);
				startActivityForResult(intentBrand, 66);
				}
			break;
		/** 进行预付金的修改 */
		case R.id.text_view_customer_form_new_info_fragment_pre_pay_mode:
			showPrePayModeDialog();
			break;
		/** 进行预定单的评，修改修改与否的选择 */
		case R.id.text_view_customer_form_new_info_fragment_pre_order:
			showPreOrderDialog();
			break;
			// 进行预计购车年份的选择。
		case R.id.text_view_customer_form_new_info_fragment_buy_car_year:
			// Same rule as the birthday: clearing wipes both year and month and the stored
			// replace-buy date.
			if (textViewBuyCarYear.getText().toString().equals("")) {
				showReplaceBuyOnYear();
			} else {
				UIUtil.confirm(getActivity(), "提示", null, "取消选择",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								textViewBuyCarYear.setText("");
								textViewBuyCarMonth.setText("");
								customer.setReplaceBuyOn(null);
							}
						}, "重新选择", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								showReplaceBuyOnYear();
							}
						});
			}
			break;
		case R.id.text_view_customer_form_new_info_fragment_buy_car_month:
			if (textViewBuyCarMonth.getText().toString().equals("")) {
				showReplaceBuyOnYear();
			} else {
				UIUtil.confirm(getActivity(), "提示", null, "取消选择",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								textViewBuyCarYear.setText("");
								textViewBuyCarMonth.setText("");
								customer.setReplaceBuyOn(null);
							}
						}, "重新选择", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								showReplaceBuyOnYear();

							}
						});
			}
			break;

		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}
	// 意向等级选择器
	private void showWillingLevelDialog() {
		new WillingLevelDialog(getActivity(), willingLevelNames,
				new WillingLevelDialog.WillingLevelSaveListener() {

					@Override
					public boolean save(String value) {
						if (null == value || "".equals(value)) {
							UIUtil.toastLong("请选择意向等级");
							return false;
						}
						// The dialog value must contain a four-space separator, and only the text
						// before it is kept, e.g. "X    rest" gives "X".
						textViewWillingLevel.setText(value.substring(0,value.indexOf("    ")));
						customer.setWillingLevel(value.substring(0,value.indexOf("    ")));
						textViewWillingLevel.setBackgroundColor(Color.WHITE);
						return true;
					}
				});
	}

	public boolean isDoSaving() {
		return doSaving;
	}

	public void setDoSaving(boolean doSaving) {
		this.doSaving = doSaving;
	}


	/**
	 * Nothing is stamped when the name is blank. Otherwise the history is marked unsynced and tied
	 * to this customer and the current user, with the contact time set to now.
	 */
	public void save(History history) {
		if (editTextName.getText().toString().trim().equals("")) {
			UIUtil.toastCenter("姓名不能为空，请输入");
			editTextName.setBackgroundColor(Color.RED);
		} else {
			history.setIsSync(false);
			history.setCustomer(customer);

			history.setRemoteCustomerId(customer.getRemoteId());

			history.setUser(App.getUser_2());
			history.setUserPhone(App.getUser_2().getPhone());
			history.setContactOn(new Date());
			history.setCustomerPhone(customer.getPhone());

			validatePhone(2, history);
		}
	}

	public void save() {
		if (editTextName.getText().toString().trim().equals("")) {
			UIUtil.toastCenter("姓名不能为空，请输入");
			editTextName.setBackgroundColor(Color.RED);
		} else {
			// Clears the red highlight left by an earlier blank-name attempt.
			editTextName.setBackgroundColor(Color.WHITE);
			validatePhone(2);
		}
	}

	/**
	 * Records the old number for getOriginalPhoneNum and returns true when the entered number
	 * differs. The entered number is filtered and normalised before the compare, but the old one
	 * is not, so callers should pass it in that same form.
	 */
	public boolean modifySave(String oldPhoneNumber) {
		// ##@@for the phoneNumber change operation !
		originalPhoneNum = oldPhoneNumber;
		String newPhoneNumber = StringUtil.phoneNumber(StringUtil
				.stringFilter(editTextPhone.getText().toString().trim()));
		if (!newPhoneNumber.equals(oldPhoneNumber)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Null until modifySave has been called.
	 */
	public String getOriginalPhoneNum() {
		XLog.d("getOriginalPhoneNum ="
						+ (originalPhoneNum == null ? "null" : originalPhoneNum));
		return originalPhoneNum;
	}
}
