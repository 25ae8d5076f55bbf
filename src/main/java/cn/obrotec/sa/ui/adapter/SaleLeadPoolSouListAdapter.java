/*
 * Lists sale-lead pool entries like the pool adapter: a name, a count with the 人 suffix, a
 * formatted percent and a bar colored by position. Here the bar is scaled to linearWidth, the
 * screen width minus 20dp converted to dp, and an optional bottom separator is shown. The
 * constructors set these values once. onCreateViewHolder inflates sale_lead_pool_sou_list_item,
 * and onBindViewHolder reads them for every row. The two-argument constructor leaves linearWidth
 * at 0 and the separator off.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.base.SaleLeadPoolDTO;
import cn.obrotec.sa.util.DensityUtil;
import cn.obrotec.sa.util.StringUtil;

import com.bqhs.sa.R;

import java.util.List;

public class SaleLeadPoolSouListAdapter extends HolderAdapter<SaleLeadPoolDTO.DataBean, SaleLeadPoolSouListAdapter.Holder> {

    private int linearWidth = 0;//百分比View可用的宽度(dp)
    private int screenWidth;//屏幕的宽度（像素的）
    private boolean hasSeperator = false;//是否有底部分割线
    private int colorAryLen = Constants.SaleLeadPoolColorAry.length;//颜色长度


    public SaleLeadPoolSouListAdapter(Context context, List<SaleLeadPoolDTO.DataBean> items) {
        super(context, items);
    }

    public SaleLeadPoolSouListAdapter(Context context, List<SaleLeadPoolDTO.DataBean> items, int screenWidth) {
        super(context, items);
        this.screenWidth = screenWidth;
        // Worked example: a 1080 px screen at density 3 gives 1080 - 60 = 1020 px, which is 340 dp
        // of room for the bar.
        linearWidth = DensityUtil.px2dip(context, screenWidth - DensityUtil.dip2px(context, 20.0));//屏幕宽度减去20dp
    }

    public SaleLeadPoolSouListAdapter(Context context, List<SaleLeadPoolDTO.DataBean> items, int screenWidth, boolean hasSeperator) {
        super(context, items);
        this.screenWidth = screenWidth;
        linearWidth = DensityUtil.px2dip(context, screenWidth - DensityUtil.dip2px(context, 20.0));//屏幕宽度减去20dp
        this.hasSeperator = hasSeperator;
    }

    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.sale_lead_pool_sou_list_item, null));
    }

    @Override
    protected void onBindViewHolder(Holder holder, int position) {
        SaleLeadPoolDTO.DataBean item = items.get(position);
        holder.mItemName_txt.setText(item.getName());
        holder.mItemTotal_txt.setText(item.getCount() + "人");
        ViewGroup.LayoutParams layoutParams = holder.mItemPercent_view.getLayoutParams();
        // The bar width is linearWidth times the entry's percent, converted from dp to pixels.
        // With linearWidth 340 and percent 0.5, the width is 170 dp, which is 510 px at density 3.
        layoutParams.width = DensityUtil.dip2px(context, (float) linearWidth * item.getPercent());//动态设置当前View的宽度
        holder.mItemPercent_view.setLayoutParams(layoutParams);
        holder.mItemPercent_view.setBackgroundColor(Color.parseColor(Constants.SaleLeadPoolColorAry[position % colorAryLen]));//动态设置view的颜色
        holder.mItemPercent_txt.setText(StringUtil.percentFormat(item.getPercent()));
        // Visibility is set in both branches because rows are reused between positions.
        if (hasSeperator) {
            holder.itemSeperator_view.setVisibility(View.VISIBLE);
        } else {
            holder.itemSeperator_view.setVisibility(View.GONE);
        }
    }

    static class Holder extends ViewHolder {
        private TextView mItemName_txt;
        private TextView mItemTotal_txt;
        private TextView mItemPercent_view;
        private TextView mItemPercent_txt;
        private View itemSeperator_view;

        public Holder(View view) {
            super(view);
            mItemName_txt = (TextView) view.findViewById(R.id.sale_lead_pool_item_name_txt);
            mItemTotal_txt = (TextView) view.findViewById(R.id.sale_lead_pool_item_total_txt);
            mItemPercent_view = (TextView) view.findViewById(R.id.sale_lead_pool_item_percent_view);
            mItemPercent_txt = (TextView) view.findViewById(R.id.sale_lead_pool_item_percent_txt);
            itemSeperator_view = view.findViewById(R.id.view_sale_lead_pool_item_percent_seperator);
        }
    }
}
