/*
 * Shows today's new discussion records from DashboardRemoteService in a pull-to-refresh list, with
 * a summary line of counts and an audio panel for playing each record's recording. initData shows
 * the loading view, requests data through loadData, builds one MediaPlayer and starts a one-second
 * timer. LoadCallback fills the list or an empty view and writes the summary text. The adapter's
 * PlayListener drives playStart, playContinue and pauseMe, and onPrepared starts playback. The
 * timer posts to handleProgress, which moves the seek bar. Playback state is shared through
 * currentUrl, prepared, mediaPlayer and the tag on the adapter's current row image.
 */
package cn.obrotec.sa.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.obrotec.sa.dto.report.DashboardDayDcussionHistoryDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.report.DashboardRemoteService;
import cn.obrotec.sa.ui.adapter.DashboardDayHistoryListAdapter;
import cn.obrotec.sa.util.DoubleUtil;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import roboguice.inject.InjectView;

/**
 * The activity listens for its own MediaPlayer callbacks, the list's refresh events and clicks on
 * the player panel.
 */
@NBSInstrumented
public class DashboardDayHistoryScreen extends StateScreen implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, XListView.IXListViewListener,
        View.OnClickListener, TraceFieldInterface {

    /**
     * Looked up by id in initView rather than injected; the XListView callbacks come back to
     * onRefresh and onLoadMore.
     */
    private XListView listView;

    /**
     * Null until the first successful load creates it; later loads reuse it through refreshList.
     */
    private DashboardDayHistoryListAdapter adapter;
    @InjectView(R.id.button_dashboard_customer_deal_screen_refresh)
    private ImageButton refresh;

    /**
     * Replaced by each successful response and may be null when the page carries no list.
     */
    private List<DashboardDayDcussionHistoryDTO> items;

    /**
     * Runs timerTask every second from initData and is cancelled in onDestroy.
     */
    private Timer timer = new Timer();
    /**
     * False from playStart until onPrepared, so playContinue cannot start a player that is still
     * preparing.
     */
    private boolean prepared = false;

    @InjectView(R.id.relative_layout_user_history_list_screen_player)
    private RelativeLayout relativeLayoutPlayer;

    @InjectView(R.id.seek_bar_user_history_list_screen)
    private SeekBar seekBar;
    @InjectView(R.id.image_view_user_history_list_screen_player_close)
    private ImageView imageViewPlayerClose;
    @InjectView(R.id.image_view_user_history_list_screen_player_control)
    private ImageView imageViewPlayerControl;
    @InjectView(R.id.text_view_dashboard_day_history_count)
    private TextView textViewDayHistoryCount;

    private MediaPlayer mediaPlayer;

    /**
     * Url currently loaded into the player. It is null after close, back press, a playback error
     * or a failed setDataSource, so the next tap on any row prepares the clip again.
     */
    private String currentUrl = null;

    @InjectView(R.id.text_view_dashboard_customer_history_screen_count)
    private TextView textViewCount;

    /**
     * Drawable id for the empty view, set in initView.
     */
    private int noResultImg;

    private final static String DASHBOARD_CUSTOMER_HISTORY_SCREEN_ACTION_UI_REFRESH = "dashboard_customer_history_screen_action_ui_refresh";

    /**
     * On each broadcast it hides the loading view and warns when key_state is "value_state_error",
     * then closes every refresh indicator.
     */
    private BroadcastReceiver uiRefreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            dismissLoadingView();
            String strState = intent.getStringExtra("key_state");
            if ("value_state_error".equals(strState)) {
                UIUtil.toastLong("请检查网络连接");
            }
            showDataAsyncTask(3).execute();
            onRefreshComplete();

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NBSTraceEngine.startTracing(this.getClass().getName());
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        NBSEventTraceEngine.onPostCreateEvent(this.getClass().getName());
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onPostResume() {
        NBSEventTraceEngine.onPostResumeEvent(this.getClass().getName());
        super.onPostResume();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled first so no tick can post progress work for a player that is
        // about to be released.
        timer.cancel();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulling the field makes the timer task, handler and isPlay skip the player.
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.dashboard_customer_history_screen);
        registerTitleBack(this);
        setScreenTitle("新增商谈");
        // Reloads with type 3, which keeps the loading dialog it just showed instead of the full
        // loading view. The button is hidden right after, so this path is not reachable from the
        // screen.
        refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                UIUtil.showLoadingDialog(DashboardDayHistoryScreen.this);
                loadData(3);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        refresh.setVisibility(View.GONE);
        listView = (XListView) this
                .findViewById(R.id.list_view_dashboard_new_customer_history_Screen);
        listView.setXListViewListener(this);
        // Only pull-to-refresh is enabled, matching the empty onLoadMore: the list is a single
        // page.
        listView.setPullLoadEnable(false);
        noResultImg = com.bqhs.sa.R.drawable.common_no_data;

        super.initView();

    }

    @Override
    protected void initData() {
        // Posting defers the view switch to the main thread queue, so it runs after initData
        // returns.
        new Handler().post(new Runnable() {
            public void run() {
                dismissResultView();
                DashboardDayHistoryScreen.this.showLoadingView();
            }
        });
        DisplayMetrics dm = getResources().getDisplayMetrics();
        XLog.d("Density is " + dm.density + " densityDpi is " + dm.densityDpi + " height: "
                + dm.heightPixels + " width: " + dm.widthPixels);
        // Type 0 posts the same loading-view switch and also dismisses any loading dialog.
        loadData(0);
        seekBar.setOnSeekBarChangeListener(new SeekBarChangeEvent());
        // A single player serves every clip; playStart resets it before each new url.
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer player, int what, int extra) {
                    currentUrl = null;
                    UIUtil.toastLong("录音播放失败，请检查网络是否连接好");
                    imageViewPlayerControl.setBackgroundResource(com.bqhs.sa.R.drawable.user_history_list_screen_play);
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // First run is immediate, then every 1000 ms.
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Closes all three progress indicators: the dialog, the loading view and the list's refresh
     * and load-more states.
     */
    private void onRefreshComplete() {
        UIUtil.dismissLoadingDialog();
        dismissLoadingView();
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    private SafeAsyncTask<String> showDataAsyncTask(int type) {
        SafeAsyncTask<String> showDataAsyncTask = new SafeAsyncTask<String>() {
            @Override
            protected void onException(Exception e) throws RuntimeException {

            }

            @Override
            public String call() throws Exception {
                return null;
            }

            @Override
            protected void onSuccess(String t) throws Exception {
                super.onSuccess(t);

            }

            @Override
            protected void onFinally() throws RuntimeException {
            }
        };
        return showDataAsyncTask;
    }

    /**
     * Type 0 is the first load and the empty-view retry, 1 is pull-to-refresh and 3 is the refresh
     * button. Only type 0 switches to the loading view here.
     */
    private void loadData(int type) {
        if (type == 0) {
            new Handler().post(new Runnable() {
                public void run() {
                    dismissResultView();
                    DashboardDayHistoryScreen.this.showLoadingView();
                    UIUtil.dismissLoadingDialog();
                }
            });

        }

        // One request per call; its result arrives in a new LoadCallback carrying the type.
        DashboardRemoteService.getInstance().dashboardDayHistory(new LoadCallback(type));
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            // Closing hides the panel, sets the current row's tag to false, forgets the url and
            // resets the player.
            case com.bqhs.sa.R.id.image_view_user_history_list_screen_player_close:
                relativeLayoutPlayer.setVisibility(View.GONE);
                if (adapter.getImageViewCurrent() != null) {
                    adapter.getImageViewCurrent().setTag(false);
                }
                currentUrl = null;
                stop();
                break;
            case com.bqhs.sa.R.id.image_view_user_history_list_screen_player_control:
                // The toggle follows the player's real state rather than the icon. The row tag
                // mirrors it: true while playing, false when paused.
                if (isPlay()) {
                    pauseMe();
                    imageViewPlayerControl
                            .setBackgroundResource(com.bqhs.sa.R.drawable.user_history_list_screen_play);
                    if (adapter.getImageViewCurrent() != null) {
                        adapter.getImageViewCurrent().setTag(false);
                    }
                } else {
                    // Resumes only if the clip is prepared, but the icon and tag switch to playing
                    // either way.
                    playContinue();
                    imageViewPlayerControl
                            .setBackgroundResource(com.bqhs.sa.R.drawable.user_history_list_screen_pause);
                    if (adapter.getImageViewCurrent() != null) {
                        adapter.getImageViewCurrent().setTag(true);
                    }
                }
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    // 回调监听
    class LoadCallback extends AsyncCallBack<Response<Page<DashboardDayDcussionHistoryDTO>>> {

        /**
         * Request type passed from loadData.
         */
        private int type;

        public LoadCallback(int type) {
            this.type = type;
        }

        @Override
        public void onSuccess(Response<Page<DashboardDayDcussionHistoryDTO>> response) {

            super.onSuccess(response);
            onRefreshComplete();
            // The response wraps a Page, and the page's data is the list of records.
            items = response.getData().getData();
            if (items != null) {
                // The count shows the list size and keeps its previous text when the list is null.
                textViewCount.setText(items.size() + "");
            }
            // A null or empty list hides the list behind an empty view. Tapping it shows the list
            // again and reloads with type 0.
            if (items == null || items.size() == 0) {
                listView.setVisibility(View.GONE);

                showNoContentView(0, "暂无数据", new View.OnClickListener() {
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        listView.setVisibility(View.VISIBLE);
                        loadData(0);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                }, noResultImg);
            }
            // Each null field shows as 0, or 0.0 for the average. For example, myCount 3 with a
            // null average and highest 7 gives "您今日新建商谈3个,店平均0.0个,店最高7个". A non-null average goes
            // through DoubleUtil.getDecimal with 1 as its second argument.
            textViewDayHistoryCount.setVisibility(View.VISIBLE);
            textViewDayHistoryCount.setText("您今日新建商谈"
                    + (response.getData().getMyCount() == null ? 0 : response.getData()
                    .getMyCount().intValue()) + "个,店平均"
                    + (response.getData().getAvgCount() == null ? 0.0 : DoubleUtil.getDecimal(
                    response.getData().getAvgCount().doubleValue(), 1)) + "个,店最高"
                    + (response.getData().getHighestCount() == null ? 0 : response.getData()
                    .getHighestCount().intValue()) + "个");
            if (adapter == null) {
                adapter = new DashboardDayHistoryListAdapter(DashboardDayHistoryScreen.this, items,
                        new DashboardDayHistoryListAdapter.PlayListener() {

                            @Override
                            public void play(String url, String name) {
                                try {
                                    relativeLayoutPlayer.setVisibility(View.VISIBLE);
                                    // The same url resumes the prepared clip. A new url is stored
                                    // first, then reset and prepared, and onPrepared starts it.
                                    if (StringUtil.isNotEmpty(url)) {
                                        if (url.equals(currentUrl)) {
                                            playContinue();
                                        } else {
                                            currentUrl = url;
                                            playStart(url);
                                        }
                                    } else {
                                        UIUtil.toastLong("播放失败");
                                    }
                                    // A url that failed to load is cleared, so a later click on
                                    // the same row prepares it anew.
                                    if (currentUrl != null && currentUrl.equals(url)) {
                                        imageViewPlayerControl
                                                .setBackgroundResource(com.bqhs.sa.R.drawable.user_history_list_screen_pause);
                                    }
                                } catch (Exception e) {
                                    // Any exception while starting only dismisses a loading dialog
                                    // and leaves the panel visible.
                                    UIUtil.dismissLoadingDialog();
                                }
                            }

                            @Override
                            public void pause() {
                                // A row's pause button pauses the shared player and resets the
                                // panel icon to play.
                                pauseMe();
                                imageViewPlayerControl
                                        .setBackgroundResource(com.bqhs.sa.R.drawable.user_history_list_screen_play);
                            }
                        });
                listView.setAdapter(adapter);
            } else {
                adapter.refreshList(items);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            // On failure the summary line is hidden and cleared, while the previous list and
            // adapter stay as they were.
            super.onFailure(t, errorNo, strMsg);
            dismissLoadingView();
            if (!TextUtils.isEmpty(strMsg)) {
                UIUtil.toastLong(strMsg);
            }
            textViewDayHistoryCount.setVisibility(View.GONE);
            textViewDayHistoryCount.setText("");
            onRefreshComplete();
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads with type 1, and onRefreshComplete later stops the list header.
        loadData(1);
    }

    /**
     * Nothing to do, since load-more is disabled in initView.
     */
    @Override
    public void onLoadMore() {
    }

    @Override
    public void onBackPressed() {
        // If the player panel is visible, this press only hides it and stops playback, and the
        // screen stays open; otherwise the player is released and the screen finishes.
        if (relativeLayoutPlayer.getVisibility() == View.VISIBLE) {
            currentUrl = null;
            // Resets the player so a prepare still in flight cannot start the clip.
            stop();
            try {
                relativeLayoutPlayer.setVisibility(View.GONE);
                // The catch covers a null adapter or the case where no row image is current.
                adapter.getImageViewCurrent().setTag(false);
            } catch (Exception e) {
            }
        } else {
            if (mediaPlayer != null) {
                // Stopped and released here because the screen is about to finish.
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            this.finish();
        }
    }

    private void play() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /**
     * @param url url地址
     */
    private void playUrl(String url) {
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();// 准备播放
        } catch (Exception e) {
            UIUtil.toastLong("录音播放失败，请检查网络是否连接好");
            return;
        }
        imageViewPlayerControl.setBackgroundResource(R.drawable.customer_info_screen_pause);
    }

    private void pause() {

        try {
            mediaPlayer.pause();
        } catch (Exception e2) {
        }
        imageViewPlayerControl.setBackgroundResource(R.drawable.customer_info_screen_play);
    }

    /**
     * Resuming needs both a player and a completed prepare. Otherwise the call does nothing, and
     * onPrepared will start the clip once it is ready.
     */
    private void playContinue() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
        }
    }

    private void playStart(String url) {
        try {
            // Cleared before reset so a resume tap during preparation is ignored.
            prepared = false;
            // reset returns the player to its idle state, which setDataSource requires whatever
            // clip was loaded before.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            // prepareAsync returns at once, and playback begins in onPrepared.
            mediaPlayer.prepareAsync();// 准备播放
        } catch (Exception e) {
            // On failure the url is dropped so a retry on the same row prepares it again, and the
            // icon is left unchanged.
            currentUrl = null;
            UIUtil.toastLong("录音播放失败，请检查网络是否连接好");
            return;
        }
        imageViewPlayerControl
                .setBackgroundResource(com.bqhs.sa.R.drawable.user_history_list_screen_pause);
    }

    private void pauseMe() {

        try {
            // pause throws when the player is idle or still preparing. That is swallowed, and the
            // icon becomes play regardless.
            mediaPlayer.pause();
        } catch (Exception e2) {
        }
        imageViewPlayerControl
                .setBackgroundResource(com.bqhs.sa.R.drawable.user_history_list_screen_play);
    }

    private boolean isPlay() {
        boolean playing = false;
        if (mediaPlayer != null) {
            try {
                // isPlaying throws in some player states, and those count as not playing.
                playing = mediaPlayer.isPlaying();
            } catch (Exception e) {
            }
        }
        return playing;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts automatically as soon as any prepare finishes.
        prepared = true;
        mp.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Resets the icon and bar at the end of a clip. prepared stays true, so the control button
        // restarts the clip from the beginning.
        imageViewPlayerControl.setBackgroundResource(R.drawable.customer_info_screen_play);
        seekBar.setProgress(0);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // The buffering percentage is used as is, so it lines up with the primary progress only
        // when the bar's max is 100.
        seekBar.setSecondaryProgress(percent);
    }

    // reset, not stop: it also drops a prepare still running, which would start the clip unseen.
    private void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
    }

    /**
     * Runs on the timer's background thread and does no UI work itself. It posts to handleProgress
     * only while audio plays, and skips the tick while the user holds the bar so a drag is not
     * overwritten.
     */
    private TimerTask timerTask = new TimerTask() {

        @Override
        public void run() {
            if (mediaPlayer != null) {
                if (isPlay()) {
                    if (seekBar.isPressed()) {
                        return;
                    }
                    handleProgress.sendEmptyMessage(0);
                }
            }
        }
    };
    /**
     * Built during activity construction on the main thread, so handleMessage runs there and can
     * touch the seek bar.
     */
    private Handler handleProgress = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mediaPlayer != null) {
                int position = mediaPlayer.getCurrentPosition();
                int duration = mediaPlayer.getDuration();
                if (duration > 0) {
                    // Scales the position to the bar's range. For example, with max 100, position
                    // 30000 ms and duration 120000 ms, this gives 100 * 30000 / 120000 = 25.
                    long pos = seekBar.getMax() * position / duration;
                    seekBar.setProgress((int) pos);
                }
            }
        }
    };

    /**
     * Turns bar positions into milliseconds and seeks only when the user lets go of the bar.
     */
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        /**
         * Target position in milliseconds, not bar units.
         */
        int progress;

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // For example, bar value 50 of max 100 on a 120000 ms clip gives 60000 ms. The value
            // is also recomputed when the handler moves the bar.
            this.progress = mediaPlayer.getDuration() * progress / bar.getMax();
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Seeking on release rather than on every change avoids repeated seeks while dragging.
            mediaPlayer.seekTo(progress);
        }

    }
}
