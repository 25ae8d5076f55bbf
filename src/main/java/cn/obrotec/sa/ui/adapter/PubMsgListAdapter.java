/*
 * Lists published messages, with an optional multi-select mode that adds a checkbox to each row.
 * Check state lives in checkedMap, keyed by message id. The constructors and resetCheckBox fill it
 * with false, binding and the checkbox listener update it, and callers read it through
 * getCheckedMap. Only messages already read can be checked or deleted; unread ones are forced
 * unchecked and show a dot. While checkboxes are shown, a tap on a row does nothing else.
 * Otherwise a tap opens the detail screen, and a long press on a read message hands its id to the
 * DelSinglePubMsg callback.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.PubMsg;
import cn.obrotec.sa.ui.PubMsgDetailScreen;
import cn.obrotec.sa.util.NetUtil;
import cn.obrotec.sa.util.XLog;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PubMsgListAdapter extends HolderAdapter<PubMsg, PubMsgListAdapter.Holder> {
    /**
     * Maps message id to its checked flag. getCheckedMap hands out this same map, so changes made
     * by callers and by binding are seen by both.
     */
    private Map<String, Boolean> checkedMap;
    private List<PubMsg> list;
    /**
     * Told to redraw after each user check change on a read item. Only the three- and
     * four-argument constructors set it.
     */
    private CheckedStateListView checkedStateListView;
    private boolean isShowCheckBox;
    /**
     * Receives message ids for long-press deletes. Only the four-argument constructor sets it.
     */
    private DelSinglePubMsg myDelSinglePubMsg;

    public PubMsgListAdapter(Context context, List<PubMsg> list) {
        super(context, list);

        // list must be assigned before resetCheckBox runs, because that method reads it to seed
        // the map.
        this.list = list;
        checkedMap = new HashMap<String, Boolean>();
        resetCheckBox();
    }

    public PubMsgListAdapter(Context context, List<PubMsg> list, CheckedStateListView checkedStateListView) {
        super(context, list);
        XLog.d("PubMsgListAdapter Construct");
        this.list = list;
        checkedMap = new HashMap<String, Boolean>();
        this.checkedStateListView = checkedStateListView;
        resetCheckBox();
    }

    public PubMsgListAdapter(Context context, List<PubMsg> list, CheckedStateListView checkedStateListView,
            DelSinglePubMsg delSinglePubMsg) {
        super(context, list);
        XLog.d("PubMsgListAdapter Construct");
        this.list = list;
        checkedMap = new HashMap<String, Boolean>();
        this.checkedStateListView = checkedStateListView;
        resetCheckBox();

        this.myDelSinglePubMsg = delSinglePubMsg;
    }

    public Map<String, Boolean> getCheckedMap() {
        return checkedMap;
    }

    @Override
    public void refreshList(List<PubMsg> list) {
        XLog.d("PubMsgListAdapter refreshlist 2");
        super.refreshList(list);
    }

    /**
     * Replaces both the map and the list, so the caller's map becomes the one that binding writes
     * into.
     */
    public void refreshList(List<PubMsg> list, Map<String, Boolean> checkedMap) {
        XLog.d("PubMsgListAdapter refreshlist 1");
        this.checkedMap = checkedMap;
        this.list = list;
        super.refreshList(list);
    }

    public boolean isShowCheckBox() {
        return isShowCheckBox;
    }

    /**
     * Sets every read message to the given flag while unread messages keep false. When the map is
     * null or empty, it is replaced by a new empty map instead and no flags are set. The list is
     * then redrawn through refreshList(list).
     */
    public void setAllChoosed(boolean isAllChoosed) {
        if (checkedMap != null && checkedMap.size() > 0) {
            for (int i=0; i<list.size(); i++) {
                if (list.get(i).getHasRead()) {
                    checkedMap.put(list.get(i).getId(), isAllChoosed);
                }
            }
        } else {
            checkedMap = new HashMap<String, Boolean>();
        }
        refreshList(list);
    }

    public void setShowCheckBox(boolean showCheckBox) {
        XLog.d("99999999999999 ~~~~ isShowCheckBox = " + isShowCheckBox());
        // Clearing every flag before switching modes means that entering or leaving multi-select
        // starts with nothing checked.
        resetCheckBox();
        this.isShowCheckBox = showCheckBox;
        notifyDataSetChanged();
    }

    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
        return new Holder(inflater.inflate(R.layout.pub_msg_list_item, null));
    }

    @Override
    protected void onBindViewHolder(Holder holder, final int position) {
        final PubMsg item = getItem(position);

        holder.textViewTitle.setText(item.getTitle());
        holder.textViewTime.setText(Constants.SDF_YMD.format(item.getPublishOn()));
        holder.checkBox.setTag(Integer.valueOf(position));

        // Content holding a "<br" tag is rendered as HTML so its line breaks show; other content
        // is shown as plain text.
        if (item.getContent().contains("<br")) {
            holder.textViewContent.setText(Html.fromHtml(item.getContent()));
        } else {
            holder.textViewContent.setText(item.getContent());
        }

        // Unread messages are reset to unchecked on every bind and get the disabled checkbox
        // background, which keeps them out of any selection.
        if (!item.getHasRead()) {
            holder.imageViewDot.setVisibility(View.VISIBLE);
            checkedMap.put(item.getId(), false);
            holder.checkBox.setBackgroundResource(R.drawable.common_checkbox_unable);
        } else {
            holder.imageViewDot.setVisibility(View.GONE);
            holder.checkBox.setBackgroundResource(R.drawable.common_checkbox);
        }
        // The listener is installed before setChecked below. Any change fired by that call is
        // therefore stored under this item's id, not under the item the reused view showed before.
        // The listener ignores unread items; for read ones it records the new state and asks
        // checkedStateListView to redraw.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (item.getHasRead()) {
                    // 将isChecked状态存入map以进行状态保存
                    checkedMap.put(item.getId(), isChecked);
                    checkedStateListView.refreshList();
                }
            }
        });
        // With checkboxes hidden the entry is forced to false, so a hidden selection never
        // survives in the map. With checkboxes shown, an id with no entry starts unchecked.
        if (!isShowCheckBox()) {
            holder.rl_checkbox.setVisibility(View.GONE);
            checkedMap.put(item.getId(), false);
        } else {
            holder.rl_checkbox.setVisibility(View.VISIBLE);
            if (checkedMap.get(item.getId()) == null) {
                checkedMap.put(item.getId(), false);
                holder.checkBox.setChecked(false);
            } else {
                if (position == 0) {
                    XLog.d("PubMsgListAdapter onBindViewHolder id=" + item.getId() + "，" + String.valueOf(checkedMap.get(item.getId())));
                }
                holder.checkBox.setChecked(checkedMap.get(item.getId()));
            }

        }
        // In multi-select mode a tap only passes through the trace calls. Otherwise it opens the
        // detail screen with the id under "key_pubmsg_id", and only when NetUtil.goodNet() returns
        // true.
        holder.linear_content.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (isShowCheckBox()) {
                    NBSEventTraceEngine.onClickEventExit();
                } else {
                    if (NetUtil.goodNet()) {
                        Intent intent = new Intent(context, PubMsgDetailScreen.class);
                        intent.putExtra("key_pubmsg_id", item.getId());
                        context.startActivity(intent);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            }
        });
        // Returns true in every case, so the long press is always consumed. Deletion is requested
        // only for read messages outside multi-select mode.
        holder.linear_content.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if(isShowCheckBox() || !item.getHasRead()){
                    return true;
                }
                myDelSinglePubMsg.delSinglePubMsg(item.getId());
                return true;
            }
        });

    }

    /**
     * Caches the row's child views once per inflated view.
     */
    static class Holder extends ViewHolder {
        public TextView textViewTitle;
        public TextView textViewTime;
        public TextView textViewContent;
        public TextView textViewDetail;
        public ImageView imageViewDot;
        public CheckBox checkBox;
        public RelativeLayout rl_checkbox;
        public LinearLayout linear_content;

        public Holder(View view) {
            super(view);

            textViewTitle = (TextView)view.findViewById(R.id.text_view_pub_msg_list_item_title);
            textViewTime = (TextView)view.findViewById(R.id.text_view_pub_msg_list_item_time);
            textViewContent = (TextView)view.findViewById(R.id.text_view_pub_msg_list_item_content);
            textViewDetail = (TextView)view.findViewById(R.id.text_view_pub_msg_list_item_view);
            imageViewDot = (ImageView)view.findViewById(R.id.image_view_pub_msg_list_item_title_dot);
            checkBox = (CheckBox)view.findViewById(R.id.checkBox);
            rl_checkbox = (RelativeLayout)view.findViewById(R.id.rl_checkbox);
            linear_content = (LinearLayout)view.findViewById(R.id.linear_content);
        }
    }

    //重置checkbox的状态
    private void resetCheckBox() {
        // With no messages the map is replaced by a fresh one. Otherwise each listed id is set to
        // false, and entries for ids not in the list stay as they were.
        if (list != null && list.size() > 0) {
            for (int i=0; i<list.size(); i++) {
                checkedMap.put(list.get(i).getId(), false);
            }
        } else {
            checkedMap = new HashMap<String, Boolean>();
        }
    }

    //checkbox状态改变时，使listview刷新的监听器
    public interface CheckedStateListView {
        public void refreshList();
    }

    // 删除单个消息的方法
    public interface DelSinglePubMsg {
        public void delSinglePubMsg(String pubmsg_id);
    }
}
