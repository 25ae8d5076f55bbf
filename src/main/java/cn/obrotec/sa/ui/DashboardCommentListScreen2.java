/*
 * Loads the commented contact records page by page through loadData. Its type decides which page
 * is asked for and whether the results replace or extend items. showItems and showFailure turn the
 * answer into totals, the list and state views, and subclasses with another source can reuse them.
 * Playing a recording and answering a comment share the screen's one MediaPlayer and two popup
 * windows, which the adapter receives when it is first built; a sent reply reloads the first page.
 */
package cn.obrotec.sa.ui;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obrotec.sa.dto.lead.CommentDTO;
import cn.obrotec.sa.dto.lead.DashBoardCommentInfoDTO;
import cn.obrotec.sa.dto.lead.DashBoardCommentPage;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.lead.CommentRemoteService;
import cn.obrotec.sa.ui.adapter.DashboardCommentChildListAdapter;
import cn.obrotec.sa.ui.adapter.DashboardCommentList2Adapter;
import cn.obrotec.sa.ui.bean.Reply;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 评价记录: the user's contact records that were commented on or praised, each with its comments,
 * a page at a time. A comment is answered through the reply box.
 */
public class DashboardCommentListScreen2 extends StateScreen implements XListView.IXListViewListener, View.OnClickListener {

    /**
     * Also the paging threshold: a page with fewer rows than this turns load-more off.
     */
    private static final int PAGE_SIZE = 10;

    @InjectView(R.id.list_view_comment_list_screen)
    private XListView listView;
    @InjectView(R.id.text_view_comment_list_screen_count)
    private TextView textViewCount;
    @InjectView(R.id.text_view_comment_list_screen_bravo)
    private TextView textViewBravo;
    @InjectView(R.id.state_layout)
    private RelativeLayout topLayout;

    private DashboardCommentList2Adapter adapter;
    private List<DashBoardCommentInfoDTO> items;
    /**
     * The page a load-more asks for; every success sets it to one past the page just received.
     */
    private int nextPage = 1;
    /**
     * Popup built from counselor_reply and handed to the adapter; it is dismissed before the reply
     * box is shown.
     */
    private PopupWindow window;
    private PopupWindow editWindow;
    private EditText replyEdit;
    private Button sendBtn;
    /**
     * Single player for all recordings, created with the screen and released in onDestroy.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();

    @Override
    protected void initView() {
        setContentView(R.layout.dashboard_comment_single_screen);
        registerTitleBack(this);
        // Load-more stays off until a full page has arrived.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        super.initView();
        // Both popups are focusable, so the reply box can take keyboard input, and both close on
        // an outside touch.
        window = new PopupWindow(getLayoutInflater().inflate(R.layout.counselor_reply, null), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setOutsideTouchable(true);
        View inputView = getLayoutInflater().inflate(R.layout.counselor_replay_input, null);
        editWindow = new PopupWindow(inputView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        editWindow.setOutsideTouchable(true);
        replyEdit = (EditText) inputView.findViewById(R.id.reply);
        sendBtn = (Button) inputView.findViewById(R.id.send_msg);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Playback starts only once asynchronous preparation finishes, so the UI thread does not
        // wait on the network.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        setScreenTitle("评价记录");
        loadData(0);
    }

    /**
     * type: 0 first load, 1 refresh, 2 next page.
     */
    protected void loadData(final int type) {
        // Only the first load swaps in the full-screen loading view; refresh and load-more rely on
        // the list's own indicators or the dialog.
        if (type == 0) {
            dismissResultView();
            showLoadingView();
        }
        // Refresh and first load always ask for page 1. Example: after page 1, nextPage is 2. A
        // load-more then asks for page 2 and, on success, sets nextPage to 3. A refresh asks for
        // page 1 again and resets nextPage to 2.
        final int page = type == 2 ? nextPage : 1;
        CommentRemoteService.getInstance().allCommentList(page, PAGE_SIZE, new AsyncCallBack<Response<DashBoardCommentPage>>() {
            @Override
            public void onSuccess(Response<DashBoardCommentPage> response) {
                super.onSuccess(response);
                DashBoardCommentPage data = response.getData();
                // Missing data counts as an empty page, which also turns load-more off.
                List<DashBoardCommentInfoDTO> list = data == null || data.getData() == null ? new ArrayList<DashBoardCommentInfoDTO>() : data.getData();
                nextPage = page + 1;
                // Load-more appends to the shown list. If items is still null (no earlier
                // success), or for any other type, the list is replaced.
                if (type == 2 && items != null) {
                    items.addAll(list);
                } else {
                    items = list;
                }
                // Example: 10 rows keep load-more on, while 7 rows mean the last page was reached.
                listView.setPullLoadEnable(list.size() >= PAGE_SIZE);
                showItems(type, items, data == null ? null : data.getCommentTotal(), data == null ? null : data.getBravoTotal());
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                showFailure(type, strMsg);
            }
        });
    }

