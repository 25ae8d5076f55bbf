/*
 * Binds each arrival-task record to a list row showing the customer's name, phone, intent level,
 * car model, arrival and departure times and merge source. Holder caches the row's views once per
 * inflated layout, and onBindViewHolder fills them on every bind and installs a click listener. On
 * a click, the listener looks up the matching local Customer and opens a detail screen chosen by
 * that customer's status, using startActivityForResult on the hosting FragmentActivity. The
 * constructor computes midnight today and midnight tomorrow once.
 */
package cn.obrotec.sa.ui.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dto.base.AddArriveTaskInfoDTO;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.CustomerInfoBookingScreen;
import cn.obrotec.sa.ui.CustomerInfoDealScreen;
import cn.obrotec.sa.ui.CustomerInfoWillingScreen;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.XLog;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint({"SimpleDateFormat", "NewApi"})
public class ArriveTaskListAdapter extends HolderAdapter<AddArriveTaskInfoDTO.DataBean,ArriveTaskListAdapter.Holder> {
    // Month and day with dot separators, so 5 March formats as "03.05".
    private SimpleDateFormat sdf = new SimpleDateFormat("MM.dd");
    // Both bounds are replaced in the constructor and stay fixed afterwards, so they keep the
    // construction day even if the list outlives midnight.
    private Date todayZero = new Date();
    private Date tomorrowZero = new Date();
    private List<String> dateTag = new ArrayList<>();

    public ArriveTaskListAdapter(Context context, List<AddArriveTaskInfoDTO.DataBean> dateset) {
        super(context, dateset);
        //初始化获取今天凌晨0点。
        Calendar c = Calendar.getInstance();
        // Clearing all four time fields turns a moment such as 14:37:22.500 into 00:00:00.000 of
        // the same day, in the device's default time zone.
        c.set(Calendar.HOUR_OF_DAY,0);
        c.set(Calendar.MINUTE,0);
        c.set(Calendar.SECOND,0);
        c.set(Calendar.MILLISECOND,0);
        todayZero = c.getTime();

        // Calendar rolls over month and year ends, so 31 January becomes 1 February.
        c.add(Calendar.DAY_OF_MONTH,1);
        tomorrowZero = c.getTime();
    }

