/*
 * Keeps the picked VIN in static fields on VINInfoOfSerialListScreen. A tap rewrites those fields
 * and asks that screen's instance to refresh. Each bind checks a row against the same stored pick,
 * so a full refresh redraws every row against one shared choice.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.obrotec.sa.dto.base.VINDetailInfoDTO;
import cn.obrotec.sa.ui.VINInfoOfSerialListScreen;

import com.bqhs.sa.R;

import java.util.List;

/**
 * VINs of one serial. A tap picks the row's VIN (a second tap on it drops the pick); the screen
 * shows its confirm button while a VIN is picked.
 */
public class VINInfoOfSerialListAdapter extends HolderAdapter<VINDetailInfoDTO, VINInfoOfSerialListAdapter.Holder> {

    public VINInfoOfSerialListAdapter(Context context, List<VINDetailInfoDTO> items) {
        super(context, items);
    }

    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
        return new Holder(inflater.inflate(R.layout.vin_info_of_serial_list_item, null));
    }

    @Override
    protected void onBindViewHolder(Holder holder, int position) {
        final VINDetailInfoDTO vin = getItem(position);
        // A row with a null VIN number never shows as checked. equals is called on the row's own
        // number, so a null stored number just compares false.
        final boolean choosed = VINInfoOfSerialListScreen.getIsChoosedOne()
                && vin.getVinNumber() != null && vin.getVinNumber().equals(VINInfoOfSerialListScreen.getChoosedVinNum());
        holder.textViewVin.setText(vin.getVinNumber());
        holder.textViewColor.setText(vin.getColor());
        holder.checkBox.setChecked(choosed);
        holder.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // choosed is captured at bind time. A tap on the checked row clears the flag. A
                // tap on any other row picks that row's VIN and so replaces an earlier pick.
                VINInfoOfSerialListScreen.setIsChoosedOne(!choosed);
                VINInfoOfSerialListScreen.setChoosedVinNum(choosed ? "" : vin.getVinNumber());
                // The refresh rebinds every row, which is how the previously picked row's box gets
                // unchecked. It needs VINInfoOfSerialListScreen.instance to be set while this list
                // is shown.
                VINInfoOfSerialListScreen.instance.refresh();
            }
        });
    }

    class Holder extends ViewHolder {
        public CheckBox checkBox;
        public TextView textViewVin;
        public TextView textViewColor;

        public Holder(View view) {
            super(view);
            // Each holder looks up its three views once, so binds only set values on them.
            checkBox = (CheckBox) view.findViewById(R.id.check_box_vin_info_of_serial_list_item);
            textViewVin = (TextView) view.findViewById(R.id.text_view_vin_info_of_serial_list_item_vin);
            textViewColor = (TextView) view.findViewById(R.id.text_view_vin_info_of_serial_list_item_color);
        }
    }
}
