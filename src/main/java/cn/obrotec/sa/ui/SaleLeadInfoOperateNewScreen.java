/*
 * Shows one sales lead from the local store, keeps it in step with the server, and lets the user
 * act on it. The local id arrives as an intent extra. initData loads the lead, fills the read-only
 * fields, and pushes it to the server: an add when it has no remote id, an update when it is
 * unsynced. It then fetches the lead's history into the XListView when a remote id exists. A
 * single MediaPlayer plays voice records from history rows, and a one-second Timer feeds its
 * position to the seek bar through a main-thread Handler. The shared saleLead, historyList and
 * isOwnLeadInfo link the display code to the click handlers and the history callback.
 */
package cn.obrotec.sa.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.SaleLead;
import cn.obrotec.sa.dto.contact.SaleLeadHistoryDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.contact.HistoryRemoteService;
import cn.obrotec.sa.remote.service.contact.SaleLeadRemoteService;
import cn.obrotec.sa.service.contact.SaleLeadService;
import cn.obrotec.sa.ui.adapter.SaleLeadHistoryListAdapter;
import cn.obrotec.sa.ui.dialog.DisableReasonDialog;
import cn.obrotec.sa.ui.dialog.MyDialog;
import cn.obrotec.sa.ui.fragment.SaleLeadInfoFragment;
import cn.obrotec.sa.ui.fragment.SaleLeadInfoHistoryFragment;
import cn.obrotec.sa.util.HideSoftInputUtil;
import cn.obrotec.sa.util.ManagerContactUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.bqhs.sa.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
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

/**
 * 言谈记录和客户的列表界面新
 */
