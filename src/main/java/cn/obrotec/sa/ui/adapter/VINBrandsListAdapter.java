/*
 * Binds rows of VIN groups, each showing its name. A row with VIN entries may also show a header
 * with the serial of its first entry. The first position bound for a serial not yet in brandSet
 * gets the header, and positionSet remembers that position so it keeps the header when scrolled
 * back into view. Clicking a non-empty row opens the serial list screen with the entries, or with
 * a too-large flag. setListViewHeightBasedOnChildren sets a ListView's height to the sum of all
 * its rows' heights.
 */
package cn.obrotec.sa.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.obrotec.sa.dto.base.VINDetailInfoDTO;
import cn.obrotec.sa.dto.base.VINDetailInfoOfSerialListDTO;
import cn.obrotec.sa.ui.VINInfoOfSerialListScreen;

import com.bqhs.sa.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VINBrandsListAdapter extends HolderAdapter<VINDetailInfoOfSerialListDTO, VINBrandsListAdapter.Holder> {

    /**
     * Holds the same context as the base class; it is cast to Activity when a row is clicked.
     */
    private Context mcontext;
    /**
     * Serials that already have a header row; together with positionSet, this decides which rows
     * show a header.
     */
    private Set<String> brandSet;
    private Set<Integer> positionSet;

    public VINBrandsListAdapter(Context context, List<VINDetailInfoOfSerialListDTO> items) {
        super(context, items);
        mcontext = context;
        brandSet = new HashSet<String>();
        positionSet = new HashSet<Integer>();
    }

    /**
     * Uses the caller's set object directly, so later binds add to it; positionSet is not touched.
     */
    public void resetBrandSet(HashSet<String> brandSet){
        this.brandSet = brandSet;
    }
    @Override
    protected VINBrandsListAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
        return new Holder(inflater.inflate(R.layout.vin_brands_group_item, null));
    }

    @Override
    protected void onBindViewHolder(VINBrandsListAdapter.Holder holder, int position) {

        final VINDetailInfoOfSerialListDTO vinDetailInfoOfSerialListDTO = getItem(position);

        holder.textViewSerialName.setText(vinDetailInfoOfSerialListDTO.getName());
        if (vinDetailInfoOfSerialListDTO.getList() != null && vinDetailInfoOfSerialListDTO.getList().size() > 0) {
            // Headers depend on the order in which rows are bound. With positions 0, 1 and 2
            // holding serials A, A and B bound in order, 0 adds A and shows a header. Position 1
            // finds A taken and is not in positionSet, so it shows none. Position 2 adds B and
            // shows a header. When 0 is bound again, A is taken but 0 is in positionSet, so its
            // header returns.
            if(!brandSet.contains(vinDetailInfoOfSerialListDTO.getList().get(0).getSerial())){
                if(!positionSet.contains(position)){
                    positionSet.add(position);
                }
                brandSet.add(vinDetailInfoOfSerialListDTO.getList().get(0).getSerial());
                holder.textViewCarType.setVisibility(View.VISIBLE);
                holder.textViewTopSeperator.setVisibility(View.VISIBLE);
                holder.textViewBrandSeperator.setVisibility(View.VISIBLE);
                // Header rows hide the serial separator, and rows without a header show it
                // instead.
                holder.textViewSerialSeperator.setVisibility(View.GONE);
                holder.textViewCarType.setText(vinDetailInfoOfSerialListDTO.getList().get(0).getSerial());
            }else {
                // The serial text is set even when hidden, so the view holds the right text for
                // this row.
                holder.textViewCarType.setText(vinDetailInfoOfSerialListDTO.getList().get(0).getSerial());
                if (!positionSet.contains(position)) {
                    holder.textViewCarType.setVisibility(View.GONE);
                    holder.textViewTopSeperator.setVisibility(View.GONE);
                    holder.textViewBrandSeperator.setVisibility(View.GONE);
                    holder.textViewSerialSeperator.setVisibility(View.VISIBLE);
                } else {
                    holder.textViewCarType.setVisibility(View.VISIBLE);
                    holder.textViewTopSeperator.setVisibility(View.VISIBLE);
                    holder.textViewBrandSeperator.setVisibility(View.VISIBLE);
                    holder.textViewSerialSeperator.setVisibility(View.GONE);
                }
            }

            // The last row of a car type gets the bottom background; the others get the middle
            // one.
            if (vinDetailInfoOfSerialListDTO.getLastOfCarType()) {
                holder.linearVinSeral.setBackgroundResource(R.drawable.common_content_bg_bottom_selector);
            } else {
                holder.linearVinSeral.setBackgroundResource(R.drawable.common_content_bg_middle_selector);
            }

            holder.linearVinSeral.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent vinInfoOfSerialListScreenIntent = new Intent(mcontext, VINInfoOfSerialListScreen.class);
                    // A list of more than 200 entries sends only a flag instead of the list;
                    // exactly 200 entries are still sent. The cast requires getList to return an
                    // ArrayList.
                    if (vinDetailInfoOfSerialListDTO.getList() != null && vinDetailInfoOfSerialListDTO.getList().size() > 200) {
                        vinInfoOfSerialListScreenIntent.putExtra("vinInfoListTooLarge", true);
                    } else {
                        vinInfoOfSerialListScreenIntent.putExtra("vinInfoList", (ArrayList<VINDetailInfoDTO>) vinDetailInfoOfSerialListDTO.getList());
                    }
                    // The group name is sent in both cases.
                    vinInfoOfSerialListScreenIntent.putExtra("vinOfSerial", vinDetailInfoOfSerialListDTO.getName());
                    ((Activity) mcontext).startActivityForResult(vinInfoOfSerialListScreenIntent, 670);
                }
            });
        } else {
            // A null or empty list gets no header, shows the serial separator and has no click
            // action.
            holder.textViewCarType.setVisibility(View.GONE);
            holder.textViewTopSeperator.setVisibility(View.GONE);
            holder.textViewBrandSeperator.setVisibility(View.GONE);
            holder.textViewSerialSeperator.setVisibility(View.VISIBLE);
            holder.linearVinSeral.setBackgroundResource(vinDetailInfoOfSerialListDTO.getLastOfCarType()
                    ? R.drawable.common_content_bg_bottom_selector : R.drawable.common_content_bg_middle_selector);
            // Clears any listener left by an earlier row that used this reused holder.
            holder.linearVinSeral.setOnClickListener(null);
            holder.linearVinSeral.setClickable(false);
        }
    }

    /**
     * listview动态高度方法
     *
     * @param listView
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // Without an adapter, the height is left unchanged.
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        // Each row is built fresh through getView with no view to reuse. It is measured with a
        // width spec of 0, which is UNSPECIFIED with size 0, and an UNSPECIFIED height, and the
        // measured heights are added up.
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, View.MeasureSpec.UNSPECIFIED); // 计算子项View的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        // These params must be MarginLayoutParams for the cast that sets 10-pixel margins on every
        // side.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The total adds one divider between each pair of rows; for example, three rows of 100 px
        // with 2 px dividers give 304.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));// listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度

        ((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);

        listView.setLayoutParams(params);
    }

    /**
     * An inner class, so each holder keeps a reference to its adapter.
     */
    class Holder extends ViewHolder {
        public TextView textViewTopSeperator;
        public LinearLayout linearVinSeral;
        public TextView textViewSerialName;
        public TextView textViewBrandSeperator;
        public TextView textViewCarType;
        public TextView textViewSerialSeperator;

        public Holder(View v) {
            super(v);
            textViewCarType = (TextView) v.findViewById(R.id.textViewCarType);
            textViewSerialName = (TextView) v.findViewById(R.id.textViewSerial);
            textViewTopSeperator = (TextView) v.findViewById(R.id.top_seperotor);
            linearVinSeral = (LinearLayout) v.findViewById(R.id.linear_vin_serial);
            textViewBrandSeperator = (TextView) v.findViewById(R.id.textview_line_brand_seperator);
            textViewSerialSeperator = (TextView) v.findViewById(R.id.textview_line_serial_seperator);
        }
    }
}
