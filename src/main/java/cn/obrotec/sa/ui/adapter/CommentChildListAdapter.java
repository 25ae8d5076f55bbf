/*
 * Binds child comments to rows showing text, time, author name with reply target, and a round
 * avatar. Tapping a row's body or its reply icon depends on the logged-in user: another user's
 * comment starts a reply through the host's CommentListView callbacks, while the user's own
 * comment opens a shared confirm dialog that deletes it remotely. After a remote delete or post
 * succeeds, the list is reloaded through the static CommentListScreen instance rather than edited
 * in place. refreshList appends a locally built comment for the current user straight away.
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
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class CommentChildListAdapter extends HolderAdapter<CommentDTO, CommentChildListAdapter.Holder> implements OnClickListener {

    private PopupWindow window;
    private CommentListView flush;
    private String id;
    private PopupWindow editWindow;
    private EditText replyEdit;
    private Button sendBtn;
    private MyDialog delDialog;
    /**
     * Pattern gives month-day and 24-hour time with no year. One formatter is reused for every
     * row.
     */
    private SimpleDateFormat sdfTime = new SimpleDateFormat("MM-dd HH:mm");

    public CommentChildListAdapter(Context context, List<CommentDTO> list, PopupWindow window, PopupWindow editWindow, CommentListView flush, String id) {
        super(context, list);
        this.window = window;
        this.flush = flush;
        this.editWindow = editWindow;
        // Both widgets are looked up in the edit popup's content view, so that popup needs its
        // content view set before this adapter is built.
        replyEdit = (EditText) editWindow.getContentView().findViewById(R.id.reply);
        sendBtn = (Button) editWindow.getContentView().findViewById(R.id.send_msg);
        iniDelDialog();
        this.id = id;
    }

    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
        return new Holder(inflater.inflate(R.layout.comment_list_item_child, null));
    }

    @Override
    protected void onBindViewHolder(final Holder hd, int position) {
        final CommentDTO item = getItem(position);
        // The row author's own id, which a reply stores on the item as createdById.
        final String createdById = getItem(position).getId();
        final String id = this.id;
        hd.textViewComment.setText(item.getComment());
        hd.linearLayoutcomment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reply only when the logged-in user has an id and it differs from the row's
                // author id. A null login id or the user's own comment falls through to the delete
                // dialog.
                if (App.getLoginUser().getId() != null && !App.getLoginUser().getId().equals(item.getId())) {
                    item.setHistoryId(id);
                    item.setCreatedById(createdById);
                    view.setTag(item);
                    flush.showDiscussDialog(view);
                    // Marks the tapped row with the reply colour and hides the keyboard while the
                    // host shows its discuss dialog for the tagged item.
                    hd.getView().setBackgroundColor(context.getResources().getColor(R.color.replyColor));
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //强制隐藏键盘
                } else {
                    // The single dialog's buttons are rewired on every tap, so confirm always
                    // deletes the comment tapped last.
                    delDialog.setLeftOnclick(new OnClickListener() {
                        public void onClick(View v) {
                            delDialog.dismiss();
                        }
                    });
                    delDialog.setRightOnclick(new OnClickListener() {
                        public void onClick(View v) {
                            UIUtil.showLoadingDialog(context);
                            // Deletes by commentId, not by author id. On success the dialog closes
                            // and page 0 is reloaded if the screen instance exists. On failure the
                            // dialog stays open and a non-empty message is toasted. The loading
                            // dialog is dismissed in both cases.
                            CommentRemoteService.getInstance().delete(item.getCommentId(), new AsyncCallBack<Response<String>>() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    super.onSuccess(response);
                                    delDialog.dismiss();
                                    if (CommentListScreen.instance != null) {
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
                    });
                    delDialog.show();
                }
            }
        });
        // If createdOn is null, the time view is left as it was.
        if ((item.getCreatedOn()) != null && !"".equals(sdfTime.format(item.getCreatedOn()))) {
            hd.textViewCreatedOn.setText(sdfTime.format(item.getCreatedOn()));
        }
        if (item.getName() != null && !"".equals(item.getName())) {
            hd.textViewName.setText(item.getName());
        }
        // Appends to the text already in the name view, and never on the first row. For example,
        // name "A" and nameTo "B" give "A 回复 B".
        if (item.getNameTo() != null && !"".equals(item.getNameTo()) && position != 0) {
            hd.textViewName.setText(hd.textViewName.getText().toString() + " 回复 " + item.getNameTo());
        }
        if (item.getIcon() != null && !"".equals(item.getIcon())) {
            // Loads the avatar cropped by CircleTransform, with a placeholder while loading. No
            // load is started when the icon is null or empty.
            Picasso.with(context).load(item.getIcon()).transform(new CircleTransform()).placeholder(R.drawable.comment_list_item_superior_avatar).into(hd.imageViewSuperior);
        }
        // Same author rule as the body tap, but a reply goes through showDialog, which first pops
        // up the discuss button next to the icon.
        hd.replyIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (App.getLoginUser().getId() != null && !App.getLoginUser().getId().equals(item.getId())) {
                    item.setHistoryId(id);
                    item.setCreatedById(createdById);
                    view.setTag(item);
                    showDialog(view, item);
                } else {
                    delDialog.setLeftOnclick(new OnClickListener() {
                        public void onClick(View v) {
                            delDialog.dismiss();
                        }
                    });
                    delDialog.setRightOnclick(new OnClickListener() {
                        public void onClick(View v) {
                            UIUtil.showLoadingDialog(context);
                            CommentRemoteService.getInstance().delete(item.getCommentId(), new AsyncCallBack<Response<String>>() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    super.onSuccess(response);
                                    delDialog.dismiss();
                                    if (CommentListScreen.instance != null) {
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
                    });
                    delDialog.show();
                }
            }
        });
    }

    /**
     * Builds a comment from the logged-in user and the reply text, stamps it with the current
     * time, and appends it to the base list before refreshing. No commentId or nameTo is set, so
     * the new row shows no reply target until the server data is reloaded.
     */
    public void refreshList(Reply reply) {
        CommentDTO commentDTO = new CommentDTO();
        if (App.getLoginUser().getName() != null) {
            commentDTO.setName(App.getLoginUser().getName());
        }
        commentDTO.setId(App.getLoginUser().getId());
        commentDTO.setIcon(App.getLoginUser().getImage());
        commentDTO.setCreatedOn(new Date());
        commentDTO.setComment(reply.getContent());
        items.add(commentDTO);
        super.refreshList(items);
    }

    /**
     * 发送评论
     */
    private void comment(Reply reply) {
        // Posts the reply behind a loading dialog. Success reloads page 0 through the static
        // screen instance, and failure toasts any non-empty message. The loading dialog is closed
        // either way.
        UIUtil.showLoadingDialog(context);
        CommentRemoteService.getInstance().comment(reply, new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (CommentListScreen.instance != null) {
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
     * Holds the six row widgets, found once per inflated row.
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
            replyIcon = (ImageButton) view.findViewById(R.id.reply_icon);
            linearLayoutcomment = (LinearLayout) view.findViewById(R.id.linear_layout_comment_list_item_child_comment);
        }
    }

    /**
     * Places the discuss popup to the left of and slightly above the anchor. The anchor's pixel
     * width is run through dip2px and also subtracted raw. For example, width 48 at density 2.0
     * gives x = windowX − 96 − 48 − 80 = windowX − 224, and y = windowY − 20.
     */
    private void showDialog(View anchorView, CommentDTO item) {
        int btnWidht = anchorView.getWidth();
        // Lets the host react to this item before the popup appears.
        flush.showCancle(item);
        int xPos_xoff;
        int yPos_yoff;
        int[] location = new int[2];
        anchorView.getLocationInWindow(location); // 获得在窗口内的坐标
        xPos_xoff = location[0] - dip2px(context, btnWidht) - btnWidht - 80;
        yPos_yoff = location[1] - 20;
        TextView discuss = (TextView) window.getContentView().findViewById(R.id.discuss);
        discuss.setOnClickListener(this);
        // The anchor's tag holds the CommentDTO, so copying it lets onClick hand the same item to
        // showDiscussDialog.
        discuss.setTag(anchorView.getTag());
        window.showAtLocation(anchorView, Gravity.NO_GRAVITY, xPos_xoff, yPos_yoff);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds to nearest. For example, 11 dp at density 1.5 gives
        // 16.5 + 0.5 = 17 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public int px2dip(Context context, float pxValue) {
        // Inverse of dip2px with the same rounding. For example, 30 px at density 2.0 gives 15 +
        // 0.5, which truncates to 15 dp.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Callbacks the host screen provides. Of these, this adapter calls only showCancle and
     * showDiscussDialog.
     */
    public interface CommentListView {
        void flush();

        void getViewPosition(int position);

        void handReply(Reply reply);

        void getReplyByTrendId(Object tag);

        void saveReply(Reply reply);

        void delTrendById(String createttrendId);

        void delParise(String id);

        void addTrendParise(String id);

        void showCancle(CommentDTO dto);

        void showDiscussDialog(View anchorView);

        void showDel(TextView tv, String createdById);
    }

    /**
     * Receives clicks from the discuss text in the popup. That view carries the item tag copied in
     * showDialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.discuss:
                flush.showDiscussDialog(v);
                break;
        }
    }

    /**
     * 初始化删除对话框
     */
    private void iniDelDialog() {
        // Creates the single delete dialog and sets its fixed texts once. The button actions are
        // attached per tap during binding.
        delDialog = new MyDialog(context);
        TextView titile = delDialog.getTitle(); // 对话框 标题
        TextView content = delDialog.getContent();    //对话框 内容
        Button left = delDialog.getLeft();    // 取消对话框按钮
        Button right = delDialog.getRight();  // 确定对话框按钮
        titile.setText("提示");
        content.setText("确定删除吗?");
        left.setText("取消");
        right.setText("确定");
    }
}
