/*
 * Shows the call history of one sales lead and plays its voice recordings inside the page.
 * initData reads the lead id from the host activity's intent, and initAllData loads the lead
 * locally, fetches its history through showHistoryInfo and loadData, and pushes the lead to the
 * server if it has no remote id or is not marked synced. Tapping a history row streams that
 * record's play URL through the single MediaPlayer, whose prepared, buffering and completion
 * callbacks drive the seek bar and the play/pause icon. A one-second TimerTask posts to
 * handleProgress to move the bar, and the player is released on back navigation or destroy.
 */
package cn.obrotec.sa.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.SaleLead;
import cn.obrotec.sa.dto.contact.SaleLeadHistoryDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.contact.HistoryRemoteService;
import cn.obrotec.sa.remote.service.contact.SaleLeadRemoteService;
import cn.obrotec.sa.service.contact.SaleLeadService;
import cn.obrotec.sa.ui.adapter.SaleLeadHistoryListAdapter;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;
import cn.obrotec.sa.util.xlist.XListView.IXListViewListener;

import com.bqhs.sa.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import roboguice.inject.InjectView;

/**
 * 新建线索，通话记录
 */
public class SaleLeadInfoHistoryFragment extends StateFragment implements OnClickListener, OnBufferingUpdateListener, OnCompletionListener, OnPreparedListener, IXListViewListener {

    @InjectView(R.id.list_view_salelead_info_history_new_fragment_history)
    private XListView listView;
    @InjectView(R.id.text_view_salelead_info_history_new_fragment_history_count)
    private TextView textViewCount;
    @InjectView(R.id.relative_layout_customer_info_history_new_fragment_player)
    private RelativeLayout relativeLayoutPlayer;
    @InjectView(R.id.image_view_customer_info_history_new_fragment_player_close)
    private ImageView imageViewPlayerClose;
    @InjectView(R.id.seek_bar_customer_info_history_new_fragment)
    private SeekBar seekBar;
    @InjectView(R.id.image_view_customer_info_history_new_fragment_player_control)
    private ImageView imageViewPlayerControl;
    /**
     * Assigned in initView to the most recently initialised fragment.
     */
    public static SaleLeadInfoHistoryFragment instance = null;
    private Long customerId; // 客户id
    private List<SaleLeadHistoryDTO> historyList; // 历史数据
    private SaleLead customer;
    private TextView textViewFoot;
    private MediaPlayer mediaPlayer;
    /**
     * Set when a non-cancelled activity result triggers a reload; onBackPressed then sets result
     * code 5 on the host, and onDestroy clears it.
     */
    private boolean isChange = false;
    /**
     * Scheduled once in initData and cancelled in onDestroy, so it lives exactly as long as the
     * fragment's playback UI.
     */
    private Timer timer = new Timer();
    /**
     * Time in milliseconds of the last accepted row tap; it starts at 0, so the first tap always
     * passes the 5000 ms check.
     */
    long lastClick;

    @Override
    protected int getContentView() {
        return R.layout.salelead_info_history_new_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }
    
    public SaleLead getSaleLead() {
        return customer;
    }

