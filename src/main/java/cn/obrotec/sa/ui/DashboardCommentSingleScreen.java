/*
 * Shows one evaluation record, picked by history id from the comment list service, with its voice
 * recording playable in a bottom player panel and replies posted through popup editors. initData
 * reads the intent, builds the MediaPlayer and starts a one-second timer, then loadData asks for a
 * page. LoadCallback keeps the matching item, binds or refreshes the adapter and fills the bravo
 * and comment totals. The adapter's play listener, the panel buttons and the MediaPlayer callbacks
 * share currentUrl and prepared to decide between resuming a clip and preparing a new one. Replies
 * go through Myflush, showDiscuss and comment, and a successful post reloads the screen through
 * the static instance.
 */
package cn.obrotec.sa.ui;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.obrotec.sa.dto.lead.CommentDTO;
import cn.obrotec.sa.dto.lead.CommentInfoDTO;
import cn.obrotec.sa.dto.lead.CommentPage;
import cn.obrotec.sa.dto.report.DashboardDayDcussionHistoryDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.lead.CommentRemoteService;
import cn.obrotec.sa.ui.adapter.CommentChildListAdapter;
import cn.obrotec.sa.ui.adapter.DashboardCommentListAdapter;
import cn.obrotec.sa.ui.bean.Reply;
import cn.obrotec.sa.ui.dialog.ListDialog;
import cn.obrotec.sa.ui.view.FaceRelativeLayout;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.bqhs.sa.R;
import com.google.gson.Gson;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import roboguice.inject.InjectView;

/**
 * 上级评价页面
 */
