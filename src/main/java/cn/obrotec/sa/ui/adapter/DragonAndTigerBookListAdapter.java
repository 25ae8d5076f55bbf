/*
 * Shows a ranking list of sales users with deal count, rank badge, group labels, like count,
 * reward money and avatar, and passes like taps to a caller-supplied BravoListener. The
 * three-argument constructor stores the listener and reads the rank colours from resources, and
 * setCustomerRange uses those colours while binding. onBindViewHolder fills each recycled Holder,
 * hands group labels to setGroupInfo and rank display to setCustomerRange, and loads avatars
 * asynchronously with Picasso through CircleTransform.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obrotec.sa.dto.dragonAndTigerBook.DragonAndTigerBookDTO;
import cn.obrotec.sa.ui.view.CircleTransform;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DragonAndTigerBookListAdapter extends
		HolderAdapter<DragonAndTigerBookDTO, DragonAndTigerBookListAdapter.Holder> {
	private Context mContext;
	/**
	 * Text colours for ranks 1, 2 and 3 and for every other rank, assigned only by the
	 * three-argument constructor.
	 */
	private int colorTop1;
	private int colorTop2;
	private int colorTop3;
	private int colorTopOther;

	static class Holder extends ViewHolder {
		public TextView textViewUserName;
		public TextView textViewGroupInfo;
		public TextView textViewGroupInfo2;
		public TextView textViewGroupInfo3;
		public TextView textViewDealCount;
		public ImageView imageViewPraise;
		public TextView textViewPraise;
		public TextView textViewMoney;
		public ImageView imagePhoto;
		public ImageView imageTops;
		public FrameLayout frameLayoutOtherOrder;
		public TextView textViewRange;

		public Holder(View itemView) {
			super(itemView);
			textViewUserName = (TextView) itemView.findViewById(R.id.tv_dragon_triger_book_list_item_userName);
			textViewGroupInfo = (TextView) itemView.findViewById(R.id.tv_dragon_triger_book_list_item_group_order);
			textViewGroupInfo2 = (TextView) itemView.findViewById(R.id.tv_dragon_triger_book_list_item_group_order2);
			textViewGroupInfo3 = (TextView) itemView.findViewById(R.id.tv_dragon_triger_book_list_item_group_order3);
			textViewDealCount = (TextView) itemView.findViewById(R.id.tv_dragon_triger_book_list_item_dealCount);
			imageViewPraise = (ImageView) itemView.findViewById(R.id.imgaeview_dragon_triger_book_list_item_group_praise);
			textViewPraise = (TextView) itemView.findViewById(R.id.tv_dragon_triger_book_list_item_group_praise);
			textViewMoney = (TextView) itemView.findViewById(R.id.tv_dragon_triger_book_list_item_group_money);
			imagePhoto = (ImageView) itemView.findViewById(R.id.image_dragon_triger_book_list_item_avata_photo);
			imageTops = (ImageView) itemView.findViewById(R.id.image_dragon_triger_book_list_item_avata_num);
			frameLayoutOtherOrder = (FrameLayout) itemView
					.findViewById(R.id.frame_dragon_triger_book_list_item_other_order);
			textViewRange = (TextView) itemView
					.findViewById(R.id.tv_dragon_triger_book_list_item_range);

		}
	}

	public DragonAndTigerBookListAdapter(Context context,
			List<DragonAndTigerBookDTO> items) {
		super(context, items);
	}

	/**
	 * Supplies the listener that the like handler calls, and resolves the four rank colours
	 * through the stored context.
	 */
	public DragonAndTigerBookListAdapter(Context context,
			List<DragonAndTigerBookDTO> items, BravoListener bravoListener) {
		super(context, items);
		this.bravoListener = bravoListener;
		this.mContext=context;
		colorTop1 = mContext.getResources().getColor(R.color.dragon_triger_book_top1);
		colorTop2 = mContext.getResources().getColor(R.color.dragon_triger_book_top2);
		colorTop3 = mContext.getResources().getColor(R.color.dragon_triger_book_top3);
		colorTopOther = mContext.getResources().getColor(R.color.black);
	}

	/**
	 * 点赞事件回调
	 */
	public interface BravoListener {
		public void addBravo(String userId);
	}

	/**
	 * Receives the user id of a row whose like icon is tapped while that item is not yet liked.
	 */
	private BravoListener bravoListener;

	@Override
	protected Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(inflater.inflate(
				R.layout.dragon_triger_book_list_item, null));
	}

	@Override
	protected void onBindViewHolder(Holder holder, int position) {
		final DragonAndTigerBookDTO item = getItem(position);
		holder.textViewUserName.setText(item.getUserName());
		setGroupInfo(item, holder); // 分组排名信息
		holder.textViewDealCount.setText(item.getDealCount() + "");
		setCustomerRange(item, holder); // 设置成交名次
		holder.textViewPraise.setText(item.getPraiseCount() + "");

		// hasPraised is a Boolean, and null counts as not liked.
		if (item.getHasPraised() != null && item.getHasPraised()) { // 已点赞，红心
			holder.imageViewPraise.setImageResource(R.drawable.dragon_red_heart);
		} else { // 变灰色
			holder.imageViewPraise.setImageResource(R.drawable.dragon_gray_heart);
		}

		// The reward is hidden when null or not positive, e.g. 0 hides it and 50 shows 赏金：50元.
		if (item.getMoney() == null || item.getMoney() <= 0) {
			holder.textViewMoney.setVisibility(View.GONE);
		} else {
			holder.textViewMoney.setVisibility(View.VISIBLE);
			holder.textViewMoney.setText("赏金：" + item.getMoney() + "元");
		}

		holder.imageViewPraise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// Reads the item's flag at tap time: an item already liked only shows a toast, and
				// any other item asks the listener to add the like; the heart and count shown
				// change only when the data is bound again.
				if (item.getHasPraised() != null && item.getHasPraised()) {
					UIUtil.toastCenter("已经赞过了哦~");
				} else {
					bravoListener.addBravo(item.getUserId());
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		// A missing or empty image URL cancels any pending Picasso load for this recycled view
		// before setting the default avatar, so an older request cannot replace it later.
		if (StringUtil.isNotEmpty(item.getImage())) {
			Picasso.with(context).load(item.getImage())
					.placeholder(R.drawable.me_avatar)
					.transform(new CircleTransform()).into(holder.imagePhoto);
		} else {
			Picasso.with(context).cancelRequest(holder.imagePhoto);
			holder.imagePhoto.setImageResource(R.drawable.me_avatar);
		}

	}

	/**
	 * Shows up to three group labels from the array. Length 1 shows the first, 2 shows two, and 3
	 * or more shows three and ignores the rest, e.g. a length-5 array fills only three views; null
	 * or empty hides all three.
	 */
	private void setGroupInfo(DragonAndTigerBookDTO item, Holder holder) {
		if (item.getGroupInfo() != null && item.getGroupInfo().length > 0) {

			holder.textViewGroupInfo.setText(item.getGroupInfo()[0]);
			switch (item.getGroupInfo().length) {
			case 1:
				holder.textViewGroupInfo.setVisibility(View.VISIBLE);
				holder.textViewGroupInfo2.setVisibility(View.GONE);
				holder.textViewGroupInfo3.setVisibility(View.GONE);
				break;
			case 2:
				holder.textViewGroupInfo.setVisibility(View.VISIBLE);
				holder.textViewGroupInfo2.setVisibility(View.VISIBLE);
				holder.textViewGroupInfo3.setVisibility(View.GONE);
				holder.textViewGroupInfo2.setText(item.getGroupInfo()[1]);
				break;
			default:
				holder.textViewGroupInfo.setVisibility(View.VISIBLE);
				holder.textViewGroupInfo2.setVisibility(View.VISIBLE);
				holder.textViewGroupInfo3.setVisibility(View.VISIBLE);
				holder.textViewGroupInfo2.setText(item.getGroupInfo()[1]);
				holder.textViewGroupInfo3.setText(item.getGroupInfo()[2]);
				break;
			}

		} else {
			holder.textViewGroupInfo.setVisibility(View.GONE);
			holder.textViewGroupInfo2.setVisibility(View.GONE);
			holder.textViewGroupInfo3.setVisibility(View.GONE);
		}
	}

	private void setCustomerRange(DragonAndTigerBookDTO item, Holder holder) {
		// Ranks 1 to 3 show a badge image and tint the deal count with that rank's colour; any
		// other value, including 0 or a negative, hides the badge and prints the number inside the
		// frame in colorTopOther, e.g. 7 shows "7".
		int range = item.getRange();
		switch (range) {
		case 1:
			holder.imageTops.setVisibility(View.VISIBLE);
			holder.frameLayoutOtherOrder.setVisibility(View.GONE);
			holder.imageTops.setImageResource(R.drawable.dragon_top1_);
			holder.textViewDealCount.setTextColor(colorTop1);
			break;
		case 2:
			holder.imageTops.setVisibility(View.VISIBLE);
			holder.frameLayoutOtherOrder.setVisibility(View.GONE);
			holder.imageTops.setImageResource(R.drawable.dragon_top2_);
			holder.textViewDealCount.setTextColor(colorTop2);
			break;
		case 3:
			holder.imageTops.setVisibility(View.VISIBLE);
			holder.frameLayoutOtherOrder.setVisibility(View.GONE);
			holder.imageTops.setImageResource(R.drawable.dragon_top3_);
			holder.textViewDealCount.setTextColor(colorTop3);
			break;
		default:
			holder.imageTops.setVisibility(View.GONE);
			holder.frameLayoutOtherOrder.setVisibility(View.VISIBLE);
			holder.textViewRange.setText(range + "");
			holder.textViewDealCount.setTextColor(colorTopOther);
			break;
		}
	}
}
