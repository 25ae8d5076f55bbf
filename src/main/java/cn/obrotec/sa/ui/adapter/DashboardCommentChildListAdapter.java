/*
 * Shows the child comments under one history entry and handles per-row delete and reply actions.
 * The constructor receives two popup windows and a CommentListView host, reads the reply input and
 * send button from the edit window, and builds one shared delete-confirmation dialog. Tapping a
 * row's body or its reply icon opens that dialog when the logged-in user has no id or matches the
 * row's author field. Otherwise it tags the row view with the comment and hands it to the host to
 * start reply input. Deletes and posted replies go to CommentRemoteService and, on success, ask
 * the live CommentListScreen to reload through loadData(0).
 */
package cn.obrotec.sa.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dto.lead.CommentDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.lead.CommentRemoteService;
import cn.obrotec.sa.ui.CommentListScreen;
import cn.obrotec.sa.ui.bean.Reply;
import cn.obrotec.sa.ui.dialog.MyDialog;
import cn.obrotec.sa.ui.view.CircleTransform;
import cn.obrotec.sa.ui.view.CommentAutoHeightTextView;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 说说评论适配器
 */
@SuppressLint("SimpleDateFormat")
@NBSInstrumented
public class DashboardCommentChildListAdapter extends HolderAdapter<CommentDTO, DashboardCommentChildListAdapter.Holder> implements OnClickListener{

