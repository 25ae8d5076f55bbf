/*
 * Binds each test-drive agreement row to its customer name, car model and creation time, and wires
 * three click targets. The protocol button opens the agreement screen with the row's view URL. The
 * info area opens the card-creation screen when there is no customer id; otherwise it opens one of
 * three customer detail screens chosen by status. That customer is looked up locally by remote id
 * first, with a remote search by phone as the fallback. The feedback button opens a URL built from
 * a prefix in infoDTO followed by the pact id. The constructor and refreshList both recompute the
 * day boundaries and the per-row date tags, so they stay in step with the current items.
 */
package cn.obrotec.sa.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dto.base.TestDriveInfoDTO;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.CustomerInfoBookingScreen;
import cn.obrotec.sa.ui.CustomerInfoDealScreen;
import cn.obrotec.sa.ui.CustomerInfoWillingScreen;
import cn.obrotec.sa.ui.TestDriveAgreementCreateCardScreen;
import cn.obrotec.sa.ui.TestDriveAgreementInfoScreen;
import cn.obrotec.sa.ui.TestDriveFeedBackScreen;
import cn.obrotec.sa.util.DateUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The date pattern is built without an explicit locale, which this lint suppression allows; the
 * default locale and time zone apply.
 */
@SuppressLint("SimpleDateFormat")
public class TestDriveAgreementListAdapter extends HolderAdapter<TestDriveInfoDTO.DataBean, TestDriveAgreementListAdapter.Holder> {
    /**
     * Formats a time as the zero-padded month, the character 月, then the zero-padded day; no year
     * is included.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("MM月dd");
    /**
     * These initial values are replaced in the constructor and again on every refreshList.
     */
    private String today = sdf.format(new Date());
    private Date todayZero = new Date();
    private Date tomorrowZero = new Date();
    /**
     * Parallel to items: for each item, its day string if it is the first item with that day,
     * otherwise null.
     */
    private List<String> dateTag = new ArrayList<String>();
    /**
     * Supplies the answer and question URL prefixes for the feedback buttons; refreshList keeps
     * the same object.
     */
    private TestDriveInfoDTO infoDTO;
    public TestDriveAgreementListAdapter(Context context, List<TestDriveInfoDTO.DataBean> items,TestDriveInfoDTO infoDTO) {
        super(context, items);
        this.infoDTO=infoDTO;
        today = sdf.format(new Date());
        todayZero = new Date();
        tomorrowZero = new Date();
        // Zeroing every time field of a calendar set to now gives today at 00:00:00.000 local
        // time, and adding one day gives the next midnight. For example, at 14:30 on the 10th,
        // todayZero is the 10th at 00:00 and tomorrowZero is the 11th at 00:00; the add rolls over
        // month ends.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        todayZero = c.getTime();
        c.add(Calendar.DAY_OF_MONTH, 1);
        tomorrowZero = c.getTime();
        // Runs after super(...) so that items is already set when the tags are built.
        initDateTag();
    }

