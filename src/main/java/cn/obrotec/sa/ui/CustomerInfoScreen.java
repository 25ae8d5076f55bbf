/*
 * Shows one locally stored customer's details and negotiation histories, keeps them in step with
 * the server, and plays a history's voice recording. initData reads the customer id from the
 * intent and calls initAllData, which loads the customer and histories from local services,
 * displays them, and picks one of three sync paths from the customer's remote id and sync flag.
 * LoadCallback writes the server's histories into local storage, re-reads them and rebinds the
 * list. One MediaPlayer is shared by the click handlers, the seek bar listener and a one-second
 * Timer whose task posts to a Handler that moves the seek bar. Screens opened from onClick return
 * through onActivityResult, which reruns initAllData and sets isChange so that onBackPressed
 * reports a result.
 */
package cn.obrotec.sa.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.MarketingCampaign;
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.dao.VoiceRecord;
import cn.obrotec.sa.dto.contact.HistoryDTO;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.contact.HistoryRemoteService;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.base.MarketingCampaignService;
import cn.obrotec.sa.service.base.SerialService;
import cn.obrotec.sa.service.base.UserService;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.service.contact.VoiceRecordService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.adapter.HistoryListAdapter;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.bqhs.sa.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import roboguice.inject.InjectView;

@SuppressLint("HandlerLeak")
@NBSInstrumented
public class CustomerInfoScreen extends StateScreen implements
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, XListView.IXListViewListener, TraceFieldInterface {

	/**
	 * Histories shown in the list and walked by the upload loops. initAllData and LoadCallback
	 * replace the whole list rather than changing it, and the item click handler indexes it by
	 * list position.
	 */
	private List<History> historyList;
	/**
	 * Local id read from the intent extra "key_customer_id". 0 is the default when the extra is
	 * absent, so initData treats 0 as missing and finishes.
	 */
	private Long customerId;
    private Customer customer;
    /**
     * Created in initData and set to null by onBackPressed and onDestroy after release, which is
     * why the timer task, the handler and isPlay check it for null first.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Set by any non-cancelled result from a child screen. onBackPressed then calls setResult(5)
     * before finishing, and onDestroy clears it.
     */
    private boolean isChange = false;
    @InjectView(R.id.text_view_customer_info_screen_name)
    private TextView textViewName;
    @InjectView(R.id.text_view_customer_info_screen_phone)
    private TextView textViewPhone;
    @InjectView(R.id.text_view_customer_info_screen_sex)
    private TextView textViewSex;
    @InjectView(R.id.text_view_customer_info_screen_consultant)
    private TextView textViewConsultant;
    @InjectView(R.id.text_view_customer_info_screen_create_reason)
    private TextView textViewCreateReason;
    @InjectView(R.id.text_view_customer_info_screen_create_on)
    private TextView textViewCreateOn;
    @InjectView(R.id.text_view_customer_info_screen_status)
    private TextView textViewStatus;
    @InjectView(R.id.text_view_customer_info_screen_willing_level)
    private TextView textViewWillingLevel;
    @InjectView(R.id.text_view_customer_info_screen_job)
    private TextView textViewJob;
    @InjectView(R.id.text_view_customer_info_screen_age)
    private TextView textViewAge;
    @InjectView(R.id.text_view_customer_info_screen_birthday)
    private TextView textViewBirthday;
    @InjectView(R.id.text_view_customer_info_screen_car_type)
    private TextView textViewCarType;
    @InjectView(R.id.text_view_customer_info_screen_replace)
    private TextView textViewReplace;
    @InjectView(R.id.text_view_customer_info_screen_marketing_campaign)
    private TextView textViewMarketingCampaign;
    @InjectView(R.id.text_view_customer_info_screen_compare_car)
    private TextView textViewCompareCar;
    @InjectView(R.id.text_view_customer_info_screen_lose_reason)
    private TextView textViewLoseReason;
    @InjectView(R.id.text_view_customer_info_screen_remark)
    private TextView textViewRemark;
    @InjectView(R.id.image_view_customer_info_screen_arrow_down)
    private ImageView imageViewMore;
    @InjectView(R.id.linear_layout_customer_info_screen_more)
    private LinearLayout linearLayoutMore;
    @InjectView(R.id.list_view_customer_info_screen_history)
    private XListView listView;
    @InjectView(R.id.image_view_customer_info_screen_sms)
    private ImageView imageViewSms;
    @InjectView(R.id.seek_bar_customer_info_screen)
    private SeekBar seekBar;
    @InjectView(R.id.image_view_customer_info_screen_player_close)
    private ImageView imageViewPlayerClose;
    @InjectView(R.id.image_view_customer_info_screen_player_control)
    private ImageView imageViewPlayerControl;
    @InjectView(R.id.relative_layout_customer_info_screen_player)
    private RelativeLayout relativeLayoutPlayer;
    /**
     * List footer built lazily by showResultView and dropped by dismissResultView. It is null
     * whenever no footer is attached.
     */
    private TextView textViewFoot;
    /**
     * Kept as a field, so if a later customer has no campaign id, the campaign loaded by an
     * earlier showCustomerInfo call is still shown.
     */
    MarketingCampaign marketingCampaign;
    public NBSTraceUnit _nbs_trace;
    /** 录音播放定时器 **/
    private Timer timer = new Timer();
    /**
     * Runs on the Timer's own thread every 1000 ms (scheduled in initData). It touches no views,
     * only sends message 0 to handleProgress, and it skips the send while the user holds the seek
     * bar so a drag is not overwritten.
     */
    private TimerTask timerTask = new TimerTask() {
        public void run() {
            if (mediaPlayer == null){
                return;
            }
            if (isPlay() && !seekBar.isPressed()) {
                handleProgress.sendEmptyMessage(0); // 发送消息
            }
        }
    };
    /**
     * Created while the activity is being constructed, so its messages are handled on the main
     * looper. That is where the seek bar can be updated.
     */
    private Handler handleProgress = new Handler() {
        public void handleMessage(Message msg) {
            if (mediaPlayer == null){
                return;
            }
            int position = mediaPlayer.getCurrentPosition();
            int duration = mediaPlayer.getDuration();
            // Duration can be 0 or negative before a source is prepared, so the scaling is skipped
            // then. Example: max 100, position 30000 ms, duration 120000 ms gives 100 * 30000 /
            // 120000 = 25.
            if (duration > 0) {
                // 计算进度（获取进度条最大刻度*当前音频播放位置/当前音频长度）
                long pos = seekBar.getMax() * position / duration;
                seekBar.setProgress((int) pos);
            }
        }
    };

    /**
     * Called by the tracing agent to hand this screen its trace unit, which is kept in _nbs_trace.
     */
    public void _nbs_setTrace(NBSTraceUnit traceUnit) {
        this._nbs_trace = traceUnit;
    }
    
    /**
     * The layout is set first because listView is configured on the next lines. Pull refresh and
     * load more are switched off here, although this screen is still registered as the XListView
     * listener.
     */
    protected void initView() {
        setContentView(R.layout.customer_info_screen);
        PushAgent.getInstance(this).onAppStart();
        setScreenTitle("客户信息");
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);
        super.initView();
        registerTitleBack(this);
    }

    /**
     * Reached with a valid id, this loads and syncs data, then sets up the player and starts the
     * progress timer. Player creation errors are only printed, so mediaPlayer can stay null, and
     * the null checks elsewhere cover that.
     */
    protected void initData() {
    	XLog.d("CustomerInfoScreen initData~~~~~~");
        customerId = getIntent().getLongExtra("key_customer_id", 0L);
        if (customerId == 0L) {
            UIUtil.toastLong("数据传输失败");
            finish();
        } else {
            initAllData();
            seekBar.setOnSeekBarChangeListener(new SeekBarChangeEvent());
            try {
                //录音播放操作
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnBufferingUpdateListener(this);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // First run is immediate, then one run each second until onDestroy cancels the timer.
            timer.schedule(timerTask, 0, 1000);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    NBSEventTraceEngine.onItemClickEnter(view, position, this);
                    // Cases traced from the branches below: a non-empty play URL opens the player
                    // bar and streams it. isUploaded false with a non-zero duration toasts that
                    // the recording cannot be played yet. isUploaded true with a null URL toasts
                    // that the file does not exist. isUploaded null, false with duration 0, or
                    // true with an empty but non-null URL show nothing.
                    History history = historyList.get(position);
                    if (history.getVoiceRecord() != null) {
                        if (StringUtil.isNotEmpty(history.getVoiceRecord().getPlayUrl())) {
                            relativeLayoutPlayer.setVisibility(View.VISIBLE);
                            playUrl(history.getVoiceRecord().getPlayUrl());
                        } else {
                            if (history.getVoiceRecord().getIsUploaded() != null) {
                                //早期数据兼容，getDuration()==0
                                if (history.getVoiceRecord().getIsUploaded() == false && history.getVoiceRecord().getDuration() != 0) {
                                    UIUtil.toastLong("录音暂不能播放");
                                } else if (history.getVoiceRecord().getIsUploaded() == true && history.getVoiceRecord().getPlayUrl() == null) {
                                    UIUtil.toastLong("录音文件不存在");
                                }
                            }
                        }
                    }
                    NBSEventTraceEngine.onItemClickExit();
                }
            });
        }
    }
    
    /**
     * Resumes the already prepared source, so it only makes sense after playUrl's preparation has
     * finished.
     */
    private void play() {
    	if (mediaPlayer!=null) {
    		mediaPlayer.start();
		}
    }

    /**
     * reset() lets one player be reused for a new URL. prepareAsync() buffers in the background,
     * then onPrepared starts playback. If the source cannot be set, a toast is shown and the
     * control icon is left unchanged.
     */
    private void playUrl(String url) {
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();// 准备
        } catch (Exception e) {
            UIUtil.toastLong("录音播放失败，请检查网络是否连接好");
            return;
        }
        imageViewPlayerControl.setBackgroundResource(R.drawable.customer_info_screen_pause);
    }

    /**
     * An IllegalStateException from pausing a player in the wrong state is swallowed. The control
     * icon is set to "play" in every case.
     */
    private void pause() {
        try {
            mediaPlayer.pause();
        } catch (Exception e) {
        }
        imageViewPlayerControl.setBackgroundResource(R.drawable.customer_info_screen_play);
    }

    /**
     * isPlaying can throw in some MediaPlayer states, and that counts as not playing. A null
     * player also gives false.
     */
    private boolean isPlay() {
        boolean play = false;
        if (mediaPlayer != null) {
            try {
                play = mediaPlayer.isPlaying();
            } catch (Exception e) {
                play = false;
            }
        }
        return play;
    }

    /**
     * Unlike onBackPressed, this does not release the player, so a later playUrl can reset and
     * reuse it.
     */
    private void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }
    

    /**
     * 客户创建时同步
     */
    private void initAllData() {
        // Shared entry for the first load and for every non-cancelled return from a child screen.
        // A missing local row finishes the screen before any view or network work.
        customer = CustomerService.getInstance().load(customerId);
        if (customer == null) {
            UIUtil.toastLong("数据加载失败");
            finish();
            return;
        }
        historyList = HistoryService.getInstance().listByCustomerId(customerId, customer.getRemoteId());

        showCustomerInfo(customer);
        showHistoryInfo(customer,0);
        // No remote id means the customer was only created offline. The server create call sends
        // the customer with an empty History, and on success every local history is uploaded one
        // by one.
        if (customer.getRemoteId() == null) {
        	Serial serial = SerialService.getInstance().getByName(customer.getSerial());
        	// The "set the intended car model first" toast appears only when the serial lookup is
        	// null and serial, year name and model are all empty. Any one of them being set lets
        	// the create call go ahead.
        	if (serial == null && !StringUtil.isNotEmpty(customer.getSerial()) && !StringUtil.isNotEmpty(customer.getYearName()) 
					&& !StringUtil.isNotEmpty(customer.getModelStat())) {
				UIUtil.toastLong("同步数据失败，请先设置意向车型");
        	}else {
			CustomerRemoteService.getInstance().addCustomerWithHistory(customer, new History(), null, null, new AsyncCallBack<Response<JsonObject>>() {
				/**
				 * 正确的成功，返回json
				 */
				@Override
				public void onSuccess(Response<JsonObject> response) {
					super.onSuccess(response);		
					String customerId = null;
					String eventId = null;
					try {
						// If either key is missing, the catch shows a toast and the code goes on.
						// The values read so far, null otherwise, are still written to the
						// customer and saved.
						customerId = response.getData().get("customerId").getAsString();
						eventId = response.getData().get("eventId").getAsString();
					} catch (Exception e) {
					UIUtil.toastCenter("服务器返回错误，创建不成功");
					}
					customer.setRemoteId(customerId);
					customer.setSaleEventId(eventId);
					CustomerService.getInstance().save(customer);
					// Toast cases: a non-empty message with an event id shows success plus the
					// message. A non-empty message without an event id shows nothing. An empty
					// message shows plain success.
					if (!TextUtils.isEmpty(response.getMessage())) {
						if (!TextUtils.isEmpty(eventId)) {
							UIUtil.toastLongCenter("创建成功\n" + response.getMessage());
						}
					}else {
						UIUtil.toastLongCenter("创建成功");
					}	
					// Each upload is independent, so some histories can sync while others fail. A
					// failure whose text contains the "record already exists" message is still
					// marked synced, so it is not retried.
					for (final History history : historyList) {
						HistoryRemoteService.getInstance().add(history, new AsyncCallBack<Response<String>>() {
							/**
							 * 正确的成功，返回json
							 */
							@Override
							public void onSuccess(Response<String> response) {
								super.onSuccess(response);
								history.setRemoteId(response.getData());//远程id回填
								history.setIsSync(true);
								HistoryService.getInstance().save(history);
							}
							
							@Override
							public void onFailure(Throwable t, int errorNo, String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								if (StringUtil.isNotEmpty(strMsg)
										&& strMsg.contains("商谈记录已存在！")){
									history.setIsSync(true);
									HistoryService.getInstance().save(history);
								}
								}
						});
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// For this error code only, an alert offers to delete every local record of
					// this customer and close the screen. The dialog message falls back to a fixed
					// text when strMsg is empty.
					if (errorNo == 103000) {
						try {
							String message = StringUtil.isEmpty(strMsg) ? "删除离线已被建卡客户" : strMsg;
						UIUtil.alert(CustomerInfoScreen.this, strMsg, message, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									CustomerService.getInstance().deleteAllCustomerData(customer.getId());
									finish();
								}
							});
						} catch (Exception e) {
							XLog.d("客户已存在，删除本地数据失败");
						}
					}	
				}
			});
			}
        }else {
             // 已同步客户同步情况
			if (customer.getIsSync() == null || !customer.getIsSync()) {
				CustomerRemoteService.getInstance().update(customer, null,
						new AsyncCallBack<Response<String>>() {
							/**
							 * 正确的成功，返回json
							 */
							@Override
							public void onSuccess(Response<String> response) {
								super.onSuccess(response);
								customer.setIsSync(true);
								CustomerService.getInstance().save(customer);
								syncUpdateHistory();
							}

							@Override
							public void onFailure(Throwable t, int errorNo, String strMsg) {
								super.onFailure(t, errorNo, strMsg);
							}
						});	
            }else {
				// The customer is already synced, so the server copy is fetched and shown. It is
				// written locally only when a local row matches by remote id and sale event id,
				// and it reuses that row's id so the save overwrites it rather than adding a row.
				CustomerRemoteService.getInstance().queryById(customer.getRemoteId(),
						new AsyncCallBack<Response<CustomerDTO>>() {
							/**
							 * 正确的成功，返回json
							 */
							@Override
							public void onSuccess(Response<CustomerDTO> response) {
								super.onSuccess(response);
								if (response.getData() != null) {
									Customer tempcustomer = response.getData().toCustomer();
									Customer localCustomer = CustomerService.getInstance().getByRemoteIdOwn(tempcustomer.getRemoteId(), tempcustomer.getSaleEventId());
									if (localCustomer != null) {
										tempcustomer.setId(localCustomer.getId());
										CustomerService.getInstance().save(tempcustomer);
										showCustomerInfo(tempcustomer);
									}else {
										showCustomerInfo(tempcustomer);
									}
								}else {
									UIUtil.toastLong("服务端客户已删除");										
								}
							}
							/**
							 * 服务端出错提示
							 */
							@Override
							public void onFailure(Throwable t, int errorNo, String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								if (!TextUtils.isEmpty(strMsg)) {									
									UIUtil.toastLong(strMsg);
								}
							}
						});	
            	// Called right after the query is sent, not from its callback, so pending
            	// histories upload whatever the query's outcome.
            	syncUpdateHistory();
            }
        }
    }
    
    /**
	 * 遍历未同步的商谈：无远程id的新增，其余更新
	 */
	private void syncUpdateHistory() {
		XLog.d("CustomerInfoScreen syncUpdateHistory");
		for (final History history : historyList) {
			if (history.getIsSync() == null || !history.getIsSync()) {
				if (history.getRemoteId() == null) {
					HistoryRemoteService.getInstance().add(history, new AsyncCallBack<Response<String>>() {
						/**
						 * 正确的成功，返回json
						 */
						@Override
						public void onSuccess(Response<String> response) {
							super.onSuccess(response);
							history.setRemoteId(response.getData());//远程id回填
							history.setIsSync(true);
							HistoryService.getInstance().save(history);
						}
						
						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							XLog.e("CustomerInfoScreen 上传商谈失败信息 1 errorNo= "+errorNo+",strMsg="+ (strMsg==null?"null":strMsg));
							// 商谈记录已存在！（预防以为错误，商谈被修改）
							if (StringUtil.isNotEmpty(strMsg)
									&& (strMsg.contains("商谈记录已存在！")
									|| strMsg.contains("正在处理中")) && strMsg.contains("商谈记录已存在！")){
								history.setIsSync(true);
								HistoryService.getInstance().save(history);
							}
							}
					});
					}	
				else {
					HistoryRemoteService.getInstance().edit(history, new AsyncCallBack<Response<String>>() {
						/**
						 * 正确的成功，返回json
						 */
						@Override
						public void onSuccess(Response<String> response) {
							super.onSuccess(response);
							history.setIsSync(true);
							HistoryService.getInstance().save(history);
						}
		
						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							// An edit failure leaves the flag unset, so the next syncUpdateHistory
							// run sends the edit again.
							super.onFailure(t, errorNo, strMsg);
						}
					});
				}				
			}
		}
	}

    /**
     * Null dates and a null car type are skipped, so those views keep whatever text they already
     * had. A customer whose status is "rejected" is shown with the status text for an intended
     * customer.
     */
    private void showCustomerInfo(Customer customer) {
        textViewName.setText(customer.getName());
        textViewPhone.setText(customer.getPhone());
        textViewSex.setText(customer.getSex());
        textViewConsultant.setText(customer.getCreator());
        textViewCreateReason.setText(customer.getCreateReason());
        if (customer.getCreatedOn() != null) {
			textViewCreateOn.setText(Constants.SDF_MD.format(customer.getCreatedOn()));
        }
        if ("已驳回".equals(customer.getStatus())) {
			textViewStatus.setText("意向客户");	
		}else {
	        textViewStatus.setText(customer.getStatus());
		}
        textViewWillingLevel.setText(customer.getWillingLevel());
        if (customer.getCarType() != null) {
        	try {
        		Gson gson = new Gson();
        		// The car type is stored as a JSON string array, and the last element is shown.
        		// For ["A","B","C"], "C" appears. An empty array or bad JSON throws inside the try
        		// and leaves the view as it was.
        		String[] carTypes = (String[]) NBSGsonInstrumentation.fromJson(gson, customer.getCarType(), String[].class);
        		if (carTypes!=null) {					
        		textViewCarType.setText(carTypes[carTypes.length-1]);
				}
			} catch (Exception e) {
			}
        }
        textViewJob.setText(customer.getJob());
        textViewAge.setText(customer.getAge());
        XLog.d("CCCCCCCCCCCCCCCCCOMMMMMMMMMMMMMM  CustomerInfoScreen birthday="+(customer.getBirthday()));
        if (customer.getBirthday() != null) {
        textViewBirthday.setText(Constants.SDF_YMD.format(customer.getBirthday()));
        }
        textViewReplace.setText(customer.getReplace());
        if (customer.getCampaignId() != null) {
             marketingCampaign = MarketingCampaignService.getInstance().load(customer.getCampaignId());
        }
        if (marketingCampaign != null)
             textViewMarketingCampaign.setText(marketingCampaign.getName());
        textViewCompareCar.setText(customer.getCompareCar());
        textViewLoseReason.setText(customer.getLoseReason());
        textViewRemark.setText(customer.getRemarkB());
    }

    /**
     * Histories are hidden from anyone but the customer's consultant. If the check throws, for
     * example with no login user, the exception is only printed and the list is shown anyway.
     */
    private void showHistoryInfo(Customer customer,int type) {
        try {
            if (!App.getLoginUser().getId().equals(customer.getConsultantId())){
                UIUtil.toastLong("非本人客户,不显示商谈");
                return;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // The local list is bound first. A customer with a remote id then loads the server page
        // through LoadCallback, which rebinds later. Otherwise the adapter is rebuilt from a fresh
        // local query.
        listView.setAdapter(new HistoryListAdapter(this, historyList));
        if (customer.getRemoteId() != null) {
            loadData(type);
        }else {
        	listView.setAdapter(new HistoryListAdapter(this, HistoryService.getInstance().listByCustomerId(customerId, customer.getRemoteId())));
        }
    }

    /**
     * Each path has to reach onClickEventExit. The early-return branch calls it itself because it
     * skips the call at the end.
     */
    public void onClick(View view) {
    	NBSEventTraceEngine.onClickEventEnter(view, this);
    	switch (view.getId()) {
			case R.id.title_back: // 标题返回键
				onBackPressed();
				break;
			case R.id.text_view_customer_info_screen_update: // 编辑客户
				// Only the customer's consultant may open the edit form. The result comes back
				// through onActivityResult with request code 0.
				if (App.getLoginUser().getId().equals(customer.getConsultantId())) {
					Intent intentUpdate = new Intent(this, CustomerFormNewScreen.class);
					intentUpdate.putExtra("key_customer_id", customerId);
					startActivityForResult(intentUpdate, 0);
		        } else {
		            UIUtil.toastLong("非本人客户不能操作");
		            NBSEventTraceEngine.onClickEventExit();
		            return;
		        }
				break;
			case R.id.image_view_customer_info_screen_sms: // 发短信
				Intent smsIntent = new Intent(this, SMSSendScreen.class);
				String name = customer.getName();
				String phone = customer.getPhone();
				if (name != null) {
					smsIntent.putExtra("key_customer_name", name);
				}
				if (phone != null) {
					smsIntent.putExtra("key_customer_phone", phone);
				}
				startActivityForResult(smsIntent, 0);
				break;
			case R.id.image_view_customer_info_screen_arrow_down: // 向下的剪头
				if (linearLayoutMore.getVisibility() == View.GONE) {
					linearLayoutMore.setVisibility(View.VISIBLE);
					imageViewMore.setImageResource(R.drawable.common_arrow_up);
				} else {
					linearLayoutMore.setVisibility(View.GONE);
					imageViewMore.setImageResource(R.drawable.common_arrow_down);
				}
				break;
			case R.id.text_view_customer_info_screen_history_add:
				Intent intent = new Intent(this, HistoryFormScreen.class);
				intent.putExtra("key_customer_id", customerId);
				intent.putExtra("key_reason", "value_reason_manual_arrive");
				// The phase comes from the first history written by the logged-in user. The loop
				// stops at that history even when its stages are null, and only then does the
				// customer's own phase fill in.
				boolean flag = false;//判断是否有效商谈
				//找到自己的第一条商谈
				if (historyList.size() > 0) {
					for (History history : historyList) {
						// A history with no user is not the user's own.
						if (history.getUser() != null && App.getLoginUser().getId().equals(history.getUser().getId())) {
							if (history.getStages() != null) {
								intent.putExtra("key_phase", history.getStages());
								XLog.d("history.getStages()    "+history.getStages());
								flag = true;
							}
							break;
						}
					}
				}
				if (!flag && customer.getPhase() != null) {
        				intent.putExtra("key_phase", customer.getPhase());
        				XLog.d("phase   "+customer.getPhase());
				}
				startActivityForResult(intent, 0);
				break;
			case R.id.image_view_customer_info_screen_player_close: //关闭录音播放
				relativeLayoutPlayer.setVisibility(View.GONE);
				stop();
				break;
			case R.id.image_view_customer_info_screen_player_control: //播放/暂停
		            // Whatever icon pause and play set, the icon is set again here from the branch
		            // taken.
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
    	NBSEventTraceEngine.onClickEventExit();
    }


    @Override
    public void onBackPressed() {
        // The player is released here and set to null, so later onDestroy and timer runs find null
        // and skip it.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release(); //释放资源
            mediaPlayer = null;
        }
        if (isChange) {
            setResult(5);
        }
        finish();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result code except RESULT_CANCELED counts as a change, RESULT_OK included.
        if (resultCode != RESULT_CANCELED) {
            initAllData();
            isChange = true;
        }
    }

    protected void onResume() {
        super.onResume();
        // Analytics page tracking is paired: onPageStart and onResume here, onPageEnd and onPause
        // in onPause.
        MobclickAgent.onPageStart("CustomerInfoScreen");
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CustomerInfoScreen");
        MobclickAgent.onPause(this);
    }

    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops further timerTask runs, so no progress messages are posted
        // after destroy.
        timer.cancel();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        isChange = false;
    }

    // 准备完成后开始播放
    public void onPrepared(MediaPlayer mp) {
        // Fires after prepareAsync in playUrl completes. playUrl has already shown the "pause"
        // icon by then.
        mp.start();
    }

    public void onCompletion(MediaPlayer mp) {
        // Resets the icon and the bar for the next play. The player keeps its source, so play()
        // can start it again.
        imageViewPlayerControl.setBackgroundResource(R.drawable.customer_info_screen_play);
        seekBar.setProgress(0);
    }

    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // percent is 0 to 100 and is applied to the secondary progress directly, so it matches the
        // bar only while the bar's max is 100.
        seekBar.setSecondaryProgress(percent);
    }

    // 拖动进度
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        int progress;
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            this.progress = progress * mediaPlayer.getDuration()
                    / bar.getMax();
        }

        public void onStartTrackingTouch(SeekBar bar) {
        }

        public void onStopTrackingTouch(SeekBar bar) {
            mediaPlayer.seekTo(progress);
        }
    }
    
    /**
     * Handles the server's history page. type is 0 for the first load, 1 for refresh and 2 for
     * load more. Only type 0 shows the footer for no data or for an error.
     */
    @NBSInstrumented
    class LoadCallback extends AsyncCallBack<Response<Page<HistoryDTO>>> {
    	private int type;
		public LoadCallback(int type) {
           this.type = type;
		}
        
    	@Override
    	public void onSuccess(Response<Page<HistoryDTO>> response) {
    		super.onSuccess(response);
    		dismissLoadingView();
            // For each returned history: an unknown user is saved locally, and its voice record is
            // saved while keeping the existing row's sync flag. It is then linked to the current
            // customer and saved under the id of any local row with the same remote id, so reloads
            // update rows instead of duplicating them.
            if (response.getData().getData() != null 
            		&& response.getData().getData().size() > 0 ) {
                for (HistoryDTO historyDTO : response.getData().getData()) {
                	if (historyDTO.getUser()!= null  && historyDTO.getUser().getId() != null && UserService.getInstance().load(historyDTO.getUser().getId()) == null) {
                		//本地无用户信息，保存 用户
						UserService.getInstance().save(historyDTO.getUser().toUser());
					}
                    try {
                        //保存录音信息
                        if (historyDTO.getVoiceRecord() != null) {
                            VoiceRecord vv = historyDTO.getVoiceRecord().toVoiceRecord();
                            VoiceRecord load = VoiceRecordService.getInstance().load(vv.getName());
                            if (load == null) {
                                VoiceRecordService.getInstance().save(vv);
                            }else{
                                vv.setIsSync(load.getIsSync());
                                VoiceRecordService.getInstance().save(vv);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    History history = historyDTO.toHistory();
                    history.setCustomer(customer);
                    History load = HistoryService.getInstance().getByRemoteId(history.getRemoteId());
                    if (load != null) {
                        history.setId(load.getId());
                    }
                    HistoryService.getInstance().save(history);
                }
                // The list is re-read from local storage, so it also holds local histories not yet
                // on the server, and then it is rebound.
                if (CustomerInfoScreen.this.customer != null) {
                    CustomerInfoScreen.this.historyList = HistoryService.getInstance().listByCustomerId(customerId, customer.getRemoteId());
                } else {
                    CustomerInfoScreen.this.historyList = HistoryService.getInstance().listByCustomerId(customerId, null);
                }
        		//刷新页面
        		CustomerInfoScreen.this.listView.setAdapter(new HistoryListAdapter(CustomerInfoScreen.this, CustomerInfoScreen.this.historyList));
            }else if (type == 0) {
                showResultView(0, "无数据", new View.OnClickListener() {
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						loadData(0);
						NBSEventTraceEngine.onClickEventExit();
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
	   			 Gson gson = new Gson();
	   			 // The failure text is read as a JSON Response. A non-empty message is toasted,
	   			 // and text that does not parse falls to the network hint.
	   			 Response<?> gsonData = (Response<?>) NBSGsonInstrumentation.fromJson(gson, strMsg, Response.class);
	   			 if (gsonData.getMessage() != null && !TextUtils.isEmpty(gsonData.getMessage())) {
	   				UIUtil.toastLong(gsonData.getMessage());
	   			}
			} catch (Exception e) {
				UIUtil.toastLong("请检查网络连接");
			}

            if (type == 0) {
                showResultView(1, "数据异常", new View.OnClickListener() {
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						loadData(0);
						NBSEventTraceEngine.onClickEventExit();
					}
				});
    		}
    		onRefreshComplete();
    	}
    }

    /**
     * For the first load, swapping the footer for the loading view is posted to the main looper,
     * so it runs after the current message. The request is sent at once, and the callback's type
     * decides later UI handling.
     */
    private void loadData(int type) {
        if (type == 0) {
            (new Handler()).post(new Runnable() {
                @Override
                public void run() {
                    dismissResultView();
                    showLoadingView();
                }
            });
        }
        HistoryRemoteService.getInstance().view(0,2000,1, customer, new LoadCallback(type));
    }

	public void onRefresh() {
		loadData(1);	
	}

	public void onLoadMore() {
		loadData(2);
	}

	/**
	 * Ends both pull states and any loading dialog, whether the load succeeded or failed.
	 */
	private void onRefreshComplete() {
		listView.stopRefresh();
		listView.stopLoadMore();
		UIUtil.dismissLoadingDialog();
	}
 
	/**
	 * The footer is added once and then reused, and each call replaces its text and click handler.
	 * Results 0 and 1 set the same reload icon, and other values keep the current icon.
	 */
	public void showResultView(int result, String text, View.OnClickListener onClickListener) {
		if (textViewFoot == null) {
			textViewFoot = new TextView(this);
			listView.addFooterView(textViewFoot);
		}
		textViewFoot.setOnClickListener(onClickListener);
		textViewFoot.setText(text);
		textViewFoot.setGravity(Gravity.CENTER);
		if (result == 0) {
			textViewFoot.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.common_button_reload, 0, 0);
		}else if (result == 1) {
			textViewFoot.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.common_button_reload, 0, 0);
		}
	}

	/**
	 * Setting the field to null lets the next showResultView build and add a new footer.
	 */
	public void dismissResultView() {
		if (textViewFoot != null) {
			listView.removeFooterView(textViewFoot);
			textViewFoot = null;
		} 
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Tracing starts right after super.onCreate. The lifecycle overrides below report
		// post-create, post-resume, start and stop to the agent by class name.
		NBSTraceEngine.startTracing(this.getClass().getName());
	}

	@Override
	public void onPostCreate(Bundle bundle) {
		NBSEventTraceEngine.onPostCreateEvent(this.getClass().getName());
		super.onPostCreate(bundle);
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

}
