/*
 * Shows a dialog as soon as it is constructed, in which the user picks at most one call log entry
 * from a grid of check boxes to complete a task by hand. Selection state lives in the outer fields
 * mImage_bs, lastPosition and callPhoneLog, which the inner GridAdapter and the grid's click
 * handler both update. Confirm passes callPhoneLog to CallPhoneLogSaveListener.save, and the
 * dialog stays open when that returns false, by setting Dialog's private mShowing field through
 * reflection. Cancel clears the selection and lets the dialog close. With no entries, a tip
 * explains why none can be picked.
 */
package cn.obrotec.sa.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class CallPhoneLogDialog {
    
    private Context context ;
    /**
     * Entry names shown in the grid. Grid index i maps to callPhoneLogNames[i] and to
     * mImage_bs[i].
     */
    private String [] callPhoneLogNames ;
    /**
     * The chosen entry name, or "" when nothing is checked. This is what save receives.
     */
    private String callPhoneLog = "" ;
    private GridAdapter gridAdapter ;
    /**
     * Checked flag for each grid index, shared by the adapter's getView and changeState and by the
     * click handler.
     */
    private List<Boolean> mImage_bs = new ArrayList<Boolean>();
    /**
     * Only matters when there are no entries: it picks between the "not contacted today" and "used
     * up" tips.
     */
    private boolean hasRecordedCalls ;
    //上次选择的位置
    private int lastPosition = -1;
    private TextView selectButton ;
    private EditText editText ;
    private TextView tipNotify ;
    private String callPhoneLogSel = null;

    public CallPhoneLogDialog(Context context) {
        this.context = context;
    }

    public CallPhoneLogDialog(Context context, String[] callPhoneLogs, boolean hasRecordedCalls, CallPhoneLogSaveListener callPhoneLogSaveListener) {
        this.context = context;
        this.callPhoneLogNames = callPhoneLogs;
        this.hasRecordedCalls = hasRecordedCalls;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.call_phone_log_dialog, null);
        selectButton = (TextView) view.findViewById(R.id.text_view_call_phone_log_dialog_select);
        tipNotify = (TextView) view.findViewById(R.id.text_view_call_phone_log_dialog_tip_notify);
        editText = (EditText) view.findViewById(R.id.edit_text_call_phone_log_dialog) ;
        editText.setVisibility(View.GONE);
        initcallPhoneLogCheckBoxList(view) ;
        //确定按钮
        DialogInterface.OnClickListener newOkListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                Field field = null;
                // save runs inside the try, so an exception from the listener or from the
                // reflective lookup is only logged and mShowing is left as it was.
                try {
                    //一：通过Dialog的父类（Dialog类的mShowing字段）设置 dialog可以关闭
                    field = di.getClass().getSuperclass().getDeclaredField("mShowing");
                    field.setAccessible(true);
                    //保存成功时允许关闭，否则将mShowing设为false使对话框保持打开
                    if (callPhoneLogSaveListener.save(callPhoneLog)) {
                        field.set(di, true);
                    } else {
                        field.set(di, false);
                    }
                } catch (Exception e) {
                    XLog.d("确认按钮点击异常" + e.getMessage());
                }
            }
        };
        //取消按钮
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int i) {
                Field field = null;
                try {
                    // Clearing before the reflective lookup drops the selection even when that
                    // lookup throws, and the catch clears it again.
                    callPhoneLog = "";
                    //一：通过Dialog的父类（Dialog类的mShowing字段）设置 dialog可以关闭
                    field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                    field.setAccessible(true);
                    //将mShowing变量设为true，允许对话框关闭
                    field.set(dialog, true);
                } catch (Exception e) {
                    XLog.d("取消按钮点击异常" + e.getMessage());
                    callPhoneLog = "";

                }
            }
        };
        // The dialog is created and shown here and no reference is kept, so it closes only through
        // its own buttons or its default cancel handling.
        builder.setTitle("手动完成任务")
               .setView(view)
               .setPositiveButton("确定", newOkListener)
               .setNegativeButton("取消", cancelListener)
               .create()
               .show();
    }


    /**
     * 初始化通话记录选择列表
     *
     * @param view
     */
    private void initcallPhoneLogCheckBoxList(View view) {
        // There are three cases. No logs with hasRecordedCalls false shows "not contacted today", any logs
        // show the grid, and no logs with hasRecordedCalls true shows "used up". The second branch is
        // reached only when logs exist, because empty with hasRecordedCalls false is caught here.
        if ((callPhoneLogNames == null || callPhoneLogNames.length == 0) && !hasRecordedCalls) {
            tipNotify.setVisibility(View.VISIBLE);
            tipNotify.setText("今天还没和这位客户联系哦!");
            selectButton.setVisibility(View.GONE);
        } else if ((callPhoneLogNames != null && callPhoneLogNames.length > 0) || !hasRecordedCalls) {
            selectButton.setVisibility(View.VISIBLE);
            GridView gridViewCheckBoxList = (GridView) view.findViewById(R.id.grid_view_call_phone_log_dialog_check_box_list);
            // The adapter constructor adds one false flag per name to mImage_bs, so the grid
            // starts with nothing checked.
            gridAdapter = new GridAdapter(context, false);
            gridViewCheckBoxList.setAdapter(gridAdapter);
            if (callPhoneLogSel != null) {
                for (int i = 0; i < callPhoneLogNames.length; i++) {
                    if (callPhoneLogSel.indexOf(callPhoneLogNames[i].substring(0, callPhoneLogNames[i].indexOf("    "))) != -1) {
                        gridAdapter.changeState(i);
                        callPhoneLog = callPhoneLogNames[i];
                        gridAdapter.setSeclection(i);
                        gridAdapter.notifyDataSetChanged();
                    }
                }
            }
            gridViewCheckBoxList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    NBSEventTraceEngine.onItemClickEnter(view, position, this);
                    // changeState runs first, so the flag read below is already the new state.
                    // Tapping the checked cell again leaves it false, and callPhoneLog becomes "".
                    gridAdapter.changeState(position);
                    // Example: tap 0 and then 3. changeState(3) clears index 0 and sets index 3,
                    // so callPhoneLog becomes callPhoneLogNames[3].
                    callPhoneLog = mImage_bs.get(position) ? callPhoneLogNames[position] : "";
                    gridAdapter.setSeclection(position);
                    gridAdapter.notifyDataSetChanged();
                    NBSEventTraceEngine.onItemClickExit();
                }
            });
        } else {
            tipNotify.setVisibility(View.VISIBLE);
            tipNotify.setText("今天可用的通话记录已经用完啦！");
            selectButton.setVisibility(View.GONE);
        }
    }

    public interface CallPhoneLogSaveListener {
        /**
         * Receives the chosen name, or "" when none is checked. Returning true lets the dialog
         * close, and false keeps it open.
         */
        boolean save(String callPhoneLog);
    }

    /**
     * 内部类
     */
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context mContext;
        /**
         * Index of the last tapped cell, -1 before any tap. getView compares each position against
         * it.
         */
        private int clickTemp = -1;
        private List<CheckBox> checkBoxList ;

        /**
         * Flags are appended, not reset, so mImage_bs lines up with the names array only while one
         * adapter is built per dialog.
         */
        public GridAdapter(Context context, boolean isMulti) {
            checkBoxList = new ArrayList<CheckBox>();
            mContext = context;
            //获取系统服务，用于订制布局
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            //网格Item数目为我们事先定义好的字符串矩阵的长度
            for (int i = 0; i < callPhoneLogNames.length; i++) {
                mImage_bs.add(false);
            }
        }

        public void setSeclection(int position) {
            clickTemp = position;
        }

        public List<CheckBox> getCheckBoxList() {
            return checkBoxList;
        }

        /**
         * 网格Item的数目
         */
        @Override
        public int getCount() {
            // Only reached when callPhoneLogNames is non-empty, since the adapter is built only in
            // that branch.
            return callPhoneLogNames.length;
        }

        /**
         * Item Object，这里是一个字符串
         */
        @Override
        public Object getItem(int position) {
            return callPhoneLogNames[position];
        }
        /**
         * Item ID
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * 获取网格Item视图
         */
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final GridHolder holder;
            // Reuses a recycled cell's GridHolder from its tag, so findViewById runs only when a
            // cell is first inflated.
            if (view == null) {
                view = mInflater.inflate(R.layout.call_phone_log_gird_item, null);
                holder = new GridHolder();
                holder.linearlayout = (LinearLayout) view.findViewById(R.id.linear_layout_call_phone_log_grid_item);
                holder.checkBox = (CheckBox) view.findViewById(R.id.check_box_call_phone_log_grid_item);
                view.setTag(holder);
            } else {
                holder = (GridHolder) view.getTag();
            }
            // The checked state is reapplied from mImage_bs on every bind, because a recycled cell
            // still holds the previous position's state.
            if (mImage_bs.get(position)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            String info = callPhoneLogNames[position];
            if (info != null) {
                holder.checkBox.setText(info);
            }
            checkBoxList.add(holder.checkBox);
            if (clickTemp == position) {
                holder.linearlayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            } else {
                holder.linearlayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            }
            return view;
        }

        private class GridHolder {
            private LinearLayout linearlayout ;
            private CheckBox checkBox ;
        }

        /**
         * Single selection: the previously touched index is cleared before pos is toggled.
         * Example: with lastPosition 1, changeState(4) sets flag 1 to false and flag 4 to true.
         * Calling changeState(4) again reads true, clears 4, and writes back false.
         */
        public void changeState(int pos) {
            boolean isClick = mImage_bs.get(pos);
            if (lastPosition!= -1) {
                mImage_bs.set(lastPosition, false);
            }
            mImage_bs.set(pos, !isClick);
            // lastPosition stays set after a deselect. That does no harm, because its flag is
            // already false when it is cleared next time.
            lastPosition = pos;
            // Redraws the grid so every check box matches the updated flags.
            notifyDataSetChanged();
        }
    }
}
