/*
 * Lists car serials sorted by the first pinyin of their names. A letter header is shown on the
 * first row of each starting letter. sortLetter sorts the shared items list in place and rebuilds
 * letterTag as a list parallel to it. It runs in the constructor and after every refreshList,
 * before any row is bound. onBindViewHolder reads the tag at the row's position.
 * getPositionForSection maps a letter back to the first row that carries it, for index-bar jumps.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.XLog;

import com.bqhs.sa.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SerialListAdapter extends HolderAdapter<Serial, SerialListAdapter.Holder> {
    /**
     * One entry per item, in sorted order: a letter for the first serial of each group and null
     * for the rest. If items is null or empty, sortLetter leaves this list as it was.
     */
    protected List<String> letterTag = new ArrayList<String>();


    public SerialListAdapter(Context context, List<Serial> items) {
        super(context, items);
        sortLetter();
    }

    @Override
    public void refreshList(List<Serial> items) {
        super.refreshList(items);
        // Sorting must follow the base refresh so that the tags are built from the new items.
        sortLetter();
    }

    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
        return new Holder(inflater.inflate(R.layout.serial_list_item, null));
    }

    @Override
    protected void onBindViewHolder(Holder holder, int position) {
        Serial item = getItem(position);
        // A null tag hides the header, so only the first row of each letter shows it.
        if (letterTag.get(position) != null) {
            holder.textViewLetter.setText(letterTag.get(position));
            holder.textViewLetter.setVisibility(View.VISIBLE);
        } else {
            holder.textViewLetter.setVisibility(View.GONE);
        }
        holder.textViewSerial.setText(item.getName());

    }


    static class Holder extends ViewHolder {
        public TextView textViewLetter;
        public TextView textViewSerial;
        public ImageView imageViewIcon;


        public Holder(View view) {
            super(view);
            textViewLetter = (TextView) view.findViewById(R.id.text_view_serial_list_item_letter);
            textViewSerial = (TextView) view.findViewById(R.id.text_view_serial_list_item_serial);
            imageViewIcon = (ImageView) view.findViewById(R.id.image_view_serial_list_item_icon);


        }
    }


    private void sortLetter() {
        if (items != null && items.size() > 0) {
            // Rebuilt from scratch, so its size and order match items after the in-place sort.
            // Building tags before sorting would put headers on the wrong rows.
            letterTag = new ArrayList<String>(items.size());
            Collections.sort(items, new PinyinComparator());
            for (Serial serial: items) {
                try {
                    // Uses the first character of the first-pinyin string. A name whose conversion
                    // throws, or whose result is empty (substring then throws), gets a null tag
                    // and shows no header.
                    String letter = StringUtil.getFirstPinYin(serial.getName()).substring(0, 1);
                    // Tags were added in sorted order, so a letter already in the list means an
                    // earlier row heads this group. For first-pinyin strings starting a, a, b the
                    // tags are a, null, b.
                    if (letterTag.contains(letter)) {
                        letterTag.add(null);
                    } else {
                        letterTag.add(letter);
                    }
                } catch (Exception e) {
                    XLog.d("车型名称转拼音失败" + e.getMessage());
                    letterTag.add(null);
                }
            }
        }
    }




    public class PinyinComparator implements Comparator<Serial> {

        /**
         * "#" sorts before everything and "@" after everything; other strings compare
         * lexicographically. A serial whose conversion throws is ordered first.
         */
        @Override
        public int compare(Serial o1, Serial o2) {
            String pinyin1 = null, pinyin2 = null;
            try {
                pinyin1 = StringUtil.getFirstPinYin(o1.getName());
            } catch (Exception e) {
                pinyin1 = null;
            }
            try {
                pinyin2 = StringUtil.getFirstPinYin(o2.getName());
            } catch (Exception e) {
                pinyin2 = null;
            }
            if (pinyin1 == null || pinyin2 == null) {
                // Two failed conversions compare as equal.
                return pinyin1 == null ? (pinyin2 == null ? 0 : -1) : 1;
            }
            if (pinyin1.equals(pinyin2)) {
                return 0;
            } else if (pinyin1.equals("@") || pinyin2.equals("#")) {
                return 1;
            } else if (pinyin1.equals("#") || pinyin2.equals("@")) {
                return -1;
            } else {
                return pinyin1.compareTo(pinyin2);
            }
        }
    }


    /**
     * Returns the first index whose tag equals section, which is the start of that letter's group,
     * or -1 when no row starts with it. The section must be non-null, since equals is called on
     * it.
     */
    public int getPositionForSection(String section) {
        if (letterTag != null && letterTag.size() > 0) {
            for (int i = 0; i < letterTag.size(); i++) {
                if (section.equals((letterTag.get(i)))) {
                    return i;
                }
            }
        }
        return -1;
    }

}
