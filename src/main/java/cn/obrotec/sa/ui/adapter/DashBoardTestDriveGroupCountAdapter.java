/*
 * Lists test-drive entries with name, car type and customer property, and offers a create-card
 * button that opens CustomerFormNewScreen. Each row takes one of three forms chosen by custId and
 * saleLeadId. With both null, the property row is hidden and the form gets the name, phone and car
 * type. With only a sale lead id, the row shows 线索 and the form also gets key_sale_lead_id. With a
 * custId, the button is hidden and the item's own property is shown.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.dto.base.TestDriveCountDTO;
import cn.obrotec.sa.ui.CustomerFormNewScreen;
import cn.obrotec.sa.util.XLog;

import com.bqhs.sa.R;

import java.util.List;

public class DashBoardTestDriveGroupCountAdapter extends HolderAdapter<TestDriveCountDTO.DataBean, DashBoardTestDriveGroupCountAdapter.Holder> {
    /**
     * Caches the row views, found by id once when the row is created.
     */
    static class Holder extends ViewHolder{
        TextView mName;//名字
        LinearLayout mCustomerProperty_layout;
        TextView mCustomerProperty;//客户性质
        TextView mCarType;//意向车型
        ImageView mCreateCard;//建卡按钮

        public Holder(View view) {
            super(view);
            mName = view.findViewById(R.id.dashboard_drive_group_name_txt);
            mCustomerProperty_layout = view.findViewById(R.id.dashboard_drive_group_customer_layout);
            mCustomerProperty = view.findViewById(R.id.dashboard_drive_group_customer_txt);
            mCarType = view.findViewById(R.id.dashboard_drive_group_car_txt);
            mCreateCard = view.findViewById(R.id.dashboard_drive_group_card_txt);
        }
    }

    public DashBoardTestDriveGroupCountAdapter(Context context, List<TestDriveCountDTO.DataBean> list) {
        super(context, list);
    }

    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
        // Inflates with a null parent, so the layout_* attributes on the row's root view are not
        // applied.
        return new Holder(inflater.inflate(R.layout.dashboard_group_count_list_item, null));
    }

    @Override
    protected void onBindViewHolder(Holder holder, int position) {
        // A null item leaves the recycled row showing whatever it was last bound to.
        final TestDriveCountDTO.DataBean item = getItem(position);
        if (item != null) {
            XLog.e(item.getName());
            holder.mName.setText(item.getName());
            holder.mCarType.setText(item.getCarType());
            if (item.getCustId() == null) {//线索
                if(item.getSaleLeadId() == null) {
                    // Only this case hides the property row; the other two cases show it.
                    holder.mCustomerProperty_layout.setVisibility(View.GONE);
                    holder.mCreateCard.setVisibility(View.VISIBLE);
                    // The listener is replaced on each bind and captures this position's item, so
                    // a recycled button opens the form for the row now on screen.
                    holder.mCreateCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 跳转建卡页面(收集试乘试驾线索)
                            Intent intent = new Intent(context, CustomerFormNewScreen.class);
                            intent.putExtra("custName", item.getName());
                            intent.putExtra("custPhone", item.getCustPhone());
                            intent.putExtra("carType", item.getCarType());
                            context.startActivity(intent);
                        }
                    });

                } else {//转线索
                    holder.mCustomerProperty_layout.setVisibility(View.VISIBLE);
                    holder.mCustomerProperty.setText("线索");
                    holder.mCreateCard.setVisibility(View.VISIBLE);
                    // This listener differs from the no-lead case only in adding the sale lead id
                    // to the Intent.
                    holder.mCreateCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 跳转建卡页面(释放线索)
                            Intent intent = new Intent(context, CustomerFormNewScreen.class);
                            intent.putExtra("custName", item.getName());
                            intent.putExtra("custPhone", item.getCustPhone());
                            intent.putExtra("key_sale_lead_id",item.getSaleLeadId());
                            intent.putExtra("carType", item.getCarType());
                            context.startActivity(intent);
                        }
                    });
                }

            } else {//已建卡 禁用建卡按钮,显示客户性质字段
                // Rows with a custId are already cards, so the button is hidden and the customer's
                // property is shown instead.
                holder.mCreateCard.setVisibility(View.GONE);
                holder.mCustomerProperty_layout.setVisibility(View.VISIBLE);
                holder.mCustomerProperty.setText(item.getCustProperty());
            }
        }

    }

    /**
     * Only delegates to HolderAdapter.
     */
    @Override
    public void refreshList(List<TestDriveCountDTO.DataBean> mList) {
        super.refreshList(mList);
    }
}