    /**
     * Formats creation times as two-digit month-day and hour:minute, without year or seconds.
     */
    private SimpleDateFormat sdfTime = new SimpleDateFormat("MM-dd HH:mm");
    private PopupWindow window,editWindow;
    /**
     * Host callbacks; in this adapter only showCancle and showDiscussDialog are called.
     */
    private CommentListView flush;
    private EditText replyEdit;
    private Button sendBtn;
    private MyDialog delDialog;
    /**
     * Id of the history entry these replies belong to; copied into a comment as its history id
     * before a reply is started.
     */
    private String id;
    /**
     * editWindow must already have its content view set, since the reply field and send button are
     * looked up in it here.
     */
    public DashboardCommentChildListAdapter(Context context, List<CommentDTO> list,PopupWindow window
        ,PopupWindow editWindow,CommentListView flush,String id) {
        super(context, list);

        this.window = window;
        this.flush = flush;
        this.editWindow = editWindow;
        this.replyEdit = (EditText) editWindow.getContentView().findViewById(R.id.reply);
        this.sendBtn = (Button) editWindow.getContentView().findViewById(R.id.send_msg);
        // Called after super so the dialog is built with the context the base adapter stores.
        iniDelDialog();
        this.id = id;
    }

    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
        return new Holder(inflater.inflate(R.layout.dashboard_comment_list_item_child, null));
    }

    @Override
    protected void onBindViewHolder(final Holder holder, int position) {
        final CommentDTO item = getItem(position);
        // createdById is read from get_id at bind time and is later written back as the comment's
        // created-by id when a reply starts.
        final String createdById = getItem(position).get_id();
        final String id = this.id;
        holder.textViewComment.setText(item.getComment());
        final Holder hd = holder;
        // The delete dialog is one shared instance, and each click replaces its button listeners,
        // so confirming deletes the comment of the row clicked last.
        holder.linearLayoutcomment.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // A user with no id, or whose id equals the row's get_id value, gets the delete
                // prompt; anyone else starts a reply.
                if (App.getLoginUser().getId() == null
                    || App.getLoginUser().getId().equals(item.get_id())) {
                    delDialog.setLeftOnclick(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            delDialog.dismiss();
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
                    delDialog.setRightOnclick(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            UIUtil.showLoadingDialog(context);
                            // The delete is asynchronous. On success the dialog closes and the
                            // open comment screen reloads. On failure the dialog stays open and a
                            // non-empty server message is shown as a long toast. The loading
                            // dialog is dismissed in both cases.
                            CommentRemoteService.getInstance().delete(item.getCommentId(),new AsyncCallBack<Response<String>>(){
                                @Override
                                public void onSuccess(Response<String> response) {
                                    super.onSuccess(response);
                                    delDialog.dismiss();
                                    if(CommentListScreen.instance != null){
                                        CommentListScreen.instance.loadData(0);
                                    }
                                    UIUtil.dismissLoadingDialog();
                                }

                                @Override
                                public void onFailure(Throwable t, int errorNo, String strMsg) {
                                    super.onFailure(t, errorNo, strMsg);
                                    if (!TextUtils.isEmpty(strMsg)) {
                                        UIUtil.toastLong(strMsg);
                                    }
                                    UIUtil.dismissLoadingDialog();
                                }
                            });
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
                    delDialog.show();
                }else{
                    // The tagged comment carries the history id and creator id so the host's
                    // discuss dialog can read them from the view.
                    item.setHistoryId(DashboardCommentChildListAdapter.this.id);
                    item.setCreatedById(createdById);
                    v.setTag(item);
                    flush.showDiscussDialog(v);
                    // Highlights the row being replied to and closes the soft keyboard in the
                    // clicked view's window.
                    hd.getView().setBackgroundColor(context.getResources().getColor(R.color.replyColor));
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        if (item.getCreatedOn() != null && !"".equals(sdfTime.format(item.getCreatedOn()))) {
            holder.textViewCreatedOn.setText(sdfTime.format(item.getCreatedOn()));
        }

        if (item.getName() != null && !"".equals(item.getName())) {
            holder.textViewName.setText(item.getName());
        }

        // From the second row on, a reply target is appended after the author, so name "A"
        // replying to "B" reads "A 回复 B"; the first row never shows a target.
        if(item.getNameTo() != null && !"".equals(item.getNameTo()) && position != 0){
            holder.textViewName.setText(holder.textViewName.getText().toString() + " 回复 " + item.getNameTo());
        }

        // The avatar is cropped to a circle with the placeholder shown while loading; no load is
        // started for a null or empty icon.
        if (item.getIcon() != null && !"".equals(item.getIcon())) {
            Picasso.with(context)
                .load(item.getIcon())
                .transform(new CircleTransform())
                .placeholder(R.drawable.comment_list_item_superior_avatar)
                .into(holder.imageViewSuperior);
        }

        holder.replyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Same branch as the row body click, except the ownership check uses getId rather
                // than get_id. The reply path opens the floating action window instead of the
                // discuss dialog directly.
                if (App.getLoginUser().getId() == null
                    || App.getLoginUser().getId().equals(item.getId())) {
                    delDialog.setLeftOnclick(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            delDialog.dismiss();
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
                    delDialog.setRightOnclick(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            UIUtil.showLoadingDialog(context);
                            CommentRemoteService.getInstance().delete(item.getCommentId(),new AsyncCallBack<Response<String>>(){
                                @Override
                                public void onSuccess(Response<String> response) {
                                    super.onSuccess(response);
                                    delDialog.dismiss();
                                    if(CommentListScreen.instance != null){
                                        CommentListScreen.instance.loadData(0);
                                    }
                                    UIUtil.dismissLoadingDialog();
                                }

                                @Override
                                public void onFailure(Throwable t, int errorNo, String strMsg) {
                                    super.onFailure(t, errorNo, strMsg);
                                    if (!TextUtils.isEmpty(strMsg)) {
                                        UIUtil.toastLong(strMsg);
                                    }
                                    UIUtil.dismissLoadingDialog();
                                }
                            });
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
                    delDialog.show();
                }else{
                    item.setHistoryId(DashboardCommentChildListAdapter.this.id);
                    item.setCreatedById(createdById);
                    v.setTag(item);
                    showDialog(v,item);
                }
                NBSEventTraceEngine.onClickEventExit();
            }

        });

    }

    /**
     * Appends a locally built comment for the logged-in user with the reply text and the current
     * time, then refreshes the list from the same items. The entry carries no comment id or
     * history id.
     */
    public void refreshList(Reply r){
        CommentDTO bean = new CommentDTO();
        if(App.getLoginUser().getName() != null){
            bean.setName(App.getLoginUser().getName());
        }
        bean.setId(App.getLoginUser().getId());
        bean.setIcon(App.getLoginUser().getImage());
        bean.setCreatedOn(new Date());
        bean.setComment(r.getContent());
        items.add(bean);
        super.refreshList(items);
    }

    /**
     * Posts the reply to the server. On success the open comment screen reloads, on failure a
     * non-empty message is toasted, and the loading dialog is dismissed either way.
     */
    private void comment(Reply r) {
        UIUtil.showLoadingDialog(context);
        CommentRemoteService.getInstance().comment(r,new AsyncCallBack<Response<String>>(){
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if(CommentListScreen.instance != null){
                    CommentListScreen.instance.loadData(0);
                }
                UIUtil.dismissLoadingDialog();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (!TextUtils.isEmpty(strMsg)) {
                    UIUtil.toastLong(strMsg);
                }
                UIUtil.dismissLoadingDialog();
            }
        });
    }

    /**
     * Passes the comment to the host's showCancle, then shows the floating window with the discuss
     * action placed left of the tapped view.
     */
    private void showDialog (View v ,CommentDTO bean){
        int w = v.getWidth();
        flush.showCancle(bean);
        int[] location = new int[2];
        v.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
        // w passes through dip2px and is then subtracted again along with an 80 px margin. For a
        // 100 px view at x 600 on a density-2 screen, dip2px gives 200 and x becomes 600 - 200 -
        // 100 - 80 = 220. y sits 20 px above the view's top.
        int x = location[0] - dip2px(context,w) - w - 80;
        int y = location[1] - 20;
        TextView discuss = (TextView) window.getContentView().findViewById(R.id.discuss);
        discuss.setOnClickListener(this);
        // The discuss button carries the same tagged comment, so onClick can hand it to the host's
        // discuss dialog.
        discuss.setTag(v.getTag());
        window.showAtLocation(v, Gravity.NO_GRAVITY, x, y);
    }


    /**
     * Rounds by adding 0.5 before the int cast: 7 dp at density 1.5 is 10.5, giving 11 px.
     */
    public int dip2px(Context context, float dipValue){
        float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dipValue * scale + 0.5f);
    }

    /**
     * Inverse of dip2px with the same rounding: 11 px at density 1.5 is about 7.33, giving 7 dp.
     */
    public int px2dip(Context context, float pxValue){
        float scale = context.getResources().getDisplayMetrics().density;
        return (int)(pxValue / scale + 0.5f);
    }

    /**
     * Handles clicks on the popup's discuss button registered in showDialog; any other id is
     * ignored.
     */
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.discuss:
                flush.showDiscussDialog(v);
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Sets only the dialog's texts: a prompt title, a delete confirmation question, and cancel and
     * confirm labels. The button listeners are assigned per click in onBindViewHolder.
     */
    private void iniDelDialog(){

        delDialog = new MyDialog(context);
        TextView titile = delDialog.getTitle();
        TextView content = delDialog.getContent();
        Button left = delDialog.getLeft();
        Button right = delDialog.getRight();
        titile.setText("提示");
        content.setText("确定删除吗?");
        left.setText("取消");
        right.setText("确定");
    }

    /**
     * Implemented by the host that owns the popup windows; the adapter calls back into it to open
     * reply input and show the cancel action.
     */
    public interface CommentListView {
        public void flush();

        public void saveReply(Reply bean);

        public void delParise(final String id);

        public void addTrendParise(final String trendId);

        public void showDel(final TextView del,final String id);

        public void showCancle(CommentDTO bean);

        public void showDiscussDialog(View v);

        public void delTrendById(String id);

        public void handReply(Reply bean);

        public void getViewPosition(int position);

        public void getReplyByTrendId(Object object);

    }

    /**
     * Caches the comment text, time, avatar, name, reply icon and clickable comment area of one
     * reply row.
     */
    class Holder extends ViewHolder {

        public CommentAutoHeightTextView textViewComment;
        public TextView textViewCreatedOn;
        public ImageView imageViewSuperior;
        public TextView textViewName;
        public ImageButton replyIcon;
        public LinearLayout linearLayoutcomment;
        public Holder(View view) {
            super(view);

            textViewComment = (CommentAutoHeightTextView) view.findViewById(R.id.text_view_comment_list_item_child_comment);
            textViewCreatedOn = (TextView) view.findViewById(R.id.text_view_comment_list_item_child_create_on);
            imageViewSuperior = (ImageView) view.findViewById(R.id.image_view_comment_list_item_child_superior_avatar);
            textViewName = (TextView) view.findViewById(R.id.text_view_comment_list_item_child_name);
            replyIcon = (ImageButton)view.findViewById(R.id.reply_icon);
            linearLayoutcomment = (LinearLayout)view.findViewById(R.id.linear_layout_comment_list_item_child_comment);
        }

    }
}
