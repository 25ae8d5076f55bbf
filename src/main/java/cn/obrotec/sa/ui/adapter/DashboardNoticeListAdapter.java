/*
 * Shows dashboard notices as list rows, picking each row's icon and click action from the notice's
 * message type string, and splitting its content on "$$" into a title and a publisher line. A
 * click does one of three things: it starts a screen with the notice id and timing extras, it
 * calls one of the listener interfaces the owner supplied, or it asks DashboardRemoteService for
 * data and opens a customer screen from the reply. Long-pressing any row asks for confirmation and
 * then hands the notice to the DeleteListener. The five-argument constructor is the one that sets
 * the read-notice listener, which the customer-lost, approval, reward and expected-to-store
 * handlers call.
 */
package cn.obrotec.sa.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.DashboardNotice;
import cn.obrotec.sa.dto.base.DashBoardCustomerDTO;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.report.DashboardRemoteService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.CommentListScreen;
import cn.obrotec.sa.ui.CustomerInfoBookingScreen;
import cn.obrotec.sa.ui.DashboardCustomerSaleLeadListScreen;
import cn.obrotec.sa.ui.DashboardExpectedToStoreListScreen;
import cn.obrotec.sa.ui.DashboardNewCustomerScreen;
import cn.obrotec.sa.ui.DashboardRetouchTaskScreen;
import cn.obrotec.sa.ui.MeHistoryCustomerDetailScreen;
import cn.obrotec.sa.ui.PubMsgDetailScreen;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class DashboardNoticeListAdapter extends HolderAdapter<DashboardNotice, DashboardNoticeListAdapter.Holder> {

    private int msgType;
    /**
     * Called with the notice once the user confirms the long-press dialog; the adapter does not
     * remove the item from its own list.
     */
    private DeleteListener deleteListener;
    private BirthdayListener birthdayListener; //生日提醒
    private HavReadWillingNoticeListener havReadWillingNoticeListener; //客户、预计到店、审批结果

    /**
     * Leaves havReadWillingNoticeListener unset; only the five-argument constructor below supplies
     * it.
     */
    public DashboardNoticeListAdapter(Context context, List<DashboardNotice> items, DeleteListener deleteListener, BirthdayListener birthdayListener) {
        super(context, items);
        this.deleteListener = deleteListener;
        this.birthdayListener = birthdayListener;
    }

    public DashboardNoticeListAdapter(Context context, List<DashboardNotice> items, DeleteListener deleteListener, BirthdayListener birthdayListener, HavReadWillingNoticeListener havReadWillingNoticeListener) {
        super(context, items);
        this.deleteListener = deleteListener;
        this.birthdayListener = birthdayListener;
        this.havReadWillingNoticeListener = havReadWillingNoticeListener;
    }

    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
        return new Holder(inflater.inflate(R.layout.dashboard_fragment_notice_list_item, null));
    }

    @Override
    public void refreshList(List<DashboardNotice> items) {
        super.refreshList(items);
    }

    @Override
    protected void onBindViewHolder(Holder holder, int position) {
        final DashboardNotice item = getItem(position);
        // Only this type string selects the icon and the click action. A type that matches no
        // branch keeps whatever icon and click listener the holder already had.
        String msgType = item.getMsgType();
        if ("公告".equals(msgType)) {  //跳转公告
            holder.imageViewIcon.setImageResource(R.drawable.dashboard_notice_list_item_image_pubmsg);
            holder.linearLayoutItem.setOnClickListener(getClickListenerToPubmsg(item.getId()));
        } else if ("生日提醒".equals(msgType)) {
            holder.imageViewIcon.setImageResource(R.drawable.dashboard_notice_list_item_image_birthday);
            holder.linearLayoutItem.setOnClickListener(getClickListenerToBirthday(item.getId()));
        } else if ("收到客户".equals(msgType)) {
            holder.imageViewIcon.setImageResource(R.drawable.dashboard_notice_list_item_image_get_customer);
            // New-customer notices pass the id, the creation date and the raw content on to
            // DashboardNewCustomerScreen.
            holder.linearLayoutItem.setOnClickListener(getClickListenerToCustomer(item.getId(), item.getCreatedOn(), item.getContent()));
        } else if ("收到线索".equals(msgType)) {
            holder.imageViewIcon.setImageResource(R.drawable.dashboard_notice_list_item_image_get_lead);
            holder.linearLayoutItem.setOnClickListener(getClickListenerToLead(item.getId(), item.getCreatedOn()));
        } else if ("收到任务".equals(msgType)) {
            holder.imageViewIcon.setImageResource(R.drawable.dashboard_notice_list_item_phone_task_img);
            holder.linearLayoutItem.setOnClickListener(getClickListenerToRetouch(item.getId(), item.getCreatedOn(), item.getContent()));
        } else if ("交车到期提醒".equals(msgType)) {
            holder.imageViewIcon.setImageResource(R.drawable.dashboard_notice_list_item_image_order);
            // Delivery-due reminders do not open a screen directly; the handler fetches customer
            // data first and navigates from the reply.
            holder.linearLayoutItem.setOnClickListener(getClickListenerToOrder(item.getId(), item.getCreatedOn()));
        } else if ("上级评价通知".equals(msgType)) {
            holder.imageViewIcon.setImageResource(R.drawable.dashboard_notice_list_item_image_comment);
            holder.linearLayoutItem.setOnClickListener(getClickListenerToComment(item.getId()));
        } else if ("客户被分走".equals(msgType)) { //跳转客户
            holder.imageViewIcon.setImageResource(R.drawable.dashboard_notice_list_item_reapportion_img);
            // Both customer-lost types share one handler and differ only in their icon.
            holder.linearLayoutItem.setOnClickListener(getClickListenerBeDistributionCustomer(item.getId()));
        } else if ("失去客户".equals(msgType)) { //跳转客户
            holder.imageViewIcon.setImageResource(R.drawable.dashboard_notice_list_item_image_get_customer);
            holder.linearLayoutItem.setOnClickListener(getClickListenerBeDistributionCustomer(item.getId()));
        } else if ("经理审批结果".equals(msgType)) {
            holder.imageViewIcon.setImageResource(R.drawable.dashboard_notice_list_item_approve_img);
            holder.linearLayoutItem.setOnClickListener(getClickListenerApproveResultCustomer(item.getId()));
        } else if ("客户预计到店".equals(msgType)) {
            holder.imageViewIcon.setImageResource(R.drawable.dashboard_expected_to_store);
            holder.linearLayoutItem.setOnClickListener(getClickListenerExpectedToStore(item.getId(), item.getCreatedOn(), item.getContent()));
            // 龙币通知
        } else if ("收到打赏".equals(msgType)) {
            holder.imageViewIcon.setImageResource(R.drawable.dragon_rewards);
            // Reward notices reuse the approval handler, so they only show a toast and mark the
            // notice read.
            holder.linearLayoutItem.setOnClickListener(getClickListenerApproveResultCustomer(item.getId()));
        }
        // The position is captured at bind time; the long-press looks up the item at that index
        // when it fires.
        holder.linearLayoutItem.setOnLongClickListener(getLongClickListener(position));
        // Only the first "$$" counts. For "Meeting moved$$Manager", pos$ is 13, so the title is
        // "Meeting moved" and substring(15) gives the publisher "Manager". Any later "$$" stays in
        // the publisher text.
        int pos$ = item.getContent().indexOf("$$");
        if (pos$ < 0) {
            holder.textViewTitle.setText(item.getContent());
            holder.textViewPublisher.setVisibility(View.GONE);
        } else {
            holder.textViewPublisher.setVisibility(View.VISIBLE);
            holder.textViewPublisher.setText(item.getContent().substring(pos$ + 2));
            holder.textViewTitle.setText(item.getContent().substring(0, pos$));
        }
        holder.textViewTitle.setMaxLines(6);
        // valueOf("END") resolves to TruncateAt.END, so a title longer than six lines ends with an
        // ellipsis.
        holder.textViewTitle.setEllipsize(TextUtils.TruncateAt.valueOf("END"));

        // A null time difference leaves the time view's existing text unchanged.
        if (item.getTimeDiff() != null) {
            holder.textViewTime.setText(item.getTimeDiff());
        }

        // The unread dot shows only when isRead is explicitly false; a null or true value hides
        // it. INVISIBLE still keeps its space in the layout.
        if (item != null && item.getIsRead() != null && item.getIsRead() == false) {
            holder.imageViewDot.setVisibility(View.VISIBLE);
        } else {
            holder.imageViewDot.setVisibility(View.INVISIBLE);
        }
        // The last row hides its divider, so no line is drawn below the final notice.
        if (position == items.size() - 1) {
            holder.textViewDivider.setVisibility(View.GONE);
        } else {
            holder.textViewDivider.setVisibility(View.VISIBLE);
        }
    }

    public View.OnLongClickListener getLongClickListener(final int pos) {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final DashboardNotice dashboardNotice = getItem(pos);
                // The confirm button reports the notice and then closes the dialog; the cancel
                // button only closes it.
                UIUtil.confirmDelete(context, "温馨提示", "要删除通知吗？", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteListener.delete(dashboardNotice);
                        dialog.dismiss();
                    }

                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                });
                // Returning true consumes the long press, so the row's click listener does not
                // also fire.
                return true;
            }
        };
    }

    /**
     * @return 生日提醒处理程序
     */
    public View.OnClickListener getClickListenerToBirthday(final String id) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trace engine enter and exit calls bracket the handler body, so the body's
                // work is recorded as one click event.
                NBSEventTraceEngine.onClickEventEnter(v, this);
                birthdayListener.birthday(id);
                NBSEventTraceEngine.onClickEventExit();
            }
        };
    }

    /**
     * @return 任务通知处理程序
     */
    public View.OnClickListener getClickListenerToRetouch(final String id, final Date CreateOn, final String content) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Intent intent = new Intent(context, DashboardRetouchTaskScreen.class);
                intent.putExtra("key_dashboard_data_pubmsg_mid", id);
                // CreateOn is sent as epoch milliseconds; a null date sends none.
                if (CreateOn != null) {
                    intent.putExtra("key_dashboard_data_pubmsg_create_on", CreateOn.getTime());
                }
                intent.putExtra("key_dashboard_data_pubmsg_content", content);
                // The task type is always the fixed phone-task string; this handler is bound only
                // to "收到任务" notices.
                intent.putExtra("dashboardTaskType", "电话任务");
                // NEW_TASK lets the activity start from a context that may not be an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                NBSEventTraceEngine.onClickEventExit();
            }
        };
    }


    /**
     * @return 上级评价的点击效果
     */
    public View.OnClickListener getClickListenerToComment(final String id) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // The read-state update is asynchronous, so the comment list opens without waiting
                // for the server.
                hasRead(id);

                Intent intent3 = new Intent(context, CommentListScreen.class);
                context.startActivity(intent3);
                NBSEventTraceEngine.onClickEventExit();
            }
        };
    }

    /**
     * 提交到服务器去更新已读状态
     */
    private void hasRead(final String id) {
        // Both outcomes dismiss the loading dialog. A failure also toasts the server's message
        // when it is not empty.
        DashboardRemoteService.getInstance().hasRead(id, new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                UIUtil.dismissLoadingDialog();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (!TextUtils.isEmpty(strMsg)) {
                    UIUtil.toastLong(strMsg);
                }
                UIUtil.dismissLoadingDialog();
            }
        });
    }


    /**
     * @return 跳转到订单
     */
    public View.OnClickListener getClickListenerToOrder(final String mid, final Date CreateOn) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // CreateOn is not used here. The notice id is sent to dashboardNewCustomer, and
                // LoadCallback2 opens the booking screen for the first customer in the returned
                // page.
                DashboardRemoteService.getInstance().dashboardNewCustomer(mid, new LoadCallback2());
                NBSEventTraceEngine.onClickEventExit();
            }
        };
    }


    /**
     * @return 跳转到新客户
     */
    public View.OnClickListener getClickListenerToCustomer(final String mid, final Date CreateOn, final String content) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Intent intent = new Intent(context, DashboardNewCustomerScreen.class);
                intent.putExtra("key_dashboard_data_pubmsg_mid", mid);
                if (CreateOn != null) {
                    intent.putExtra("key_dashboard_data_pubmsg_create_on", CreateOn.getTime());
                }
                intent.putExtra("key_dashboard_data_pubmsg_content", content);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                NBSEventTraceEngine.onClickEventExit();
            }
        };
    }

    /**
     * 跳转到线索
     * @param id  通知 id
     */
    public View.OnClickListener getClickListenerToLead(final String id, final Date createdOn) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Intent smsIntent = new Intent(context, DashboardCustomerSaleLeadListScreen.class);
                smsIntent.putExtra("key_message_id", id);  //通知 id
                // Unlike the other handlers, this one puts the date in as a Serializable Date
                // under the key "CreateOn", not as milliseconds. The receiving screen therefore
                // has to read it with getSerializableExtra. It also sets no NEW_TASK flag.
                smsIntent.putExtra("CreateOn", createdOn);
                context.startActivity(smsIntent);
                NBSEventTraceEngine.onClickEventExit();
            }
        };
    }


    /**
     * On success it stores the returned customers through CustomerService.syncFromDashboard and
     * opens the booking screen for the first synced customer. On failure it only toasts the
     * server's message.
     */
    class LoadCallback extends AsyncCallBack<Response<Page<CustomerDTO>>> {

        private int type;

        public LoadCallback() {

        }

        @Override
        public void onSuccess(Response<Page<CustomerDTO>> response) {
            super.onSuccess(response);
            List<Customer> items = CustomerService.getInstance().syncFromDashboard(response.getData().getData());
            Intent intent = new Intent(context, CustomerInfoBookingScreen.class);
            intent.putExtra("key_customer_id", items.get(0).getId());

            context.startActivity(intent);
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            if (!TextUtils.isEmpty(strMsg)) {
                UIUtil.toastLong(strMsg);
            }

        }
    }

    /**
     * 跳转到公告
     */
    public View.OnClickListener getClickListenerToPubmsg(final String mid) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Intent intent = new Intent(context, PubMsgDetailScreen.class);
                // key_pubmsg_id holds a fixed marker string; the actual notice id travels under
                // the mid key.
                intent.putExtra("key_pubmsg_id", "dashboard_data_pubmsg_id");
                intent.putExtra("key_dashboard_data_pubmsg_mid", mid);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                NBSEventTraceEngine.onClickEventExit();
            }
        };
    }


    /**
     * @return 客户被分走或失去客户时跳转历史客户详情
     */
    public View.OnClickListener getClickListenerBeDistributionCustomer(final String id) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // The history detail screen starts with no extras; the notice is then reported as
                // read through the listener.
                context.startActivity(new Intent(context, MeHistoryCustomerDetailScreen.class));
                havReadWillingNoticeListener.havReadNotice(id);
                NBSEventTraceEngine.onClickEventExit();
            }
        };
    }

    /**
     * @return 提示没有更详细的信息，并标记为已读
     */
    public View.OnClickListener getClickListenerApproveResultCustomer(final String id) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Approval results and rewards have no detail screen, so the click only shows this
                // centered toast and marks the notice read.
                UIUtil.toastCenter("没有更详细的信息了哦~");
                havReadWillingNoticeListener.havReadNotice(id);
                NBSEventTraceEngine.onClickEventExit();
            }
        };
    }

    /**
     * @return 跳转预计到店客户
     */
    public View.OnClickListener getClickListenerExpectedToStore(final String mid, final Date createdOn, final String content) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Intent intent = new Intent(context, DashboardExpectedToStoreListScreen.class);
                intent.putExtra("key_dashboard_data_pubmsg_mid", mid);
                if (createdOn != null) {
                    intent.putExtra("key_dashboard_data_pubmsg_create_on", createdOn.getTime());
                }
                intent.putExtra("key_dashboard_data_pubmsg_content", content);
                context.startActivity(intent);
                // The notice is marked read after the screen is started, using the same mid that
                // was put in the intent.
                havReadWillingNoticeListener.havReadNotice(mid);
                NBSEventTraceEngine.onClickEventExit();
            }
        };
    }

    /**
     * Implemented by the owner to perform the deletion once the user has confirmed it.
     */
    public interface DeleteListener {
        void delete(DashboardNotice dashboardLivingPubmsg);
    }

    /**
     * Receives the notice id when a birthday reminder is clicked; the adapter opens no screen
     * itself.
     */
    public interface BirthdayListener {
        void birthday(String id);
    }

    /**
     * Receives the notice id so the owner can mark it read. The customer-lost, approval, reward
     * and expected-to-store handlers call it.
     */
    public interface HavReadWillingNoticeListener {
        void havReadNotice(String id);
    }

    /**
     * Unlike LoadCallback, this callback does not sync the results into local storage. It passes
     * the first DTO's id straight to the booking screen.
     */
    class LoadCallback2 extends AsyncCallBack<Response<Page<DashBoardCustomerDTO>>> {
        private int type;

        public LoadCallback2() {

        }

        @Override
        public void onSuccess(Response<Page<DashBoardCustomerDTO>> response) {
            super.onSuccess(response);
            List<DashBoardCustomerDTO> items = response.getData().getData();
            Intent intent = new Intent(context, CustomerInfoBookingScreen.class);
            intent.putExtra("key_customer_id", items.get(0).getId());

            context.startActivity(intent);
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            if (!TextUtils.isEmpty(strMsg)) {
                UIUtil.toastLong(strMsg);
            }

        }
    }

    /**
     * Looks up each child view once, when the row is inflated, so binding only sets values on the
     * cached references.
     */
    static class Holder extends ViewHolder {
        public LinearLayout linearLayoutItem;
        public ImageView imageViewIcon;
        public TextView textViewTitle;
        public TextView textViewPublisher;
        public TextView textViewTime;
        public ImageView imageViewDot;
        public TextView textViewDivider;

        public Holder(View view) {
            super(view);
            linearLayoutItem = (LinearLayout) view.findViewById(R.id.linear_layout_dashboard_fragment_notice_list_item);
            imageViewIcon = (ImageView) view.findViewById(R.id.image_view_dashboard_fragment_notice_list_item_img);
            textViewTitle = (TextView) view.findViewById(R.id.text_view_dashboard_fragment_notice_list_item_title);
            textViewPublisher = (TextView) view.findViewById(R.id.text_view_dashboard_fragment_notice_list_item_publisher);
            textViewTime = (TextView) view.findViewById(R.id.text_view_dashboard_fragment_notice_list_item_time);
            imageViewDot = (ImageView) view.findViewById(R.id.image_view_dashboard_fragment_notice_list_item_img_dot);
            // The divider is a TextView that onBindViewHolder hides on the last row.
            textViewDivider = (TextView) view.findViewById(R.id.list_view_divider);
        }
    }

}