    @Override
    protected void initView(View view) {
    	PushAgent.getInstance(App.getApp()).onAppStart();
    	// Placeholder so getSaleLead returns an object before initAllData replaces it with the
    	// stored lead.
    	customer = new SaleLead();
        // Both pull gestures are off, so data is only loaded from initAllData and the retry
        // footer, although the listener stays registered.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);
        
        super.initView(view);
        instance = this;
        imageViewPlayerClose.setOnClickListener(this);
        imageViewPlayerControl.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        // A missing extra yields the default 0, which is treated as a failed hand-off and closes
        // the activity.
        customerId = getActivity().getIntent().getLongExtra("key_customer_id", 0);
        if (customerId == 0) {
            UIUtil.toastLong("参数传递失败");
            try {
                getActivity().finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            initAllData();
            seekBar.setOnSeekBarChangeListener(new SeekBarChangeEvent());
            
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnBufferingUpdateListener(this);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs every 1000 ms from now on the Timer's own thread; the task only sends a
            // message, so the seek bar is touched on the handler's thread.
            timer.schedule(timerTask, 0, 1000);
            listView.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

                    // Taps within 5000 ms of the last accepted one are refused: with lastClick at
                    // 10,000 and a tap at 14,000 the gap is 4,000, so it only toasts, and
                    // lastClick stays unchanged.
                    if ((System.currentTimeMillis() - lastClick) <= 5000) {
                        UIUtil.toastCenter("请耐心等待一下下，稍后再点击哦~");
                        return;
                    }
                    lastClick = System.currentTimeMillis();

                    SaleLeadHistoryDTO history = historyList.get(position);
                    // Rows without a voice record do nothing; with one, a play URL opens the
                    // player, an unuploaded record with nonzero duration is reported as not yet
                    // playable, and an uploaded record without URL is reported as missing.
                    if (history.getVoiceRecord() != null) {
                        if (StringUtil.isNotEmpty(history.getVoiceRecord().getPlayurl())) {
                            relativeLayoutPlayer.setVisibility(View.VISIBLE);
                            playUrl(history.getVoiceRecord().getPlayurl());
                        } else if (history.getVoiceRecord().getIsUploaded() != null && !history.getVoiceRecord().getIsUploaded() && history.getVoiceRecord().getDuration() != 0) {
                            UIUtil.toastLong("录音暂不能播放");
                        } else if (history.getVoiceRecord().getIsUploaded() != null && history.getVoiceRecord().getIsUploaded() && history.getVoiceRecord().getPlayurl() == null) {
                            UIUtil.toastLong("录音文件不存在");
                        }
                    }
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // initView only registers the two player images, so this branch runs only if another
            // view hands its clicks to this listener.
            case R.id.title_back:
                onBackPressed();
                break;
            case R.id.image_view_customer_info_history_new_fragment_player_close:
                // Stopping leaves the player in its stopped state; the next playUrl calls reset,
                // which returns it to idle before a new source is set.
                relativeLayoutPlayer.setVisibility(View.GONE);
                stop();
                break;
            case R.id.image_view_customer_info_history_new_fragment_player_control:
                // The icon always shows the action the next tap will perform: pause icon while
                // playing, play icon while paused.
                if (isPlay()) {
                    pause();
                    imageViewPlayerControl.setBackgroundResource(R.drawable.customer_info_screen_play);
                } else {
                    play();
                    imageViewPlayerControl.setBackgroundResource(R.drawable.customer_info_screen_pause);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Page start and end are paired with the fragment's visibility so the analytics agent
        // times only the visible period.
        if (isVisibleToUser) {

            MobclickAgent.onPageStart("SaleLeadInfoHistoryFragment"); // 统计页面
            MobclickAgent.onResume(App.getApp());
        } else {
            MobclickAgent.onPageEnd("SaleLeadInfoHistoryFragment");
            MobclickAgent.onPause(App.getApp());
        }
    }

    // 线索属于当前用户且已有远程id时，加载通话记录
    private void showHistoryInfo(SaleLead customer, int type) {

        try {
            // Leads owned by another user are skipped; if this check throws, the trace is printed
            // and loading goes on anyway.
            if (!App.getLoginUser().getId().equals(customer.getUserId())) {
                return;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // History is looked up by remote id, so a lead that has never been pushed has nothing to
        // fetch.
        if (customer.getRemoteId() != null) {
            loadData(type);
        }
    }

    public void onBackPressed() {
        // mediaPlayer退出
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (isChange) {
            getActivity().setResult(5);
        }
        try {
            getActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than cancelled reloads the lead and history and marks the page as
        // changed for onBackPressed.
        if (resultCode != Activity.RESULT_CANCELED) {
            // 重新加载数据
            initAllData();
            isChange = true;
        }
    }


    // 退出
    @Override
    public void onDestroy() {
        // Exceptions here are only printed, so the timer is still cancelled and the player still
        // released below.
        try {
            super.onDestroy();
            getActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
        timer.cancel();
        // mediaPlayer退出
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        isChange = false;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // Playback starts automatically once prepareAsync from playUrl completes.
        player.start();
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        imageViewPlayerControl.setBackgroundResource(R.drawable.customer_info_screen_play);
        seekBar.setProgress(0);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer player, int bufferingProgress) {
        // The buffered percentage goes straight into secondary progress, so it lines up with the
        // main progress only when the bar's max is 100.
        seekBar.setSecondaryProgress(bufferingProgress);
    }

    /**
     * 加载数据
     */
    private void loadData(int type) {
        // Type 0 is the first load or a retry and swaps any result footer for the loading view;
        // types 1 and 2 come from refresh and load more and show nothing. The post defers the view
        // changes to the current looper's next pass.
        if (type == 0) {
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    dismissResultView();
                    showLoadingView();
                }
            });
        }

        // The callback keeps the type so its results know whether to show the empty or error
        // footer.
        HistoryRemoteService.getInstance().saleLeadView(0, 2000, 0, customer.getRemoteId(), new LoadCallback(type));
    }

    /**
     * Both outcomes end by calling onRefreshComplete, so list refresh state and any loading dialog
     * are cleared whether the request succeeds or fails.
     */
    class LoadCallback extends AsyncCallBack<Response<Page<SaleLeadHistoryDTO>>> {

        private int type;

        public LoadCallback(int type) {
            this.type = type;
        }

        @Override
        public void onSuccess(Response<Page<SaleLeadHistoryDTO>> response) {
            super.onSuccess(response);
            dismissLoadingView();
            // A null or empty page leaves the previous list in place; only a type 0 load shows the
            // no-data footer, whose tap retries with loadData(0).
            if (response.getData().getData() != null && response.getData().getData().size() > 0) {
                XLog.d("GGGGGGGGGGGGGGGGGGGGGGGGGGGGGGG " + customerId + "   " + customer.getStatus());
                // Each success replaces the list and builds a fresh adapter rather than updating
                // the old one.
                historyList = response.getData().getData();
                listView.setAdapter(new SaleLeadHistoryListAdapter(App.getApp(), historyList));
                if (historyList.size() > 0) {
                    textViewCount.setVisibility(View.VISIBLE);
                    // For example, three records show the count text with 3 in it.
                    textViewCount.setText("已联系" + historyList.size() + "次");
                } else {
                    textViewCount.setVisibility(View.GONE);
                }
            } else if (type == 0) {
                showResultView(0, "无数据", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData(0);
                    }
                });

            }
            onRefreshComplete();
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            dismissLoadingView();
            try {
                // The failure body is read as a Response; its message is toasted if present. A
                // body that is not valid JSON, or is null so Gson returns null, ends in the catch
                // and shows the network toast.
                Response<?> response = new Gson().fromJson(strMsg, Response.class);
                if (!TextUtils.isEmpty(response.getMessage())) {
                    UIUtil.toastLong(response.getMessage());
                }
            } catch (Exception e) {
                UIUtil.toastLong("请检查网络连接");
            }

            if (type == 0) {
                showResultView(1, "数据异常", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData(0);
                    }
                });
            }
            onRefreshComplete();
        }
    }

