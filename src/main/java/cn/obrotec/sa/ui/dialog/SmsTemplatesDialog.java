/*
 * Shows a modal grid of SMS template names as check boxes, lets the user tick at most one, and
 * passes the ticked name to a caller-supplied save callback. The listener-taking constructor
 * builds and shows the AlertDialog at once. GridAdapter reads and writes the check states kept in
 * the outer mImage_bs list and lastPosition field, and the item click handler copies the ticked
 * name into smsTemplates. The OK and Cancel handlers set the dialog's private mShowing flag by
 * reflection, so a failed save keeps the dialog open.
 */
package cn.obrotec.sa.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.util.XLog;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 短信模板自定义列表对话框
 */
public class SmsTemplatesDialog {

    private Context context;
    private EditText editText;
    private String smsTemplates = "";
    /**
     * Template names shown in the grid; the adapter's count, its items and its check-state list
     * are all sized from this array, so it must be set before the adapter is built.
     */
    private String[] smsTemplatesNames;
    private GridAdapter gridAdapter;
    private List<Boolean> mImage_bs = new ArrayList<Boolean>(); // 用来显示check状态的标识
    /**
     * Index of the most recently toggled item, or -1 before any click; changeState uses it to
     * uncheck the previous item, which keeps at most one entry checked.
     */
    private int lastPosition = -1;
    /**
     * Text to pre-select from; when it is non-null, every name whose part before its first
     * four-space run occurs in it is ticked as the grid is built.
     */
    private String SmsTemplatesSel = null;

    public SmsTemplatesDialog(Context context) {
        this.context = context;
    }

