/*
 * Binds each Customer into a row of customer_deal_list_item, filling name, phone, history count,
 * sex, job, last contact, deal model and buy date, and hiding each label when its value is
 * missing. Tapping the info area opens the customer detail screen for a result. The phone button
 * goes either to the network-call screen or to the device dialer, chosen by the logged-in user's
 * flag. The SMS button opens the send screen, and the lead-information area calls leaveDetail,
 * which queries the remote service by phone and opens the detail tip screen only when results come
 * back.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dto.support.LeaveDetailDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.support.LeaveInformationRemoteService;
import cn.obrotec.sa.ui.CustomerInfoDealScreen;
import cn.obrotec.sa.ui.LeaveDetailTipScreen;
import cn.obrotec.sa.ui.PhoneCallModeScreen;
import cn.obrotec.sa.ui.SMSSendScreen;
import cn.obrotec.sa.util.DateUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CustomerDealListAdapter extends CustomerListAdapter<CustomerDealListAdapter.Holder> {

    /**
     * Color values resolved from resources once, in the constructor, rather than on every bind.
     */
    private int colorAudit;
    private int colorReject;

    public CustomerDealListAdapter(Context context, List<Customer> items, String sort) {
        super(context, items, sort);
        colorAudit = context.getResources().getColor(R.color.task_audit);
        colorReject = context.getResources().getColor(R.color.task_reject);
    }

    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
        // Inflated with no parent, so the root's layout_ attributes from the XML are not applied;
        // the Holder built here caches the row's child views for later binds.
        return new Holder(inflater.inflate(R.layout.customer_deal_list_item, null));
    }

    @Override
    protected void onBindViewHolder(Holder holder, int position) {
        final Customer item = getItem(position);

        // The section letter shows only in alphabetical sort mode and only when the inherited
        // letterTag holds a non-null entry for this position. Any other sort, an empty tag list or
        // a null entry hides it. Every branch sets visibility explicitly so no earlier bind's
        // header survives when the row view is bound again.
        if (sort != null && sort.equals("按字母")) {
            if (letterTag != null && letterTag.size() > 0 && letterTag.get(position) != null) {
                holder.textViewLetter.setText(letterTag.get(position));
                holder.textViewLetter.setVisibility(View.VISIBLE);
            } else {
                holder.textViewLetter.setVisibility(View.GONE);
            }
        } else {
            holder.textViewLetter.setVisibility(View.GONE);
        }

        // Each bind creates new listeners that capture this item, so a click acts on the customer
        // last bound to the row. The detail screen is started for a result with request code 5,
        // delivered to the hosting activity. This requires context to be a FragmentActivity, or
        // the cast throws ClassCastException.
        holder.linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Intent intent = new Intent(context, CustomerInfoDealScreen.class);
                intent.putExtra("key_customer_id", item.getId());
                intent.putExtra("key_customer_saleevent_id", item.getSaleEventId());
                ((FragmentActivity)context).startActivityForResult(intent, 5);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        holder.textViewName.setText(item.getName());
        holder.textViewPhone.setText(item.getPhone());
        holder.imageButtonPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // The button is disabled and re-enabled 3000 ms later through a Handler on the
                // clicking thread, so repeated taps within three seconds start no second call.
                v.setEnabled(false);
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        //此处执行禁用后操作
                        v.setEnabled(true);
                    }
                }, 3000);
                // getUseIpPhone is a Boolean, so the null check comes before unboxing to avoid a
                // NullPointerException; null or false both fall through to the device dialer.
                if (null != App.getLoginUser().getUseIpPhone() && App.getLoginUser().getUseIpPhone()) {
                    //通过IP网络拨打电话
                    // 启动网络通话模式界面
                    Intent intent = new Intent(context, PhoneCallModeScreen.class);
                    intent.putExtra(PhoneCallModeScreen.KEY_PHONE_CALL_FROM, PhoneCallModeScreen.VALUE_REASON_PHONE_CALL_FROM_CUSTOMER);
                    intent.putExtra("key_customer_phone", item.getPhone());
                    intent.putExtra("key_customer_remote_id", item.getRemoteId());
                    intent.putExtra("key_customer_saleevent_id", item.getSaleEventId());
                    context.startActivity(intent);
                } else {
                    //通过手机自带App拨打电话
                    UIUtil.call(context, item.getPhone(), item.getSaleEventId());
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // The history badge appears only for a positive count: 1 to 99 show the number, e.g. 42
        // shows "42", while 100 or more show "...". A null or zero count hides it.
        if (item.getHistoryCount() != null && item.getHistoryCount() > 0) {
            holder.textViewHistoryCount.setVisibility(View.VISIBLE);
            if (item.getHistoryCount() < 100) {
                holder.textViewHistoryCount.setText(item.getHistoryCount() + "");
            } else {
                holder.textViewHistoryCount.setText("...");
            }
        } else {
            holder.textViewHistoryCount.setVisibility(View.GONE);
        }

        // A null or empty sex clears and hides the label; job below follows the same rule.
        if (null == item.getSex() || "".equals(item.getSex())) {
            holder.textViewSex.setText("");
            holder.textViewSex.setVisibility(View.GONE);
        } else {
            holder.textViewSex.setText(item.getSex());
            holder.textViewSex.setVisibility(View.VISIBLE);
        }

        if (null == item.getJob() || "".equals(item.getJob())) {
            holder.textViewJob.setText("");
            holder.textViewJob.setVisibility(View.GONE);
        } else {
            holder.textViewJob.setText(item.getJob());
            holder.textViewJob.setVisibility(View.VISIBLE);
        }

        // The title and the value are shown or hidden together, so a date never appears without
        // its caption. The date text comes from DateUtil.richFormat.
        if (item.getLatestContactOn() != null) {
            holder.textViewLastDate.setVisibility(View.VISIBLE);
            holder.textViewLastDateTitle.setVisibility(View.VISIBLE);
            holder.textViewLastDateTitle.setText("上次联系");
            holder.textViewLastDate.setText(DateUtil.richFormat(item.getLatestContactOn()));
        } else {
            holder.textViewLastDate.setText("");
            holder.textViewLastDateTitle.setText("");
            holder.textViewLastDate.setVisibility(View.GONE);
            holder.textViewLastDateTitle.setVisibility(View.GONE);
        }

        // StringUtil.isNotEmpty decides visibility here instead of the explicit null/empty checks
        // used for sex and job.
        if (StringUtil.isNotEmpty(item.getModelStat())) {
            holder.textViewBuyCarType.setVisibility(View.VISIBLE);
            holder.textViewBuyCarTypeTitle.setVisibility(View.VISIBLE);
            holder.textViewBuyCarTypeTitle.setText("成交车型");
            holder.textViewBuyCarType.setText(item.getModelStat());
        } else {
            holder.textViewBuyCarType.setText("");
            holder.textViewBuyCarTypeTitle.setText("");
            holder.textViewBuyCarType.setVisibility(View.GONE);
            holder.textViewBuyCarTypeTitle.setVisibility(View.GONE);
        }

        // The buy date is formatted with the shared Constants.SDF_YMD pattern; without a date,
        // both views are hidden.
        if (item.getBuyOn() != null) {
            holder.textViewBuyDate.setVisibility(View.VISIBLE);
            holder.textViewBuyDateTitle.setVisibility(View.VISIBLE);
            holder.textViewBuyDateTitle.setText("购车日期");
            holder.textViewBuyDate.setText(Constants.SDF_YMD.format(item.getBuyOn()));
        }else{
            holder.textViewBuyDate.setVisibility(View.GONE);
            holder.textViewBuyDateTitle.setVisibility(View.GONE);
        }

        holder.imageButtonSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Same double-tap guard as the phone button, but re-enabled after only 1000 ms.
                v.setEnabled(false);
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        //此处执行禁用后操作
                        v.setEnabled(true);
                    }
                }, 1000);
                Intent smsIntent = new Intent(context, SMSSendScreen.class);
                String name = item.getName();
                String phone = item.getPhone();
                // Extras are added only for non-null values, so the SMS screen sees an absent key
                // rather than a null string.
                if (name != null) {
                    smsIntent.putExtra("key_customer_name", name);
                }
                if (phone != null) {
                    smsIntent.putExtra("key_customer_phone", phone);
                }
                context.startActivity(smsIntent);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        //只补充如果不为空而且值为true才会显示
        if (item.getIsSameLead() == null || !item.getIsSameLead()) {
            holder.textViewLeaveInformation.setVisibility(View.GONE);
        } else {
            holder.textViewLeaveInformation.setVisibility(View.VISIBLE);
        }
        // This listener is attached whether or not the lead-information badge is visible. It
        // passes this row's phone to leaveDetail.
        holder.linearLayoutLeaveInformation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                leaveDetail(item.getPhone());
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }


    /**
     * 留电信息详情查询
     *
     * @param phone
     */
    public void leaveDetail(String phone) {
        // The lookup is asynchronous: the method returns at once and all handling happens in the
        // callback. On success, the Response is unwrapped to its Page and then to its list. Each
        // entry is converted with toLeaveDetailDTO into a new ArrayList. The tip screen opens only
        // if that list has at least one entry, so an empty page shows nothing.
        LeaveInformationRemoteService.getInstance().DETAIL(phone, new AsyncCallBack<Response<Page<LeaveDetailDTO>>>() {
            @Override
            public void onSuccess(Response<Page<LeaveDetailDTO>> model) {
                super.onSuccess(model);

                Page<LeaveDetailDTO> leaveDetailDTOPage = model.getData();//返回的DTO
                List<LeaveDetailDTO> leaveDetailDTOList = leaveDetailDTOPage.getData();//list
                List<LeaveDetailDTO> list = new ArrayList<LeaveDetailDTO>();

                for (LeaveDetailDTO dto : leaveDetailDTOList) {
                    LeaveDetailDTO clientleaveDetailDTO = dto.toLeaveDetailDTO();
                    list.add(clientleaveDetailDTO);
                }

                if (list.size() > 0) {
                    Intent leave = new Intent(context, LeaveDetailTipScreen.class);
                    // The cast holds because list is an ArrayList. The list travels as a
                    // serialized extra, so each LeaveDetailDTO in it must be Serializable too.
                    leave.putExtra("item", (Serializable) list);
                    context.startActivity(leave);
                }

            }

            @Override
            public void onFailure(Throwable exception, int errorNo, String strMsg) {
                // Failure is passed to the base callback only; no screen is opened and the row is
                // unchanged.
                super.onFailure(exception, errorNo, strMsg);
            }
        });
    }

    /**
     * Looks up every child view once per inflated row, so binding only assigns values and
     * listeners.
     */
    static class Holder extends ViewHolder {

        public TextView textViewLetter;
        public LinearLayout linearLayoutInfo;
        public TextView textViewName;
        public TextView textViewPhone;
        public ImageButton imageButtonPhone;
        public TextView textViewHistoryCount;
        public TextView textViewSex;
        public TextView textViewJob;
        public TextView textViewLastDate;
        public TextView textViewLastDateTitle;
        public ImageButton imageButtonSms;
        public TextView textViewBuyCarType;
        public TextView textViewBuyCarTypeTitle;
        public TextView textViewBuyDate;
        public TextView textViewBuyDateTitle;
        public TextView textViewLeaveInformation;
        public LinearLayout linearLayoutLeaveInformation;

        public Holder(View view) {
            super(view);
            textViewLetter = (TextView) view.findViewById(R.id.text_view_customer_deal_list_item_letter);
            linearLayoutInfo = (LinearLayout) view.findViewById(R.id.linear_layout_customer_deal_list_item_info);
            textViewName = (TextView) view.findViewById(R.id.text_view_customer_deal_list_item_name);
            textViewPhone = (TextView) view.findViewById(R.id.text_view_customer_deal_list_item_phone);
            imageButtonPhone = (ImageButton) view.findViewById(R.id.image_button_customer_deal_list_item_phone);
            textViewHistoryCount = (TextView) view.findViewById(R.id.text_view_customer_deal_list_item_history_count);
            textViewSex = (TextView) view.findViewById(R.id.text_view_customer_deal_list_item_sex);
            textViewJob = (TextView) view.findViewById(R.id.text_view_customer_deal_list_item_job);
            textViewLastDate = (TextView) view.findViewById(R.id.text_view_customer_deal_list_item_last_date);
            textViewLastDateTitle = (TextView) view.findViewById(R.id.text_view_customer_deal_list_item_last_date_titile);
            imageButtonSms = (ImageButton) view.findViewById(R.id.image_view_customer_deal_list_item_sms);
            textViewBuyCarType = (TextView) view.findViewById(R.id.text_view_customer_deal_list_item_buy_cartype);
            textViewBuyCarTypeTitle = (TextView) view.findViewById(R.id.text_view_customer_deal_list_item_buy_cartype_title);
            textViewBuyDate = (TextView) view.findViewById(R.id.text_view_customer_deal_list_item_buy_date);
            textViewBuyDateTitle = (TextView) view.findViewById(R.id.text_view_customer_deal_list_item_buy_date_title);
            // These two fields use the willing-list ids, looked up in the deal layout. If that
            // layout lacked them, the fields would be null and the bind above would throw.
            textViewLeaveInformation = (TextView) view.findViewById(R.id.text_view_customer_willing_list_item_leave_information);
            linearLayoutLeaveInformation = (LinearLayout) view.findViewById(R.id.linear_customer_willing_list_item_leave_information);
        }
    }
}
