/*
 * Shows one customer's stored profile, vehicle and deal details as a read-only screen inside its
 * host activity, and keeps that record in step with the server. initView prefills name and phone
 * from the launching intent. initData reads the local customer id from the intent, locks the input
 * fields and calls initAllData. initAllData loads the record and histories from the local store,
 * renders them with showCustomerInfo, then starts one of three server calls whose callbacks later
 * change and save the same customer object. onClick launches the edit form or the SMS screen for a
 * result, and onActivityResult reloads everything when a launched screen returns anything other
 * than cancelled.
 */
package cn.obrotec.sa.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.MarketingCampaign;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.contact.HistoryRemoteService;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.base.MarketingCampaignService;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.CustomerFormNewScreen;
import cn.obrotec.sa.ui.SMSSendScreen;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.text.DecimalFormat;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * The annotation goes with the NBSEventTraceEngine calls in onClick, which brackets each path with
 * onClickEventEnter and onClickEventExit, including the early returns.
 */
@NBSInstrumented
public class CustomerInfoVehicleFragment extends StateFragment implements
        View.OnClickListener {

    /**
     * Local primary key of the customer. initData overwrites it from the intent extra
     * "key_customer_id", and 0 means the extra was missing, which closes the host activity.
     */
    Long customerId = 0L;
    /**
     * Record loaded by initAllData. The server callbacks mutate and save this same object, and
     * onClick reads it, so clicks assume a load has already succeeded.
     */
    private Customer customer;
    /**
     * History entries for this customer, read in initAllData. They are only uploaded on the path
     * where the customer has no remote id yet.
     */
    private List<History> historyList;

    /**
     * Forwarded to the edit form as "key_isdeal_id". Nothing else in this class reads it.
     */
    private boolean isDeal = false;

    /**
     * The views are injected by RoboGuice from the layout returned by getContentView, so they are
     * usable from initView onward.
     */
    @InjectView(R.id.edit_text_customer_info_vehicle_new_fragment_name)
    private EditText editTextName;// 姓名
    @InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_vehicle_name)
    private TextView textViewVehicleName;// 车主姓名
    @InjectView(R.id.text_view_customer_info_vehicle_new_fragment_sex)
    private TextView textViewSex;// 性别
    @InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_vehicle_type)
    private TextView textViewVehicleType;// 车主类型
    @InjectView(R.id.edit_text_customer_info_vehicle_new_fragment_phone)
    private EditText editTextPhone;// 手机号
    @InjectView(R.id.image_view_customer_info_vehicle_new_fragment_sms)
    private ImageView imageViewSms;// 给客户发短信
    @InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_vehicle_phone)
    private TextView textViewVehiclePhone;// 车主手机号
    @InjectView(R.id.image_view_customer_info_vehicle_booking_fragment_vehicle_phone_sms)
    private ImageView imageViewVehicleSms;// 给车主发短信
    @InjectView(R.id.text_view_customer_info_vehicle_new_fragment_buy_on)
    private TextView textViewReplaceBuyOn;// 置换购车时间
    @InjectView(R.id.text_view_customer_info_vehicle_new_fragment_profession)
    private TextView textViewProfession;// 职业
    @InjectView(R.id.text_view_customer_info_vehicle_new_fragment_age_group)
    private TextView textViewAgeGroup;// 年龄段
    @InjectView(R.id.text_view_customer_info_vehicle_new_fragment_vehicle_color)
    private TextView textviewVehicleColor;// 车颜色
    @InjectView(R.id.text_view_customer_info_vehicle_new_fragment_serial)
    private TextView textViewSerial;// 车系列
    @InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_backup_phone_)
    private TextView textViewBackupPhone_;// 备用手机
    @InjectView(R.id.edit_text_customer_info_vehicle_booking_fragment_backup_phone)
    private EditText editTextBackupPhone;// 备用手机号
    @InjectView(R.id.edit_text_customer_info_vehicle_booking_fragment_weixin)
    private EditText editTextWeixin;// 微信
    @InjectView(R.id.edit_text_customer_info_vehicle_new_fragment_remark)
    private EditText editTextRemark;// 备注
    @InjectView(R.id.text_view_customer_info_vehicle_new_fragment_marketing_campaign)
    private TextView textViewMarketingCampaign;// 市场活动
    @InjectView(R.id.text_view_customer_info_vehicle_new_fragment_phone_)
    private TextView textViewPhone_;// 联系电话
    @InjectView(R.id.text_view_customer_info_vehicle_new_fragment_birthday)
    private TextView textViewBirthday;// 生日
    @InjectView(R.id.text_view_customer_info_new_fragment_owner)
    private TextView textViewOwner;// 所属员工
    @InjectView(R.id.linear_customer_info_vehicle_new_fragment_islocal_deal)
    private LinearLayout linearIsLoaclDeal;// 是否本店成交 整体
    @InjectView(R.id.textview_seperator_customer_info_vehicle_new_fragment_islocal_deal)
    private TextView textViewSeperatorIsLoaclDeal;// 是否本店成交 分割线
    @InjectView(R.id.text_view_customer_info_vehicle_new_fragment_islocal_deal)
    private TextView textViewIsLoaclDeal;// 是否本店成交 内容
    @InjectView(R.id.linear_customer_info_new_fragment_delivery)
    private LinearLayout linearDelivery;// 交车人 整体
    @InjectView(R.id.textview_seperator_delivery)
    private TextView textViewSeperatorDelivery;// 交车人分割线
    @InjectView(R.id.text_view_customer_info_new_fragment_delivery)
    private TextView textViewDelivery;// 交车人内容
    @InjectView(R.id.text_view_customer_info_vehicle_new_fragment_create_reason)
    private TextView textViewCreateReason;// 创建原因
    @InjectView(R.id.text_view_customer_info_vehicle_new_fragment_credit_period)
    private TextView textViewCreditPeriod;// 贷款年限
    @InjectView(R.id.text_view_customer_info_vehicle_new_fragment_vehicle_expire_on)
    private TextView textViewExpireOn;// 到期时间
    @InjectView(R.id.linear_layout_customer_info_vehicle_new_fragment_payment)
    private LinearLayout linearLayoutPayment;// 付款方式
    @InjectView(R.id.text_view_customer_info_vehicle_new_fragment_payment)
    private TextView textviewPayment;// 付款方式
    @InjectView(R.id.text_view_customer_info_vehicle_new_fragment_done_price)
    private TextView textViewDonePrice;// 成交价格
    @InjectView(R.id.linear_layout_customer_info_vehicle_new_fragment_vehicle_color)
    private LinearLayout linearLayoutColor;// 车颜色
    @InjectView(R.id.linear_layout_customer_info_vehicle_new_fragment_plate_number)
    private LinearLayout linearLayoutPlateNumber;// 车牌号
    @InjectView(R.id.linear_layout_customer_info_vehicle_new_fragment_isInsureIn)
    private LinearLayout linearLayoutIsInsureIn;// 本店投保
    @InjectView(R.id.linear_layout_customer_info_vehicle_new_fragment_vinno)
    private LinearLayout linearLayoutVinno;// vin号
    @InjectView(R.id.linear_layout_customer_info_vehicle_new_fragment_remark)
    private LinearLayout linearLayoutRemark;// 备注
    @InjectView(R.id.linear_layout_customer_info_vehicle_new_fragment_preferential_price)
    private LinearLayout linearLayoutPreferentialPrice;// 优惠价格
    @InjectView(R.id.text_view_customer_info_vehicle_new_fragment_preferential_price)
    private TextView textviewPreferentialPrice;// 优惠价格
    @InjectView(R.id.text_view_customer_info_vehicle_new_fragment_exquisite_decorate)
    private TextView textviewExquisiteDecorate;// 精品装饰
    @InjectView(R.id.text_view_customer_info_vehicle_new_fragment_presentation)
    private TextView textviewPreferentialPresentation;// 赠送内容--赠品
    @InjectView(R.id.text_view_customer_info_vehicle_new_fragment_isInsureIn)
    private TextView textviewIsInsureIn;// 本店投保
    @InjectView(R.id.text_view_customer_info_vehicle_new_fragment_vinno)
    private TextView textviewIsVinno;// 车架号
    @InjectView(R.id.text_view_customer_info_vehicle_new_fragment_plate_number)
    private TextView textviewPlateNumber;// 车牌号
    @InjectView(R.id.text_view_customer_info_vehicle_new_fragment_frameno)
    private TextView textviewFrameno;// 发动机号
    @InjectView(R.id.edit_text_customer_info_new_fragment_address)
    private EditText editTextAddress;// 联系地址

    /**
     * Name and phone from the launching intent. They fill the fields before the stored record
     * overwrites them in showCustomerInfo.
     */
    private String name;
    private String phone;
    /**
     * Only assigned when the customer has a campaign id, and its name is only written when
     * non-null, so a later render of a customer without a campaign keeps the earlier campaign
     * text.
     */
    private MarketingCampaign marketingCampaign;
    /**
     * Labels indexed directly by the customer's pay mode: 0 gives "全款", 1 gives "分期", 2 gives
     * "先全款后分期".
     */
    private String[] prePayModeNames = {"全款", "分期", "先全款后分期"};

    /**
     * Read from the intent extra "key_from_retain_adapter". The "是否本店成交" row is shown only when
     * this equals "保有" and the customer status is "成交客户".
     */
    private String isFromRetain = null;


    public CustomerInfoVehicleFragment() {
    }

    @Override
    protected int getContentView() {
        return R.layout.customer_info_vehicle_new_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * initData replaces this with the intent extra, so a value set here is overwritten once data
     * loading starts.
     */
    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public void setIsDeal(boolean isDeal) {
        this.isDeal = isDeal;
    }

    public String getIsFromRetain() {
        return isFromRetain;
    }

    /**
     * initView replaces this with the intent extra, which may be null, so an earlier value set
     * here does not survive view creation.
     */
    public void setIsFromRetain(String isFromRetain) {
        this.isFromRetain = isFromRetain;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        // Reports an app start to the push agent each time the view is built.
        PushAgent.getInstance(App.getApp()).onAppStart();

        // getExtras() is dereferenced directly, so the launching intent must carry at least one
        // extra. Name and phone give the screen content before the stored record is rendered.
        name = getActivity().getIntent().getExtras().getString("key_customer_name");
        phone = getActivity().getIntent().getExtras().getString("key_customer_phone");
        isFromRetain = getActivity().getIntent().getStringExtra("key_from_retain_adapter");
        // A null or empty value leaves the layout's default text in place.
        if (name != null && !"".equals(name)) {
            editTextName.setText(name);
        }
        if (phone != null && !"".equals(phone)) {
            editTextPhone.setText(phone);
        }
        // Only these three views register this fragment as their click listener.
        imageViewSms.setOnClickListener(this);
        imageViewVehicleSms.setOnClickListener(this);
        editTextBackupPhone.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The default of 0 is how a missing extra is detected below.
        customerId = getActivity().getIntent().getLongExtra("key_customer_id", 0L);
        if (customerId == 0) {
            // Without an id nothing can be loaded, so the host is closed. The try swallows any
            // exception from finish, for example when getActivity() returns null.
            UIUtil.toastLong("参数传递失败");
            try {
                getActivity().finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // Inputs stay read-only here because editing happens in CustomerFormNewScreen, whose
        // result triggers a reload.
        setAllEnabled(false);
        initAllData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every screen launched from this fragment uses request code 0, so only the result code
        // matters. Any non-cancelled result reloads from the local store and re-runs the server
        // sync.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        } else {
            initAllData();

            // The "data" string is only logged. Its presence, such as after an SMS was sent, asks
            // the history tab to reload through its static instance, when that fragment exists.
            if (data != null) {
                String dd = data.getStringExtra("data");
                XLog.d("CustomerInfoDealNewScreen.CustomerInfoVehicleFragment onActivityResult =" + (dd == null ? "null" : dd));

                if (CustomerInfoHistoryFragment.instance != null) {
                    CustomerInfoHistoryFragment.instance.reLoadHistoryBySms();
                }
            }

        }
    }

    @Override
    public void onClick(View view) {
        // Every path below, including the early returns, must call onClickEventExit to balance
        // this enter call.
        NBSEventTraceEngine.onClickEventEnter(view, this);
        Intent intent = null;
        String name = null;
        String phone = null;
        switch (view.getId()) {
            case R.id.text_view_customer_info_vehicle_new_fragment_update:
                // Only the consultant who owns the customer may edit: the logged-in user's id is
                // compared with the customer's consultant id using equals, so boxed ids match by
                // value.
                if (!App.getLoginUser().getId().equals(customer.getConsultantId())) {
                    UIUtil.toastLong("非本人客户不能操作");
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                // The form receives the local id and the deal flag, and its result comes back
                // through onActivityResult, which reloads the record.
                intent = new Intent(App.getApp(), CustomerFormNewScreen.class);
                intent.putExtra("key_customer_id", customerId);
                intent.putExtra("key_isdeal_id", isDeal);
                startActivityForResult(intent, 0);
                break;
            case R.id.image_view_customer_info_vehicle_new_fragment_sms:
                // The SMS screen is prefilled with the customer's own name and phone. A null value
                // is simply not put into the intent.
                intent = new Intent(App.getApp(), SMSSendScreen.class);
                name = customer.getName();
                phone = customer.getPhone();
                if (name != null) {
                    intent.putExtra("key_customer_name", name);
                }
                if (phone != null) {
                    intent.putExtra("key_customer_phone", phone);
                }
                startActivityForResult(intent, 0);

                break;
            case R.id.image_view_customer_info_vehicle_booking_fragment_vehicle_phone_sms:
                // A null owner phone is refused here. showCustomerInfo also hides this icon when
                // the owner phone is null or empty.
                if (customer.getOwnerPhone() == null) {
                    UIUtil.toastLong("车主电话为空，不可点击");
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                intent = new Intent(App.getApp(), SMSSendScreen.class);
                name = customer.getOwnerName();
                phone = customer.getOwnerPhone();
                if (name != null) {
                    intent.putExtra("key_customer_name", name);
                }
                if (phone != null) {
                    intent.putExtra("key_customer_phone", phone);
                }
                // Marks the message as addressed to the vehicle owner. The flag is passed as the
                // string "true", not a boolean.
                intent.putExtra("key_customer_isowner", "true");
                startActivityForResult(intent, 0);

                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Page analytics follow tab visibility. A page start and resume are sent when the tab is
        // shown and a page end and pause when it is hidden, so time is counted per visible period
        // inside a pager.
        super.setUserVisibleHint(isVisibleToUser);
        // 统计页面
        if (isVisibleToUser) {
            MobclickAgent.onPageStart("CustomerInfoVehicleFragment");
            MobclickAgent.onResume(App.getApp());
        } else {
            MobclickAgent.onPageEnd("CustomerInfoVehicleFragment");
            MobclickAgent.onPause(App.getApp());
        }
    }


    /**
     * Loads the customer and histories from the local store and renders them at once. It then
     * chooses a sync path: with no remote id the record and its histories are created on the
     * server; with a remote id and isSync true the server copy is fetched and re-rendered;
     * otherwise the local copy is pushed as an update. The callbacks run later and work on the
     * customer field.
     */
    public void initAllData() {
        customer = CustomerService.getInstance().load(customerId);
        // A missing local record closes the host activity, the same way a missing id does.
        if (customer == null) {
            UIUtil.toastLong("数据加载失败");
            try {
                getActivity().finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // customer is known to be non-null at this point, so the first branch runs and histories
        // are matched by both the local id and the remote id.
        if (customer != null) {
            historyList = HistoryService.getInstance().listByCustomerId(customerId, customer.getRemoteId());
        } else {
            historyList = HistoryService.getInstance().listByCustomerId(customerId, null);
        }

        // Rendering the local copy first fills the screen while the server request is in flight.
        showCustomerInfo(customer);
        if (customer.getRemoteId() == null) {
            // The customer is sent with an empty History. The response JSON is read for
            // "customerId", "eventId" and an optional "toastMsg".
            CustomerRemoteService.getInstance().addCustomerWithHistory(customer, new History(), null, null, new AsyncCallBack<Response<JsonObject>>() {

                @Override
                public void onSuccess(Response<JsonObject> response) {
                    super.onSuccess(response);
                    String customerId = null;
                    String eventId = null;
                    // If a key is missing or not a string, only a toast is shown. Execution
                    // continues to the save below with whatever values were read before the
                    // failure.
                    try {
                        customerId = response.getData().get("customerId").getAsString();
                        eventId = response.getData().get("eventId").getAsString();
                    } catch (Exception e) {
                        UIUtil.toastCenter("服务器返回错误，创建不成功");
                    }
                    customer.setRemoteId(customerId);
                    customer.setSaleEventId(eventId);
                    CustomerService.getInstance().save(customer);
                    // 获取自定义信息
                    try {
                        // A missing "toastMsg" key throws and is swallowed, so no success toast
                        // appears in that case. A non-empty message is shown on a new line after
                        // "创建成功".
                        String toastMsg = response.getData().get("toastMsg").getAsString();
                        if (!TextUtils.isEmpty(toastMsg)) {
                            UIUtil.toastLongCenter("创建成功\n" + toastMsg);
                        } else {
                            UIUtil.toastLongCenter("创建成功");
                        }
                    } catch (Exception e) {
                    }

                    /**
                     * 添加历史记录
                     */
                    for (final History history : historyList) {
                        HistoryRemoteService.getInstance().add(history, new AsyncCallBack<Response<String>>() {
                            public void onFailure(Throwable t, int errorNo, String strMsg) {
                                super.onFailure(t, errorNo, strMsg);
                                // The server reply "商谈记录已存在！" means the entry already exists
                                // remotely. It is marked synced so it is not resent, but no remote
                                // id is stored for it.
                                if (StringUtil.isNotEmpty(strMsg) && strMsg.equals("商谈记录已存在！")) {
                                    history.setIsSync(true);
                                    HistoryService.getInstance().save(history);
                                }
                            }

                            public void onSuccess(Response<String> response) {
                                super.onSuccess(response);
                                // The response data is the history's new remote id.
                                history.setRemoteId(response.getData());


                                history.setIsSync(true);
                                HistoryService.getInstance().save(history);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                }
            });
        } else if (customer.getIsSync() != null && customer.getIsSync()) {
            // The record is already synced, so the latest server copy is fetched by sale event id.
            CustomerRemoteService.getInstance().queryBySId(customer.getSaleEventId(), new AsyncCallBack<Response<CustomerDTO>>() {
                @Override
                public void onSuccess(Response<CustomerDTO> response) {
                    super.onSuccess(response);
                    if (response.getData() != null) {
                        // This local variable shadows the field, which keeps the earlier object.
                        // The fetched copy is saved only when a matching local row exists, after
                        // copying that row's local id onto it.
                        Customer customer = response.getData().toCustomer();
                        Customer localCustomer = CustomerService.getInstance()
                                .getByRemoteIdOwn(customer.getRemoteId(), customer.getSaleEventId());
                        if (localCustomer != null) {
                            customer.setId(localCustomer.getId());
                            CustomerService.getInstance().save(customer);
                        }
                        // The server copy is re-rendered whether or not it was saved locally.
                        showCustomerInfo(customer);
                    } else {
                        // Null data is treated as the customer having been deleted on the server.
                        // The dialog offers a re-login through App.logout or a plain dismiss.
                        UIUtil.confirm(App.getApp(), "", "客户已删除，建议您重新登录",
                                "重新登录", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        App.logout(false, "重新登录");
                                    }
                                }, "我知道了", null);
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    // Server error messages are shown to the user. An empty message fails
                    // silently.
                    if (!TextUtils.isEmpty(strMsg)) {
                        UIUtil.toastLong(strMsg);
                    }
                }
            });
        } else {
            // The record has a remote id but is not marked synced, so the local copy is pushed.
            // Success marks it synced and saves it, so the next load takes the refresh path
            // instead.
            CustomerRemoteService.getInstance().update(customer, null, new AsyncCallBack<Response<String>>() {
                @Override
                public void onSuccess(Response<String> response) {
                    super.onSuccess(response);
                    customer.setIsSync(true);
                    CustomerService.getInstance().save(customer);
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                }
            });


        }
    }

    /**
     * 显示顾客信息
     *
     * @param customer
     */
    private void showCustomerInfo(Customer customer) {
        // This can run twice per load, first with the local copy and then with the server copy.
        // Fields with an else branch are cleared when the value is empty, while fields without one
        // keep their previous text.
        editTextName.setText(customer.getName());
        editTextPhone.setText(customer.getPhone());
        // A null or empty sex is normalised to "" on the object itself. Any other value that is
        // not "男" is shown as "女".
        if (customer.getSex() == null || "".equals(customer.getSex())) {
            textViewSex.setText("");
            customer.setSex("");
        } else if (customer.getSex().equals("男")) {
            textViewSex.setText("男");
        } else {
            textViewSex.setText("女");
        }
        if (StringUtil.isNotEmpty(customer.getModelStat())) {
            textViewSerial.setText(customer.getModelStat());
        }
        if (customer.getColor() != null) {
            textviewVehicleColor.setText(customer.getColor());
        }
        textViewProfession.setText(customer.getJob());
        textViewAgeGroup.setText(customer.getAge());
        if (customer.getBirthday() != null) {
            textViewBirthday.setText(Constants.SDF_YMD.format(customer.getBirthday()));
        } else {
            textViewBirthday.setText("");
        }
        if (customer.getColor() != null) {
            textviewVehicleColor.setText(customer.getColor());
        }
        if (customer.getConsultant() != null) {
            textViewOwner.setText(customer.getConsultant());
        }
        if (customer.getBuyOn() != null) {
            textViewReplaceBuyOn.setText(Constants.SDF_YMD.format(customer.getBuyOn()));
        }

        if (StringUtil.isNotEmpty(customer.getRemarkB())) {
            editTextRemark.setText(customer.getRemarkB());
        } else {
            editTextRemark.setText("");
        }
        // City, district and street are joined with no separator. For example, city "X", district
        // "Y" and address "Z" give "XYZ", and empty parts are skipped.
        String pcd = "";
        pcd += StringUtil.isNotEmpty(customer.getCity()) ? customer.getCity() : "";
        pcd += StringUtil.isNotEmpty(customer.getDistrict()) ? customer.getDistrict() : "";
        if (StringUtil.isNotEmpty(customer.getAddress())) {
            pcd += customer.getAddress();
            editTextAddress.setText(pcd);
        } else {
            editTextAddress.setText(pcd);
        }

        // Pay mode is used directly as an index into prePayModeNames, so it must be 0 to 2.
        if (customer.getPayMode() != null) {
            if (customer.getPayMode() == 0) {
                textviewPayment.setText(prePayModeNames[customer.getPayMode()]);
            } else {
                textviewPayment.setText(prePayModeNames[customer.getPayMode()]);
            }
        }

        // The pattern has no fraction digits, so prices are rounded to whole numbers before
        // fmtMicrometer formats them and "元" is appended. For example, 123456.7 formats as
        // "123457".
        DecimalFormat df = new DecimalFormat("##########");
        if (customer.getBuyPriceD() != null) {
            String s = StringUtil.fmtMicrometer(df.format(customer.getBuyPriceD()));
            textViewDonePrice.setText(s + "元");//成交价格
        }
        if (customer.getPriceDiscountD() != null) {
            String s = StringUtil.fmtMicrometer(df.format(customer.getPriceDiscountD()));
            textviewPreferentialPrice.setText(s + "元");//优惠价格
        } else {
            textviewPreferentialPrice.setText("");
        }
        if (StringUtil.isNotEmpty(customer.getGift())) {
            textviewPreferentialPresentation.setText(customer.getGift());//赠送内容
        } else {
            textviewPreferentialPresentation.setText("");
        }

        // A null insurance flag leaves the text unchanged. true shows "是" and false shows "否".
        if (customer.getIsInsureIn() != null) {
            if (customer.getIsInsureIn()) {
                textviewIsInsureIn.setText("是");//本店投保
            } else {
                textviewIsInsureIn.setText("否");
            }
        }
        if (StringUtil.isNotEmpty(customer.getEngineNo())) {
            textviewFrameno.setText(customer.getEngineNo());//发动机号
        } else {
            textviewFrameno.setText("");
        }
        if (StringUtil.isNotEmpty(customer.getVinNumber())) {
            textviewIsVinno.setText(customer.getVinNumber());//车架号
        } else {
            textviewIsVinno.setText("");
        }
        if (StringUtil.isNotEmpty(customer.getCarNo())) {
            textviewPlateNumber.setText(customer.getCarNo());//车牌号
        } else {
            textviewPlateNumber.setText("");
        }
        if (StringUtil.isNotEmpty(customer.getDecoration())) {
            textviewExquisiteDecorate.setText(customer.getDecoration());//精品装饰
        } else {
            textviewExquisiteDecorate.setText("");
        }

        if (customer.getOwnerName() != null) {
            textViewVehicleName.setText(customer.getOwnerName());
        }
        if (customer.getOwnerType() != null) {
            textViewVehicleType.setText(customer.getOwnerType());
        } else {
            XLog.d("IIIIIIIIIIIIIIIII ooooooooooo CustomerInfoVehicleFragment ooooooo customer.getOwnerType()==null");
        }
        // The owner SMS icon is shown only for a non-empty owner phone, which goes with the null
        // check in onClick.
        if (customer.getOwnerPhone() == null || "".equals(customer.getOwnerPhone())) {
            imageViewVehicleSms.setVisibility(View.GONE);
            textViewVehiclePhone.setText("");
        } else {
            textViewVehiclePhone.setText(customer.getOwnerPhone());
            imageViewVehicleSms.setVisibility(View.VISIBLE);
        }
        if (StringUtil.isNotEmpty(customer.getBackupPhone())) {
            editTextBackupPhone.setText(customer.getBackupPhone());
        } else {
            editTextBackupPhone.setText("");
        }
        if (StringUtil.isNotEmpty(customer.getWeixin())) {
            editTextWeixin.setText(customer.getWeixin());
        } else {
            editTextWeixin.setText("");
        }
        // The campaign is looked up in the local store by id.
        if (customer.getCampaignId() != null) {
            marketingCampaign = MarketingCampaignService.getInstance().load(customer.getCampaignId());
        }
        if (marketingCampaign != null) {
            textViewMarketingCampaign.setText(marketingCampaign.getName());
        }
        // The delivery row and the local-deal separator appear only for status "成交客户". The
        // local-deal row itself also needs isFromRetain to equal "保有".
        if (customer.getStatus() != null && "成交客户".equals(customer.getStatus())) {
            linearDelivery.setVisibility(View.VISIBLE);
            textViewSeperatorDelivery.setVisibility(View.VISIBLE);
            textViewDelivery.setText(customer.getOperator() == null ? "" : customer.getOperator());

            textViewSeperatorIsLoaclDeal.setVisibility(View.VISIBLE);
            if (StringUtil.isNotEmpty(isFromRetain) && isFromRetain.equals("保有")) {
                linearIsLoaclDeal.setVisibility(View.VISIBLE);
                textViewIsLoaclDeal.setText(customer.getIsLocalDeal() == null ? "" : customer.getIsLocalDeal());
            } else {
                linearIsLoaclDeal.setVisibility(View.GONE);
            }
        } else {
            linearDelivery.setVisibility(View.GONE);
            textViewSeperatorDelivery.setVisibility(View.GONE);

            textViewSeperatorIsLoaclDeal.setVisibility(View.GONE);
            linearIsLoaclDeal.setVisibility(View.GONE);
        }

        textViewCreateReason.setText(customer.getCreateReason());
        // A missing or zero loan period shows blank. For example, a period of 3 shows "3 年".
        if (customer.getLoadPeriod() == null || customer.getLoadPeriod() == null || customer.getLoadPeriod() == 0) {
            textViewCreditPeriod.setText("");
        } else {
            textViewCreditPeriod.setText(customer.getLoadPeriod() + " 年");
        }
        if (customer.getExpireOn() != null) {
            // A formatting failure on the expiry date falls back to blank. A null date leaves the
            // previous text.
            try {
                textViewExpireOn.setText(Constants.SDF_YMD.format(customer.getExpireOn()));
            } catch (Exception e) {
                textViewExpireOn.setText("");
            }
        }


    }

    /**
     * 设置输入框是否可编辑
     */
    private void setAllEnabled(boolean flag) {
        // Only the six EditText inputs are toggled, because the remaining fields are TextViews.
        // initData calls this with false.
        editTextName.setEnabled(flag);
        editTextPhone.setEnabled(flag);
        editTextBackupPhone.setEnabled(flag);
        editTextWeixin.setEnabled(flag);
        editTextRemark.setEnabled(flag);
        editTextAddress.setEnabled(flag);
    }
}