    /**
     * Builds and shows the dialog; the AlertDialog is kept in no field, so it is reached only
     * through the DialogInterface argument of its button listeners.
     */
    public SmsTemplatesDialog(Context context, String[] SmsTemplatesNames, final SmsTemplatesSaveListener SmsTemplatesSaveListener) {
        this.context = context;
        this.smsTemplatesNames = SmsTemplatesNames;
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.lose_reason_dialog, null);
        editText = (EditText) view.findViewById(R.id.edit_text_lose_reason_dialog);
        // The shared layout carries a text field that this dialog does not use, so it is hidden.
        editText.setVisibility(View.GONE);
        initSmsTemplatesCheckBoxList(view);
        DialogInterface.OnClickListener newOkListener = new DialogInterface.OnClickListener() {//保存失败时不让dialog消失
            @Override
            public void onClick(DialogInterface di, int which) {
                try {
                    Field field = di.getClass().getSuperclass().getDeclaredField("mShowing");//拿到field类
                    //反射修改访问权限
                    field.setAccessible(true);
                    // smsTemplates is "" until a grid item is checked; unchecking it or Cancel
                    // resets it to "".
                    // Setting mShowing to false makes the button's automatic dismiss skip, so the
                    // dialog stays open when save returns false. True lets it close. If the field
                    // lookup throws, the exception is only logged and the flag is left unchanged.
                    if (SmsTemplatesSaveListener.save(smsTemplates)) {
                        field.set(di, true);
                    } else {
                        field.set(di, false);
                    }
                } catch (Exception e) {
                    XLog.d("确认按钮点击异常" + e.getMessage());
                }
            }
        };
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Cancel discards the choice and sets mShowing to true, so the dialog closes
                    // even if an earlier failed save had set it to false.
                    smsTemplates = "";
                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");//拿到field类
                    //反射修改访问权限
                    field.setAccessible(true);
                    field.set(dialog, true);
                } catch (Exception e) {
                    XLog.d("取消按钮点击异常" + e.getMessage());
                    smsTemplates = "";
                }
            }
        };
        builder.setTitle("请选择一个短信模版")
                .setView(view)
                .setPositiveButton("确定", newOkListener)
                .setNegativeButton("取消", cancelListener)
                .create()
                .show();
    }

    private void initSmsTemplatesCheckBoxList(View view) {
        if (smsTemplatesNames != null) {
            if (smsTemplatesNames.length != 0) {
                // When the name array is null or empty, no adapter is bound and the grid stays
                // empty.
                GridView gridViewCheckBoxList = (GridView) view.findViewById(R.id.grid_view_lose_reason_dialog_check_box_list);
                gridAdapter = new GridAdapter(context, false);
                gridViewCheckBoxList.setAdapter(gridAdapter);
                if (SmsTemplatesSel != null) {
                    for (int i = 0; i < smsTemplatesNames.length; i++) {
                        // The match key is the text before the first run of four spaces; e.g. a
                        // name "A01    Greeting" matches when SmsTemplatesSel contains "A01". Each
                        // match calls changeState, which unchecks the previous match, so the last
                        // matching name stays ticked and held in smsTemplates.
                        if (SmsTemplatesSel.indexOf(smsTemplatesNames[i].substring(0, smsTemplatesNames[i].indexOf("    "))) != -1) {
                            gridAdapter.changeState(i);
                            smsTemplates = smsTemplatesNames[i];
                            gridAdapter.setSeclection(i);
                            gridAdapter.notifyDataSetChanged();
                        }
                    }
                }
                gridViewCheckBoxList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        NBSEventTraceEngine.onItemClickEnter(view, position, this);
                        // changeState toggles the clicked item and unchecks the last one, and the
                        // state read next decides the result: clicking item 3 twice ticks it and
                        // then unticks it, leaving smsTemplates as "".
                        gridAdapter.changeState(position);
                        smsTemplates = mImage_bs.get(position) ? smsTemplatesNames[position] : "";
                        // The highlight follows the last clicked position, even when that click
                        // unticked it.
                        gridAdapter.setSeclection(position);
                        gridAdapter.notifyDataSetChanged();
                        NBSEventTraceEngine.onItemClickExit();
                    }
                });
            }
        }
    }

    /**
     * Keeps no check state of its own but reads and writes the outer mImage_bs and lastPosition,
     * so it works only inside a dialog whose name array is already set.
     */
    public class GridAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;
        private List<CheckBox> checkBoxList = new ArrayList<>();
        private int clickTemp = -1;

        public GridAdapter(Context context, boolean isMulti) {
            mContext = context;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Adds one false entry per name, so mImage_bs indices line up with grid positions.
            for (int i = 0; i < smsTemplatesNames.length; i++) {
                mImage_bs.add(false);
            }
        }

        public void setSeclection(int position) {
            clickTemp = position;
        }

        public List<CheckBox> getCheckBoxList() {
            return checkBoxList;
        }

        @Override
        public int getCount() {
            return smsTemplatesNames.length;
        }

        @Override
        public Object getItem(int position) {
            return smsTemplatesNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridHolder holder;
            // Child views are looked up once per inflated row and cached in the view's tag for
            // reuse.
            if (null == convertView) {
                convertView = mInflater.inflate(R.layout.willing_level_gird_item, null);
                holder = new GridHolder();
                holder.linearlayout = (LinearLayout) convertView.findViewById(R.id.linear_layout_lose_reason_grid_item);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box_lose_reason_grid_item);
                holder.textView = (TextView) convertView.findViewById(R.id.text_view_lose_reason_grid_item);
                holder.textView.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (GridHolder) convertView.getTag();
            }
            //判断是否被选中
            if (mImage_bs.get(position)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            String info = smsTemplatesNames[position];
            if (info != null) {
                holder.checkBox.setText(info);
            }
            checkBoxList.add(holder.checkBox);
            if (clickTemp == position) {
                holder.linearlayout.setBackgroundColor(mContext.getResources().getColor(R.color.lose_reason_item));
            } else {
                // Views are recycled, so the highlight from another position must be cleared.
                holder.linearlayout.setBackgroundColor(Color.TRANSPARENT);
            }
            return convertView;
        }

        /**
         * The old state is read before lastPosition is cleared, so clicking the already-checked
         * item leaves it unchecked rather than rechecked. E.g. with item 2 checked, clicking 5
         * sets 2 false and 5 true; clicking 5 again sets 5 false.
         */
        public void changeState(int position) {
            boolean temp = mImage_bs.get(position);
            if (lastPosition != -1) {
                mImage_bs.set(lastPosition, false);
            }
            mImage_bs.set(position, !temp);
            lastPosition = position;
            notifyDataSetChanged();
        }

        private class GridHolder {
            public LinearLayout linearlayout;
            public CheckBox checkBox;
            public TextView textView;
        }
    }

    //保存接口
    public interface SmsTemplatesSaveListener {
        /**
         * Receives the checked template name, or "" when none is checked; returning false keeps
         * the dialog open.
         */
        boolean save(String smsTemplate);
    }
}