@NBSInstrumented
public class DashboardCommentSingleScreen  extends StateScreen implements XListView.IXListViewListener,View.OnClickListener , MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
 
	
	 /**
	  * Set in initView and read by comment's success callback, which reloads this screen through
	  * it after a reply is posted.
	  */
	 public static  DashboardCommentSingleScreen  instance; 
	@InjectView(R.id.state_layout)
    private RelativeLayout topLayout;
	
    private EditText replyEdit;
    
    private Button sendBtn;
	
	/**
	 * Created on the first successful load and reused after that; later loads only hand it a new
	 * list.
	 */
	private DashboardCommentListAdapter listAdapter;
	
	 private ListDialog dialog;//列表展示dialog
	 private String customerStatus;
	 
	 /**
	  * window is the small action popup and editWindow the reply editor; initPopWindow builds both
	  * before any load can finish, and both are passed to the adapter when it is created.
	  */
	 private PopupWindow window,editWindow;
	 
	
	 @InjectView(R.id.list_view_comment_list_screen)
    private XListView listView;

    /**
     * Every comment fetched so far: replaced on a first load or refresh, appended to on load-more.
     */
    private List<CommentInfoDTO> items;
    
    /**
     * Rebuilt on every successful response and holds at most one entry, the first item in items
     * whose history id equals commentIdChoosed.
     */
    private List<CommentInfoDTO> itemsChoosed;
    
    /**
     * With 100 per request, a record beyond the first 100 only appears once a load-more appends a
     * later page.
     */
    private int PAGE_SIZE = 100;
    private int nextPage = 1;
    private boolean isEnd = false;
    
    /**
     * History id of the record to show, read from the intent in initData; when no fetched item
     * matches it, the list stays empty.
     */
    private String commentIdChoosed=null;
    
    private InputMethodManager manager;
   
    @InjectView(R.id.relative_layout_user_history_list_screen_player)
    private RelativeLayout relativeLayoutPlayer;
    @InjectView(R.id.image_view_user_history_list_screen_player_close)
    private ImageView imageViewPlayerClose;
    @InjectView(R.id.image_view_user_history_list_screen_player_control)
    private ImageView imageViewPlayerControl;
    @InjectView(R.id.seek_bar_user_history_list_screen)
    private SeekBar seekBar;

    /**
     * Created in initData and set to null when released on back or destroy, which is why the
     * player helpers check for null.
     */
    private MediaPlayer mediaPlayer;

    private Timer timer = new Timer();
    /**
     * Url of the clip loaded into mediaPlayer. The play listener compares it with the tapped url
     * to resume rather than reload, and the error listener, the close button and back clear it.
     */
    private String currentUrl = null;
    /**
     * False from playStart until onPrepared, so playContinue never calls start on a player that is
     * still preparing.
     */
    private boolean prepared = false;
    
     @InjectView(R.id.text_view_comment_list_screen_bravo)
    private TextView textViewBravo;
     
      @InjectView(R.id.text_view_comment_list_screen_count)
    private TextView textViewCount;
      
      DashboardDayDcussionHistoryDTO dashboardDayDcussionHistoryDTO=null;
      
    @Override
    protected void initView() {
        // The content view is set first because injected views such as listView are bound when it
        // is set, and the listView calls below need them.
        setContentView(R.layout.dashboard_comment_single_screen);
        registerTitleBack(this);
        PushAgent.getInstance(this).onAppStart();
        // Load-more stays off until the first response; onRefreshComplete then turns it on
        // whenever isEnd is false.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        super.initView();
        
         initPopWindow();
         dialog = new ListDialog(this);
         instance=this;
    }

    /**
     * Runs on the Timer's background thread, so it only posts a message and leaves the seek bar
     * update to handleProgress. It skips the tick while the user holds the bar, so a drag in
     * progress is not overwritten.
     */
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            if (mediaPlayer != null) {
                if (isPlay() && !seekBar.isPressed()) {
                	handleProgress.sendEmptyMessage(0);
                }
            }
        }
    };


    /**
     * Created during construction on the main thread, so its messages run there. It maps the play
     * position onto the bar range: with max 100, position 30000 ms and duration 120000 ms, 100 *
     * 30000 / 120000 gives 25.
     */
    private Handler handleProgress = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mediaPlayer != null) {
                int position = mediaPlayer.getCurrentPosition();
                int duration = mediaPlayer.getDuration();
                // Duration can be -1 before a clip is prepared, and 0 would divide by zero, so
                // only a positive duration moves the bar.
                if (duration > 0) {
                    long pos = seekBar.getMax() * position / duration;
                    seekBar.setProgress((int) pos);
                }
            }
        }
    };


    @Override
    protected void initData() {
        super.initData();
        setScreenTitle("上级评价");
       getIntent().getStringExtra("key_image_path");
        commentIdChoosed=getIntent().getStringExtra("commentIdChoosed");
     
       customerStatus=   getIntent().getStringExtra("customerStatus");
       dashboardDayDcussionHistoryDTO=(DashboardDayDcussionHistoryDTO) getIntent().getSerializableExtra("dashboardDayDcussionHistoryDTO");
     
      
        seekBar.setOnSeekBarChangeListener(new SeekBarChangeEvent());

        // One player is built here and reused for every clip; its listeners send preparation,
        // completion, buffering and errors back into this screen.
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            // Returning true marks the error as handled, so MediaPlayer does not also call
            // onCompletion. Clearing currentUrl makes the next tap on the same row prepare the
            // clip again.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer player, int what, int extra) {
                    currentUrl = null;
                    UIUtil.toastLong("录音播放失败，请检查网络是否连接好");
                    imageViewPlayerControl.setBackgroundResource(R.drawable.user_history_list_screen_play);
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // No initial delay and a one-second period; the ticks do nothing until a clip is playing.
        timer.schedule(timerTask, 0, 1000);

        loadData(0);
    }

    /**
     * type selects the mode: 0 is a first load with the full-screen loading view and the no-data
     * or error views, 1 is a refresh that scrolls back to the top, and 2 is a load-more that
     * appends. Only type 2 requests nextPage; the other types always ask for page 1.
     */
    public void loadData(int type) {
    	 if (type == 0) {
             // Posting defers the swap to the loading view until the current call has returned to
             // the main loop.
             new Handler().post(new Runnable() {
			
                 @Override
                 public void run() {
                	 dismissResultView();
                     showLoadingView();
                 }
             });
         }
    	 
    	 int page=1;
     	 if(type==2){
     		 page=nextPage;
     	 }
    	 
        CommentRemoteService.getInstance().list(page, PAGE_SIZE, new LoadCallback(type));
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
     * Runs after every response, success or failure. It ends both pull gestures, sets load-more
     * from isEnd and closes the modal dialog opened by the refresh button.
     */
    private void onRefreshComplete() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setPullLoadEnable(!isEnd);
        UIUtil.dismissLoadingDialog();
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            // The refresh button shows a modal dialog instead of the full-screen loading view, so
            // it loads with type 1.
            case R.id.button_comment_list_screen_refresh:
                UIUtil.showLoadingDialog(this);
                loadData(1);
                break;
            // Closing the panel sets the row's play icon tag to false so the row shows as not
            // playing, then drops the clip; the next tap on any row prepares it from scratch.
            case R.id.image_view_user_history_list_screen_player_close:
                relativeLayoutPlayer.setVisibility(View.GONE);
                 if (listAdapter.getImageViewCurrent() != null) {
                     listAdapter.getImageViewCurrent().setTag(false);
                 }
                currentUrl = null;
                stop();
                break;
            case R.id.image_view_user_history_list_screen_player_control:
                // The panel button toggles pause and resume. Resume only starts a prepared clip,
                // but the icon and the row tag switch at once either way.
                if (isPlay()) {
                    pauseMe();
                    imageViewPlayerControl.setBackgroundResource(R.drawable.user_history_list_screen_play);
                    if (listAdapter.getImageViewCurrent() != null) {
                        listAdapter.getImageViewCurrent().setTag(false);
                    }
                } else {
                    playContinue();
                    imageViewPlayerControl.setBackgroundResource(R.drawable.user_history_list_screen_pause);
                    if (listAdapter.getImageViewCurrent() != null) {
                        listAdapter.getImageViewCurrent().setTag(true);
                    }
                }
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
    
    @NBSInstrumented
    class LoadCallback extends AsyncCallBack<Response<CommentPage>> {
        private int type;

        public LoadCallback(int type) {
            this.type = type;
        }

        @Override
        public void onSuccess(Response<CommentPage> response) {
            super.onSuccess(response);
            dismissLoadingView();
            // A new list on every response, so the adapter never keeps the one from an earlier
            // load.
            itemsChoosed=new ArrayList<CommentInfoDTO>();
            try {
                // A missing body, a missing list and an empty list all go to the no-data branch
                // below.
                if (response.getData() != null && response.getData().getData() != null && response.getData().getData().size() > 0) {

                    // A first load or refresh restarts at page 1 and the increment below makes
                    // nextPage 2. Every non-empty page advances it by one. An empty response
                    // leaves it unchanged.
                    if (type != 2) {
                        nextPage = 1;
                    }

                    nextPage += 1;
                   
                    
                    List<CommentInfoDTO> list= response.getData().getData();
                    if(type==2){
                    	// A load-more that arrives before any first load starts items with its
                    	// page.
                    	if(items==null){
                    		items=list;
                    	}else{
                    		items.addAll(list);
                    	}
                    }else{
                    	items=list;
                    }
                    //过滤数据
                    if(items!=null&&items.size()>0){
                    	// The id comparison calls equals on the item's history id, so a null id
                    	// throws and the catch below shows "-" in both counters.
                    	for(CommentInfoDTO commentInfoDTO:items){
                    		if(commentInfoDTO.getHistoryId().equals(commentIdChoosed)){
                    			// The voice record's upload flag, url and duration are copied onto
                    			// the item itself, where the list rows read them.
                    			if(commentInfoDTO.getVoiceRecord()!=null){
                    				commentInfoDTO.setIsUploaded(commentInfoDTO.getVoiceRecord().getIsUploaded());
                    				commentInfoDTO.setVoiceRecordUrl(commentInfoDTO.getVoiceRecord().getPlayurl());
                    				commentInfoDTO.setDuration(commentInfoDTO.getVoiceRecord().getDuration());
                    				 XLog.d("88888"+" url="+commentInfoDTO.getVoiceRecord().getPlayurl()+","+commentInfoDTO.getVoiceRecord().getDuration());
                    			}
                    			itemsChoosed.add(commentInfoDTO);
                    			 XLog.d("itemsChoosed"+" duration="+commentInfoDTO.getDuration()+","+commentInfoDTO.getHistoryId()+",url="+commentInfoDTO.getVoiceRecordUrl());
                    			// Only the first match is kept; later items with the same history
                    			// id are ignored.
                    			break;
                    		}
                    	}
                    }
                    
                    if (listAdapter == null) {
                        listAdapter = new DashboardCommentListAdapter(DashboardCommentSingleScreen.this, itemsChoosed, customerStatus, window, editWindow, new Myflush(), true, new DashboardCommentListAdapter.PlayListener() {
                            @Override
                            public void play(String url, String nameAndMobile) {
                                try {
                                    relativeLayoutPlayer.setVisibility(View.VISIBLE);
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
                                    // A url that failed to load is cleared, so tapping it again
                                    // prepares it anew.
                                    if (currentUrl != null && currentUrl.equals(url)) {
                                        imageViewPlayerControl.setBackgroundResource(R.drawable.user_history_list_screen_pause);
                                    }
                                }catch(Exception e){
                                    UIUtil.dismissLoadingDialog();
                                }
                            }

                            @Override
                            public void pause() {
                                // Pausing from a row keeps currentUrl, so tapping that row again
                                // resumes instead of reloading.
                                pauseMe();
                                imageViewPlayerControl.setBackgroundResource(R.drawable.user_history_list_screen_play);
                            }
                        });
                        listView.setAdapter(listAdapter);
                    } else {
                        listAdapter.refreshList(itemsChoosed);
                        listAdapter.notifyDataSetChanged();
                    }
                    // A refresh jumps back to the top; a load-more keeps the scroll position.
                    if (type == 1) {
                        listView.setSelection(0);
                    }
                } else {
                    // Only a first load replaces the screen with the no-data view; an empty
                    // refresh or load-more leaves the current list showing.
                    if (type == 0) {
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
                
                // The totals are filled even when the list is empty; a missing total shows 0.
                if(response.getData()!=null&&response.getData().getBravoTotal()!=null){
            		textViewBravo.setText(response.getData().getBravoTotal()+"");
            	}else{
            		textViewBravo.setText("0");
            	}
            	
            	if(response.getData()!=null&&response.getData().getCommentTotal()!=null){
            		textViewCount.setText(response.getData().getCommentTotal()+"");
            	}else{
            		textViewCount.setText("0");
            	}
                
               
            } catch (Exception e) {
                 XLog.e(Log.getStackTraceString(e));
                UIUtil.toastLong("解析数据异常");
                textViewCount.setText("-");
                textViewBravo.setText("-");
            }

            onRefreshComplete();
            isEnd = false;
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            dismissLoadingView();
            
            textViewCount.setText("-");
            textViewBravo.setText("-");
            
            try {
                     Gson gson=new Gson();
                String data = strMsg;
                Response response = !(gson instanceof Gson) ? gson.fromJson(data,Response.class):NBSGsonInstrumentation.fromJson(gson,data,Response.class);
                if (!TextUtils.isEmpty(response.getMessage())) {
                    UIUtil.toastLong(response.getMessage());
                }
            } catch (Exception e) {
                 XLog.e(Log.getStackTraceString(e));
                UIUtil.toastLong("解析数据异常");
            }


            // As with no data, only a first load swaps in the error view, and its retry runs
            // loadData(0) again.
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
            onRefreshComplete();
        }

    }
    
    
   
    
    /**
     * Builds both popups once per screen; they stay hidden until shown by showDiscuss or by the
     * adapter they are handed to.
     */
    private void initPopWindow () {

		View view = getLayoutInflater().inflate(R.layout.counselor_reply, null);
		// The last argument makes the popup focusable, so it takes touches and the back key while
		// it is open.
		window = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
		window.setAnimationStyle(R.style.reply_window_anim);// 设置弹出动画
		discuss = (TextView) view.findViewById(R.id.discuss);
		// 点击空白处隐藏
		window.setBackgroundDrawable(getResources().getDrawable(R.color.black));
		// The background drawable set above lets the outside-touch setting dismiss the popup on
		// older platform versions.
		window.setOutsideTouchable(true);
		discuss.setOnClickListener(this);
		
		//快速回复window
		View view1 = getLayoutInflater().inflate(R.layout.counselor_replay_input, null);
		// Full width, so the reply editor spans the bottom of the screen; its edit text grows to
		// at most five lines.
		editWindow = new PopupWindow(view1, ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
		editWindow.setBackgroundDrawable(getResources().getDrawable(R.color.white));
		editWindow.setOutsideTouchable(true);
		replyEdit = (EditText) view1.findViewById(R.id.reply);
		//多行显示
		replyEdit.setSingleLine(false);  
		replyEdit.setMaxLines(5);
		sendBtn = (Button) view1.findViewById(R.id.send_msg);
	}
    private TextView discuss;
    /**
     * Callers set the hint and the send button's listener first; this only focuses the edit text
     * and shows the editor. The second setSoftInputMode call replaces the first, so the window
     * resizes for the keyboard.
     */
    private void showDiscuss(){
		replyEdit.setFocusable(true);
		replyEdit.requestFocus();
		editWindow.setFocusable(true);
		editWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		editWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		editWindow.showAtLocation(topLayout, Gravity.BOTTOM, 0, 0);
		manager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard, so the dismiss listener toggles it again to close
		// it; the pair relies on the keyboard being hidden when the editor opens.
		manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		
		editWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				// Rows are redrawn when the editor closes, whether by sending or by an outside
				// touch.
				listAdapter.notifyDataSetChanged();
			}
		});
		// The action popup closes once the editor is up, so only one popup shows at a time.
		window.dismiss();
    }
    //讨论实现异步
    private void comment(Reply r){
    	UIUtil.showLoadingDialog(DashboardCommentSingleScreen.this);
    	CommentRemoteService.getInstance().comment(r, new AsyncCallBack<Response<String>>(){
			@Override
			public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				if(instance!=null){
				instance.loadData(0);
				}
				UIUtil.dismissLoadingDialog();
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if(!TextUtils.isEmpty(strMsg)){
					UIUtil.toastLong(strMsg);
				}
				UIUtil.dismissLoadingDialog();
			}
    		
    	});
    }
    
    
    
    
    /**
     * Takes reply actions from the list rows; showDiscussDialog opens the editor for a comment and
     * handReply opens the option dialog for a reply.
     */
    private class Myflush implements CommentChildListAdapter.CommentListView{
		@Override
		public void getViewPosition(int p) {
			
		}

		@Override
		public void flush() {
			
		}

		@Override
		public void delTrendById(String id) {
			
		}

		@Override
		public void addTrendParise(String id) {
			
		}

		@Override
		public void delParise(String id) {
			
		}

		@Override
		public void showDel(TextView del, String userId) {
			
		}

		@Override
		public void showCancle(CommentDTO comment) {
			
		}

		@Override
		public void showDiscussDialog(View tag) {
			// The clicked view's tag must hold a CommentDTO; the reply is aimed at its history id
			// and its creator's id.
			final CommentDTO item=(CommentDTO) tag.getTag();
			replyEdit.setHint("回复  "+item.getName());
			
			//回复评论
			 sendBtn.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if(replyEdit.getText().toString().equals("")){
				    UIUtil.toastLong("请填写回复！");
                    } else {
						           // The editor is dismissed before the text is cleared, so the
						           // dismiss listener closes the keyboard and redraws the list
						           // while the request is sent.
						           Reply r=new Reply();
						           r.setId(item.getHistoryId());
				                    r.setCommentId(item.getCreatedById());
				                    r.setContent(replyEdit.getText().toString());
	                               
								 //关闭回复评论框
								editWindow.dismiss();
								//将编辑框置为空
								replyEdit.setText("");
								comment(r);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                 }
             });
			//显示回复框
			showDiscuss();
		}

		@Override
		public void saveReply(Reply r) {
			
		}
		@Override
		public void getReplyByTrendId(Object id) {
			
		}
		

		@Override
		public void handReply(Reply r) {
			// The click handler below matches the options by their label text, so the labels here
			// and there must stay identical.
			String str[]={"删除","复制","回复"};
			dialog.init(str, new ListDialog.ListDialogItemOnclick() {
				
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					TextView  textView=  (TextView) v;
					if("删除".equals(textView.getText())){
						
					}else if("复制".equals(textView.getText())){
						// The text ClipboardManager takes the reply's content as plain text.
						ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE); 
						cmb.setText(r.getContent());
						 UIUtil.toastLong("已复制到剪切板");
					}else if("回复".equals(textView.getText())){
						// The reply option reuses r and overwrites only its content; its ids stay
						// as the row set them.
						sendBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								NBSEventTraceEngine.onClickEventEnter(v, this);
								if(replyEdit.getText().toString().equals("")){
									UIUtil.toastLong("请填写回复！");
								} else {
									r.setContent(replyEdit.getText().toString());
									editWindow.dismiss();
									replyEdit.setText("");
									comment(r);
								}
								NBSEventTraceEngine.onClickEventExit();
							}
						});
						showDiscuss();
					}
					
					// The option dialog closes after any choice, including the delete option,
					// which does nothing.
					dialog.dismiss();
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			dialog.show();
		}
    }
    
	
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open face panel and consumes the key. When the layout has no such
        // view, the lookup throws, the exception is caught and the key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) { //表情菜单没有收回，自动收回
            try {
                FaceRelativeLayout ll = (FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
                if (ll.hideFaceView()) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // If the player panel is open, back only hides it and stops playback, and the screen
        // stays. The player is released only when the screen is finished.
        if (relativeLayoutPlayer.getVisibility() == View.VISIBLE) {
            currentUrl = null;
            stop();
            try {
                relativeLayoutPlayer.setVisibility(View.GONE);
                listAdapter.getImageViewCurrent().setTag(false);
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

  private void playUrl(String url) {
      try {
          // reset returns the player to the idle state, where setDataSource is allowed whatever
          // state it was in. A source that cannot be set shows a toast and leaves the icon
          // unchanged.
          mediaPlayer.reset();
          mediaPlayer.setDataSource(url);
          mediaPlayer.prepareAsync();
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
    /**
     * Resumes only a prepared clip; before onPrepared the call is dropped, and onPrepared starts
     * playback itself.
     */
    private void playContinue() {
          if (mediaPlayer != null && prepared) {
              mediaPlayer.start();
          }
      }
      private void playStart(String url) {
          try {
              // Like playUrl (onPrepared starts playback), but uses the list screen's pause icon.
              prepared = false;
              mediaPlayer.reset();
              mediaPlayer.setDataSource(url);
              mediaPlayer.prepareAsync();
          } catch (Exception e) {
              currentUrl = null;
              UIUtil.toastLong("录音播放失败，请检查网络是否连接好");
              return;
          }
          imageViewPlayerControl.setBackgroundResource(R.drawable.user_history_list_screen_pause);
      }
      /**
       * pause throws when the player is not in a state that can pause; the exception is swallowed
       * so the icon still switches to play.
       */
      private void pauseMe() {
          try {
              mediaPlayer.pause();
          } catch (Exception e) {

          }
          imageViewPlayerControl.setBackgroundResource(R.drawable.user_history_list_screen_play);
      }

    /**
     * An exception from isPlaying counts as not playing, so the timer and the panel button treat
     * the player as idle.
     */
    private boolean isPlay() {
        boolean playing = false;
        if (mediaPlayer != null) {
            try {
                playing = mediaPlayer.isPlaying();
            } catch (Exception e) {

            }
        }
        return playing;
    }
    // reset, not stop: it also drops a prepare still running, which would start the clip unseen.
    private void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
    }
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // prepared is set before start so playContinue calls from here on are honoured; every
        // successful prepare starts playback at once.
        prepared = true;
        mediaPlayer.start();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Completion resets the icon and the bar to the start. currentUrl is kept, so tapping the
        // same row calls start on the completed player, which replays the clip from the beginning.
        imageViewPlayerControl.setBackgroundResource(R.drawable.customer_info_screen_play);
        seekBar.setProgress(0);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // percent is the share of the clip buffered, from 0 to 100, shown as the bar's secondary
        // progress.
        seekBar.setSecondaryProgress(percent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        NBSTraceEngine.startTracing(getClass().getName());
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        NBSEventTraceEngine.onPostCreateEvent(getClass().getName());
        super.onPostCreate(bundle);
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

    @Override
    public void onDestroy() {
        // The timer is cancelled first, so no later tick reads the player while it is being
        // released.
        timer.cancel();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Converts the bar position to milliseconds on every change and seeks only when the drag ends.
     * With max 100, progress 25 and duration 120000 ms, 25 * 120000 / 100 gives 30000 ms.
     */
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        int progress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress set by handleProgress also lands here, but only the value held when a drag
            // stops is passed to seekTo.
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

}
