/*
 * Shows one customer's follow-up history inside a customer detail screen, with counts of calls in,
 * calls out, messages, store visits and test drives, and plays voice recordings attached to
 * history items. initData reads the customer id from the host activity's intent, and initAllData
 * loads the customer and its local history, binds the list and goes through showHistoryInfo to
 * loadData, whose LoadCallback stores the server page locally and rebinds the list. For a synced
 * customer, initAllData also refreshes the customer from the server and pushes history records not
 * yet marked synced. The two add buttons open a visit-task form or one of several follow-up forms
 * chosen from the stored status, and a result that is not cancelled reloads this fragment and the
 * form fragments of the other detail screens. A MediaPlayer created in initData, a one-second
 * Timer and the handleProgress Handler share the player field to drive playback and the seek bar;
 * onBackPressed or onDestroy releases the player.
 */
package cn.obrotec.sa.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.MarketingCampaign;
import cn.obrotec.sa.dao.VoiceRecord;
import cn.obrotec.sa.dto.contact.HistoryDTO;
import cn.obrotec.sa.dto.contact.RetouchTaskDTO;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.contact.HistoryRemoteService;
import cn.obrotec.sa.remote.service.contact.RetouchTaskRemoteService;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.base.UserService;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.service.contact.VoiceRecordService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.AddArriveTaskScreen;
import cn.obrotec.sa.ui.CustomerInfoBookingScreen;
import cn.obrotec.sa.ui.CustomerInfoDealScreen;
import cn.obrotec.sa.ui.CustomerInfoVehicleBookingHistoryFormScreen;
import cn.obrotec.sa.ui.CustomerInfoVehicleBookingHistoryFormScreenLose;
import cn.obrotec.sa.ui.CustomerInfoVehicleHistoryFormScreen;
import cn.obrotec.sa.ui.CustomerInfoWillingScreen;
import cn.obrotec.sa.ui.HistoryFormScreen;
import cn.obrotec.sa.ui.adapter.HistoryListAdapter;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.bqhs.sa.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import roboguice.inject.InjectView;

/**
 * 跟帖客户详细信息界面的碎片
 */
@NBSInstrumented
public class CustomerInfoHistoryFragment extends StateFragment implements View.OnClickListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, XListView.IXListViewListener {

    /**
     * Holds the most recently initialised fragment; initView assigns it.
     */
    public static CustomerInfoHistoryFragment instance = null;

    /**
     * initView sets an empty Customer here; initAllData then replaces it with the stored record
     * for customerId, or null if none is found.
     */
    private Customer customer;              // 全局客户类
    MarketingCampaign marketingCampaign;
    /**
     * Filled by initAllData, showHistoryInfo (local-only customers) and LoadCallback; the item
     * click listener indexes it by list position.
     */
    private List<History> historyList;      // 跟帖记录列表
    /**
     * Set when a launched form returns a result other than cancelled; onBackPressed then reports
     * result code 5 to the host activity, and onDestroy clears it.
     */
    private boolean isChange = false;


    @InjectView(R.id.text_view_customer_info_history_new_fragment_history_arriveat)
    private TextView textViewArriveAt;              // 到店次数
    @InjectView(R.id.text_view_customer_info_history_new_fragment_history_callin)
    private TextView textViewCallIn;                // 来电次数
    @InjectView(R.id.text_view_customer_info_history_new_fragment_history_callout)
    private TextView textViewCallOut;               // 去电次数
    @InjectView(R.id.text_view_customer_info_history_new_fragment_history_message)
    private TextView textViewMessage;               // 短信次数
    @InjectView(R.id.text_view_customer_info_history_new_fragment_history_testdrive)
    private TextView textViewTestDrive;             // 试驾次数
    @InjectView(R.id.text_view_customer_info_history_new_fragment_history_add_arrive)
    private TextView textViewArrive;                // 添加到店任务
    @InjectView(R.id.text_view_customer_info_history_new_fragment_history_add_remark)
    private TextView textViewRemark;                // 添加跟进

    @InjectView(R.id.list_view_customer_info_history_new_fragment_history)
    private XListView listView;                     // 跟帖记录列表控件

    /**
     * Read from the intent extra "key_customer_id" in initData, where 0 is the default and means
     * the extra was missing.
     */
    private Long customerId;                 // 全局客户id
    @InjectView(R.id.relative_layout_customer_info_history_new_fragment_player)
    private RelativeLayout relativeLayoutPlayer;
    @InjectView(R.id.image_view_customer_info_history_new_fragment_player_control)
    private ImageView imageViewPlayerControl;
    @InjectView(R.id.image_view_customer_info_history_new_fragment_player_close)
    private ImageView imageViewPlayerClose;
    @InjectView(R.id.seek_bar_customer_info_history_new_fragment)
    private SeekBar seekBar;
    @InjectView(R.id.state_layout)
    private RelativeLayout relativeLayoutState;    //根据当前客户的所属顾问id状态

