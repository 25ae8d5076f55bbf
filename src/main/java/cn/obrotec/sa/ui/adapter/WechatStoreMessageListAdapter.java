package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.store.WechatStoreMessageDTO;
import cn.obrotec.sa.ui.view.CircleTransform;
import cn.obrotec.sa.util.StringUtil;

import com.bqhs.sa.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Shows store chat threads as rows: name, last message, its time, avatar and an unread marker.
 */
public class WechatStoreMessageListAdapter extends HolderAdapter<WechatStoreMessageDTO, WechatStoreMessageListAdapter.Holder> {

    private Context context;

    public WechatStoreMessageListAdapter(Context context, List<WechatStoreMessageDTO> list) {
        super(context, list);
        this.context = context;
    }

    @Override
    public void refreshList(List<WechatStoreMessageDTO> list) {
        super.refreshList(list);
    }

    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
        // Inflated without a parent, so the root's layout_* attributes from the item layout are
        // not applied.
        return new Holder(inflater.inflate(R.layout.wechat_user_message_list_item, null));
    }

    @Override
    protected void onBindViewHolder(Holder holder, int position) {
        WechatStoreMessageDTO item = getItem(position);
        holder.textViewName.setText(item.getName());
        holder.textViewMessage.setText(item.getMessage());
        holder.textViewMessageOn.setText(Constants.SDF_YMD_HMS.format(item.getMessageOn()));
        // Picasso is called only for a non-empty image address. Otherwise the avatar view is left
        // as it is.
        if (StringUtil.isNotEmpty(item.getImage())) {
            Picasso.with(context).load(item.getImage()).transform(new CircleTransform()).into(holder.imageViewImage);
        }
        // INVISIBLE rather than GONE keeps the marker's space, so read and unread rows lay out the
        // same.
        if (item.getHasNoRead()) {
            holder.textViewHasNoRead.setVisibility(View.VISIBLE);
        } else {
            holder.textViewHasNoRead.setVisibility(View.INVISIBLE);
        }
    }

    static class Holder extends ViewHolder {
        public  TextView textViewName;
        public  TextView textViewMessage;
        public  TextView textViewMessageOn;
        public  TextView textViewHasNoRead;
        public  ImageView imageViewImage;

        public Holder(View view) {
            super(view);
            textViewName = (TextView) view.findViewById(R.id.textview_name);
            textViewMessage = (TextView) view.findViewById(R.id.textview_message);
            textViewMessageOn = (TextView) view.findViewById(R.id.textview_messageon);
            imageViewImage = (ImageView) view.findViewById(R.id.image_view_branch_store_avatar);
            textViewHasNoRead = (TextView) view.findViewById(R.id.textview_has_no_read);
        }
    }
}
