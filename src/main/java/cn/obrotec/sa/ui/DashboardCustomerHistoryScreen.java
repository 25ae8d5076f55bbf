/*
 * Shows the list of consultation records fetched from the dashboard history service, with their
 * count, pull-to-refresh and a refresh button. It also plays each record's audio in a panel with a
 * seek bar. Every load goes through loadData into LoadCallback, which fills or refreshes one
 * adapter, and the adapter's PlayListener hands a recording URL back here. One MediaPlayer,
 * created in initData, is shared by all controls: currentUrl and prepared decide whether a tap
 * resumes the prepared recording or resets and prepares a new one, and onPrepared starts it. A
 * one-second Timer pushes the play position to the seek bar through a main-thread Handler, and
 * onDestroy cancels it and releases the player.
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
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.obrotec.sa.dto.report.DashboardCustomerHistoryDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.report.DashboardRemoteService;
import cn.obrotec.sa.ui.adapter.DashboardHistoryListAdapter;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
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
 * 商谈记录列表
 */
@NBSInstrumented
public class DashboardCustomerHistoryScreen extends StateScreen implements
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        XListView.IXListViewListener, View.OnClickListener, TraceFieldInterface {
    @InjectView(R.id.relative_layout_user_history_list_screen_player)
    private RelativeLayout relativeLayoutPlayer;
    @InjectView(R.id.image_view_user_history_list_screen_player_close)
    private ImageView imageViewPlayerClose;
    @InjectView(R.id.image_view_user_history_list_screen_player_control)
    private ImageView imageViewPlayerControl;
    @InjectView(R.id.button_dashboard_customer_deal_screen_refresh)
    private ImageButton refresh;
    @InjectView(R.id.text_view_dashboard_customer_history_screen_count)
    private TextView textViewCount;
    private XListView listView;

    private MediaPlayer mediaPlayer;
    /**
     * 播放进度
     */
    @InjectView(R.id.seek_bar_user_history_list_screen)
    private SeekBar seekBar;
    /**
     * 刷新UI的广播ACTION
     */
    private static final String DASHBOARD_CUSTOMER_HISTORY_SCREEN_ACTION_UI_REFRESH = "dashboard_customer_history_screen_action_ui_refresh";
    /**
     * 定时器
     */
    private Timer timer = new Timer();
    /**
     * 当前播放的录音地址
     */
    private String currentUrl = null;
    /**
     * 当前录音是否已准备完成
     */
    private boolean prepared = false;
    /**
     * 商谈记录的集合
     */
    private List<DashboardCustomerHistoryDTO> items;
    /**
     * Created on the first successful load and reused afterwards; it also exposes the row icon of
     * the recording in play, whose tag this screen sets to true while playing and false when
     * paused or closed.
     */
    private DashboardHistoryListAdapter adapter;

    /**
     * 广播接收用于刷新UI
     */
    private BroadcastReceiver uiRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Hides the loading view and stops the list's refresh indicators, first warning about
            // the network when the intent's key_state extra is value_state_error.
            dismissLoadingView();
            if ("value_state_error".equals(intent.getStringExtra("key_state"))) {
                UIUtil.toastLong("请检查网络连接");
            }
            showDataAsyncTask(3).execute();
            onRefreshComplete();
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.dashboard_customer_history_screen);
        registerTitleBack(this);
        setScreenTitle("新建商谈记录");
        // A manual refresh shows the blocking loading dialog, which onRefreshComplete dismisses
        // whether the request succeeds or fails.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                UIUtil.showLoadingDialog(DashboardCustomerHistoryScreen.this);
                loadData(3);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        listView = (XListView) findViewById(R.id.list_view_dashboard_new_customer_history_Screen);
        listView.setXListViewListener(this);
        // Only pull-to-refresh is used; onLoadMore is empty, so loading further pages stays off.
        listView.setPullLoadEnable(false);
        super.initView();
    }

    @Override
    protected void initData() {
        //清空标签页面
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Posted to the main thread's queue, so the result view is cleared and the loading
                // view shown after the current call returns.
                dismissResultView();
                showLoadingView();
            }
        });
        //加载数据
        loadData(0);
        // seekbar的拖拽监听
        seekBar.setOnSeekBarChangeListener(new SeekBarChangeEvent());
        //初始化播放器
        try {
            // Listeners are set once, before any data source, so prepare, completion, buffering
            // and error events for every recording arrive in this screen.
            mediaPlayer = new MediaPlayer();
            // 设置流的类型是媒体
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // 添加监听事件
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer player, int what, int extra) {
                    // Clearing currentUrl makes the next tap on the same row prepare the recording
                    // again instead of resuming it; returning true marks the error as handled, so
                    // the player does not also call onCompletion.
                    currentUrl = null;
                    UIUtil.toastLong("录音播放失败，请检查网络是否连接好");
                    imageViewPlayerControl.setBackgroundResource(R.drawable.user_history_list_screen_play);
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 启动定时器每隔一秒钟发送一条信息
        timer.schedule(timerTask, 0, 1000);
    }

    // 定义计时器功能
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            // Runs on the Timer's own thread, so it only sends a message and the Handler applies
            // it on the main thread; skipping while the seek bar is pressed keeps the timer from
            // pulling the thumb away during a drag.
            if (mediaPlayer == null) return;
            if (isPlay() && !seekBar.isPressed()) {
                handleProgress.sendEmptyMessage(0);
            }
        }
    };
    /**
     * Created while the screen is constructed on the main thread, so its messages run on the main
     * looper and may touch views.
     */
    private Handler handleProgress = new Handler() {
        public void handleMessage(Message msg) {
            if (mediaPlayer != null) {
                int position = mediaPlayer.getCurrentPosition();
                int duration = mediaPlayer.getDuration();
                // Scales milliseconds to the bar's range: with max 100, position 30000 and
                // duration 120000 the progress is 100*30000/120000 = 25. A duration of zero or
                // less skips the update and avoids dividing by zero.
                if (duration > 0) {
                    long pos = seekBar
                            .getMax() * position / duration;
                    seekBar.setProgress((int) pos);
                }
            }
        }
    };

    /**
     * 关闭刷新界面
     */
    private void onRefreshComplete() {
        // Called on success, on failure and from the receiver, so the dialog, the loading view and
        // both list indicators end in every path.
        UIUtil.dismissLoadingDialog();
        dismissLoadingView();
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    private SafeAsyncTask<String> showDataAsyncTask(final int type) {
        SafeAsyncTask<String> showDataAsyncTask = new SafeAsyncTask<String>() {
            @Override
            public String call() throws Exception {
                return null;
            }

            @Override
            protected void onSuccess(String t) throws Exception {
                super.onSuccess(t);
            }

            @Override
            protected void onException(Exception e)
                    throws RuntimeException {
            }

            @Override
            protected void onFinally() throws RuntimeException {
            }
        };
        return showDataAsyncTask;
    }

    /**
     * 加载数据
     */
    private void loadData(int type) {
        // Only the first load (type 0, also used by the no-data retry) swaps the page to its
        // loading view; pull refresh (1) and the refresh button (3) keep the current list visible
        // while the request runs.
        if (type == 0) {
            //得到handler
            Handler handler = new Handler();
            //使用Post方法
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dismissResultView();
                    showLoadingView();
                    UIUtil.dismissLoadingDialog();
                }
            });
        }
        DashboardRemoteService.getInstance().dashboardHistory(new LoadCallback(type));
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            // Closing hides the panel, marks the current row icon as not playing and forgets
            // currentUrl, so reopening the same recording prepares it again after stop() has reset
            // the player.
            case R.id.image_view_user_history_list_screen_player_close:
                relativeLayoutPlayer.setVisibility(View.GONE);
                if (adapter.getImageViewCurrent() != null) {
                    adapter.getImageViewCurrent().setTag(false);
                }
                currentUrl = null;
                stop();
                break;
            // Toggles pause and resume; resume goes through playContinue, which starts the player
            // only once onPrepared has set prepared, and the row icon tag follows the new state.
            case R.id.image_view_user_history_list_screen_player_control:
                if (isPlay()) {
                    pauseMe();
                    imageViewPlayerControl.setBackgroundResource(R.drawable.user_history_list_screen_play);
                    if (adapter.getImageViewCurrent() != null) {
                        adapter.getImageViewCurrent().setTag(false);
                    }
                } else {
                    playContinue();
                    imageViewPlayerControl.setBackgroundResource(R.drawable.user_history_list_screen_pause);
                    if (adapter.getImageViewCurrent() != null) {
                        adapter.getImageViewCurrent().setTag(true);
                    }
                }
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void onRefresh() {
        loadData(1);
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onBackPressed() {
        // A back press that only closes the panel stops the player; one that finishes the screen
        // releases it. After that, isPlay and the timer treat the null player as not playing.
        if (relativeLayoutPlayer.getVisibility() == View.VISIBLE) {
            currentUrl = null;
            stop();
            // setVisibility runs first, so the panel hides even when the adapter or its current
            // row icon is null and the next call throws; the catch drops that exception.
            try {
                relativeLayoutPlayer.setVisibility(View.GONE);
                adapter.getImageViewCurrent().setTag(false);
            } catch (Exception e) {

            }
        } else {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            finish();
        }
    }

    private void play() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    private void playUrl(String videoUrl) {
        try {
            // reset() is required before a reused player accepts a new data source. prepareAsync()
            // returns at once, and start() is called from onPrepared, not here.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(videoUrl);// 设置数据源
            mediaPlayer.prepareAsync();// prepare自动播放
        } catch (Exception e) {
            UIUtil.toastLong("录音播放失败，请检查网络是否连接好");
            return;
        }
        imageViewPlayerControl.setBackgroundResource(R.drawable.customer_info_screen_pause);
    }

    private void pause() {
        try {
            mediaPlayer.pause();
        } catch (Exception e) {
        }
        imageViewPlayerControl.setBackgroundResource(R.drawable.customer_info_screen_play);
    }

    private void playContinue() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
        }
    }

    private void playStart(String url) {
        try {
            // prepared is cleared before the reset so that playContinue cannot start the player
            // while the new recording is still being prepared; onPrepared sets it again.
            prepared = false;
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);// 设置数据源
            mediaPlayer.prepareAsync();// prepare自动播放
        } catch (Exception ex) {
            // With currentUrl cleared, the next tap on any row, this one included, goes through
            // playStart again, and the PlayListener does not show the pause icon.
            currentUrl = null;
            UIUtil.toastLong("录音播放失败，请检查网络是否连接好");
            return;
        }
        imageViewPlayerControl.setBackgroundResource(R.drawable.user_history_list_screen_pause);
    }

    private void pauseMe() {
        try {
            // An exception from pause() is swallowed so the icon still switches to play.
            mediaPlayer.pause();
        } catch (Exception e) {

        }
        imageViewPlayerControl.setBackgroundResource(R.drawable.user_history_list_screen_play);
    }

    /**
     * Converts the bar position into milliseconds as it moves and seeks only when the finger
     * lifts, so one drag causes one seek.
     */
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        int progress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // With max 100, duration 120000 ms and progress 50, the stored target is 50*120000/100
            // = 60000 ms; timer updates also change it, but seekTo reads it only after a touch
            // ends.
            this.progress = progress * mediaPlayer.getDuration()
                    / seekBar.getMax();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // seekTo()的参数是相对与影片时间的数字，而不是与seekBar.getMax()相对的数字
            mediaPlayer.seekTo(progress);
        }
    }

    /**
     * Returns false for a null player and when isPlaying throws, so the timer and the control
     * button treat both as not playing.
     */
    private boolean isPlay() {
        boolean flag = false;
        if (mediaPlayer != null) {
            try {
                flag = mediaPlayer.isPlaying();
            } catch (Exception e) {

            }
        }
        return flag;
    }

    /**
     * Resets the player, which also drops a prepare still running; it must be prepared again
     * before start() can work.
     */
    private void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // 准备完成后开始播放
        prepared = true;
        player.start();

    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // Resets the control icon and the bar to the start; currentUrl is kept, so tapping the
        // same row again goes through playContinue instead of preparing anew.
        imageViewPlayerControl.setBackgroundResource(R.drawable.customer_info_screen_play);
        seekBar.setProgress(0);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer player, int bufferingProgress) {
        // The player reports how much is buffered as a percentage, shown as the bar's secondary
        // progress.
        seekBar.setSecondaryProgress(bufferingProgress);
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer stops further progress messages; the player is released here only
        // if onBackPressed has not already released it.
        timer.cancel();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These lifecycle overrides only report each stage to the tracing agent around the normal
        // superclass calls.
        super.onCreate(savedInstanceState);
        NBSTraceEngine.startTracing(getClass().getName());
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        NBSEventTraceEngine.onPostCreateEvent(getClass().getName());
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onPostResume() {
        NBSEventTraceEngine.onPostResumeEvent(getClass().getName());
        super.onPostResume();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    /**
     * Handles one dashboard history request; the type given by loadData is stored with it.
     */
    class LoadCallback extends AsyncCallBack<Response<Page<DashboardCustomerHistoryDTO>>> {
        private int type;

        public LoadCallback(int type) {
            this.type = type;
        }

        @Override
        public void onSuccess(Response<Page<DashboardCustomerHistoryDTO>> response) {
            super.onSuccess(response);
            // Indicators are closed before the response is read, so they stop even if reading it
            // throws.
            onRefreshComplete();
            items = response.getData().getData();
            if (items != null) {
                // The count changes only when a list arrives; a null list leaves the previous
                // count on screen.
                textViewCount.setText("" + items.size());
            }
            if (items == null || items.size() == 0) {
                // An empty or null list shows the no-data view, whose retry runs a first load
                // (type 0); the adapter below is still created or refreshed with that list.
                showNoDataView(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        loadData(0);         //重新加载数据
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }
            if (adapter == null) {
                // Built once; later responses replace its data and notify the list instead of
                // creating a new adapter and listener.
                adapter = new DashboardHistoryListAdapter(
                        DashboardCustomerHistoryScreen.this,
                        items,
                        new DashboardHistoryListAdapter.PlayListener() {
                            @Override
                            public void play(String url, String nameAndMobile) {
                                try {
                                    relativeLayoutPlayer.setVisibility(View.VISIBLE);
                                    //与上一次的录音地址不相同时，重设录音文件
                                    if (StringUtil.isNotEmpty(url)) {
                                        // The same URL resumes the prepared recording; a new one
                                        // is stored in currentUrl and prepared, and onPrepared
                                        // starts it. Tapping row A twice resumes A, while tapping
                                        // B after A resets the player and prepares B.
                                        if (url.equals(currentUrl)) {
                                            playContinue();
                                        } else {
                                            currentUrl = url;
                                            playStart(url);
                                        }
                                    } else {
                                        UIUtil.toastLong("播放失败");
                                    }
                                    // playStart clears currentUrl when setting the source fails,
                                    // so the pause icon is shown only when the recording is
                                    // preparing or playing.
                                    if (currentUrl != null && currentUrl.equals(url)) {
                                        imageViewPlayerControl.setBackgroundResource(R.drawable.user_history_list_screen_pause);
                                    }
                                } catch (Exception e) {
                                    UIUtil.dismissLoadingDialog();
                                }
                            }

                            @Override
                            public void pause() {
                                pauseMe();
                                imageViewPlayerControl.setBackgroundResource(R.drawable.user_history_list_screen_play);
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
            // A failure leaves the current items and adapter untouched; it only clears loading
            // state and shows the server's message when one is given.
            super.onFailure(t, errorNo, strMsg);
            dismissLoadingView();
            if (!TextUtils.isEmpty(strMsg)) {
                UIUtil.toastLong(strMsg);
            }
            onRefreshComplete();
        }
    }

}