    @Override
    public void refreshList(List<TestDriveInfoDTO.DataBean> items){
        // The super call comes first so that initDateTag reads the new list rather than the old
        // one.
        super.refreshList(items);
        // Recomputing here means a list that stays open past midnight gets the new day's
        // boundaries on its next refresh.
        today = sdf.format(new Date());
        todayZero = new Date();
        tomorrowZero = new Date();
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        todayZero = c.getTime();
        c.add(Calendar.DAY_OF_MONTH, 1);
        tomorrowZero = c.getTime();
        initDateTag();
    }

    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
        return new Holder(inflater.inflate(R.layout.test_drive_agreement_list_item, null));
    }

    @Override
    protected void onBindViewHolder(Holder holder, int position) {
        // Nothing is bound when getItem returns null.
        final TestDriveInfoDTO.DataBean item = getItem(position);
        if (item != null) {
            // Listeners are set again on every bind because holders are reused for other rows;
            // each listener captures this position's final item.
            holder.buttonProtocol.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, TestDriveAgreementInfoScreen.class);
                    XLog.e("协议详情URL"+item.getViewUrl());
                    intent.putExtra("URL",item.getViewUrl());
                    context.startActivity(intent);
                }
            });
                XLog.e(item.getCustName());
                holder.mName.setText(item.getCustName());
                XLog.e("试驾协议客户ID="+item.getCustId());
                // Rows without a customer id open the card creation page with the agreement's name
                // and phone, and the lead id when the person is a lead.
                if (item.getCustId() == null) {
                    if (item.getSaleLeadId() == null) {
                    }
                    holder.info_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, TestDriveAgreementCreateCardScreen.class);
                            intent.putExtra("custName", item.getCustName());
                            intent.putExtra("custPhone", item.getCustPhone());
                            intent.putExtra("key_sale_lead_id", item.getSaleLeadId());
                            context.startActivity(intent);
                        }
                    });
                } else {
                    // On click, the customer owned by the current user is looked up by remote id
                    // equal to custId. A local hit routes at once; a miss falls back to the remote
                    // search below.
                    holder.info_layout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Customer testCustomer = CustomerService.getInstance().queryByRemoteIdOwn(item.getCustId());
                            // Stays 0 unless the local lookup finds a customer.
                            Long customerLocalId = 0L;
                            if (null == testCustomer){
                                // The row's phone number is the search term passed to queryMult.
                                String testDriveCustRemoteId = item.getCustPhone();
                                //发出查询请求
                                CustomerRemoteService.getInstance().queryMult(testDriveCustRemoteId, new AsyncCallBack<Response<String>>(){
                                    @Override
                                    public void onSuccess(Response<String> response) {
                                        super.onSuccess(response);
                                        XLog.e(""+response.toString());
                                        // Parses the response data with the shared Gson into a
                                        // page of CustomerDTO. syncSearch turns those DTOs into
                                        // Customer records, whose getId values are passed to the
                                        // detail screens.
                                        Page<CustomerDTO> testDrivePage= Constants.GSON_SDF.fromJson(response.getData(),new TypeToken<Page<CustomerDTO>>(){}.getType());
                                        List<Customer> customerList =CustomerService.getInstance().syncSearch(testDrivePage.getData());
                                        //去手机号查询，查到了并且request_id和自己的remote_id一致，那么就remoteid跳到自己的
                                        for (int i=0;i<customerList.size();i++){
                                            // Customers returned by the phone search whose remote
                                            // id differs from the row's custId are skipped.
                                            String customerRemoteId = customerList.get(i).getRemoteId();
                                            XLog.e("根据手机号查询的 remoteId="+customerRemoteId+",localId="+customerList.get(i).getId());
                                            XLog.e("请求JSON返回的 "+item.getCustId());
                                            if (customerRemoteId.equals(item.getCustId())){
                                                Customer customer = customerList.get(i);
                                                // The routing rules match the local branch. Statuses
                                                // 有效客户 and 申请战败, and 战败客户 when the lose source is
                                                // 意向客户, go to the willing screen. Statuses 订车客户 and
                                                // 订车申请战败, and any other 战败客户, go to the booking
                                                // screen. Every other status goes to the deal
                                                // screen. Order matters: 战败客户 with source 意向客户
                                                // matches first and gets the "lose" flag, while the
                                                // same status with another source falls to the
                                                // booking branch and gets the "1" flag.
                                                if ("有效客户".equals(customer.getStatus())||"申请战败".equals(customer.getStatus())||("战败客户".equals(customer.getStatus())&&"意向客户".equals(customer.getLoseSource()))){
                                                    Intent i2CustomerInfoWillingScreen = new Intent(context,CustomerInfoWillingScreen.class);
                                                    // The status is non-null here because one of the
                                                    // equals checks above matched.
                                                    if(customer.getStatus().equals("战败客户")){
                                                        i2CustomerInfoWillingScreen.putExtra("key_customer_is_lose","lose");
                                                    }
                                                    // Passes the local id from syncSearch, not the
                                                    // remote id.
                                                    i2CustomerInfoWillingScreen.putExtra("key_customer_id",customer.getId());
                                                    ((FragmentActivity)context).startActivityForResult(i2CustomerInfoWillingScreen,5);
                                                }else if ("订车客户".equals(customer.getStatus())||"订车申请战败".equals(customer.getStatus())||"战败客户".equals(customer.getStatus())){
                                                    Intent i2CustomerInfoBookingScreen = new Intent(context,CustomerInfoBookingScreen.class);
                                                    if("战败客户".equals(customer.getStatus())){
                                                        i2CustomerInfoBookingScreen.putExtra("key_lose_booking_customer_id","1");
                                                    }
                                                    i2CustomerInfoBookingScreen.putExtra("key_customer_id",customer.getId());
                                                    ((FragmentActivity)context).startActivityForResult(i2CustomerInfoBookingScreen,5);
                                                }else{
                                                    Intent i2CustomerInfoDealScreen = new Intent(context,CustomerInfoDealScreen.class);
                                                    i2CustomerInfoDealScreen.putExtra("key_customer_id",customer.getId());
                                                    ((FragmentActivity)context).startActivityForResult(i2CustomerInfoDealScreen,5);
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable error, int errorNo, String strMsg) {
                                        super.onFailure(error, errorNo, strMsg);
                                        XLog.e("试驾协议列表客户信息详情" + errorNo + strMsg);
                                    }
                                });
                            }else{
                                // A local hit needs no network call, and its stored local id is
                                // passed on.
                                customerLocalId = testCustomer.getId();
                                XLog.d("TestDriveAgreementListAdapter customer.getId="+testCustomer.getId()+",remoteId="+testCustomer.getRemoteId());
                                // The status rules here are the same as in the remote branch
                                // above.
                                if ("有效客户".equals(testCustomer.getStatus())||"申请战败".equals(testCustomer.getStatus())||("战败客户".equals(testCustomer.getStatus())&&"意向客户".equals(testCustomer.getLoseSource()))){
                                    Intent i2CustomerInfoWillingScreen = new Intent(context,CustomerInfoWillingScreen.class);
                                    if(testCustomer.getStatus().equals("战败客户")){
                                        i2CustomerInfoWillingScreen.putExtra("key_customer_is_lose","lose");
                                    }
                                    i2CustomerInfoWillingScreen.putExtra("key_customer_id",customerLocalId);
                                    ((FragmentActivity)context).startActivityForResult(i2CustomerInfoWillingScreen,5);
                                }else if ("订车客户".equals(testCustomer.getStatus())||"订车申请战败".equals(testCustomer.getStatus())||"战败客户".equals(testCustomer.getStatus())){
                                    Intent i2CustomerInfoBookingScreen = new Intent(context,CustomerInfoBookingScreen.class);
                                    if("战败客户".equals(testCustomer.getStatus())){
                                        i2CustomerInfoBookingScreen.putExtra("key_lose_booking_customer_id","1");
                                    }
                                    i2CustomerInfoBookingScreen.putExtra("key_customer_id",customerLocalId);
                                    ((FragmentActivity)context).startActivityForResult(i2CustomerInfoBookingScreen,5);
                                }else{
                                    Intent i2CustomerInfoDealScreen = new Intent(context,CustomerInfoDealScreen.class);
                                    i2CustomerInfoDealScreen.putExtra("key_customer_id",customerLocalId);
                                    ((FragmentActivity)context).startActivityForResult(i2CustomerInfoDealScreen,5);
                                }
                            }
                        }
                    });
                }
                // Cleared when empty so that a reused row does not keep showing another item's
                // model.
                if (StringUtil.isNotEmpty(item.getModelStat())) {
                    holder.mCarType.setText(item.getModelStat());
                } else {
                    holder.mCarType.setText("");
                }
                // A non-null answer id switches the button to the details view. That view loads
                // the answer URL prefix with the pact id appended; for example, prefix "p" and
                // pact id 42 give "p42". Without an answer id, the question prefix is used, and
                // the pact id and phone are also passed.
                if (item.getAnswerId()!=null) {
                    holder.mFeedBack.setVisibility(View.GONE);
                    holder.buttonFeedBack.setText("反馈详情");
                    holder.buttonFeedBack.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context,TestDriveFeedBackScreen.class);
                            intent.putExtra("TITLE","反馈表详情");
                            intent.putExtra("URL",infoDTO.getAnswerUrl()+item.getPactId());
                            context.startActivity(intent);
                        }
                    });
                } else {
                    holder.buttonFeedBack.setText("填写反馈表");
                    holder.mFeedBack.setVisibility(View.GONE);
                    holder.mFeedBackAlready.setVisibility(View.GONE);
                    holder.buttonFeedBack.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context,TestDriveFeedBackScreen.class);
                            intent.putExtra("TITLE","填写反馈表");
                            intent.putExtra("URL",infoDTO.getQuestionUrl()+item.getPactId());
                            intent.putExtra("PACTID",item.getPactId());
                            intent.putExtra("PHONE",item.getCustPhone());
                            context.startActivity(intent);

                        }
                    });
                }
                // createdOn is taken as epoch milliseconds. Values of zero or less, or any
                // exception while formatting, leave the text empty; otherwise it shows as
                // yyyy-MM-dd HH:mm.
                if (item.getCreatedOn() > 0) {
                    try {
                        holder.mCreatedOn.setText(DateUtil.dateToString(new Date(item.getCreatedOn()),"yyyy-MM-dd HH:mm"));
                    } catch (Exception e) {
                        holder.mCreatedOn.setText("");
                    }
                } else {
                    holder.mCreatedOn.setText("");
                }
        }
    }

    /**
     * Rebuilds dateTag from scratch. A null or empty items list leaves it empty. Otherwise it adds
     * one entry per item in order. Because the check is made against every earlier tag, a day seen
     * anywhere before gets null, not only one seen on the row just before. With no year in the
     * key, the same month and day in different years also give null. For example, items on day A,
     * day A, day B and one with createdOn 0 give [tagA, null, tagB, null].
     */
    private void initDateTag() {
        dateTag = new ArrayList();
        if (items != null && items.size() > 0) {
            String date;
            for (TestDriveInfoDTO.DataBean item : items) {
                if (item.getCreatedOn() != 0) {
                    // DateFormat.format(Object) accepts the long as a Number of epoch
                    // milliseconds.
                    date = sdf.format(item.getCreatedOn());
                    if (dateTag.contains(date)) {
                        dateTag.add(null);
                    } else {
                        dateTag.add(date);
                    }
                } else {
                    dateTag.add(null);
                }
            }
        }
    }

    /**
     * Finds the row's views once when the row is created, so each bind only sets values and
     * listeners.
     */
    static class Holder extends ViewHolder {
        private RelativeLayout date_layout;
        private TextView mDate;
        private LinearLayout info_layout;
        private TextView mName;
        private TextView mCarType;
        private TextView mFeedBack;
        private ImageButton mFeedBackAlready;
        private TextView mCreatedOn;
        private Button buttonProtocol;
        private Button buttonFeedBack;
        public Holder(View v) {
            super(v);
            info_layout = (LinearLayout) v.findViewById(R.id.linear_layout_test_drive_list_item_info);
            mName = (TextView) v.findViewById(R.id.text_view_test_drive_list_item_name);
            mCarType = (TextView) v.findViewById(R.id.text_view_test_drive_list_item_car_type);
            mFeedBack = (TextView) v.findViewById(R.id.test_drive_agreement_feed_back);
            mFeedBackAlready=(ImageButton)v.findViewById(R.id.test_drive_agreement_feed_back_img);
            mCreatedOn = (TextView) v.findViewById(R.id.textview_test_drive_createdOn);
            buttonProtocol = (Button) v.findViewById(R.id.button_test_drive_agreement_protocol);
            buttonFeedBack = (Button) v.findViewById(R.id.button_test_drive_agreement_feed_back);
        }
    }
}