@NBSInstrumented
public class SaleLeadInfoOperateNewScreen extends StateScreen implements
		View.OnClickListener, MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		XListView.IXListViewListener, TraceFieldInterface {

	/**
	 * Set in initView before initSaleLeadInfoView runs, because both MyDialog instances are built
	 * with it as their context.
	 */
	public static SaleLeadInfoOperateNewScreen instance = null;
	private Context context;
	
	/**
	 * Local database id from the "key_customer_id" extra; 0 means the extra was missing and the
	 * screen finishes.
	 */
	Long customerId = 0L;

	@InjectView(R.id.edit_text_salelead_info_new_fragment_name)
	private EditText editTextName;
	@InjectView(R.id.edit_text_salelead_info_new_fragment_phone)
	private EditText editTextPhone;

	@InjectView(R.id.edit_text_salelead_info_new_fragment_backup_phone)
	private EditText editTextBackupPhone;
	@InjectView(R.id.image_view_salelead_info_new_fragment_backup_transfer_contact)
	private ImageView imageViewBackUpTransferContact;
	@InjectView(R.id.text_view_salelead_info_new_fragment_create_reason)
	private TextView textViewCreateReason;
	@InjectView(R.id.text_view_salelead_info_new_fragment_fenpeiren)
	private TextView textViewFenPeiRen;
	@InjectView(R.id.text_view_salelead_info_new_fragment_fenpei_time)
	private TextView textViewFenPeiTime;
	@InjectView(R.id.text_view_salelead_info_new_fragment_sex)
	private TextView textViewSex;
	@InjectView(R.id.text_view_salelead_info_new_fragment_serial)
	private TextView textViewSerial;
	@InjectView(R.id.text_view_salelead_info_new_fragment_serial_model)
	private TextView textViewSerialModel;
	@InjectView(R.id.text_view_salelead_info_new_fragment_profession)
	private TextView textViewProfession;
	@InjectView(R.id.edit_text_salelead_info_new_fragment_remark)
	private EditText editTextRemark;
	@InjectView(R.id.text_view_salelead_info_new_fragment_yuyue_time)
	private TextView textViewYuYueTime;
	@InjectView(R.id.edit_text_salelead_info_new_fragment_address)
	private EditText editTextAddress;
	@InjectView(R.id.edit_text_salelead_info_new_fragment_weixin)
	private EditText editTextWeixin;
	@InjectView(R.id.text_view_salelead_info_new_fragment_pre_pay_mode)
	private TextView textViewPrePayMode;
	@InjectView(R.id.text_view_salelead_info_new_fragment_pre_order)
	private TextView textViewPreOrder;
	@InjectView(R.id.text_view_salelead_info_new_fragment_quoteInfo)
	private TextView textViewQuoteInfo;
	@InjectView(R.id.text_view_salelead_info_new_fragment_promotion)
	private TextView textViewPromotion;
	/**
	 * Opens SaleLeadFormScreen for editing; showCustomerInfo hides it when the lead belongs to
	 * another user.
	 */
	@InjectView(R.id.button_customer_info_new_screen_save)
	public Button buttonSave;
	@InjectView(R.id.image_view_customer_info_history_new_fragment_player_control)
	private ImageView imageViewPlayerControl;
	@InjectView(R.id.image_view_customer_info_history_new_fragment_player_close)
	private ImageView imageViewPlayerClose;
	@InjectView(R.id.relative_layout_customer_info_history_new_fragment_player)
	private RelativeLayout relativeLayoutPlayer;
	@InjectView(R.id.list_view_salelead_info_history_new_fragment_history) 
	private XListView listView;
	@InjectView(R.id.text_view_salelead_info_history_new_fragment_history_count)
	private TextView textViewCount;
	@InjectView(R.id.image_view_salelead_info_new_fragment_transfer_contact)
	private ImageView imageViewTransferContact;
	@InjectView(R.id.image_view_salelead_info_new_fragment_sms)
	private ImageView imageViewSms;
	@InjectView(R.id.seek_bar_customer_info_history_new_fragment)
	private SeekBar seekBar;
	@InjectView(R.id.text_view_salelead_info_new_fragment_phone_)
	private TextView textViewPhone_;
	@InjectView(R.id.text_view_salelead_info_new_fragment_backup_phone_)
	private TextView textViewBackupPhone_;
	@InjectView(R.id.text_view_salelead_info_new_fragment_fenpei)
	private TextView textViewFenpei;
	@InjectView(R.id.linear_layout_salelead_info_new_fragment_fenpei)
	private LinearLayout linearLayoutFenpei;
	@InjectView(R.id.linear_layout_salelead_info_new_fragment_remark)
	private LinearLayout linearLayoutRemark;
	@InjectView(R.id.text_view_salelead_info_new_fragment_update)
	private TextView textViewUpdate;
	@InjectView(R.id.linear_lead_operate)
	private LinearLayout linearLeadOperate;
	@InjectView(R.id.state_layout)
	private RelativeLayout rl_stateLayout;
	@InjectView(R.id.btn_change)
	private Button btnChange;
	
	@InjectView(R.id.btn_cancel)
	private Button btnCancel;
	
	private LinearLayout linearLayoutInfo;
	private TextView textViewInfo;
	private TextView textViewHistory;
	private SaleLeadInfoFragment customerFormFragment;
	private SaleLeadInfoHistoryFragment customerInfoHistoryFragment;
	ViewPager mViewPager;
	
	private MyDialog delDialog;
	private String disableReasonChoose;

	private TextView textViewFoot;
	
	/**
	 * Text colours resolved once in initView and used by setTextTitleSelectedColor for the
	 * selected and unselected tab.
	 */
	private int white;
	private int black;

	/**
	 * Backgrounds for the two tab halves: the plain pair marks the selected side, the "Null" pair
	 * the unselected one.
	 */
	private int colorLeft = R.drawable.customer_info_bg_left;
	private int colorRight = R.drawable.customer_history_bg_right; 
	private int colorLeftNull = R.drawable.customer_info_bg_null_left;
	private int colorRightNull = R.drawable.customer_history_bg_null_right; 

	Long saleleadId = null;
	String currentViewPager = null;
	/**
	 * Read from the "key_sale_lead_createsource" extra. It only decides whether the assignment
	 * rows show; the click handlers use the lead's own create source instead.
	 */
	String createSource = null;

	private SaleLead saleLead;

	/**
	 * Indexed by the lead's stored pre-pay code, so that code must lie in 0..2.
	 */
	private String[] prePayModeNames = new String[] { "全款", "分期", "先全款后分期" };
	/**
	 * Indexed by the lead's stored pre-order code, so that code must lie in 0..5.
	 */
	private String[] preOrderNames = new String[] { "7天内", "15天内", "1个月内", "3个月内", "半年内", "半年以上" };

	/**
	 * Created in initData and reused for every record, released and set to null in onDestroy;
	 * every player helper checks for null first.
	 */
	private MediaPlayer mediaPlayer;
	private boolean isChange = false;
	/**
	 * Scheduled in initData with timerTask at a one-second period and cancelled in onDestroy.
	 */
	private Timer timer = new Timer(); 
	private Resources resources;
	/**
	 * Filled in initSaleLeadInfoView and passed to DisableReasonDialog as its choices.
	 */
	private String[] disableReasonNames = new String[] {};
	
	/**
	 * Starts true. showCustomerInfo clears it for another user's lead and nothing sets it back, so
	 * LoadCallback then leaves the history panel hidden.
	 */
	private boolean isOwnLeadInfo = true;			// 是否是自己的线索

	@Override
	public void _nbs_setTrace(NBSTraceUnit nbsTraceUnit) {
		// Trace units are not used by this screen.
	}

	public void setCreateSource(String createSource) {
		this.createSource = createSource;
	}

	@Override
	protected void initView() {
		// RoboGuice fills the @InjectView fields when the content view is set, so this must come
		// before any injected field is touched below.
		setContentView(R.layout.salelead_info_operate_new_screen);
		
		PushAgent.getInstance(this).onAppStart();

		super.initView();
		white = getResources().getColor(R.color.white);
		black = getResources().getColor(R.color.black);
		resources = getResources();
		instance = this;
		context = this;
		initSaleLeadInfoView();
		// History arrives in one request, so both pull gestures are turned off.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false); 
		listView.setXListViewListener(this);
		imageViewPlayerClose.setOnClickListener(this);
		imageViewPlayerControl.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnChange.setOnClickListener(this);
		textViewUpdate.setOnClickListener(this);
		buttonSave.setOnClickListener(this);
		
		// The listener removes itself on its first call, so it runs once after the first layout
		// and only logs the list size.
		ViewTreeObserver vto = listView.getViewTreeObserver(); 
	    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
	        @Override 
	        public void onGlobalLayout() { 
	            ViewTreeObserver obs = listView.getViewTreeObserver(); 
	            obs.removeGlobalOnLayoutListener(this); 
	            int px = listView.getHeight();
	            int dpi = listView.getWidth();
	            XLog.d("addOnGlobalLayoutListener listView.getHeight()="+ listView.getHeight());
	        } 
	    });
	}

	/**
	 * Puts an empty SaleLead in place until initAllData loads the real one, so click handlers
	 * never see a null lead. It prefills name and phone from the extras only when they are
	 * non-empty, then builds both dialogs once.
	 */
	public void initSaleLeadInfoView() {
		saleLead = new SaleLead();
		disableReasonNames = new String[] {"号码错误" , "未接听" , "无意向" , "外地客户" , "关机" , "促销不够" , "选购他牌" , "预算不足" , "其它" };
		name = this.getIntent().getExtras().getString("key_customer_name");
		phone = this.getIntent().getExtras().getString("key_customer_phone");
		if (name != null && !"".equals(name)) {
			editTextName.setText(name);
		}
		if (phone != null && !"".equals(phone)) {
			editTextPhone.setText(phone);
		}
		imageViewSms.setOnClickListener(this);
		imageViewTransferContact.setOnClickListener(this);
		imageViewBackUpTransferContact.setOnClickListener(this);
		textViewUpdate.setOnClickListener(this);
		
		iniDelDialog();
		iniToSaveDialog();
	}

	@Override
	protected void initData() {
		super.initData();
		customerId = getIntent().getLongExtra("key_customer_id", 0l);
		createSource = getIntent().getStringExtra("key_sale_lead_createsource");
		if (customerId == 0l) {
			UIUtil.toastLong("参数传递失败");
			try {
				finish(); 
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// The fields stay read-only; edits go through SaleLeadFormScreen, opened by
			// buttonSave.
			setAllEnabled(false);  
			initAllData();
			seekBar.setOnSeekBarChangeListener(new SeekBarChangeEvent());
			try {
				// One player for the whole screen; playUrl resets it before each new record.
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setOnBufferingUpdateListener(this);
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setOnCompletionListener(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Fires at once and then every 1000 ms for the life of the activity; the task itself
			// decides whether there is anything to show.
			timer.schedule(timerTask, 0, 1000);
			
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
                	NBSEventTraceEngine.onItemClickEnter(view, position, this);
                	// Taps are throttled: a tap within 5000 ms of the last accepted one is
                	// rejected. lastClick only moves on an accepted tap. With taps at 0 s, 3 s and
                	// 5.5 s, the 3 s tap is refused and the 5.5 s tap plays. lastClick starts at
                	// 0, so the first tap always passes.
                	if (System.currentTimeMillis() - lastClick <= 5000) {
                        UIUtil.toastCenter("请耐心等待一下下，稍后再点击哦~");
                        NBSEventTraceEngine.onItemClickExit();
                        return;
                      }
                      lastClick = System.currentTimeMillis();
                      
                    SaleLeadHistoryDTO history = historyList.get(position);
                    // A non-empty play URL shows the player and starts loading. Without one, two
                    // cases toast: not uploaded with a non-zero duration, or uploaded with a null
                    // URL. Every other combination, such as a null upload flag, does nothing.
                    if (history.getVoiceRecord() != null) {
                        if(StringUtil.isNotEmpty(history.getVoiceRecord().getPlayurl())) {
                            relativeLayoutPlayer.setVisibility(View.VISIBLE);
                            playUrl(history.getVoiceRecord().getPlayurl());
                        } else {
                            if (history.getVoiceRecord().getIsUploaded() != null && !history.getVoiceRecord().getIsUploaded() && history.getVoiceRecord().getDuration() != 0) {
                                UIUtil.toastLong("录音暂不能播放");
                            } else if (history.getVoiceRecord().getIsUploaded() != null && history.getVoiceRecord().getIsUploaded() && history.getVoiceRecord().getPlayurl() == null) {
                                UIUtil.toastLong("录音文件不存在");
                            }
                        }
                    }
                    NBSEventTraceEngine.onItemClickExit();
                } 
            });
            
            // Consuming every touch on the player overlay keeps taps from reaching the views
            // underneath it.
            relativeLayoutPlayer.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		}
	}

	/**
	 * Only the six edit texts are toggled; the text views are never editable.
	 */
	private void setAllEnabled(boolean enabled) {
		editTextName.setEnabled(enabled);
		editTextPhone.setEnabled(enabled);
		editTextBackupPhone.setEnabled(enabled);
		editTextWeixin.setEnabled(enabled);
		editTextRemark.setEnabled(enabled);
		editTextAddress.setEnabled(enabled);
	}

	/**
	 * Runs on first load and again after a non-cancelled activity result, so it always re-reads
	 * the lead from the local store. A null lead ends the screen.
	 */
	private void initAllData() {
		saleLead = SaleLeadService.getInstance().load(customerId);
		if (saleLead == null) {
			UIUtil.toastLong("数据加载失败");
			try {
				finish(); 
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			showCustomerInfo(saleLead);
			// synCustomer runs before showHistoryInfo, but history is fetched only if the remote
			// id is already set when that call is reached.
			synCustomer();
			showHistoryInfo(saleLead, 0);
			
			// Only the "IDCC分配" source shows the assignment label and rows; any other value, null
			// included, hides them.
			if (!"IDCC分配".equals(createSource)) {
			    XLog.d("**线索的来源 createSource="+ (createSource==null?"null":createSource));
				textViewFenpei.setVisibility(View.GONE);
				linearLayoutFenpei.setVisibility(View.GONE);
			} else {
                XLog.d("~~线索的来源 createSource="+ (createSource==null?"null":createSource));
				textViewFenpei.setVisibility(View.VISIBLE);
				linearLayoutFenpei.setVisibility(View.VISIBLE);
			}
			
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page and session statistics for this screen.
		MobclickAgent.onPageStart("SaleLeadInfoOperateNewScreen"); //统计页面
		MobclickAgent.onResume(this);
	}

	/**
	 * With no remote id, the lead is added on the server and the returned "_id" becomes its remote
	 * id, saved locally. With a remote id and a sync flag that is null or false, it is updated and
	 * then marked synced. Failures change nothing, so a later call tries again.
	 */
	public void synCustomer() {
		if (saleLead.getRemoteId() == null) {
			SaleLeadRemoteService.getInstance().add(saleLead,
					new AsyncCallBack<Response<JsonObject>>() {

						@Override
						public void onSuccess(Response<JsonObject> response) {
							super.onSuccess(response);
							// This local shadows the field of the same name; the field keeps the
							// local database id.
							String customerId = null;
							try {
								// A missing or malformed "_id" leaves null here. That null is
								// stored as the remote id, so the next sync takes the add branch
								// again.
								customerId = response.getData().get("_id").getAsString();
							} catch (Exception e) {
								UIUtil.toastCenter("服务器返回错误，创建不成功");
							}  
							saleLead.setRemoteId(customerId);
							SaleLeadService.getInstance().save(saleLead);
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
						}

					});
		} else {
			// A null flag counts as unsynced, so leads that were never flagged are updated too.
			if (saleLead.getIsSync() == null || !saleLead.getIsSync()) {
				SaleLeadRemoteService.getInstance().update(saleLead,
						new AsyncCallBack<Response<String>>() {

							@Override
							public void onSuccess(Response<String> response) {
								super.onSuccess(response);
								saleLead.setIsSync(true);
								SaleLeadService.getInstance().save(saleLead);
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
							}

						});
			}
		}
	}

    /**
     * Time of the last accepted history-row tap, used by the five-second throttle in initData.
     */
    long lastClick;
    
	@Override
	public void onClick(View view) {
		NBSEventTraceEngine.onClickEventEnter(view, this);
		switch (view.getId()) {
		case R.id.image_button_customer_info_new_screen_cancel:
			HideSoftInputUtil.toggleInput(SaleLeadInfoOperateNewScreen.this);
			finish();
			break;
		// Both this screen and the SMS screen use request code 0; onActivityResult reloads on any
		// result other than RESULT_CANCELED.
		case R.id.button_customer_info_new_screen_save:
			Intent intentUpdate = new Intent(App.getApp(),
					SaleLeadFormScreen.class);
			intentUpdate.putExtra("key_customer_id", customerId);
			startActivityForResult(intentUpdate, 0);
			break;
		case R.id.image_view_customer_info_history_new_fragment_player_close:
			relativeLayoutPlayer.setVisibility(View.GONE);
			stop();
			break;
		// Toggles between pause and resume using the player's own state and swaps the button icon
		// to match.
		case R.id.image_view_customer_info_history_new_fragment_player_control:
			if (isPlay()) {
				pause();
				imageViewPlayerControl
						.setBackgroundResource(R.drawable.customer_info_screen_play);
			} else {
				play();
				imageViewPlayerControl
						.setBackgroundResource(R.drawable.customer_info_screen_pause);
			}
			break;
		// The save-to-contacts dialog is shared with the backup-phone action, so both buttons are
		// rebound on each tap. The contact name is the lead name, a dash and the serial text, e.g.
		// "A" and "B" give "A-B". A false result from getContactPeople is taken to mean the number
		// is already in the contacts.
		case R.id.image_view_salelead_info_new_fragment_transfer_contact:
			final ManagerContactUtil managerContact = new ManagerContactUtil();
			toSavePhoneLocalDialog.setLeftOnclick(new View.OnClickListener() {
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					toSavePhoneLocalDialog.dismiss();
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			toSavePhoneLocalDialog.setRightOnclick(new View.OnClickListener() {
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					String name = saleLead.getName() + "-"
							+ textViewSerial.getText().toString();
					String phone = saleLead.getPhone();
					try {
						boolean isPhone = managerContact.getContactPeople(
								App.getApp(), phone);
						if (!isPhone) {
							UIUtil.toastLong("本地通讯录已包含该客户信息");
						} else {
							managerContact.InsertContact(App.getApp(), name,
									phone);
							UIUtil.toastLong("添加成功！");
						}
					} catch (Exception e) {
						UIUtil.toastLong("添加失败，请检查权限设置");
						e.printStackTrace();
					}
					toSavePhoneLocalDialog.dismiss();
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			this.toSavePhoneLocalDialog.show();
			break;
		// Name and phone are passed only when present, so SMSSendScreen may receive neither.
		case R.id.image_view_salelead_info_new_fragment_sms:
			Intent smsIntent = new Intent(App.getApp(), SMSSendScreen.class);
			String name = this.saleLead.getName();
			String phone = this.saleLead.getPhone();
			if (name != null)
				smsIntent.putExtra("key_customer_name", name);
			if (phone != null)
				smsIntent.putExtra("key_customer_phone", phone);
			startActivityForResult(smsIntent, 0);
			break;
		// Same flow as the main phone, but the number comes from the displayed backup-phone field
		// rather than the lead object.
		case R.id.image_view_salelead_info_new_fragment_backup_transfer_contact:
			final ManagerContactUtil managerContact2 = new ManagerContactUtil();
			toSavePhoneLocalDialog.setLeftOnclick(new View.OnClickListener() {
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					toSavePhoneLocalDialog.dismiss();
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			toSavePhoneLocalDialog.setRightOnclick(new View.OnClickListener() {
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					String name = saleLead.getName() + "-"
							+ textViewSerial.getText().toString();
					String phone = editTextBackupPhone.getText().toString();
					try {
						boolean isPhone = managerContact2.getContactPeople(
								App.getApp(), phone);
						if (!isPhone) {
							UIUtil.toastLong("本地通讯录已包含该客户信息");
						} else {
							managerContact2.InsertContact(App.getApp(), name,
									phone);
							UIUtil.toastLong("添加成功！");
						}
					} catch (Exception e) {
						UIUtil.toastLong("添加失败，请检查权限设置");
						e.printStackTrace();
					}
					toSavePhoneLocalDialog.dismiss();
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			this.toSavePhoneLocalDialog.show();
			break;
		case R.id.btn_cancel:
			// The button is disabled for 3000 ms so repeated taps within that window cannot open
			// several dialogs or send several requests.
			btnCancel.setEnabled(false);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					btnCancel.setEnabled(true);
				}
			} , 3000);

			// An "IDCC分配" lead is cancelled with the fixed reason "未到店" after a yes/no dialog.
			// Every other source asks for a defeat reason first.
			if (saleLead.getCreateSource() != null
					&& saleLead.getCreateSource().equals("IDCC分配")) {
				delDialog.setLeftOnclick(new View.OnClickListener() {

					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						delDialog.dismiss();
						NBSEventTraceEngine.onClickEventExit();
					}
				});

				delDialog.setRightOnclick(new View.OnClickListener() {
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						cancel(saleLead, "未到店", saleLead.getCreateSource());
						delDialog.dismiss();
						NBSEventTraceEngine.onClickEventExit();
					}
				});
				delDialog.show();
			} else {
				showDisableReasonDialog(saleLead, saleLead.getCreateSource());
			}
			break;
		case R.id.btn_change:
			// Disabled for 3000 ms, like the cancel button, so one tap starts one screen.
			btnChange.setEnabled(false);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					btnChange.setEnabled(true);
				}
			} , 3000);

			Intent intent = new Intent(context, CustomerInfoFormCreateWillingScreen.class);
			// The next screen gets both ids: the server id under "key_sale_lead_id" and the local
			// id under "localId".
			intent.putExtra("key_sale_lead_id", saleLead.getRemoteId());
			intent.putExtra("localId", saleLead.getId());

			context.startActivity(intent);
			break;
		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	/**
	 * Cancels the lead on the server by its remote id. On success the local copy is deleted and
	 * the screen closes. On failure a non-empty server message is toasted and the lead stays.
	 */
	private void cancel(final SaleLead saleLead, String cancelReason, String createSource) {
		SaleLeadRemoteService.getInstance().cancel(saleLead.getRemoteId(),
				cancelReason, createSource,
				new AsyncCallBack<Response<String>>() {

					@Override
					public void onSuccess(
							Response<String> response) {
						super.onSuccess(response);
						SaleLeadService.getInstance().delete(saleLead);
						UIUtil.dismissLoadingDialog();
						UIUtil.toastCenter("处理成功");
						finish();
					}

					@Override
					public void onFailure(Throwable t,
							int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (!TextUtils.isEmpty(strMsg))
							UIUtil.toastLong(strMsg);
						UIUtil.dismissLoadingDialog();
					}

				});
	}

	/**
	 * The save callback returns false on an empty choice and true otherwise. The choice is kept in
	 * disableReasonChoose so the confirm handler can read it; "考虑一下" clears it.
	 */
	private void showDisableReasonDialog(final SaleLead saleLead, final String createSource) {
		new DisableReasonDialog(context, disableReasonNames, new DisableReasonDialog.DisableReasonSaveListener() {
				@Override
				public boolean save(String disableReason) {
					if (disableReason == null || "".equals(disableReason)) {
						UIUtil.toastLong("请选择战败原因");
						return false;
					}
					SaleLeadInfoOperateNewScreen.this.disableReasonChoose = disableReason;

					if (SaleLeadInfoOperateNewScreen.this.disableReasonChoose != null && !SaleLeadInfoOperateNewScreen.this.disableReasonChoose.equals("")) {
						UIUtil.confirmExit(SaleLeadInfoOperateNewScreen.this.context, "温馨提示", "确认战败该线索吗？线索战败后将不再归属于您",
								"确认战败", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										HideSoftInputUtil.toggleInput(SaleLeadInfoOperateNewScreen.this.context);
										cancel(saleLead, disableReasonChoose, createSource);
										dialog.dismiss();
									}
								}, "考虑一下", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										disableReasonChoose = "";
										dialog.dismiss();
									}
								});
					}
					return true;
				}
			});
	}
    
	// 设置客户基本信息和交往记录互转时的背景颜色值
	private void setTextTitleSelectedColor(int selected) {
		// 0 highlights the info tab; any other value highlights the history tab.
		if (selected == 0) {
			textViewInfo.setTextColor(white);
			textViewInfo.setBackgroundResource(colorLeft);
			textViewHistory.setTextColor(black);
			textViewHistory.setBackgroundResource(colorRightNull);
		} else {
			textViewInfo.setTextColor(black);
			textViewInfo.setBackgroundResource(colorLeftNull);
			textViewHistory.setTextColor(white);
			textViewHistory.setBackgroundResource(colorRight);
		}
	}

	/**
	 * Built once by iniToSaveDialog; its button handlers are attached per tap in onClick.
	 */
	private MyDialog toSavePhoneLocalDialog;
	/**
	 * Prefill values from the intent extras, used only to seed the name and phone fields.
	 */
	private String name;
	private String phone;

	/**
	 * Only texts are set here; the button handlers are attached in onClick each time the dialog is
	 * shown.
	 */
	private void iniDelDialog() {
		delDialog = new MyDialog(instance);
		TextView titile = delDialog.getTitle();
		TextView content = delDialog.getContent();
		Button left = delDialog.getLeft();
		Button right = delDialog.getRight();

		titile.setText("提示");
		content.setText("确定此客户未到店吗？\n确定后，该线索将返回给分配人继续跟进");
		left.setText("取消");
		right.setText("确定");

	}

	private void iniToSaveDialog() {
		toSavePhoneLocalDialog = new MyDialog(instance);
		TextView titile = toSavePhoneLocalDialog.getTitle();
		TextView content = toSavePhoneLocalDialog.getContent();
		Button left = toSavePhoneLocalDialog.getLeft();
		Button right = toSavePhoneLocalDialog.getRight();

		titile.setText("提示");
		content.setText("确认转存到手机吗？");
		left.setText("取消");
		right.setText("确定");
	}

	private List<SaleLeadHistoryDTO> historyList;
	SaleLeadHistoryListAdapter saleLeadHistoryListAdapter;

	// 显示客户基本资料信息
	private void showCustomerInfo(SaleLead customer) {
		editTextName.setText(customer.getName());
		editTextPhone.setText(customer.getPhone());

		textViewCreateReason.setText(customer.getMergeSource());
		// A null sex defaults to "男" and is written into the lead object in memory; any value
		// other than "男" displays as "女".
		if (customer.getSex() == null) {
			textViewSex.setText("男");// 如果为空，默认为男。
			customer.setSex("男");
		}
		if (customer.getSex().equals("男")) {
			textViewSex.setText("男");
		} else {
			textViewSex.setText("女");
		}
		
		// 显示品牌
		if (StringUtil.isNotEmpty(customer.getSerial())) {
			textViewSerial.setText(customer.getSerial());
		}
		
		// 显示车款
        if (StringUtil.isNotEmpty(customer.getYearName())) {
            textViewSerialModel.setText(customer.getYearName());
        } else
            textViewSerialModel.setText("");
        
		textViewProfession.setText(customer.getJob());
		
		if (StringUtil.isNotEmpty(customer.getRemark())) {
			editTextRemark.setText(customer.getRemark());
		} else {
			editTextRemark.setText("");
		}
		
		// Each non-empty part is followed by a space, so province "P", empty city, district "D"
		// and address "X" give "P D X".
		String pcd = (StringUtil.isNotEmpty(customer.getProvince()) ? customer.getProvince() + " " : "")
				+ (StringUtil.isNotEmpty(customer.getCity()) ? customer.getCity() + " " : "")
				+ (StringUtil.isNotEmpty(customer.getDistrict()) ? customer.getDistrict() + " " : "");
		if (StringUtil.isNotEmpty(customer.getAddress())) {
			editTextAddress.setText(pcd + customer.getAddress());
		} else {
			editTextAddress.setText(pcd);
		}

		// The backup-phone transfer icon is shown only when there is a backup number to save.
		if (StringUtil.isNotEmpty(customer.getBackupPhone())) {
			editTextBackupPhone.setText(customer.getBackupPhone());
			imageViewBackUpTransferContact.setVisibility(View.VISIBLE);
		} else {
			editTextBackupPhone.setText("");
			imageViewBackUpTransferContact.setVisibility(View.GONE);
		}
		

		if (StringUtil.isNotEmpty(customer.getWeixin())) {
			editTextWeixin.setText(customer.getWeixin());
		} else {
			editTextWeixin.setText("");
		}
		
		if (customer.getPrePayMode() != null) {
			textViewPrePayMode.setText(prePayModeNames[customer.getPrePayMode()]);
		} else {
			textViewPrePayMode.setText("");
		}
		
		if (customer.getPreOrder() != null) {
			textViewPreOrder.setText(preOrderNames[customer.getPreOrder()]);
		} else {
			textViewPreOrder.setText("");
		}
		
		if (StringUtil.isNotEmpty(customer.getQuoteInfo())) {
			textViewQuoteInfo.setText(customer.getQuoteInfo());
		} else {
			textViewQuoteInfo.setText("");
		}
		
		if (StringUtil.isNotEmpty(customer.getPromotion())) {
			textViewPromotion.setText(customer.getPromotion());
		} else {
			textViewPromotion.setText("");
		}
		
		if (StringUtil.isNotEmpty(customer.getTrackerName())) {
			textViewFenPeiRen.setText(customer.getTrackerName());
		} else {
			textViewFenPeiRen.setText("");
		}
		
		if (customer.getTrackOn() != null) {
			// Both dates use the shared year-month-day hour-minute format and show blank when
			// unset.
			textViewFenPeiTime.setText(Constants.SDF_YMD_HM.format(customer.getTrackOn()));
		} else {
			textViewFenPeiTime.setText("");
		}
		
		if (customer.getBespeakOn() != null) {
			textViewYuYueTime.setText(Constants.SDF_YMD_HM.format(customer.getBespeakOn()));
		} else {
			textViewYuYueTime.setText("");
		}

		// Only the lead's owner, matched by login user id, sees the edit button.
		if (!App.getLoginUser().getId().equals(customer.getUserId())) { //不是自己的线索
			buttonSave.setVisibility(View.GONE);
		} else {
			buttonSave.setVisibility(View.VISIBLE);
		} 

		// 显示操作
		if (customer.getCreateSource() != null && (customer.getCreateSource().equals("IDCC分配") || customer.getCreateSource().equals("自行到店"))) {
            if (customer.getCreateSource().equals("自行到店")) {
                btnCancel.setVisibility(View.GONE);
            } else {
                btnCancel.setVisibility(View.VISIBLE);
                btnCancel.setText("未到店");
            }
		
		} else {
			btnCancel.setVisibility(View.VISIBLE);
			btnCancel.setText("战 败");
		}
		
		try {
			// For another user's lead, the operation bar, history label and panel, and edit button
			// are all hidden. isOwnLeadInfo is cleared so LoadCallback does not show them again.
			if (App.getLoginUser() != null && !App.getLoginUser().getId().equals(customer.getUserId())) {
	            linearCheckrecordLabel.setVisibility(View.GONE);
	            linearLeadOperate.setVisibility(View.GONE); 
	            rl_stateLayout.setVisibility(View.GONE);
	            buttonSave.setVisibility(View.GONE);
	            isOwnLeadInfo = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * History is keyed by the server id, so a lead without one shows no history.
	 */
	private void showHistoryInfo(SaleLead customer, int type) {
		if (customer.getRemoteId() != null) {
			loadData(type);
		}
	}

	private final int RESULT_CODE_MERGE_SOURCE = 999;

	// 加载数据
	private void loadData(final int type) {
		UIUtil.dismissLoadingDialog();
		if (type == 0) {
			// Posting defers the view swap until the current message finishes.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					dismissResultView();
					showLoadingView();
				}
			});
		}
		HistoryRemoteService.getInstance().saleLeadView(0, 2000, 0,
				saleLead.getRemoteId(), new LoadCallback(type));
	}

	@InjectView(R.id.linear_checkrecord_label)
	private LinearLayout linearCheckrecordLabel;
	/**
	 * The footer text view is created and added only once, then reused; dismissResultView removes
	 * it and clears the field so the next call adds a new one. Results 0 and 1 get the same reload
	 * icon, and any other value leaves the icon as it was.
	 */
	@Override
	public void showResultView(int result, String text,
			View.OnClickListener listener) {
		if (textViewFoot == null) {
			try {
				textViewFoot = new TextView(App.getApp());
				listView.addFooterView(textViewFoot);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		textViewFoot.setOnClickListener(listener);
		textViewFoot.setText(text);
		textViewFoot.setGravity(Gravity.CENTER);
		if (result == 0) {
			textViewFoot.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.common_button_reload, 0, 0);
		} else if (result == 1) {
			textViewFoot.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.common_button_reload, 0, 0);
		}
	}

	@Override
	public void dismissResultView() {
		if (textViewFoot != null) {
			listView.removeFooterView(textViewFoot);
			textViewFoot = null;
		}
	}
 
	
	@NBSInstrumented
	class LoadCallback extends
			AsyncCallBack<Response<Page<SaleLeadHistoryDTO>>> {
		private int type;

		public LoadCallback(int type) {
			this.type = type;
		}

		@Override
		public void onSuccess(Response<Page<SaleLeadHistoryDTO>> response) {
			super.onSuccess(response);
			dismissLoadingView();
			// Null or empty data never replaces the list; on a first load it shows a "无数据" footer
			// whose tap retries with type 0.
			if (response.getData().getData() != null
					&& response.getData().getData().size() > 0) {
				historyList = response.getData().getData();
				saleLeadHistoryListAdapter = new SaleLeadHistoryListAdapter(
						App.getApp(), historyList);
				
				listView.setAdapter(saleLeadHistoryListAdapter);
					
				// The history panel is sized only for the user's own lead, since another user's
				// lead keeps it hidden.
				if (isOwnLeadInfo) {  // 只初始化自己的列表
					if (historyList != null && historyList.size() > 0) {
						textViewCount.setVisibility(View.VISIBLE);
		                rl_stateLayout.setVisibility(View.VISIBLE);
		                linearCheckrecordLabel.setVisibility(View.VISIBLE);
		                
		                // 按描述长度估算每条记录的高度
		                int totalHeight = 0;
		                // Rows are sized from description length, not from measurement. Each row
		                // starts at 200 px and is multiplied by length / 12 once that is at least
		                // 1. A 30-character description gives 2 × 200 = 400; 11 characters or none
		                // give 200.
		                int perHeight = 200;
		                for (int i = 0, len = saleLeadHistoryListAdapter.getCount(); i < len; i++) {
		                	perHeight = 100 * 2;
		                	View listItem = saleLeadHistoryListAdapter.getView(i, null, listView);
		                	if (StringUtil.isNotEmpty(historyList.get(i).getDescription())) {
		                		int s = historyList.get(i).getDescription().length();
		                		perHeight = perHeight * (s / 12 == 0 ? 1 : s / 12);
		                	}
		                	listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				            totalHeight += perHeight;
				            XLog.d("listItem.getMeasuredHeight()=" + listItem.getMeasuredHeight() + ",perHeight=" + perHeight);
		                }
		                XLog.d("totalHeight = " + totalHeight);
		                
		                // listView.getDividerHeight()获取子项间分隔符占用的高度
		                RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) rl_stateLayout.getLayoutParams();
		                // Panel height is the dividers between rows plus the row estimates plus
		                // 80. Rows of 200, 400 and 200 with a 2 px divider give 2 × 2 + 800 + 80 =
		                // 884.
		                linearParams.height = listView.getDividerHeight() * (saleLeadHistoryListAdapter.getCount() - 1) + totalHeight + 80;
		                rl_stateLayout.setLayoutParams(linearParams);
		                
		                XLog.d("rl_stateLayout.height="+rl_stateLayout.getHeight());
		                
					} else {
						textViewCount.setVisibility(View.GONE);
						rl_stateLayout.setVisibility(View.GONE);
						linearCheckrecordLabel.setVisibility(View.GONE);
					}
				}
			} else if (type == 0) {
				showResultView(0, "无数据", new View.OnClickListener() {
					@Override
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

			XLog.d("ooooooooooooo SaleLeadInfoOperateNewScreen onFailure strMsg="+strMsg);

			try {
				Gson gson = new Gson();
				Response<?> response = NBSGsonInstrumentation.fromJson(gson, strMsg, Response.class);
				if(!TextUtils.isEmpty(response.getMessage())) {
					UIUtil.toastLong(response.getMessage());
				}
			} catch (Exception e) {
				UIUtil.toastLong("请检查网络连接");
			}

			if (type == 0) {
				showResultView(1, "数据异常", new View.OnClickListener() {
					@Override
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

	@Override
	public void onRefresh() { 
		loadData(1);
	}

	@Override
	public void onLoadMore() {
		loadData(2); 
	}

	/**
	 * Ends both list indicators and any loading dialog, whatever path the request took.
	 */
	private void onRefreshComplete() {
		listView.stopRefresh();
		listView.stopLoadMore();
		UIUtil.dismissLoadingDialog();
	}
	
	/**
	 * Resumes the prepared or paused record; a new record goes through playUrl instead.
	 */
	private void play() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
	}

	private void playUrl(String url) {
		try {
			// reset returns a reused player to its idle state, which setDataSource requires.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			// prepareAsync returns at once and prepares in the background. playUrl never calls
			// start itself; playback begins from onPrepared.
			mediaPlayer.prepareAsync(); 
		} catch (Exception e) {
			// On failure the method returns before the icon change, so the control keeps its
			// previous icon.
			UIUtil.toastLong("录音播放失败，请检查网络是否连接好");
			return;
		}
		imageViewPlayerControl
				.setBackgroundResource(R.drawable.customer_info_screen_pause);
	}

	/**
	 * Exceptions from pausing are swallowed, and the play icon is set either way.
	 */
	private void pause() {
		try {
			mediaPlayer.pause();
		} catch (Exception e) {
		}
		imageViewPlayerControl
				.setBackgroundResource(R.drawable.customer_info_screen_play);
	}

	/**
	 * Reports false when there is no player or it throws, so the toggle in onClick then calls
	 * play.
	 */
	private boolean isPlay() {
		boolean isPlay = false;
		if (mediaPlayer != null) {
			try {
				isPlay = mediaPlayer.isPlaying();
			} catch (Exception e) {
			}
		}
		return isPlay;
	}

	private void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
	}
	
	/**
	 * Turns seek-bar progress into a player position in milliseconds and seeks only when the
	 * finger lifts. With a max of 100, a 60000 ms record and progress 25, the target is 15000 ms.
	 */
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			this.progress = progress * mediaPlayer.getDuration()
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
	 * Runs on the Timer thread, so it only posts a message and leaves the view update to
	 * handleProgress on the main thread. It skips ticks while the bar is pressed so the update
	 * does not pull the thumb away from the user's drag.
	 */
	private TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			if (mediaPlayer == null)
				return;
			if (isPlay() && !seekBar.isPressed()) {
				handleProgress.sendEmptyMessage(0);
			}
		}
	};

	/**
	 * Created during construction on the main thread, so messages are handled on the main looper.
	 * The position maps onto the bar as max × position / duration: max 100, 30000 of 120000 ms
	 * gives 25. The duration check skips players with no known length.
	 */
	private Handler handleProgress = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mediaPlayer != null) {
				int position = mediaPlayer.getCurrentPosition();
				int duration = mediaPlayer.getDuration();
				if (duration > 0) {
					long pos = seekBar.getMax() * position / duration;
					seekBar.setProgress((int) pos);
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		try {
			super.onDestroy();
			this.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The timer is cancelled and the player released and set to null, so a late tick or
		// message finds no player and does nothing.
		timer.cancel();
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		isChange = false;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {
		// The buffered percentage is shown as the seek bar's secondary track.
		seekBar.setSecondaryProgress(bufferingProgress);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		imageViewPlayerControl
				.setBackgroundResource(R.drawable.customer_info_screen_play);
		seekBar.setProgress(0);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Playback starts here, once the prepareAsync begun in playUrl has finished.
		mediaPlayer.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-cancelled result reloads the lead, resyncs it and refetches history, so edits
		// made on the opened screen appear here.
		if (resultCode != RESULT_CANCELED) {
			XLog.d("SaleLeadInfoFragment onActivityResult");
			initAllData();
		}
	}
	
	// 	nbs.Start
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tracing lifecycle hooks: each reports the activity's class name to the tracing agent
		// around the matching superclass call.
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
		// The start and stop hooks report to the application state monitor before calling the
		// superclass.
		NBSApplicationStateMonitor.getInstance().activityStarted(
				getClass().getName());
		super.onStart();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(
				getClass().getName());
		super.onStop();
	}
	// nbs.End
}
