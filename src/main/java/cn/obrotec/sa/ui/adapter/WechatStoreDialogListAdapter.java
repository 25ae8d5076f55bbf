/*
 * Turns each dialog message into a row whose side and bubble colour both follow isFromUser. The
 * HolderAdapter base creates rows through onCreateViewHolder and fills them through
 * onBindViewHolder.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.store.WechatStoreDialogMsgDTO;

import com.bqhs.sa.R;

import java.util.List;

/**
 * 微店对话的消息行：时间和内容，客户发来的消息靠左，门店发出的靠右。
 */
public class WechatStoreDialogListAdapter extends HolderAdapter<WechatStoreDialogMsgDTO, WechatStoreDialogListAdapter.Holder> {

    public WechatStoreDialogListAdapter(Context context, List<WechatStoreDialogMsgDTO> list) {
        super(context, list);
    }

    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
        return new Holder(inflater.inflate(R.layout.wechatstore_dialog_list_item, null));
    }

    @Override
    protected void onBindViewHolder(Holder holder, int position) {
        WechatStoreDialogMsgDTO item = getItem(position);
        // Gravity and background are set on every bind in both branches. A recycled holder may
        // still carry the other side's setting.
        holder.layout.setGravity(item.isFromUser() ? Gravity.LEFT : Gravity.RIGHT);
        // A message with no creation time shows an empty date and never reaches the formatter with
        // null.
        holder.textViewCreatedOn.setText(item.getCreatedOn() == null ? "" : Constants.SDF_YMD_HMS.format(item.getCreatedOn()));
        holder.textViewMessage.setText(item.getMessage());
        holder.textViewMessage.setBackgroundResource(item.isFromUser() ? R.color.white : R.color.wechatstore_dialog_store_bg);
    }

    static class Holder extends ViewHolder {
        public LinearLayout layout;
        public TextView textViewCreatedOn;
        public TextView textViewMessage;

        public Holder(View view) {
            super(view);
            // The item layout's root must be a LinearLayout, because the row's side is set through
            // its gravity and the root is cast directly.
            layout = (LinearLayout) view;
            textViewCreatedOn = (TextView) view.findViewById(R.id.text_view_wechatstore_dialog_list_item_date);
            textViewMessage = (TextView) view.findViewById(R.id.text_view_wechatstore_dialog_list_item_message);
        }
    }
}