    /**
     * Ends every indicator, writes both totals with 0 for null, then hands the list to the
     * adapter.
     */
    protected void showItems(int type, List<DashBoardCommentInfoDTO> list, Integer commentTotal, Integer bravoTotal) {
        onRefreshComplete();
        textViewCount.setText(commentTotal == null ? "0" : "" + commentTotal);
        textViewBravo.setText(bravoTotal == null ? "0" : "" + bravoTotal);
        // The adapter is built once with the popups, the reply handler and the player callbacks;
        // later calls only refresh its list.
        if (adapter == null) {
            adapter = new DashboardCommentList2Adapter(this, list, window, editWindow, new ReplyView(), new DashboardCommentList2Adapter.PlayListener() {
                @Override
                public void pause() {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                }

                @Override
                public void play(String audioUrl, String name) {
                    try {
                        // Reset first so the player accepts a new data source, whatever state the
                        // previous recording left it in.
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(audioUrl);
                        mediaPlayer.prepareAsync();
                    } catch (Exception e) {
                        UIUtil.toastLong("录音播放失败，请检查网络是否连接好");
                    }
                }
            });
            listView.setAdapter(adapter);
        } else {
            adapter.refreshList(list);
        }
        // An empty load-more keeps the current rows; only an empty first page or refresh shows the
        // no-data view with its retry.
        if (list.isEmpty() && type != 2) {
            showNoDataView(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    loadData(0);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }

    protected void showFailure(int type, String strMsg) {
        onRefreshComplete();
        if (!TextUtils.isEmpty(strMsg)) {
            UIUtil.toastLong(strMsg);
        }
        // Failed refreshes and load-mores keep the rows already shown; only a failed first load
        // replaces them with the retryable error view.
        if (type == 0) {
            showErrorView(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    loadData(0);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }

    private void onRefreshComplete() {
        dismissLoadingView();
        UIUtil.dismissLoadingDialog();
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public void onRefresh() {
        loadData(1);
    }

    @Override
    public void onLoadMore() {
        loadData(2);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // The refresh button shows a dialog because a refresh has no full-screen loading view;
        // onRefreshComplete closes it.
        if (v.getId() == R.id.button_comment_list_screen_refresh) {
            UIUtil.showLoadingDialog(this);
            loadData(1);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    protected void onDestroy() {
        // Released before the activity goes away, so no recording keeps playing after the screen
        // closes.
        mediaPlayer.release();
        super.onDestroy();
    }

    private void comment(Reply reply) {
        UIUtil.showLoadingDialog(this);
        CommentRemoteService.getInstance().comment(reply, new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                // The dialog stays up through the reload, and onRefreshComplete closes it when the
                // reload finishes.
                loadData(1);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (!TextUtils.isEmpty(strMsg)) {
                    UIUtil.toastLong(strMsg);
                }
                // On failure nothing reloads, so the dialog is closed here.
                UIUtil.dismissLoadingDialog();
            }
        });
    }

    /**
     * Opens the reply box for the comment a row hands on (the view's tag).
     */
    private class ReplyView implements DashboardCommentChildListAdapter.CommentListView {
        @Override
        public void showDiscussDialog(View v) {
            final CommentDTO item = (CommentDTO) v.getTag();
            replyEdit.setHint("回复  " + item.getName());
            // The send listener is replaced on each opening, so it always answers the comment
            // chosen last.
            sendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    if (replyEdit.getText().toString().equals("")) {
                        UIUtil.toastLong("请填写回复！");
                    } else {
                        Reply reply = new Reply();
                        // The reply targets the record by the comment's history id, and its
                        // commentId is the comment author's id.
                        reply.setId(item.getHistoryId());
                        reply.setCommentId(item.getCreatedById());
                        reply.setContent(replyEdit.getText().toString());
                        // The box closes and clears before the request, so the text is gone even
                        // if sending fails.
                        editWindow.dismiss();
                        replyEdit.setText("");
                        comment(reply);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            window.dismiss();
            editWindow.showAtLocation(topLayout, Gravity.BOTTOM, 0, 0);
        }

        @Override
        public void flush() {
        }

        @Override
        public void saveReply(Reply bean) {
        }

        @Override
        public void delParise(String id) {
        }

        @Override
        public void addTrendParise(String trendId) {
        }

        @Override
        public void showDel(TextView del, String id) {
        }

        @Override
        public void showCancle(CommentDTO bean) {
        }

        @Override
        public void delTrendById(String id) {
        }

        @Override
        public void handReply(Reply bean) {
        }

        @Override
        public void getViewPosition(int position) {
        }

        @Override
        public void getReplyByTrendId(Object object) {
        }
    }
}
