/*
 * Renders dashboard task rows from DashBoardCustomerDTO items and routes taps on a row to the
 * matching customer screen. The task-type string given at construction decides, for every row,
 * whether the bind fills the task layout (willing level, car type, schedule date, push reason) or
 * the order layout (order date, car type, deposit). On bind, each row looks up a local Customer by
 * phone and sale event id. When one is found, the tap opens a status-dependent screen. Otherwise
 * the tap queries the remote service by phone, syncs the results locally, and then opens the
 * match. The listener factories launch screens through startActivityForResult on the context cast
 * to FragmentActivity, so the adapter must be built with such an activity.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dto.base.DashBoardCustomerDTO;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.CustomerInfoBookingScreen;
import cn.obrotec.sa.ui.CustomerInfoDealScreen;
import cn.obrotec.sa.ui.CustomerInfoWillingScreen;
import cn.obrotec.sa.ui.PhoneCallModeScreen;
import cn.obrotec.sa.util.DateUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import java.util.Date;
import java.util.List;

/**
 * Adapter over DashBoardCustomerDTO rows whose view lookups are cached in Holder; the inherited
 * context and inflater fields are used for inflation and for launching screens.
 */
public class DashboardNoticeTaskNewListAdapter extends HolderAdapter<DashBoardCustomerDTO, DashboardNoticeTaskNewListAdapter.Holder> {
    /**
     * Compared only against two literals in onBindViewHolder. Null or any other value sends every
     * row down the order-layout branch, because the literal-first equals calls return false.
     */
    private String dashboardTaskType;

    /**
     * Leaves the task type null, so all rows bound by this instance show the order layout.
     */
    public DashboardNoticeTaskNewListAdapter(Context context, List<DashBoardCustomerDTO> objects) {
        super(context, objects);
    }

