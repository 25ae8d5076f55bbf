/*
 * Binds FinishTask items into finish_task_list_item rows through HolderAdapter. The customer's
 * name, phone and willing level come from the task's customer, while the status and its time come
 * from the task itself.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.obrotec.sa.dao.FinishTask;
import cn.obrotec.sa.util.DateUtil;
import cn.obrotec.sa.util.StringUtil;

import com.bqhs.sa.R;

import java.util.List;

/**
 * Finished tasks of the chosen day: the customer, the task's status and when it got that status.
 */
public class FinishTaskListAdapter extends HolderAdapter<FinishTask, FinishTaskListAdapter.Holder> {

    public FinishTaskListAdapter(Context context, List<FinishTask> items) {
        super(context, items);
    }

    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
        return new Holder(inflater.inflate(R.layout.finish_task_list_item, null));
    }

    @Override
    protected void onBindViewHolder(Holder holder, int position) {
        FinishTask item = getItem(position);
        if (item.getCustomer() != null) {
            holder.textViewName.setText(item.getCustomer().getName());
            holder.textViewPhone.setText(item.getCustomer().getPhone());
            // A null willing level shows as empty. Otherwise StringUtil turns the level into its
            // display name, taking the customer's status into account as well.
            holder.textViewWillingLevel.setText(item.getCustomer().getWillingLevel() == null ? ""
                    : StringUtil.changeWillingLevelToWillingDisplayName(item.getCustomer().getWillingLevel(), item.getCustomer().getStatus()));
        } else {
            // Every customer field is cleared when there is no customer, because rows are recycled
            // and would otherwise keep the previous task's values.
            holder.textViewName.setText("");
            holder.textViewPhone.setText("");
            holder.textViewWillingLevel.setText("");
        }
        holder.textViewStatus.setText(item.getStatus());
        // A missing status time shows as empty instead of being formatted as year-month-day
        // hour:minute.
        holder.textViewStatusOn.setText(item.getStatusOn() == null ? "" : DateUtil.format(item.getStatusOn(), "yyyy-MM-dd HH:mm"));
    }

    /**
     * Inner rather than static, so each holder also keeps a reference to its adapter; it caches
     * the five text views of the row.
     */
    class Holder extends ViewHolder {
        public TextView textViewName;
        public TextView textViewPhone;
        public TextView textViewWillingLevel;
        public TextView textViewStatus;
        public TextView textViewStatusOn;

        public Holder(View view) {
            super(view);
            textViewName = (TextView) view.findViewById(R.id.text_view_finish_task_list_item_name);
            textViewPhone = (TextView) view.findViewById(R.id.text_view_finish_task_list_item_phone);
            textViewWillingLevel = (TextView) view.findViewById(R.id.text_view_finish_task_list_item_willing_level);
            textViewStatus = (TextView) view.findViewById(R.id.text_view_finish_task_list_item_status);
            textViewStatusOn = (TextView) view.findViewById(R.id.text_view_finish_task_list_item_status_on);
        }
    }
}