    @Override
    public void refreshList(List<AddArriveTaskInfoDTO.DataBean> list) {
        super.refreshList(list);
    }

    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
        // Inflating with a null parent means the root's layout_ attributes from the XML are not
        // applied against the list.
        return new Holder(inflater.inflate(R.layout.arrive_task_list_item,null));
    }

    @TargetApi(16)
    @Override
    protected void onBindViewHolder(Holder holder, int position) {
            // When the item is null the whole bind is skipped, and a recycled row keeps its
            // previous contents.
            final AddArriveTaskInfoDTO.DataBean item = getItem(position);
            if(item != null){
                // Empty or null text is written as "" so that a recycled row does not show the
                // previous customer's value.
                if(!TextUtils.isEmpty(item.getCustomer().getName()))
                    holder.mName.setText(item.getCustomer().getName());
                else
                    holder.mName.setText("");
                if(!TextUtils.isEmpty(item.getCustomer().getPhone()))
                    holder.mPhone.setText(item.getCustomer().getPhone());
                else
                    holder.mPhone.setText("");
                // An empty level leaves the view untouched, so a recycled row can keep an older
                // level; the model field below behaves the same way.
                if(!TextUtils.isEmpty(item.getCustomer().getWillingLevel())){
                    // "O" shows "成交" (deal) and "F" shows "战败" (lost). Any other level shows "保有"
                    // (retained) when the retained flag is "是" (yes), and otherwise shows the raw
                    // level.
                    if(item.getCustomer().getWillingLevel().equals("O")){
                        holder.mWillingLevel.setText("成交");
                    }else if (item.getCustomer().getWillingLevel().equals("F")){
                        holder.mWillingLevel.setText("战败");
                    }else{
                        if(item.getIsRetained().equals("是")){
                            holder.mWillingLevel.setText("保有");
                        }else{
                            holder.mWillingLevel.setText(item.getCustomer().getWillingLevel());
                        }
                    }
                }

                if(StringUtil.isNotEmpty(item.getCustomer().getModelStat()))
                    holder.mWillingCarType.setText(item.getCustomer().getModelStat());
                // DateFormat.format accepts a Number as milliseconds since the epoch, so a long
                // such as 1500000000000 renders as a 24-hour clock time in the default time zone.
                SimpleDateFormat time=new SimpleDateFormat("HH:mm");
                // A value of 0 is treated as "no time recorded" and clears the view.
                if(item.getArriveOn()!=0){
                    String timeText=time.format(item.getArriveOn());
                    holder.mArriveTime.setText(timeText);
                }else{
                    holder.mArriveTime.setText("");
                }

                if(item.getLeaveOn()!=0){
                    String timeText=time.format(item.getLeaveOn());
                    holder.mLeaveTime.setText(timeText);
                }else{
                    holder.mLeaveTime.setText("");
                }
                if(!TextUtils.isEmpty(item.getMergeSource()))
                    holder.mCreateReason.setText(item.getMergeSource());
                else
                    holder.mCreateReason.setText("");
                // A new listener replaces the old one on each bind and captures this position's
                // item, so clicks always refer to the row's current data.
                holder.mLinearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The enter call is paired with the exit call at the end of onClick. An
                        // exception thrown in between would skip the exit call.
                        NBSEventTraceEngine.onClickEventEnter(view, this);
                        // The lookup uses the customer's remote id together with the sale event
                        // id, and returns null when the local database has no such row.
                        Customer customer= CustomerService.getInstance().getOnlyByRemoteIdSaleEventIdOwn(item.getCustomer().get_id(),item.getSaleEventId());
                        if(customer!=null){
                            XLog.e(customer.getStatus()+"1213123123123123");
                            // The context must be a FragmentActivity for the casts below. Valid
                            // customers and pending-loss customers open the willing screen with
                            // request code 5.
                            if("有效客户".equals(customer.getStatus()) || "申请战败".equals(customer.getStatus())) {
                                Intent intent = new Intent(context, CustomerInfoWillingScreen.class);
                                intent.putExtra("key_customer_id", customer.getId());
                                intent.putExtra("key_customer_saleevent_id", customer.getSaleEventId());
                                XLog.e("11111111111111");
                                ((FragmentActivity)context).startActivityForResult(intent, 5);
                            }else if("订车客户".equals(customer.getStatus()) || "订车申请战败".equals(customer.getStatus())){
                                // Booking customers and booking-pending-loss customers get only
                                // the customer id, and they use request code 0 rather than 5.
                                Intent intent = new Intent(context, CustomerInfoBookingScreen.class);
                                intent.putExtra("key_customer_id", customer.getId());
                                XLog.e("11111111111111");
                                ((FragmentActivity)context).startActivityForResult(intent, 0);
                            }else if("订车客户".equals(customer.getStatus()) || "战败客户".equals(customer.getStatus())){
                                Intent intent;
                                if(customer.getLoseSource()!=null && ("订车客户".equals(customer.getLoseSource()))){
                                    intent=new Intent(context, CustomerInfoBookingScreen.class);
                                    intent.putExtra("key_lose_booking_customer_id", "1");
                                }else{
                                    intent = new Intent(context, CustomerInfoWillingScreen.class);
                                }
                                // Both lost-customer targets receive the id, the sale event id and
                                // the "lose" marker.
                                intent.putExtra("key_customer_id", customer.getId());
                                intent.putExtra("key_customer_saleevent_id", customer.getSaleEventId());
                                intent.putExtra("key_customer_is_lose","lose");
                                XLog.e("222222222222222");
                                ((FragmentActivity)context).startActivityForResult(intent, 5);
                            }else{
                                // Every status not matched above falls through to the deal screen.
                                Intent intent = new Intent(context, CustomerInfoDealScreen.class);
                                intent.putExtra("key_customer_id", customer.getId());
                                intent.putExtra("key_customer_saleevent_id", customer.getSaleEventId());
                                XLog.e("333333333333333");
                                ((FragmentActivity)context).startActivityForResult(intent, 5);
                            }
                        }else{
                            // Without a local record the click only logs and does not navigate.
                            XLog.e("本地数据库没有该数据");
                        }
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }
    }

    // Looks up each row view once, when the layout is inflated, so binds can reuse the references.
    static class Holder extends ViewHolder{
        private LinearLayout mLinearLayout;
        public TextView mName;
        public TextView mPhone;
        public TextView mWillingLevel;
        public TextView mWillingCarType;
        public TextView mArriveTime;
        public TextView mLeaveTime;
        public TextView mCreateReason;
        public Holder(View convertView){
            super(convertView);
            // Each id must exist in arrive_task_list_item; otherwise findViewById returns null and
            // the bind fails when it writes to that view.
            mLinearLayout=(LinearLayout) convertView.findViewById(R.id.arrive_task_item_layout);
            mName=(TextView) convertView.findViewById(R.id.arrive_task_item_name);
            mPhone=(TextView) convertView.findViewById(R.id.arrive_task_item_phone);
            mWillingLevel=(TextView) convertView.findViewById(R.id.arrive_task_item_willing_level);
            mWillingCarType=(TextView) convertView.findViewById(R.id.arrive_task_item_willing_car_type);
            mArriveTime=(TextView) convertView.findViewById(R.id.arrive_task_item_arrive_time);
            mLeaveTime=(TextView) convertView.findViewById(R.id.arrive_task_item_leave_time);
            mCreateReason=(TextView) convertView.findViewById(R.id.arrive_task_item_create_reason);

        }
    }
}
