/*
 * Lists BranchStoreDTO entries, filling each row from branch_store_list_item with the store name
 * and its creation date formatted by Constants.SDF_YMD. The refreshList override only passes the
 * new list to the base class.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.store.BranchStoreDTO;

import com.bqhs.sa.R;

import java.util.List;

/**
 * 分店列表 适配器
 */
public class BranchWechatStoreListAdapter extends HolderAdapter<BranchStoreDTO, BranchWechatStoreListAdapter.Holder> {

	public BranchWechatStoreListAdapter(Context context, List<BranchStoreDTO> list) {
		super(context, list);
	}

	/**
	 * Only delegates to the base class; no extra per-refresh state is kept here.
	 */
	@Override
	public void refreshList(List<BranchStoreDTO> list) {
		super.refreshList(list);
	}

    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
        return new Holder(inflater.inflate(R.layout.branch_store_list_item, null));
    }

    @Override
	protected void onBindViewHolder(Holder holder, final int position) {

        // A null creation date sets empty text, so a reused row does not keep an earlier store's
        // date.
        final BranchStoreDTO item = getItem(position);

        //名称
		holder.textViewName.setText(item.getName());

		//创建日期
		if (item.getCreatedOn() != null)
			holder.textViewCreatedOn.setText(Constants.SDF_YMD.format(item.getCreatedOn()));
		else
			holder.textViewCreatedOn.setText("");
    }

	/**
	 * Finds the name, image and date views once per inflated row; the view ids come from
	 * branch_store_list_item.
	 */
	static class Holder extends ViewHolder {

        public TextView textViewName;           // 标题
        public ImageView imageViewImage;           // 图片
		public TextView textViewCreatedOn;    //创建日期


        public Holder(View view) {
            super(view);

            textViewName= (TextView) view.findViewById(R.id.text_view_sms_template_list_item_title);
			imageViewImage = (ImageView) view.findViewById(R.id.image_view_branch_store_avatar);
            textViewCreatedOn= (TextView) view.findViewById(R.id.text_view_sms_template_list_item_create_date);

        }
    }
	
}