    @Override
    public void onRefresh() {
        loadData(1);
    }

    @Override
    public void onLoadMore() {
        loadData(2);
    }

    private void onRefreshComplete() {
        listView.stopRefresh();
        listView.stopLoadMore();
        UIUtil.dismissLoadingDialog();
    }

    @Override
    public void showResultView(int result, String text, OnClickListener onClickListener) {
        // The footer is created and added once, then reused until dismissResultView removes it;
        // results 0 and 1 both place the reload icon above the text.
        if (textViewFoot == null) {
            try {
                textViewFoot = new TextView(App.getApp());
                listView.addFooterView(textViewFoot);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        textViewFoot.setOnClickListener(onClickListener);
        textViewFoot.setText(text);
        textViewFoot.setGravity(Gravity.CENTER);
        if (result == 0) {
            textViewFoot.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.common_button_reload, 0, 0);
        } else if (result == 1) {
            textViewFoot.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.common_button_reload, 0, 0);
        }
    }

    @Override
    public void dismissResultView() {
        if (textViewFoot != null) {
            listView.removeFooterView(textViewFoot);
            // Clearing the field lets the next showResultView add a fresh footer.
            textViewFoot = null;
        }
    }

    private void initAllData() {
        // The lead comes from local storage; if it is missing the activity closes instead of
        // showing an empty page.
        customer = SaleLeadService.getInstance().load(customerId);
        if (customer == null) {
            UIUtil.toastLong("数据加载失败");
            try {
                getActivity().finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // History is requested first, so a lead without a remote id gets none; after a
            // successful add the new id is saved, and history is fetched on a later initAllData
            // such as after an activity result.
            showHistoryInfo(customer, 0);
            
            // 同步线索
            if (customer.getRemoteId() == null) { // 如果没有同步过，添加
                SaleLeadRemoteService.getInstance().add(customer, new AsyncCallBack<Response<JsonObject>>() {

                    @Override
                    public void onSuccess(Response<JsonObject> response) {
                        super.onSuccess(response);
                        String customerId = null;
                        try {
                            // If the response lacks an "_id" string, the toast is shown and a null
                            // remote id is saved with the lead.
                            customerId = response.getData().get("_id").getAsString();
                        } catch (Exception e) {
                            UIUtil.toastCenter("服务器返回错误，创建不成功");
                        }
                        customer.setRemoteId(customerId);
                        SaleLeadService.getInstance().save(customer);
                    }

                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                    }
                });
            } else {// 同步一下
                // A null sync flag counts as unsynced; after a successful update the flag is set
                // and saved so the next load skips the update.
                if (customer.getIsSync() == null || !customer.getIsSync()) {
                    SaleLeadRemoteService.getInstance().update(customer, new AsyncCallBack<Response<String>>() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            super.onSuccess(response);
                            customer.setIsSync(true);
                            SaleLeadService.getInstance().save(customer);
                        }

                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                        }
                    });
                }
            }
        }
    }
    
    private TimerTask timerTask = new TimerTask() {

        @Override
        public void run() {
            // The bar is only advanced while audio plays and the user is not holding it, so a drag
            // in progress is not overwritten.
            if (mediaPlayer != null && isPlay() && !seekBar.isPressed()) {
                handleProgress.sendEmptyMessage(0);
            }
        }
    };
    
    // 按播放位置更新进度条
    private Handler handleProgress = new Handler() {
        public void handleMessage(Message msg) {
            if (mediaPlayer != null) {
                int position = mediaPlayer.getCurrentPosition();
                int duration = mediaPlayer.getDuration();
                // The duration check avoids dividing by zero before the stream reports a length.
                if (duration > 0) {
                    // With max 100, position 30,000 ms and duration 120,000 ms, this gives 100 ×
                    // 30000 / 120000 = 25.
                    long pos = seekBar.getMax() * position / duration;
                    seekBar.setProgress((int) pos);
                }

            }
        };
    };

    // 播放
    private void play() {
        if (mediaPlayer != null) {
            // Resumes from the current position; nothing happens if the player was already
            // released.
            mediaPlayer.start();
        }

    }

    // 播放Url
    private void playUrl(String url) {
        try {
            // reset returns the player to idle whatever it was doing, which setDataSource
            // requires; if any step throws, the toast is shown and the icon is left unchanged.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            // prepareAsync() buffers in the background. Playback itself starts in onPrepared.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            UIUtil.toastLong("录音播放失败，请检查网络是否连接好");
            return;
        }
        imageViewPlayerControl.setBackgroundResource(R.drawable.customer_info_screen_pause);
    }

    // 暂停
    private void pause() {
        // A failed pause is ignored, and the icon still switches to play.
        try {

            mediaPlayer.pause();
        } catch (Exception e) {
        }
        imageViewPlayerControl.setBackgroundResource(R.drawable.customer_info_screen_play);
    }

    // 播放状态
    private boolean isPlay() {
        // An exception from isPlaying, for example on a player in an invalid state, is treated as
        // not playing.
        if (mediaPlayer != null) {
            try {
                return mediaPlayer.isPlaying();
            } catch (Exception e) {
            }
        }
        return false;
    }

    // 停止
    private void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    /**
     * Converts bar positions into milliseconds and seeks only when a drag ends. onProgressChanged
     * also fires for the timer's and completion's setProgress calls, which only refresh the stored
     * target.
     */
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        int progress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // With max 100, progress 40 and duration 90,000 ms, the target is 40 × 90000 / 100 =
            // 36,000 ms.
            this.progress = progress * mediaPlayer.getDuration() / seekBar.getMax();
        }

        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        public void onStopTrackingTouch(SeekBar seekBar) {

            // Jumps to the last position computed while dragging.
            mediaPlayer.seekTo(progress);
        }
    }
}
