/*
 * Binds FeedbackDTO items into feedback_list_item rows through HolderAdapter. Each row is aligned
 * by who wrote it and shows the creation time. It switches between a text view and an image view
 * according to the item's type and loads images with Picasso.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.support.FeedbackDTO;
import cn.obrotec.sa.util.StringUtil;

import com.bqhs.sa.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * 意见反馈列表适配器: the user's messages (isOpinion) on the right, the replies on the left; a text
 * message shows its content, an image message its thumbnail (icon, a local file or an address).
 */
public class FeedbackListAdapter extends HolderAdapter<FeedbackDTO, FeedbackListAdapter.Holder> {

	public FeedbackListAdapter(Context context, List<FeedbackDTO> list) {
		super(context, list);
	}

	@Override
	protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
		return new Holder(inflater.inflate(R.layout.feedback_list_item, null));
	}

	@Override
	protected void onBindViewHolder(Holder holder, int position) {
		FeedbackDTO item = getItem(position);
		holder.linearLayout.setGravity(item.getIsOpinion() ? Gravity.RIGHT : Gravity.LEFT);
		// A missing creation time shows as an empty string instead of being formatted.
		holder.textViewTime.setText(item.getCreatedOn() == null ? "" : Constants.SDF_YMD_HM.format(item.getCreatedOn()));
		// Only the exact type "image" counts as an image; any other type, including null, is shown
		// as text.
		boolean image = "image".equals(item.getType());
		holder.textViewContent.setVisibility(image ? View.GONE : View.VISIBLE);
		holder.imageView.setVisibility(image ? View.VISIBLE : View.GONE);
		// The content is set even on image rows, where the text view is hidden.
		holder.textViewContent.setText(item.getContent());
		if (image && StringUtil.isNotBlank(item.getIcon())) {
			// The icon is first tried as a path on the phone. When no file exists there, the same
			// string is handed to Picasso as an address, and either way a failed load shows the
			// error drawable.
			File file = new File(item.getIcon());
			if (file.exists()) {
				Picasso.with(context).load(file).error(R.drawable.feedback_list_screen_error_image).into(holder.imageView);
			} else {
				Picasso.with(context).load(item.getIcon()).error(R.drawable.feedback_list_screen_error_image).into(holder.imageView);
			}
		}
	}

	static class Holder extends ViewHolder {
		public LinearLayout linearLayout;
		public TextView textViewTime;
		public TextView textViewContent;
		public ImageView imageView;

		public Holder(View view) {
			super(view);
			linearLayout = (LinearLayout) view.findViewById(R.id.linear_layout_feedback_list_item);
			textViewTime = (TextView) view.findViewById(R.id.text_view_feedback_list_item_time);
			textViewContent = (TextView) view.findViewById(R.id.text_view_feedback_list_item_content);
			imageView = (ImageView) view.findViewById(R.id.image_view_feedback_list_item_image);
		}
	}
}
