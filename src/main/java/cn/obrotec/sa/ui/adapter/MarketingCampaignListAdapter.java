/*
 * Lists MarketingCampaign items, one row each, created and bound through the HolderAdapter base.
 * The row whose id equals the campaignId given at construction shows its name in the main color
 * along with a visible marker image.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obrotec.sa.dao.MarketingCampaign;

import com.bqhs.sa.R;

import java.util.List;

public class MarketingCampaignListAdapter extends
		HolderAdapter<MarketingCampaign, MarketingCampaignListAdapter.Holder> {

	private Context context;
	/**
	 * Id of the campaign to highlight; null turns highlighting off.
	 */
	private String campaignId;

	public MarketingCampaignListAdapter(Context context,
			List<MarketingCampaign> list ,String campaignId) {
		super(context, list);
		this.context = context;
		this.campaignId=campaignId;
	}

	@Override
	public void refreshList(List<MarketingCampaign> list) {
		// Only hands the new list to the base class.
		super.refreshList(list);
	}

	@Override
	protected MarketingCampaignListAdapter.Holder onCreateViewHolder(
			ViewGroup parent, int viewtype) {
		return new MarketingCampaignListAdapter.Holder(inflater.inflate(
				R.layout.marketing_campaign_list_item, null));
	}

	@Override
	protected void onBindViewHolder(MarketingCampaignListAdapter.Holder holder,
			int position) {
		MarketingCampaign item = getItem(position);
		// A null name leaves the text view as it was, which for a recycled row is the previous
		// item's name.
		if (item.getName() != null) {
			holder.textViewCampaign.setText(item.getName());
		}
		// With no campaignId, neither the color nor the marker is touched. Otherwise each row is
		// set to one of two states, so recycled rows are always reset, and item ids must be
		// non-null.
		if(campaignId!=null){
			if (item.getId().equals(campaignId)) {
	            holder.textViewCampaign.setTextColor(context.getResources().getColor(R.color.main));
				holder.imageViewDefault.setVisibility(View.VISIBLE);
			} else {
				holder.textViewCampaign.setTextColor(context.getResources().getColor(R.color.report_item_info));
				holder.imageViewDefault.setVisibility(View.GONE);
			}
		}
		
	}

	static class Holder extends ViewHolder {
		public TextView textViewLetter;
		public TextView textViewCampaign;
		public ImageView imageViewDefault;

		public Holder(View view) {
			super(view);
			textViewLetter = (TextView) view
					.findViewById(R.id.text_view_marketing_campaign_list_item_letter);
			textViewCampaign = (TextView) view
					.findViewById(R.id.text_view_marketing_campaign_list_item_campaign);
			imageViewDefault = (ImageView) view.findViewById(R.id.image_view_brand_list_item_default);
		}
	}
}
