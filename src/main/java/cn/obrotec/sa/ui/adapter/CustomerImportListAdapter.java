/*
 * Lists phone contacts for import, each with a checkbox, ordered by pinyin. A section letter
 * appears on the first contact of each initial. sortLetter runs after construction and after every
 * refreshList: it sorts items in place with PinyinComparator, then builds letterTag with one entry
 * per position. getPositionForSection maps a letter from an alphabet index to the row that carries
 * it, and binding reads the tag and the item's checked state.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.obrotec.sa.dto.lead.ContactItemAdv;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.XLog;

import com.bqhs.sa.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 联系人导入列表adapter
 *
 */
public class CustomerImportListAdapter extends HolderAdapter<ContactItemAdv, CustomerImportListAdapter.Holder> {

    /**
     * Holds a letter at the first position of each initial and null elsewhere, including positions
     * whose name could not be converted.
     */
    protected List<String> letterTag = new ArrayList<String>();

    public CustomerImportListAdapter(Context context, List<ContactItemAdv> items) {
        super(context, items);
        sortLetter();
    }

    @Override
    public void refreshList(List<ContactItemAdv> newItemsList) {
        super.refreshList(newItemsList);
        // Re-tagging after the refresh keeps letterTag aligned with the new items, so positions
        // match their tags.
        sortLetter();
    }

    private void sortLetter(){
        // A null or empty list leaves letterTag as it was.
        if (items != null && items.size() > 0){
            letterTag = new ArrayList<String>(items.size());

            // Sorting must come first because a letter is tagged only the first time it is seen.
            // For example, sorted initials A, A, B, D give tags A, null, B, D.
            Collections.sort(items,new PinyinComparator());

            for (ContactItemAdv item:items){
                String letter = null;
                String firstName = null;
                try{

                    firstName = StringUtil.getFirstPinYin(item.getContactItem().getName()); //取拼音首字母
                    // A null pinyin result or an empty one, whose substring(0, 1) throws, lands in
                    // the catch below and gets a null tag.
                    letter = firstName.substring(0, 1); //取首字母
                    if (letterTag.contains(letter)) //字母tag中已存在该字母
                    {
                        letterTag.add(null);
                    }else{
                        letterTag.add(letter);
                    }

                }catch(Exception ex){
                    XLog.d("联系人姓名拼音转换失败：" + ex.getMessage());
                    letterTag.add(null);
                }
            }
        }
    }

    public int getPositionForSection(String alpha) {
        if (letterTag != null && letterTag.size() > 0) {
            // Each non-null letter occurs at most once in letterTag, so the first match is the
            // section's start. The method returns -1 when no row carries the letter. alpha must
            // not be null.
            for (int i = 0; i < letterTag.size(); i++) {
                // 该客户在数据集中的第一个姓名首字母符合ALPHA
                if (alpha.equals(letterTag.get(i))) {
                    return i;
                }
            }
        }
        return -1;
    }
    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
        return new Holder(inflater.inflate(R.layout.customer_import_list_item, null));
    }

    @Override
    protected void onBindViewHolder(Holder holder, int position) {
        final ContactItemAdv item = getItem(position);

        // Indexes letterTag directly, relying on it having one entry per position from the last
        // sortLetter.
        if (letterTag.get(position) != null) {
            holder.textViewLetter.setText(letterTag.get(position));
            holder.textViewLetter.setVisibility(View.VISIBLE);
        } else {
            holder.textViewLetter.setVisibility(View.GONE);
        }

        holder.textViewName.setText(item.getContactItem().getName());
        holder.textViewPhone.setText(item.getContactItem().getPhone());

        holder.checkBox.setChecked(item.getIsChecked());
    }

    public static class Holder extends ViewHolder {

        public TextView textViewLetter; //显示拼音首字母
        public TextView textViewName;
        public TextView textViewPhone;
        public CheckBox checkBox;

        public Holder(View view) {
            super(view);
            textViewLetter = (TextView) view.findViewById(R.id.text_view_customer_import_list_item_letter);
            textViewName = (TextView) view.findViewById(R.id.text_view_customer_import_list_item_name);
            textViewPhone = (TextView) view.findViewById(R.id.text_view_customer_import_list_item_phone);
            checkBox = (CheckBox) view.findViewById(R.id.check_box_customer_import_list_item_select);
        }
    }

    /**
     * "@" sorts ahead of everything and "#" after everything, and other values compare as plain
     * strings. A failed conversion sorts ahead of all converted values.
     */
    public class PinyinComparator implements Comparator<ContactItemAdv> {

        @Override
        public int compare(ContactItemAdv lhs, ContactItemAdv rhs) {
            try{
                String lhsLetter = firstPinYinOrNull(lhs);
                String rhsLetter = firstPinYinOrNull(rhs);
                if (lhsLetter == null || rhsLetter == null){
                    return lhsLetter == rhsLetter ? 0 : (lhsLetter == null ? -1 : 1);
                }
                if (lhsLetter.equals(rhsLetter)){
                    return 0;
                }
                if (lhsLetter.equals("@") || rhsLetter.equals("#")){
                    return -1;
                }else if (lhsLetter.equals("#") || rhsLetter.equals("@")){
                    return 1;
                }else{
                    return lhsLetter.compareTo(rhsLetter);
                }
            }catch (Exception e){
            }
            // Reached only if an exception escapes the checks above; the pair is then reported as
            // lhs first.
            return -1;
        }

        private String firstPinYinOrNull(ContactItemAdv item) {
            try {
                return StringUtil.getFirstPinYin(item.getContactItem().getName());
            } catch (Exception e) {
                return null;
            }
        }
    }
}
