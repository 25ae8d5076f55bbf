/*
 * Binds each SaleLabelDTO to a list row that shows its tag, its count followed by "个", a coloured
 * bar and a formatted percent. The constructor works out linearWidth once from the display width,
 * and every bind scales that width by the item's percent to size the bar. Only the first sixteen
 * rows take a bar colour, picked from VORDIPLOM_COLORS by position.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.dto.base.SaleLabelDTO;
import cn.obrotec.sa.util.DensityUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.XLog;

import com.bqhs.sa.R;

import java.util.List;

public class WillingCustomerPoolListAdapter extends HolderAdapter<SaleLabelDTO, WillingCustomerPoolListAdapter.Holder> {
    private int screenWidth   = 0;
    /**
     * The screen width in pixels, less dip2px(context, 20), passed through px2dip. It is computed
     * once in the constructor, so later changes in display width do not reach it.
     */
    private int linearWidth   = 0;
    /**
     * Indexed by row position, not by item data, so a row's colour follows its place in the list.
     */
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(255, 149, 0),
            Color.rgb(255, 204, 0),
            Color.rgb(255, 45, 85),
            Color.rgb(90, 200, 250),
            Color.rgb(0, 122, 255),
            Color.rgb(76, 217, 100),
            Color.rgb(255, 59, 48),
            Color.rgb(51, 181, 229),
            Color.rgb(170, 102, 204),
            Color.rgb(153, 204, 0),
            Color.rgb(255, 187, 51),
            Color.rgb(254, 78, 78),
            Color.rgb(51, 189, 176),
            Color.rgb(243, 98, 115),
            Color.rgb(252, 177, 120),
            Color.rgb(247, 226, 147)
    };

    public WillingCustomerPoolListAdapter(Context context, List<SaleLabelDTO> list) {
        super(context, list);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getWidth();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        linearWidth = DensityUtil.px2dip(context, screenWidth - DensityUtil.dip2px(context, 20));
    }

    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.willing_customer_pool_list_item, null));
    }

    @Override
    protected void onBindViewHolder(Holder holder, final int position) {
        SaleLabelDTO dataBean = items.get(position);
        holder.mItemName_txt.setText(dataBean.getTag());
        holder.mItemTotal_txt.setText(dataBean.getCount() + "个");
        ViewGroup.LayoutParams layoutParams = holder.mItemPercent_view.getLayoutParams();
        // Logged only for the first row so the value is not repeated for every row.
        if (position == 0) {
            XLog.d("WillingCustomerPoolListAdapter linearWidth = " + linearWidth);
        }
        // The bar width is linearWidth times the percent, converted back with dip2px. For example,
        // a linearWidth of 340 and a percent of 0.5 pass 170 to dip2px.
        layoutParams.width = DensityUtil.dip2px(context, linearWidth * dataBean.getPercent());
        // Positions from 16 on get no colour here and keep whatever background the view already
        // has.
        if (position < VORDIPLOM_COLORS.length) {
            holder.mItemPercent_view.setBackgroundColor(VORDIPLOM_COLORS[position]);
        }
        // The width change has to be set back with setLayoutParams so that the view lays itself
        // out again.
        holder.mItemPercent_view.setLayoutParams(layoutParams);
        holder.mItemPercent_txt.setText(StringUtil.percentFormat(dataBean.getPercent()));
    }

    static class Holder extends ViewHolder {
        private TextView mItemName_txt;
        private TextView mItemTotal_txt;
        private TextView mItemPercent_view;
        private TextView mItemPercent_txt;
        private LinearLayout linearTotal;

        public Holder(View view) {
            super(view);
            mItemName_txt = (TextView) view.findViewById(R.id.willing_customer_pool_item_name_txt);
            mItemTotal_txt = (TextView) view.findViewById(R.id.willing_customer_pool_item_total_txt);
            // The bar is a TextView whose width and background are set on each bind.
            mItemPercent_view = (TextView) view.findViewById(R.id.willing_customer_pool_item_percent_view);
            mItemPercent_txt = (TextView) view.findViewById(R.id.willing_customer_pool_item_percent_txt);
            linearTotal = (LinearLayout) view.findViewById(R.id.linear_total);
        }

    }
}