    /**
     * The task type is fixed for the adapter's lifetime, and every row uses the same layout
     * branch.
     */
    public DashboardNoticeTaskNewListAdapter(Context context, List<DashBoardCustomerDTO> objects, String dashboardTaskType) {
        super(context, objects);
        this.dashboardTaskType = dashboardTaskType;
    }

    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
        return new Holder(inflater.inflate(R.layout.dashboard_retouch_new_task_list_item, null));
    }

    @Override
    protected void onBindViewHolder(Holder holder, int position) {
        // Every view below is set on both sides of each condition, because holders are reused and
        // a skipped setter would leave the previous item's text or visibility on screen.
        DashBoardCustomerDTO customerDTO = getItem(position);
        holder.textViewName.setText(customerDTO.getName() == null ? "" : customerDTO.getName());
        holder.textViewPhone.setText(customerDTO.getPhone() == null ? "" : customerDTO.getPhone());
        // Either task-type literal shows the task block and hides the order block. Any other
        // value, including null, does the reverse.
        if ("预计到店".equals(dashboardTaskType) || "电话任务".equals(dashboardTaskType)) {
            holder.linearLayoutTaskInAdvance.setVisibility(View.VISIBLE);
            holder.linearLayoutOrder.setVisibility(View.GONE);
            // A null willing level shows "-". Any other value is turned into display text by
            // StringUtil.analyWillinglevel.
            holder.textViewWillingLevel.setText(customerDTO.getWillingLevel() == null ? "-" : StringUtil.analyWillinglevel(customerDTO.getWillingLevel()));
            if (StringUtil.isNotEmpty(customerDTO.getModelStat())) {
                holder.textViewCarType.setText(customerDTO.getModelStat());
            } else {
                holder.textViewCarType.setText("");
            }
            // The first literal hides the inner task block, so only the phone-task type shows the
            // schedule date and push reason.
            if ("预计到店".equals(dashboardTaskType)) {
                holder.linearLayoutTask.setVisibility(View.GONE);
            } else {
                holder.linearLayoutTask.setVisibility(View.VISIBLE);
                // Zero is treated as "no schedule date" and hides both the date and its title. Any
                // other value is read as epoch milliseconds and formatted with the pattern
                // yyyy-MM-dd.
                if (customerDTO.getScheduleDate() != 0) {
                    holder.textViewLastDate.setVisibility(View.VISIBLE);
                    holder.textViewLastDateTitle.setVisibility(View.VISIBLE);
                    holder.textViewLastDate.setText(DateUtil.format(new Date(customerDTO.getScheduleDate()), "yyyy-MM-dd"));
                } else {
                    holder.textViewLastDate.setVisibility(View.GONE);
                    holder.textViewLastDateTitle.setVisibility(View.GONE);
                }
                // Only a null merge source hides the push reason. An empty string still makes the
                // view visible, with blank text.
                if (customerDTO.getMergeSource() != null) {
                    holder.textViewPushReason.setVisibility(View.VISIBLE);
                    holder.textViewPushReason.setText(customerDTO.getMergeSource());
                } else {
                    holder.textViewPushReason.setVisibility(View.GONE);
                }
            }
        } else {
            holder.linearLayoutTaskInAdvance.setVisibility(View.GONE);
            holder.linearLayoutOrder.setVisibility(View.VISIBLE);

            // Zero means no order date. Any exception from formatting also falls back to empty
            // text, so a bad value cannot break the bind.
            if (customerDTO.getOrderOn() != 0) {
                try {
                    holder.textViewOrderOn.setText(DateUtil.format(new Date(customerDTO.getOrderOn()), "yyyy-MM-dd"));
                } catch (Exception e) {
                    holder.textViewOrderOn.setText("");
                }
            } else {
                holder.textViewOrderOn.setText("");
            }
            // 车辆类型
            if (StringUtil.isNotEmpty(customerDTO.getModelStat())) {
                holder.textViewBuyType.setText(customerDTO.getModelStat());
            } else {
                holder.textViewBuyType.setText("");
            }
            // 订车金额
            holder.textViewDeposit.setText(customerDTO.getDeposit() + "元");
        }

        // 增加本地数据查找
        final Customer customer = CustomerService.getInstance().getByPhone(customerDTO.getPhone(), customerDTO.getSaleEventId());
        if (customer != null) {
            // 只有客户所属咨询师可以打开客户页面
            if (App.getLoginUser().getId().equals(customerDTO.getConsultant_id())) {
                holder.linearLayoutInfo.setOnClickListener(getClickListenerToInfo(customer));
            } else {
                // The listener is replaced explicitly because holders are reused. Without this, the
                // row would keep the click target of the item it showed before.
                holder.linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        UIUtil.toastCenter("此客户已被分配走");
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }
        } else {
            // Only the position is captured. The item is re-read through getItem when the tap
            // happens, so it reflects the list contents at click time rather than at bind time.
            final int itemPosition = position;
            holder.linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    toCustomerScreen(getItem(itemPosition));
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }

    /**
     * Queries customers by the item's phone and parses the response data as a Page of CustomerDTO
     * with Constants.GSON_SDF. The parsed data is passed to CustomerService.syncSearch, which
     * returns local Customer records. The record whose remote id equals the item's id is then
     * opened through getClickListenerToInfo. If no record matches, nothing is opened and no
     * message is shown.
     */
    private void toCustomerScreen(final DashBoardCustomerDTO dto) {
        CustomerRemoteService.getInstance().queryMult(dto.getPhone(), new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> t) {
                super.onSuccess(t);
                // The loading dialog is dismissed before parsing, so it closes on every success
                // callback, including the null-data case.
                UIUtil.dismissLoadingDialog();
                if (t != null && t.getData() != null) {
                    Page<CustomerDTO> dto_ = (Page<CustomerDTO>) NBSGsonInstrumentation.fromJson(Constants.GSON_SDF, t.getData(), new TypeToken<Page<CustomerDTO>>() {
                    }.getType());
                    // syncSearch turns the remote DTOs into local Customer records, which
                    // getClickListenerToInfo needs for their local id and status.
                    List<Customer> items = CustomerService.getInstance().syncSearch(dto_.getData());
                    Customer customer = null;
                    if (items != null && items.size() > 0) {
                        for (Customer customer_ : items) {
                            // The loop stops at the first record whose remote id matches. If
                            // several records share the id, later ones are ignored.
                            if (customer_.getRemoteId().equals(dto.getId())) {
                                customer = customer_;
                                break;
                            }
                        }
                    }
                    if (customer != null) {
                        // The listener uses its view argument only for the trace-engine call, so a
                        // fresh View built from the context is enough to trigger the navigation.
                        getClickListenerToInfo(customer).onClick(new View(context));
                    }
                } else {
                    // A null response or null data shows this toast instead of navigating.
                    UIUtil.toastCenter("此线索请到线索列表中查看");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    /**
     * Opens the willing screen with the customer id alone. Unlike the Customer-based factories, it
     * uses plain startActivity, so no result comes back to the activity.
     */
    public View.OnClickListener getClickListenerToInfo2(final String customerId) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Intent intent = new Intent(context, CustomerInfoWillingScreen.class);
                intent.putExtra("key_customer_id", customerId);
                context.startActivity(intent);
                NBSEventTraceEngine.onClickEventExit();
            }
        };
    }

    /**
     * 跳转客户页面
     */
    public View.OnClickListener getClickListenerToInfo(final Customer customer) {
        // Routes by customer status. The first status pair opens the willing screen with the id
        // and sale event id, using request code 5. The next pair opens the booking screen with
        // only the id, using request code 0. A lost customer opens the booking or willing screen
        // with a lose marker. Any other status opens the deal screen.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // 按客户状态跳转到对应的客户页面
                Intent intent;
                // Literal-first equals means a null status matches no branch and falls through to
                // the deal screen.
                if ("有效客户".equals(customer.getStatus()) || "申请战败".equals(customer.getStatus())) {
                    intent = new Intent(context, CustomerInfoWillingScreen.class);
                    intent.putExtra("key_customer_id", customer.getId());
                    intent.putExtra("key_customer_saleevent_id",
                            customer.getSaleEventId());
                    XLog.e("11111111111111");
                    ((FragmentActivity) context).startActivityForResult(intent,
                            5);
                } else if ("订车客户".equals(customer.getStatus())
                        || "订车申请战败".equals(customer.getStatus())) {
                    // The booking screen gets no sale event id and uses request code 0, so the
                    // activity's onActivityResult can tell this return apart from the code-5
                    // screens.
                    intent = new Intent(context, CustomerInfoBookingScreen.class);
                    intent.putExtra("key_customer_id", customer.getId());
                    XLog.e("11111111111111");
                    ((FragmentActivity) context).startActivityForResult(intent,
                            0);
                } else if ("订车客户".equals(customer.getStatus())
                        || "战败客户".equals(customer.getStatus())) {
                    // A lost customer whose lose source is the booking literal reopens on the
                    // booking screen, flagged with key_lose_booking_customer_id set to "1". Any
                    // other lose source opens the willing screen. Both carry key_customer_is_lose
                    // so the target screen knows the customer was lost.
                    if (customer.getLoseSource() != null
                            && "订车客户".equals(customer.getLoseSource())) {
                        intent = new Intent(context, CustomerInfoBookingScreen.class);
                        intent.putExtra("key_lose_booking_customer_id", "1");
                    } else {
                        intent = new Intent(context, CustomerInfoWillingScreen.class);
                    }
                    intent.putExtra("key_customer_id", customer.getId());
                    intent.putExtra("key_customer_saleevent_id",
                            customer.getSaleEventId());
                    intent.putExtra("key_customer_is_lose", "lose");
                    XLog.e("222222222222222");
                    ((FragmentActivity) context).startActivityForResult(intent, 5);
                } else {
                    // The default for every status not named above, including null, is the deal
                    // screen with request code 5.
                    intent = new Intent(context, CustomerInfoDealScreen.class);
                    intent.putExtra("key_customer_id", customer.getId());
                    intent.putExtra("key_customer_saleevent_id",
                            customer.getSaleEventId());
                    XLog.e("333333333333333");
                    ((FragmentActivity) context).startActivityForResult(intent, 5);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        };
    }

    /**
     * 跳转客户页面
     */
    public View.OnClickListener getClickListenerToInfo2(final Customer customer) {
        // Builds a listener with the same status routing, extras and request codes as
        // getClickListenerToInfo. A change to one should be mirrored in the other to keep
        // navigation consistent.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // 按客户状态跳转到对应的客户页面
                Intent intent;
                if ("有效客户".equals(customer.getStatus()) || "申请战败".equals(customer.getStatus())) {
                    intent = new Intent(context, CustomerInfoWillingScreen.class);
                    intent.putExtra("key_customer_id", customer.getId());
                    intent.putExtra("key_customer_saleevent_id",
                            customer.getSaleEventId());
                    XLog.e("11111111111111");
                    ((FragmentActivity) context).startActivityForResult(intent,
                            5);
                } else if ("订车客户".equals(customer.getStatus())
                        || "订车申请战败".equals(customer.getStatus())) {
                    intent = new Intent(context, CustomerInfoBookingScreen.class);
                    intent.putExtra("key_customer_id", customer.getId());
                    XLog.e("11111111111111");
                    ((FragmentActivity) context).startActivityForResult(intent,
                            0);
                } else if ("订车客户".equals(customer.getStatus())
                        || "战败客户".equals(customer.getStatus())) {
                    if (customer.getLoseSource() != null
                            && "订车客户".equals(customer.getLoseSource())) {
                        intent = new Intent(context, CustomerInfoBookingScreen.class);
                        intent.putExtra("key_lose_booking_customer_id", "1");
                    } else {
                        intent = new Intent(context, CustomerInfoWillingScreen.class);
                    }
                    intent.putExtra("key_customer_id", customer.getId());
                    intent.putExtra("key_customer_saleevent_id",
                            customer.getSaleEventId());
                    intent.putExtra("key_customer_is_lose", "lose");
                    XLog.e("222222222222222");
                    ((FragmentActivity) context).startActivityForResult(intent, 5);
                } else {
                    intent = new Intent(context, CustomerInfoDealScreen.class);
                    intent.putExtra("key_customer_id", customer.getId());
                    intent.putExtra("key_customer_saleevent_id",
                            customer.getSaleEventId());
                    XLog.e("333333333333333");
                    ((FragmentActivity) context).startActivityForResult(intent, 5);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        };
    }

    /**
     * 打电话
     */
    public View.OnClickListener getClickListenerToPhone(final String phone, final String customerRemoteId, final String saleEventId) {
        // The returned listener places a call to the given phone. It picks the in-app call-mode
        // screen or a direct call depending on the logged-in user's setting.
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Disabling the tapped view blocks repeat taps. The Handler is created inside
                // onClick, so the re-enable runnable runs on the same thread after 3000 ms.
                v.setEnabled(false);
                Handler handler = new Handler();
                // 三秒后才可做点击，不让重复点
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 3000);
                // The setting is a nullable Boolean, so null counts as false. Only an explicit
                // true opens PhoneCallModeScreen, which receives the phone, remote id and sale
                // event id. Otherwise UIUtil.call dials with the phone and sale event id.
                if (App.getLoginUser().getUseIpPhone() != null && App.getLoginUser().getUseIpPhone()) {
                    Intent intent = new Intent(context, PhoneCallModeScreen.class);
                    intent.putExtra(PhoneCallModeScreen.KEY_PHONE_CALL_FROM, PhoneCallModeScreen.VALUE_REASON_PHONE_CALL_FROM_CUSTOMER);
                    intent.putExtra("key_customer_phone", phone);
                    intent.putExtra("key_customer_remote_id", customerRemoteId);
                    intent.putExtra("key_customer_saleevent_id", saleEventId);
                    context.startActivity(intent);
                } else {
                    UIUtil.call(context, phone, saleEventId);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        };
    }

    /**
     * Caches every view lookup for one inflated row, so the bind only sets text and visibility
     * without searching the layout again.
     */
    static class Holder extends ViewHolder {
        public LinearLayout linearLayoutInfo;
        public TextView textViewName;
        public TextView textViewPhone;
        public TextView textViewWillingLevel;
        public TextView textViewCarType;
        public TextView textViewPushReason;
        public TextView textViewLastDate;
        public TextView textViewLastDateTitle;
        public TextView textViewStatus;

        /**
         * The task-layout block, shown only for the two task-type literals.
         */
        public LinearLayout linearLayoutTaskInAdvance;

        /**
         * The order-layout block, shown whenever the task block is hidden, so exactly one of the
         * two is visible per row.
         */
        public LinearLayout linearLayoutOrder;

        /**
         * The inner task block, visible only for the phone-task type.
         */
        public LinearLayout linearLayoutTask;

        public TextView textViewOrderOn;
        public TextView textViewBuyType;
        public TextView textViewDeposit;

        /**
         * Every id must exist in dashboard_retouch_new_task_list_item. findViewById returns null
         * for a missing id, and the first setter on that field during a bind would then throw.
         */
        public Holder(View itemView) {
            super(itemView);
            linearLayoutInfo = (LinearLayout) itemView.findViewById(R.id.linear_dashboard_retouck_task_list_item_info);
            textViewName = (TextView) itemView.findViewById(R.id.text_view_dashboard_retouck_task_list_item_name);
            textViewPhone = (TextView) itemView.findViewById(R.id.text_view_dashboard_retouck_task_list_item_phone);
            textViewWillingLevel = (TextView) itemView.findViewById(R.id.text_view_cdashboard_retouck_task_list_item_willing_level);
            textViewCarType = (TextView) itemView.findViewById(R.id.text_view_dashboard_retouck_task_list_item_car_type);
            textViewPushReason = (TextView) itemView.findViewById(R.id.text_view_dashboard_retouck_task_list_item_push_reason);
            textViewLastDate = (TextView) itemView.findViewById(R.id.text_view_dashboard_retouck_task_list_item_last_date);
            textViewLastDateTitle = (TextView) itemView.findViewById(R.id.text_view_dashboard_retouck_task_list_item_last_date_titile);
            textViewStatus = (TextView) itemView.findViewById(R.id.text_view_dashboard_retouck_task_list_item_reject_status);


            linearLayoutTaskInAdvance = (LinearLayout) itemView.findViewById(R.id.linear_task_preview);

            linearLayoutOrder = (LinearLayout) itemView.findViewById(R.id.linear_order);

            linearLayoutTask = (LinearLayout) itemView.findViewById(R.id.linear_dashboard_retouck_task_list_item_task);

            textViewOrderOn = (TextView) itemView.findViewById(R.id.text_view_dashboard_retouck_task_list_item_orderOn);
            textViewBuyType = (TextView) itemView.findViewById(R.id.text_view_dashboard_retouck_task_list_item_buyType);
            textViewDeposit = (TextView) itemView.findViewById(R.id.text_view_dashboard_retouck_task_list_item_deposit);
        }
    }
}