    /**
     * Created in initData and set back to null after release, so every use must check it or sit
     * behind a null check.
     */
    private MediaPlayer  mediaPlayer;          // 播放器

    /**
     * Started in initData with a one-second period and cancelled in onDestroy.
     */
    private Timer timer = new Timer();         // 计时器
    /**
     * Runs on the timer's own thread, so it does not touch the seek bar itself and only posts
     * message 0 to handleProgress. It skips the update while the seek bar is pressed, so a drag in
     * progress is not overwritten by the playback position.
     */
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            if (mediaPlayer == null) return ;
            if (isPlay() && !seekBar.isPressed()) {
                handleProgress.sendEmptyMessage(0);
            }
        }
    };

    /**
     * Re-read from the intent extra "key_customer_saleevent_id" each time a visit task is added.
     */
    private String saleEventID;
    /**
     * Copied from the customer by showHistoryInfo; addArrivTaskRecord accepts it only at lengths
     * of 6 to 12 characters.
     */
    private String customerPhone;

    @Override
    protected int getContentView() {
        return R.layout.customer_info_history_new_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * initData later overwrites this value with the intent extra, so a value set here before
     * initData does not survive it.
     */
    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    /**
     * 是否是已成交状态
     */
    private boolean isDeal = false;

    /**
     * 是否是已订车状态
     */
    private boolean isOrder = false;

    /**
     *  是否是丢失订单
     */
    private boolean isLoseOrder = false;

    /**
     * The three flags set here are written by the add-follow-up click from the stored status and
     * read there to pick the form; initAllData reads isDeal and isOrder to decide on a server
     * refresh.
     */
    public void setIsOrder(boolean isOrder) {
        this.isOrder = isOrder;
    }

    public void setIsDeal(boolean isDeal) {
        this.isDeal = isDeal;
    }

    public void setIsLoseOrder(boolean isLoseOrder) {
        this.isLoseOrder = isLoseOrder;
    }

    @Override
    protected void initView(View view) {

        // Reports an app start to the Umeng push agent for this screen.
        PushAgent.getInstance(App.getApp()).onAppStart();

        // Placeholder until initAllData loads the real record, so code that reads customer before
        // then sees an empty object rather than null.
        customer = new Customer();						// 初始化全局客户

        // Pull gestures are turned off, but the listener is still registered, and it maps refresh
        // to loadData(1) and load-more to loadData(2).
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);

        // The base class initialisation runs after the list is configured; instance is published
        // once the views are ready.
        super.initView(view);
        instance = this;

        // 添加事件处理
        textViewArrive.setOnClickListener(this);
        textViewRemark.setOnClickListener(this);
        imageViewPlayerClose.setOnClickListener(this);
        imageViewPlayerControl.setOnClickListener(this);
    }

    /**
     * 获取当前页面使用的客户
     */
    public Customer getCustomer () {
        // Reloads from the local store whenever an id is known, so callers get the stored state
        // rather than the cached field.
        if (customerId != 0) {
            customer = CustomerService.getInstance().load(customerId);
        }

        return customer;
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        XLog.d("~~~~~~~~~~~************~~~CustomerInfoHistoryFragment initData");
        // 从启动此Activity的Intent中获取客户id
        customerId = getActivity().getIntent().getLongExtra("key_customer_id", 0);

        // The missing-id case shows a toast and closes the host activity; none of the loading,
        // player or timer setup below runs.
        if (customerId == 0) {
            UIUtil.toastLong("参数传递失败");
            try {
                getActivity().finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            // Loads the customer and history first; the seek bar listener, player and timer set up
            // below do not depend on it.
            initAllData();

            seekBar.setOnSeekBarChangeListener(new SeekBarChangeEvent());

            try {
                // The player streams audio on the music stream, and this fragment receives its
                // callbacks: onPrepared starts playback, onBufferingUpdate fills the secondary
                // progress and onCompletion resets the controls.
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnBufferingUpdateListener(this);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // First tick runs at once, then every 1000 ms.
            timer.schedule(timerTask, 0, 1000); // 启动计时器

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Ignores a tap within 5000 ms of the last accepted one. For example, a tap at
                    // 0 s is accepted, a tap at 3 s is dropped and a tap at 6 s is accepted.
                    // lastClick starts at 0, so the first tap always passes.
                    if ((System.currentTimeMillis() - lastClick) <= 5000)
                        return;
                    else {
                        lastClick = System.currentTimeMillis();
                    }

                    // Only items carrying a voice record react; all others do nothing.
                    History history = historyList.get(position);
                    if (history.getVoiceRecord() != null) {


                        // With a play URL, the player is shown and the URL is streamed. A record
                        // not yet uploaded with a non-zero duration gets a "cannot play yet"
                        // toast, and an uploaded record with a null URL gets a "file missing"
                        // toast. Other combinations, such as an empty but non-null URL, produce no
                        // message.
                        if (StringUtil.isNotEmpty(history.getVoiceRecord().getPlayUrl())) {
                            relativeLayoutPlayer.setVisibility(View.VISIBLE);
                            playUrl(history.getVoiceRecord().getPlayUrl());
                        } else if (history.getVoiceRecord().getIsUploaded() != null && !history.getVoiceRecord().getIsUploaded()
                                && history.getVoiceRecord().getDuration() != 0) {
                            UIUtil.toastLong("录音暂不能播放");

                        } else if (history.getVoiceRecord().getIsUploaded() != null && history.getVoiceRecord().getIsUploaded()
                                && history.getVoiceRecord().getPlayUrl() == null) {
                            UIUtil.toastLong("录音文件不存在");
                        }
                    }
                }
            });

            // Asks the server for this customer's revisit tasks; RetouchLoadCallback stores the
            // first task's schedule date in scheduleDate, which both add-forms forward as
            // "key_schedule_date".
            if (customer != null && customer.getRemoteId() != null) {
                RetouchTaskRemoteService.getInstance()
                        .querybycid(customer.getRemoteId(), 0, 0, 1, new RetouchLoadCallback());
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        XLog.d("~CustomerInfoHistoryFragment onResume");
    }

    /**
     * Timestamp in milliseconds of the last list item tap that was accepted.
     */
    long lastClick;
    /**
     * 方法说明：各控件的点击事件处理
     * 使用说明：无
     */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.title_back:
                onBackPressed();
                break;
            case R.id.text_view_customer_info_history_new_fragment_history_add_arrive:
                // Validates sync state and phone before opening the visit-task form.
                addArrivTaskRecord();
                break;

            case R.id.text_view_customer_info_history_new_fragment_history_add_remark:

                // Re-reads the status on every click so the form chosen below matches the stored
                // customer. If the load or its status is null, the flags keep their previous values.
                Customer cTmp = CustomerService.getInstance().load(customerId);

                if (cTmp != null && cTmp.getStatus() != null) {
                    // Status mapping: "订车客户" and "订车申请战败" select a booking form; "战败客户" selects
                    // the lost-booking form only when a lose source is set, otherwise the plain
                    // form; "成交客户" and "保有客户" select the deal form; any other status selects the
                    // plain form.
                    if (cTmp.getStatus().equals("订车客户")) {
                        setIsOrder(true);
                        setIsDeal(false);
                    } else if (cTmp.getStatus().equals("战败客户")) {
                        if (cTmp.getLoseSource() != null) {
                            setIsOrder(true);
                            setIsLoseOrder(true);
                            setIsDeal(false);
                        } else {
                            setIsOrder(false);
                            setIsLoseOrder(false);
                            setIsDeal(false);
                        }

                    } else if (cTmp.getStatus().equals("订车申请战败")) {
                        setIsOrder(true);
                        setIsLoseOrder(false);
                        setIsDeal(false);
                    } else if (cTmp.getStatus().equals("成交客户") || cTmp.getStatus().equals("保有客户")) {
                        setIsDeal(true);
                        setIsOrder(false);
                    } else {
                        setIsDeal(false);
                        setIsOrder(false);
                    }
                }
                // 启动创建跟帖记录的Activity的Intent
                Intent intentRemark;
                // isDeal is tested first, so it wins over isOrder; within isOrder, isLoseOrder
                // chooses between the two booking forms.
                if (isDeal) {
                    intentRemark = new Intent(App.getApp(), CustomerInfoVehicleHistoryFormScreen.class);
                } else if (isOrder) {
                    if (isLoseOrder) {
                        intentRemark = new Intent(App.getApp(), CustomerInfoVehicleBookingHistoryFormScreenLose.class);
                    } else {
                        intentRemark = new Intent(App.getApp(), CustomerInfoVehicleBookingHistoryFormScreen.class);
                    }
                } else {
                    intentRemark = new Intent(App.getApp(), HistoryFormScreen.class);
                }
                // Sent as epoch milliseconds, and only once the revisit query has returned at
                // least one task.
                if (scheduleDate != null) {
                    intentRemark.putExtra("key_schedule_date", scheduleDate.getTime());
                }


                // 将当前客户id传递过去
                intentRemark.putExtra("key_customer_id", customerId);
                // 标志增加跟帖过来的
                intentRemark.putExtra("key_reason", "value_reason_manual_remark");
                // 添加客户当前阶段（取当前用户最近一条跟帖的阶段）
                boolean flagRemark=false;
                try {

                    // Looks for the first history entry written by the logged-in user. The
                    // labelled break leaves at that first match even when its stage is null, so an
                    // older entry by the same user is never used. A null user or an empty list
                    // leaves flagRemark false.
                    flag:if (historyList.size()>0) {
                        for (History history : historyList) {


                            if (App.getLoginUser().getId().equals(history.getUser().getId())) {

                                if (history.getStages() != null) {
                                    String phase = history.getStages();
                                    intentRemark.putExtra("key_phase", phase);

                                    flagRemark=true;
                                }
                                break flag;
                            }
                        }

                    }
                }catch (Exception e){
                    // Any exception here, for example from a history without a user, is only
                    // logged, and the customer's phase below is used instead.
                    e.printStackTrace();
                }

                // Falls back to the customer's own phase when no stage came from the user's
                // history.
                if(!flagRemark){
                    if (customer != null&&customer.getPhase()!=null) {
                        intentRemark.putExtra("key_phase", customer.getPhase());
                        XLog.d("phase   "+customer.getPhase());
                    }
                }

                // 仅标志在客户详细页面选择添加跟帖的情况下才在创建跟帖插入聊天记录
                intentRemark.putExtra("key_history_is_note", true);

                // 启动创建跟帖记录的Activity
                startActivityForResult(intentRemark, 0);

                break;
            case R.id.image_view_customer_info_history_new_fragment_player_close:
                // Hides the player bar and stops playback; the player is kept for the next item
                // tap, which resets it.
                relativeLayoutPlayer.setVisibility(View.GONE);
                this.stop();
                break;
            case R.id.image_view_customer_info_history_new_fragment_player_control:
                // Toggles playback and swaps the icon to match the new state.
                if (this.isPlay()) {
                    this.pause();
                    imageViewPlayerControl.setBackgroundResource(R.drawable.customer_info_screen_play);
                } else {
                    this.play();
                    imageViewPlayerControl.setBackgroundResource(R.drawable.customer_info_screen_pause);
                }
                break;
            default:
                break;
        }
    }
    /**
     * Written from the background thread in RetouchLoadCallback and read by both add-form intents;
     * it stays null until a task with a date arrives.
     */
    private Date scheduleDate;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Umeng page statistics record this fragment under the page name "CustomerInfoFragment".
        if (isVisibleToUser) {
            MobclickAgent.onPageStart("CustomerInfoFragment");
            MobclickAgent.onResume(App.getApp());
        } else {
            MobclickAgent.onPageEnd("CustomerInfoFragment");
            MobclickAgent.onPause(App.getApp());
        }
    }

    /**
     * 添加到店任务
     */
    private void addArrivTaskRecord()
    {
        // 获取意向客户营销编号
        saleEventID = getActivity().getIntent().getStringExtra("key_customer_saleevent_id");
        // Three outcomes: a customer without a remote id is not yet synced and gets a toast; a
        // phone of 6 to 12 characters opens the form; anything else, including a null phone, gets
        // the invalid-phone toast. An 11-digit mobile number passes, while a 5-digit one fails.
        if (customer != null && StringUtil.isEmpty(customer.getRemoteId())){

            UIUtil.toastCenter("客户信息尚未同步，添加到店操作需在联网条件下进行");

        }else if(customerPhone != null && customerPhone.length() >= 6 && customerPhone.length() <= 12){

            // 启动创建到店任务的Activity的Intent
            Intent intentAddArriveTaskScreen = new Intent(App.getApp(),AddArriveTaskScreen.class);
            if (scheduleDate != null) {
                intentAddArriveTaskScreen.putExtra("key_schedule_date",scheduleDate.getTime());
            }
            // 将当前客户id传递过去
            intentAddArriveTaskScreen.putExtra("key_customer_id", customerId);
            if(customer != null && customer.getId() != null && customer.getId()!=0) {
                intentAddArriveTaskScreen.putExtra("key_customer_id", customer.getId());
            }
            intentAddArriveTaskScreen.putExtra("key_customer_saleevent_id", saleEventID);
            intentAddArriveTaskScreen.putExtra("key_customer_phone", customerPhone);
            // 标志手动添加到店过来的
            intentAddArriveTaskScreen.putExtra("key_reason", "value_reason_manual_arrive");
            // 标志是否从客户详细界面添加到店任务
            intentAddArriveTaskScreen.putExtra("key_from_history_flag", "fromHistoryFlag");

            // An unsynced customer in a booking status without a buy type is treated as an offline
            // booking, and the latest local history supplies the booked car type for the form.
            if (customer != null && customer.getStatus() != null && StringUtil.isEmpty(customer.getBuyType())
                    && ("订车客户".equals(customer.getStatus()) || "订车申请战败".equals(customer.getStatus()))
                    && (customer.getIsSync() == null || !customer.getIsSync())) {


                History historyTmp = HistoryService.getInstance().getLastestHistoryInfoByCustomerId(customer.getId());
                if (historyTmp != null) {
                    intentAddArriveTaskScreen.putExtra("key_history_booking_offline","booking_offline");
                    intentAddArriveTaskScreen.putExtra("key_history_booking_offline_booking_cartype",historyTmp.getDealCarType());
                }
            }

            // 启动创建到店任务界面
            startActivityForResult(intentAddArriveTaskScreen,0);
        } else {
            UIUtil.toastCenter("手机号码不符合规范，请修改后再进行到店操作");
        }
    }


    /**
     * 方法说明：将客户详细信息显示在界面上
     * 使用说明：无
     */
    private void showHistoryInfo(Customer customer, int type)
    {
        try {

            // The state layout is hidden when the logged-in user is not the customer's consultant.
            // It is shown otherwise, including when no user is logged in. A failure here, such as
            // a null customer, is caught and leaves the visibility unchanged.
            if ((App.getLoginUser() != null && App.getLoginUser().getId() != null) &&
                    !App.getLoginUser().getId().equals(customer.getConsultantId())) {

                relativeLayoutState.setVisibility(View.GONE);
            } else {
                relativeLayoutState.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 将跟帖记录列表绑定的Adapter添加进去
        listView.setAdapter(new HistoryListAdapter(App.getApp(), historyList));

        // 加载历史信息
        if (customer.getRemoteId() != null) {
            // Customers known to the server are fetched remotely with the given type; local-only
            // customers are re-listed from the store with a null remote id and rebound.
            this.loadData(type);
        } else {
            listView.setAdapter(new HistoryListAdapter(App.getApp(),(historyList = HistoryService.getInstance().listByCustomerId(customerId, null))));
        }

        // 添加电话
        customerPhone = customer.getPhone();
    }

    public void onBackPressed(){
        // Releases the player before leaving so audio does not continue after the screen closes.
        if (mediaPlayer != null) {// 退出之前结束播放
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if(isChange){
            getActivity().setResult(5);
        }
        try {
            getActivity().finish();// 结束此Activity
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 方法说明：Activity间数据传递结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        XLog.d("~*****************~~~CustomerInfoHistoryFragment resultCode="+resultCode);
        // Any result except cancelled counts as a change. It reloads this fragment and, through
        // their static instances, the form fragment of whichever booking, willing or deal screen
        // is alive.
        if(resultCode != Activity.RESULT_CANCELED)
        {
            initAllData();
            isChange = true;
            if (CustomerInfoBookingScreen.instance != null){
                XLog.d("~*****************~~~CustomerInfoHistoryFragment onActivityResult CustomerInfoBookingScreen.instance != null");
                CustomerInfoBookingScreen.instance.customerFormFragment.initAllData();
            }
            if (CustomerInfoWillingScreen.instance != null){
                XLog.d("~*****************~~~CustomerInfoHistoryFragment onActivityResult CustomerInfoWillingScreen.instance != null");
                CustomerInfoWillingScreen.instance.customerFormFragment.initAllData();
            }
            if (CustomerInfoDealScreen.instance != null){
                XLog.d("~*****************~~~CustomerInfoHistoryFragment onActivityResult CustomerInfoDealScreen.instance != null");
                CustomerInfoDealScreen.instance.customerFormFragment.initAllData();
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            getActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The timer is cancelled, and nulling the player stops the handler from touching it
        // afterwards.
        timer.cancel();
        // Also stops and releases here, in case onBackPressed did not run first.
        if(mediaPlayer != null){//activity销毁时停止并释放资源
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        isChange = false;

    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {//缓冲完毕，开始播放
        // Called once prepareAsync in playUrl finishes buffering, so playback starts only after
        // preparation.
        mediaPlayer.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Returns the control icon to "play" and the bar to the start when a recording ends.
        imageViewPlayerControl.setBackgroundResource(R.drawable.customer_info_screen_play);
        seekBar.setProgress(0);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {//网络流媒体的缓冲监听
        // The buffered share reported by the player is shown as the seek bar's secondary progress.
        seekBar.setSecondaryProgress(percent);
    }

    public void reLoadHistoryBySms() {
        // Uses type 3, so neither the loading view nor the empty or error footer is shown, since
        // both need type 0.
        HistoryRemoteService.getInstance().view(0, 2000, 0,customer, new LoadCallback(3));
    }

    private void loadData(int type) {
        // Type 0 (first load or retry) clears any footer and shows the loading view, posted to a
        // Handler so the view changes run after the current message. Types 1, 2 and 3 load
        // silently.
        if(type == 0){
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    dismissResultView();
                    showLoadingView();
                }
            });
        }
        HistoryRemoteService.getInstance().view(0, 2000, 0, customer, new LoadCallback(type));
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
        // Stops both list indicators and the loading dialog whatever the load type, so every
        // callback path can call it.
        listView.stopRefresh();
        listView.stopLoadMore();
        UIUtil.dismissLoadingDialog();
    }

    private TextView textViewFoot;

    @Override
    public void showResultView(int result, String text, View.OnClickListener l) {
        // The footer is created and attached once, and later calls only update its text, listener
        // and icon. Results 0 (no data) and 1 (error) both use the reload icon, and other values
        // keep the current icon.
        if(textViewFoot == null){
            try {
                textViewFoot = new TextView(App.getApp());
                listView.addFooterView(textViewFoot);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        textViewFoot.setOnClickListener(l);
        textViewFoot.setText(text);
        textViewFoot.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        if (result==0) {
            textViewFoot.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.common_button_reload,0,0);
        } else if (result==1) {
            textViewFoot.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.common_button_reload,0,0);
        }
    }

    @Override
    public void dismissResultView() {
        if(textViewFoot != null){
            // Clearing the field makes the next showResultView create and attach a new footer.
            listView.removeFooterView(textViewFoot);
            textViewFoot = null;
        }
    }

    public void initAllData() {
        // Always reads the customer from the local store. A missing record shows a toast and
        // closes the host activity; otherwise the local history is listed by local and remote id
        // and bound if non-empty.
        customer = CustomerService.getInstance().load(customerId);
        if (customer == null) {
            UIUtil.toastLong("数据加载失败");
            try {
                getActivity().finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // 获取跟帖记录列表
            if (customer != null) {
                historyList = HistoryService.getInstance().listByCustomerId(customerId, customer.getRemoteId());
            }
            if (historyList != null && historyList.size() > 0) {
                // 将跟帖记录列表绑定的Adapter添加进去
                listView.setAdapter(new HistoryListAdapter(App.getApp(), historyList));
            }

            // 显示客户详细信息
            showHistoryInfo(customer, 0);

            // Server work runs only for customers with a remote id and the sync flag true; initial
            // flag values (both false) count as "not ordered", so the refresh runs by default.
            if (customer.getRemoteId() != null) {

                if (customer.getIsSync() != null && customer.getIsSync()) {

                    // 已成交或非订车状态时，从服务端更新客户
                    if (isDeal || !isOrder) {

                        CustomerRemoteService.getInstance().queryBySId(customer.getSaleEventId(), new AsyncCallBack<Response<CustomerDTO>>(){

                            @Override
                            public void onSuccess(Response<CustomerDTO> response) {
                                super.onSuccess(response);
                                // 判断返回数据是否为空
                                if (response.getData() != null) {

                                    // The server copy is matched locally by remote id and sale
                                    // event id, and the local primary key is copied onto it so the
                                    // save writes the stored record's id.
                                    Customer customer = response.getData().toCustomer();
                                    // 根据远程ID判断当前客户是否存在
                                    Customer localCustomer = CustomerService.getInstance().getByRemoteIdOwn(customer.getRemoteId(), customer.getSaleEventId());

                                    if (localCustomer != null) {
                                        XLog.d("localCustomer != null");
                                        // 主键赋值
                                        customer.setId(localCustomer.getId());
                                        // 如果客户不为空更新客户
                                        CustomerService.getInstance().save(customer);
                                        // 刷新客户意向
                                        if (!isDeal && !isOrder && getActivity() instanceof CustomerInfoWillingScreen) {

                                            ((CustomerInfoWillingScreen) getActivity()).getCustomerInfoFragment().upDateTextViewClosingRatio(customer.getClosingRatio());
                                        }
                                    } else {
                                        XLog.d("localCustomer == null");
                                    }

                                } else {
                                    // An empty data field in a successful response is reported as
                                    // the customer having been deleted on the server.
                                    UIUtil.toastLong("服务端客户已删除");
                                }
                            }

                            @Override
                            public void onFailure(Throwable t, int errorNo, String strMsg) {
                                super.onFailure(t, errorNo, strMsg);
                                // Shows the server's message when one is given; otherwise the
                                // failure is silent.
                                if (!TextUtils.isEmpty(strMsg)) {
                                    UIUtil.toastLong(strMsg);
                                }
                            }
                        });
                    }

                    // 更新跟帖
                    syncUpdateHistory();

                } else if(isDeal && !isOrder){
                }
            }
        }
    }

    /**
     *  更新跟帖
     */
    private void syncUpdateHistory(){
        // Pushes each history not marked synced: records without a remote id are added and take
        // the id the server returns, others are edited. Both paths mark the record synced and save
        // it only on success, so a failed push is retried on the next initAllData.
        for (final History history : historyList) {
            if(history.getIsSync() != null && history.getIsSync()){continue;}
            if(history.getRemoteId() == null){
                HistoryRemoteService.getInstance().add(history, new AsyncCallBack<Response<String>>(){

                    @Override
                    public void onSuccess(Response<String> response) {
                        super.onSuccess(response);
                        // 给远程ID赋值并设为同步
                        history.setRemoteId(response.getData());
                        history.setIsSync(true);
                        // 更新历史记录数据
                        HistoryService.getInstance().save(history);
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                    }
                });

            }else{
                HistoryRemoteService.getInstance().edit(history, new AsyncCallBack<Response<String>>(){

                    @Override
                    public void onSuccess(Response<String> response) {
                        super.onSuccess(response);
                        history.setIsSync(true);
                        HistoryService.getInstance().save(history);
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                    }
                });
            }
        }
    }

    /**
     * Converts between bar positions and milliseconds, and seeks only when the finger is lifted so
     * dragging does not seek on every change.
     */
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener{//播放进度调节
        int progress;
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // For example, a 60000 ms recording with max 100 and progress 25 gives 60000 * 25 /
            // 100 = 15000 ms; multiplying before dividing keeps integer precision.
            this.progress = mediaPlayer.getDuration() * progress
                    / seekBar.getMax();
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mediaPlayer.seekTo(progress);
        }
    }

    /**
     * Runs on the thread that created it, so the timer's message can update the seek bar safely.
     */
    private Handler handleProgress = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (mediaPlayer != null) {
                int position = mediaPlayer.getCurrentPosition();
                int duration = mediaPlayer.getDuration();

                // Skips the update until the duration is known, which also avoids dividing by
                // zero. For example, 15000 ms into 60000 ms with max 100 gives 100 * 15000 / 60000
                // = 25.
                if (duration > 0) {
                    long pos = seekBar.getMax() * position / duration;
                    seekBar.setProgress((int) pos);
                }
            }

        }
    };

    private void play(){
        // Resumes the existing data source; it does not load a new one.
        if(mediaPlayer != null){
            mediaPlayer.start();
        }
    }

    private void playUrl(String url){
        try {
            // reset is needed before a new data source can be set on a player that already had
            // one. prepareAsync() buffers in the background and onPrepared starts playback.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();// 进行缓冲
        } catch (Exception e) {
            // On failure it returns before the icon changes, so the control keeps its previous
            // icon.
            UIUtil.toastLong("录音播放失败，请检查网络是否连接好");
            return ;
        }
        imageViewPlayerControl.setBackgroundResource(R.drawable.customer_info_screen_pause);
    }

    private void pause(){
        try{
            // Exceptions, for example from a player not in a pausable state, are swallowed so the
            // icon still switches to "play".
            mediaPlayer.pause();
        }catch (Exception e) {
        }
        imageViewPlayerControl.setBackgroundResource(R.drawable.customer_info_screen_play);
    }

    private boolean isPlay(){
        // Reports false when there is no player or when isPlaying throws, so timer ticks and the
        // toggle treat those cases as stopped.
        boolean flag = false;
        if(mediaPlayer != null){
            try{
                flag = mediaPlayer.isPlaying();
            }catch (Exception e) {
            }
        }
        return flag;
    }

    private void stop(){
        if(mediaPlayer != null){
            mediaPlayer.stop();
        }
    }

    /**
     * The type passed to loadData: only 0 shows the empty or error footer with a retry that
     * reloads with type 0.
     */
    @NBSInstrumented
    class LoadCallback extends AsyncCallBack<Response<Page<HistoryDTO>>>{
        private int type;
        public LoadCallback(int type){
            this.type = type;
        }
        @Override
        public void onSuccess(Response<Page<HistoryDTO>> response) {
            super.onSuccess(response);

            dismissLoadingView();
            XLog.e("" + response.getData().getTotal());
            XLog.e("" + response.getData().getCallInCount()+response.getData().getCallOutCount()+
                    response.getData().getSmsCount()+response.getData().getArriveCount()+
                    response.getData().getTryCarCount());

            // The five counters come from the page summary, not from counting the returned items.
            textViewCallIn.setText("" + response.getData().getCallInCount());
            textViewCallOut.setText("" + response.getData().getCallOutCount());
            textViewArriveAt.setText("" + response.getData().getArriveCount());
            textViewMessage.setText("" + response.getData().getSmsCount());
            textViewTestDrive.setText("" + response.getData().getTryCarCount());

            if(response.getData().getData() != null && response.getData().getData().size() > 0){
                for(HistoryDTO historyDTO : response.getData().getData()){
                    // Users named in history items are saved locally only when no local user with
                    // that id exists yet.
                    if (historyDTO.getUser() != null && historyDTO.getUser().getId() != null
                            && UserService.getInstance().load(historyDTO.getUser().getId()) == null) {
                        UserService.getInstance().save(historyDTO.getUser().toUser());
                    }
                    // 获取录音文件
                    try {

                        // Voice records are stored by name; when one already exists, its local
                        // sync flag is copied onto the server copy before saving, so the server
                        // copy does not overwrite it.
                        if (historyDTO.getVoiceRecord() != null) {
                            VoiceRecord voiceRecord = historyDTO.getVoiceRecord().toVoiceRecord();

                            VoiceRecord voiceRecordLocal = VoiceRecordService.getInstance().load(voiceRecord.getName());

                            if (voiceRecordLocal == null) {
                                VoiceRecordService.getInstance().save(voiceRecord);
                            } else {
                                voiceRecord.setIsSync(voiceRecordLocal.getIsSync());
                                VoiceRecordService.getInstance().save(voiceRecord);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Each history is linked to the current customer and reuses the local id of
                    // any record with the same remote id, so repeated loads keep the local id.
                    History history = historyDTO.toHistory();
                    history.setCustomer(customer); 												// 设置客户
                    History historyLocal = HistoryService.getInstance().getByRemoteId(history.getRemoteId());
                    if(historyLocal != null){
                        history.setId(historyLocal.getId());
                    }
                    HistoryService.getInstance().save(history);

                    history.getStatus();
                }
                XLog.d("GGGGGGGGGGGGGGGGGGGGGGGGGGGGGGG "+customerId+"   "+customer.getStatus());
                // The list is re-read from the local store rather than taken from the response, so
                // unsynced local entries are shown with the server ones.
                historyList = HistoryService.getInstance().listByCustomerId(customerId, customer.getRemoteId());
                listView.setAdapter(new HistoryListAdapter(App.getApp(), historyList));
            } else {
                // An empty page with type 0 shows a "no data" footer whose tap retries the load.
                if(type == 0){
                    showResultView(0,"无数据", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadData(0);
                        }
                    });
                }

            }

            // Runs for both empty and non-empty pages.
            onRefreshComplete();
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            // The error body is parsed as a Response to show its message. A body that cannot be
            // parsed, or a null one that gives a null result, ends in the "check network
            // connection" toast instead.
            super.onFailure(t, errorNo, strMsg);
            dismissLoadingView();

            try {
                Gson gson = new Gson();
                Response<?> responseError = gson.fromJson(strMsg, Response.class);
                if (!TextUtils.isEmpty(responseError.getMessage())) {

                    UIUtil.toastLong(responseError.getMessage());
                }
            } catch (Exception e) {
                UIUtil.toastLong("请检查网络连接");
            }
            if (type == 0) {
                showResultView(1,"数据异常", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData(0);
                    }
                });
            }

            onRefreshComplete();
        }
    }

    /**
     * Parses the revisit-task page off the main thread and keeps only the first task's schedule
     * date.
     */
    class RetouchLoadCallback extends AsyncCallBack<Response<String>> {

        @Override
        public void onSuccess(Response<String> response) {
            super.onSuccess(response);
            final Response<String> temResponse = response;

            new Thread(new Runnable() {
                @Override
                public void run() {

                    // Lowers the thread's priority so the parsing competes less with the UI
                    // thread.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    try {

                        // Uses the shared Gson instance from Constants for the date fields.
                        Gson gson = Constants.GSON_SDF;
                        Page<RetouchTaskDTO> page = gson.fromJson(temResponse.getData(),
                                new TypeToken<Page<RetouchTaskDTO>>(){}.getType());

                        if(page != null && page.getData() != null && page.getData().size() > 0){
                            // 取第一条回访任务的计划时间
                            RetouchTaskDTO dtoTmp = page.getData().get(0);
                            scheduleDate = dtoTmp.getScheduleDate();
                        }
                    } catch (Exception e) {
                        // Parse errors are only logged, and scheduleDate keeps its previous value.
                        e.printStackTrace();
                        XLog.d("回访任务刷新同步失败" + e.getMessage());
                    }
                }
            }).start();
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            // On failure scheduleDate is left unchanged, so the add-forms are opened without a
            // schedule date if none arrived before.
            dismissLoadingView();
        }
    }
}
