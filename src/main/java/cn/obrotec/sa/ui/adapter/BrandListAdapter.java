/*
 * Shows brands sorted by the pinyin of their names, with a letter header on the first brand of
 * each initial. sortLetter sorts the items and rebuilds letterTag, one entry per brand, both in
 * the constructor and after every refreshList, so tags stay aligned with positions. Binding reads
 * the tag at the row's position, and getPositionForSection finds the row where a given letter's
 * group starts.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obrotec.sa.dao.Brand;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.XLog;

import com.bqhs.sa.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 品牌列表 Adapter
 * 
 */
public class BrandListAdapter extends HolderAdapter<Brand, BrandListAdapter.Holder> {

	/**
	 * 标记第一个字母不同的项
	 */
	protected List<String> letterTag = new ArrayList<>();

	public BrandListAdapter(Context context, List<Brand> list) {
		super(context, list);

		// Runs after the base constructor has stored the list, since it sorts items and derives
		// the tags from it.
		sortLetter();
	}

	@Override
	public void refreshList(List<Brand> list) {
		super.refreshList(list);

		sortLetter();
	}

	@Override
	protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
		return new Holder(inflater.inflate(R.layout.brand_list_item, null));
	}

	@Override
	protected void onBindViewHolder(Holder holder, int position) {
		Brand item = getItem(position);

		// 是否显示字母分类首字母
		if (letterTag.get(position) != null) {

			// 设置插入到列表中的相应字母
			holder.textViewLetter.setText(letterTag.get(position));

			// 设置显示列表最上面的字母
			holder.textViewLetter.setVisibility(View.VISIBLE);
		}
		else {
			holder.textViewLetter.setVisibility(View.GONE);
		}

		// 品牌名称
		holder.textViewBrand.setText(item.getName());
	}

	private void sortLetter() {
		if (items != null && items.size() > 0) {
			// A fresh list sized to the item count replaces the old tags before any are added.
			letterTag = new ArrayList<>(items.size());

			// 按照字母顺序对列表进行排序
			Collections.sort(items, new PinyinComparator());
			for (Brand brand : items) {

				try {
					// 获取名字拼音首字母
					String temp = StringUtil.getFirstPinYin(brand.getName()).substring(0, 1);

					// 唯一性检查
					if (letterTag.contains(temp)) { // 非唯一
						letterTag.add(null);
						continue;
					}
					else { // 唯一
						letterTag.add(temp);
					}
				}
				catch (Exception e) {

					XLog.d("品牌名称转拼音失败：" + e.getMessage());
					// A failed conversion still adds null, keeping the tag list aligned with the
					// items.
					letterTag.add(null);
					continue;
				}
			}
		}
	}

	/**
	 * 品牌名称拼音比较器
	 *
	 */
	public class PinyinComparator implements Comparator<Brand> {

		@Override
		public int compare(Brand o1, Brand o2) {

			String py1;
			String py2;
			try {
				py1 = StringUtil.getFirstPinYin(o1.getName());
				py2 = StringUtil.getFirstPinYin(o2.getName());
			}
			catch (Exception e) {
				// If either name fails to convert, o1 is ordered first.
				return -1;
			}

			if (py1.equals(py2)) {
				return 0;
			}
			else if (py1.equals("@") || py2.equals("#")) {
				return 1;
			}
			else if (py1.equals("#") || py2.equals("@")) {
				return -1;
			}
			else {
				// Other values use String.compareTo, which orders by UTF-16 code units.
				return py1.compareTo(py2);
			}
		}
	}

	/**
	 * Returns the first index whose tag equals section, or -1 when none does; with tags "A", null,
	 * "B", asking for "B" returns 2.
	 */
	public int getPositionForSection(String section) {
		if (letterTag != null && letterTag.size() > 0) {
			for (int i = 0; i < letterTag.size(); i++) {
				if (section.equals(letterTag.get(i))) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Caches the letter, name and icon views found in brand_list_item.
	 */
	static class Holder extends ViewHolder {
		public TextView textViewLetter;// 首字母
		public TextView textViewBrand;    // 品牌名称
		public ImageView imageViewIcon;// 图标

		public Holder(View view) {
			super(view);

			textViewLetter = (TextView) view.findViewById(R.id.text_view_brand_list_item_letter);
			textViewBrand = (TextView) view.findViewById(R.id.text_view_brand_list_item_brand);
			imageViewIcon = (ImageView) view.findViewById(R.id.image_view_brand_list_item_icon);
		}
	}

}
