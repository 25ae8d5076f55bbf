/*
 * Binds wallet transaction entries (LuckMoneyDetailDTO) to list rows. Each row shows the content,
 * a formatted creation time, an optional reward line, an optional reason line and a signed,
 * colored amount. The adapter keeps its own list reference, which getCount and getItem read. The
 * HolderAdapter base creates and reuses Holder views through onCreateViewHolder and
 * onBindViewHolder. The two amount colors are read once from resources in the constructor and
 * reused for every row.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.support.LuckMoneyDetailDTO;
import cn.obrotec.sa.util.StringUtil;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.text.DecimalFormat;
import java.util.List;

public class MyWalletDetailListAdapter extends HolderAdapter<LuckMoneyDetailDTO, MyWalletDetailListAdapter.Holder> {
	/**
	 * Backing list read by getCount and getItem. setList replaces only this reference and does not
	 * ask the list to redraw.
	 */
	private List<LuckMoneyDetailDTO> list;
	private int amountIn;
	private int amountOut;


	public MyWalletDetailListAdapter(Context context, List<LuckMoneyDetailDTO> list) {
		super(context, list);

		this.list = list;

		// Resolved once here so that binding a row does not look up resources again. amountIn
		// colors positive amounts; amountOut colors zero and negative ones.
		amountIn = context.getResources().getColor(R.color.amountIn);
		amountOut = context.getResources().getColor(R.color.amountOut);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the positions themselves, so an entry's id changes when entries are inserted
		// or removed before it.
		return position;
	}

	@Override
	public LuckMoneyDetailDTO getItem(int position) {
		return list.get(position);
	}

	public void setList(List<LuckMoneyDetailDTO> list) {
		this.list = list;
	}

	@Override
	public void refreshList(List<LuckMoneyDetailDTO> list){
		super.refreshList(list);
	}

	@Override
	protected Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(inflater.inflate(R.layout.my_wallet_list_item, null));
	}

	@Override
	protected void onBindViewHolder(Holder holder, int position) {
		final LuckMoneyDetailDTO item = getItem(position);

		holder.textViewName.setText(item.getContent());
		holder.textViewName.setOnClickListener(getClickListenerToInfo(item.getContent()));

		if (StringUtil.isNotEmpty(String.valueOf(item.getCreatedOn()))) {
			holder.textViewDate.setText(Constants.SDF_YMD_HMS.format(item.getCreatedOn()));
		} else {
			holder.textViewDate.setText("-");
		}

		//企业奖励
		if (item.getRewardName() != null){
			holder.mLinearLayout.setVisibility(View.VISIBLE);
			holder.mEnterpriseContent.setText(item.getRewardName());
		}else {
			// Hiding the block explicitly is needed because a reused row may still show the reward
			// block of a previous item.
			holder.mLinearLayout.setVisibility(View.GONE);
		}

		//交易事由
		if (StringUtil.isNotEmpty(item.getBriefName())) {
			holder.textViewBriefName.setVisibility(View.VISIBLE);
			holder.textViewBriefName.setText(item.getBriefName());
		} else {
			holder.textViewBriefName.setVisibility(View.GONE);
		}


		// Positive amounts get a "+" and the amountIn color. Zero and negative amounts use
		// amountOut, and a negative value's minus sign comes from the format itself. "#0.##" keeps
		// at most two decimals and drops trailing zeros: 12.5 shows "+12.5元", 5.0 shows "+5元" and
		// -3.456 shows "-3.46元". A null amount shows "-" without setting a color, so the text
		// keeps the color the reused view last had.
		if (item.getAmount() != null) {
			if (item.getAmount() > 0) {
				holder.textViewAmount.setTextColor(amountIn);
				holder.textViewAmount.setText("+" + new DecimalFormat("#0.##").format(item.getAmount()) + "元      ");
			} else {
				holder.textViewAmount.setTextColor(amountOut);
				holder.textViewAmount.setText(new DecimalFormat("#0.##").format(item.getAmount()) + "元      ");
			}
		} else {
			holder.textViewAmount.setText("-");
		}
	}

	/**
	 * Caches the row's child views, looked up once per inflated view, so binding avoids repeated
	 * findViewById calls.
	 */
	static class Holder extends ViewHolder {
		public TextView textViewName;
		public TextView textViewDate;
		public TextView textViewAmount;

		public TextView textViewBriefName;	//交易事由
		public LinearLayout mLinearLayout;	//企业奖励
		public TextView mEnterpriseContent;	//企业奖励内容

		public Holder(View view) {
			super(view);

			textViewName = (TextView)view.findViewById(R.id.text_view_my_wallet_list_item_name);
			textViewDate = (TextView)view.findViewById(R.id.text_view_my_wallet_list_item_date);
			textViewAmount = (TextView)view.findViewById(R.id.text_view_my_wallet_list_item_amount);

			mLinearLayout = (LinearLayout)view.findViewById(R.id.my_wallet_enterprise_incentive_layout);
			mEnterpriseContent = (TextView)view.findViewById(R.id.my_wallet_enterprise_incentive_content);
			textViewBriefName = (TextView)view.findViewById(R.id.text_view_my_wallet_list_item_brief_name);
		}
	}

	/**
	 * Returns a listener whose only work is the trace engine's enter/exit pair around the click.
	 */
	public View.OnClickListener getClickListenerToInfo(final String customerId) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				NBSEventTraceEngine.onClickEventExit();
			}
		};
	}
}
