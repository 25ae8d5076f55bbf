/*
 * Lists car serials with their VINs and drives the VIN pick through state kept statically on
 * VINChooseScreen. Binding shows the serial name, a brand header on the first row of each brand,
 * and one CheckBox per VIN whose expand flag is set. Click handlers change vinExpandMap or the
 * chosen map, then ask VINChooseScreen.instance to refresh, which redraws the rows from those
 * maps.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.dto.base.VINDetailInfoDTO;
import cn.obrotec.sa.dto.base.VINDetailInfoOfSerialListDTO;
import cn.obrotec.sa.ui.VINChooseScreen;

import com.bqhs.sa.R;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each row is one serial with its VINs. The brand header appears only on the row that first showed
 * that brand. A tap on the serial opens or closes its VINs (VINChooseScreen.vinExpandMap); a tap on
 * a VIN picks it alone (VINChooseScreen.vinChoosedMap) or, picked already, drops it.
 */
public class VINChooseListAdapter extends HolderAdapter<VINDetailInfoOfSerialListDTO, VINChooseListAdapter.Holder> {

    /**
     * brandSet holds brands already given a header. positionSet holds the positions that showed
     * one, so those rows keep their header when rebound after scrolling.
     */
    private Set<String> brandSet;
    private Set<Integer> positionSet;

    public VINChooseListAdapter(Context context, List<VINDetailInfoOfSerialListDTO> items) {
        super(context, items);
        brandSet = new HashSet<String>();
        positionSet = new HashSet<Integer>();
    }

    /**
     * Only the brand set is replaced; positions already in positionSet still show their header.
     */
    public void resetBrandSet(HashSet<String> brandSet) {
        this.brandSet = brandSet;
    }

    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
        return new Holder(inflater.inflate(R.layout.vin_choose_list_item, null));
    }

    @Override
    protected void onBindViewHolder(Holder holder, int position) {
        final VINDetailInfoOfSerialListDTO serial = getItem(position);
        final List<VINDetailInfoDTO> vins = serial.getList();
        holder.textViewSerial.setText(serial.getName());
        // Cleared first because rows are recycled and the VIN boxes are rebuilt on every bind.
        holder.linearVins.removeAllViews();
        // The brand is taken from the first VIN, so a serial with no VINs gets no header.
        String brand = vins != null && vins.size() > 0 ? vins.get(0).getBrand() : null;
        if (brand != null && (!brandSet.contains(brand) || positionSet.contains(position))) {
            brandSet.add(brand);
            positionSet.add(position);
            holder.textViewBrand.setText(brand);
            holder.textViewBrand.setVisibility(View.VISIBLE);
        } else {
            holder.textViewBrand.setVisibility(View.GONE);
        }
        if (vins == null) {
            return;
        }
        final Map<String, Boolean> expandMap = VINChooseScreen.vinExpandMap;
        holder.textViewSerial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (VINDetailInfoDTO vin : vins) {
                    // Each VIN's flag is flipped on its own, with a missing entry counting as
                    // collapsed. The serial therefore opens or closes all its VINs together only
                    // while their flags agree.
                    expandMap.put(vin.get_id(), !Boolean.TRUE.equals(expandMap.get(vin.get_id())));
                }
                VINChooseScreen.instance.refresh();
            }
        });
        for (final VINDetailInfoDTO vin : vins) {
            if (!Boolean.TRUE.equals(expandMap.get(vin.get_id()))) {
                continue;
            }
            // choosed is read at bind time and the click below reuses it, relying on the refresh
            // to rebind with the new state.
            final boolean choosed = Boolean.TRUE.equals(VINChooseScreen.getVinChoosedMap().get(vin.get_id()));
            CheckBox checkBox = new CheckBox(context);
            checkBox.setText(vin.getVinNumber() + "  " + (vin.getColor() == null ? "" : vin.getColor()));
            checkBox.setChecked(choosed);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Map<String, Boolean> choosedMap = VINChooseScreen.getVinChoosedMap();
                    // Every chosen flag is cleared first, so at most one VIN stays picked; then
                    // this one is set to the opposite of its bound state. Tapping an unpicked VIN
                    // makes it the only pick and records its number, while tapping the picked one
                    // leaves none and an empty number.
                    for (String id : choosedMap.keySet()) {
                        choosedMap.put(id, false);
                    }
                    choosedMap.put(vin.get_id(), !choosed);
                    VINChooseScreen.setIsChoosedOne(!choosed);
                    VINChooseScreen.setChoosedVinNum(choosed ? "" : vin.getVinNumber());
                    VINChooseScreen.instance.refresh();
                }
            });
            holder.linearVins.addView(checkBox);
        }
    }

    class Holder extends ViewHolder {
        public TextView textViewBrand;
        public TextView textViewSerial;
        public LinearLayout linearVins;

        public Holder(View view) {
            super(view);
            textViewBrand = (TextView) view.findViewById(R.id.text_view_vin_choose_list_item_brand);
            textViewSerial = (TextView) view.findViewById(R.id.text_view_vin_choose_list_item_serial);
            linearVins = (LinearLayout) view.findViewById(R.id.linear_vin_choose_list_item_vins);
        }
    }
}
