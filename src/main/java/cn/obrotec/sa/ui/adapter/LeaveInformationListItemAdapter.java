/*
 * Fills one leave_information_list_item row per LeaveInformationDTO through the HolderAdapter
 * base. onCreateViewHolder inflates a row and builds its Holder, and onBindViewHolder copies the
 * name, phone, source and custProperty values into that row's text views.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.obrotec.sa.dto.support.LeaveInformationDTO;

import com.bqhs.sa.R;

import java.util.List;

public class LeaveInformationListItemAdapter extends HolderAdapter<LeaveInformationDTO, LeaveInformationListItemAdapter.Holder> {

    public LeaveInformationListItemAdapter(Context context, List<LeaveInformationDTO> list) {
        super(context, list);
    }

    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
        // The row is inflated with no parent view.
        return new Holder(inflater.inflate(R.layout.leave_information_list_item,null));
    }

    @Override
    protected void onBindViewHolder(Holder holder, int position) {
        LeaveInformationDTO item = getItem(position);
        holder.textViewName.setText(item.getName());
        holder.textViewPhone.setText(item.getPhone());
        // The DTO's source fills the reason view, and custProperty fills the status view.
        holder.textViewReason.setText(item.getSource());
        holder.textViewStatus.setText(item.getCustProperty());
    }

    /**
     * Finds all eight text views once per inflated row; binding sets text only on the four value
     * views and leaves the label views as the layout defines them.
     */
    static class Holder extends ViewHolder{
        public TextView textViewName;
        public TextView textViewPhone;
        public TextView textViewReason;
        public TextView textViewStatus;
        public TextView textViewNameLabel;
        public TextView textViewPhoneLabel;
        public TextView textViewReasonLabel;
        public TextView textViewStatusLabel;
        public Holder(View view) {
            super(view);
           
            textViewName = (TextView) view.findViewById(R.id.text_view_leave_information_list_item_name);
            textViewPhone = (TextView) view.findViewById(R.id.text_view_leave_information_list_item_phone);
            textViewReason = (TextView) view.findViewById(R.id.text_view_leave_information_list_item_reason);
            textViewStatus = (TextView) view.findViewById(R.id.text_view_leave_information_list_item_status);
            
            textViewNameLabel = (TextView) view.findViewById(R.id.text_view_leave_information_list_item_name_label);
            textViewPhoneLabel = (TextView) view.findViewById(R.id.text_view_leave_information_list_item_phone_label);
            textViewReasonLabel = (TextView) view.findViewById(R.id.text_view_leave_information_list_item_reason_label);
            textViewStatusLabel = (TextView) view.findViewById(R.id.text_view_leave_information_list_item_status_label);
        }
    }
}
