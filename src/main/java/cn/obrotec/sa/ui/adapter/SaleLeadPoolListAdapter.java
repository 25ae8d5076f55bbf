/*
 * Shows one row per sale-lead pool entry: the name, the count with the 人 suffix, the formatted
 * percent, and a colored bar sized from that percent. onCreateViewHolder inflates
 * sale_lead_pool_list_item, and the Holder finds its text views once. onBindViewHolder then fills
 * them for each position. The bar's scale comes from screenWidth, which only the three-argument
 * constructor sets. With the two-argument constructor it stays 0.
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
import cn.obrotec.sa.util.XLog;

import com.bqhs.sa.R;

import java.util.List;

public class SaleLeadPoolListAdapter extends HolderAdapter<SaleLeadPoolDTO.DataBean, SaleLeadPoolListAdapter.Holder> {

    private int screenWidth;//屏幕的宽度（像素的）
    /**
     * Read once when the adapter is built. It is used to cycle through
     * Constants.SaleLeadPoolColorAry by position.
     */
    private int colorAryLen = Constants.SaleLeadPoolColorAry.length;//颜色长度

    public SaleLeadPoolListAdapter(Context context, List<SaleLeadPoolDTO.DataBean> items) {
        super(context, items);
    }

    public SaleLeadPoolListAdapter(Context context, List<SaleLeadPoolDTO.DataBean> items, int screenWidth) {
        super(context, items);
        XLog.d("SaleLeadPoolListAdapter screenWidth1=" + screenWidth);
        this.screenWidth = screenWidth;
        XLog.d("SaleLeadPoolListAdapter screenWidth2=" + this.screenWidth);

    }


    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.sale_lead_pool_list_item, null));
    }

    @Override
    protected void onBindViewHolder(Holder holder, int position) {
        SaleLeadPoolDTO.DataBean item = items.get(position);
        holder.mItemName_txt.setText(item.getName());
        holder.mItemTotal_txt.setText(item.getCount() + "人");
        // The bar width is screenWidth multiplied by the entry's percent, treated as dp and
        // converted to pixels. For example, screenWidth 300 and percent 0.25 give dip2px of 75.
        // Both branches compute the same value.
        ViewGroup.LayoutParams layoutParams = holder.mItemPercent_view.getLayoutParams();
        if (screenWidth > 10) {
            layoutParams.width = DensityUtil.dip2px(context, screenWidth * item.getPercent());//动态设置当前View的宽度
        } else {
            layoutParams.width = DensityUtil.dip2px(context, screenWidth * item.getPercent());//动态设置当前View的宽度
        }
        XLog.d("onCreateViewHolder name=" + item.getName() + "，width=" + layoutParams.width);
        holder.mItemPercent_view.setLayoutParams(layoutParams);
        // Colors repeat every colorAryLen rows. If the array held 5 colors, position 7 would use
        // index 2.
        holder.mItemPercent_view.setBackgroundColor(Color.parseColor(Constants.SaleLeadPoolColorAry[position % colorAryLen]));//动态设置view的颜色
        holder.mItemPercent_txt.setText(StringUtil.percentFormat(item.getPercent()));
    }

    static class Holder extends ViewHolder {
        private TextView mItemNum_txt;
        private TextView mItemName_txt;
        private TextView mItemTotal_txt;
        private TextView mItemPercent_view;
        private TextView mItemPercent_txt;

        public Holder(View view) {
            super(view);
            mItemNum_txt = (TextView) view.findViewById(R.id.sale_lead_pool_item_num_txt);
            mItemName_txt = (TextView) view.findViewById(R.id.sale_lead_pool_item_name_txt);
            mItemTotal_txt = (TextView) view.findViewById(R.id.sale_lead_pool_item_total_txt);
            mItemPercent_view = (TextView) view.findViewById(R.id.sale_lead_pool_item_percent_view);
            mItemPercent_txt = (TextView) view.findViewById(R.id.sale_lead_pool_item_percent_txt);
        }
    }


}
