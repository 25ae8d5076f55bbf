/*
 * Shows the user's feedback messages as a chat-style list, sends new text feedback, attaches
 * picked images and adds a local automatic reply. initView sets up the list and the input box, and
 * initData starts the first load and installs the length watcher. Every load goes through
 * loadData, which requests page 1 from FeedbackRemoteService and hands the reply to a LoadCallback
 * that rebuilds items and the adapter. Submitting text creates an entry remotely and then reloads,
 * while a picked image changes only the local list. items, adapter and the submit button's enabled
 * state are shared by all these paths.
 */
package cn.obrotec.sa.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.support.FeedbackDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.support.FeedbackRemoteService;
import cn.obrotec.sa.ui.adapter.FeedbackListAdapter;
import cn.obrotec.sa.ui.view.ImageCacheUtil;
import cn.obrotec.sa.util.DateUtil;
import cn.obrotec.sa.util.ImageUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.bqhs.sa.R;
import com.google.gson.Gson;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

@NBSInstrumented
public class FeedbackListScreen extends StateScreen implements XListView.IXListViewListener,TraceFieldInterface {
	
	@InjectView(R.id.list_view_feedback_list_screen)
	private XListView listView;
	@InjectView(R.id.text_view_feedback_list_screen_submit)
	private TextView textViewSubmit;
	@InjectView(R.id.edit_text_feedback_list_screen_content)
	private EditText editTextContent;
	
	/**
	 * Holds the displayed messages in display order. Each load or picked image rebuilds the
	 * adapter over this list.
	 */
	private List<FeedbackDTO> items;
	private FeedbackListAdapter adapter;
	/**
	 * Every request asks for page 1 with this size, so one call returns up to 2000 entries.
	 * loadData never asks for a later page.
	 */
	private int PAGE_SIZE = 2000;
	@Override
	protected void initView() {
		setContentView(R.layout.feedback_list_screen);
		PushAgent.getInstance(this).onAppStart();
		
		registerTitleBack(this);
		listView.setXListViewListener(this);
		// Both pull gestures are off, so onRefresh and onLoadMore run only when this class calls
		// them directly.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		// Tapping the list hides the soft keyboard (see scollTouchListener).
		listView.setOnTouchListener(scollTouchListener);
		
		//允许多行输入
		editTextContent.setSingleLine(false);
		//最多显示5行
		editTextContent.setMaxLines(5);
		super.initView();

	}
	@Override
	protected void initData() {
		super.initData();
		setScreenTitle("意见反馈");
		loadData(0);
		
		// The filter accepts up to 501 characters so that the watcher below still sees the 501st
		// one and can remove it with a message.
		editTextContent.setFilters(new InputFilter[] {new InputFilter.LengthFilter(501)});
		editTextContent.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			// Past 500 characters, this removes the text from one before the selection start up to
			// the selection end. With the cursor at the end of 501 characters, start and end are
			// both 501, so index 500 is deleted. It then puts the text back and restores the
			// cursor.
			public void afterTextChanged(Editable s) {
				editTextContent.setBackgroundColor(Color.WHITE);
				selectionStart = editTextContent.getSelectionStart();
				selectionEnd = editTextContent.getSelectionEnd();
				if(temp.length()>500){
					s.delete(selectionStart-1, selectionEnd);
					int tempSelection = selectionEnd;
					editTextContent.setText(s);
					editTextContent.setSelection(tempSelection);
					UIUtil.toastCenter("反馈内容不能超过500字哦");
				}
				// An empty box makes the submit label unclickable and dark gray, and any text
				// makes it clickable and white.
				if(s.toString().equals("")){
					textViewSubmit.setClickable(false);
					textViewSubmit.setTextColor(getResources().getColor(R.color.dark_gray));
				}else{
					textViewSubmit.setClickable(true);
					textViewSubmit.setTextColor(getResources().getColor(R.color.white));
				}
			}
		});
	}
	
	
	/**
	 * On ACTION_DOWN, this hides the keyboard for the focused view if that view has a window
	 * token. It returns what the hide call returned, and a true result makes the list skip that
	 * touch.
	 */
	private OnTouchListener scollTouchListener = new OnTouchListener() {
		
		public boolean onTouch(View view, MotionEvent motionEvent) {
			boolean result=false;
	        InputMethodManager imm = (InputMethodManager) FeedbackListScreen.this.getSystemService(Context.INPUT_METHOD_SERVICE);
	        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
	            if (FeedbackListScreen.this.getCurrentFocus() != null) {
	                if (FeedbackListScreen.this.getCurrentFocus().getWindowToken() != null) {
	                    result = imm.hideSoftInputFromWindow(
	                            FeedbackListScreen.this.getCurrentFocus().getWindowToken(),
	                            InputMethodManager.HIDE_NOT_ALWAYS);
	                }
	            }
	        }
	        return result;
		}	
	};
	// 加载数据
	private void loadData(final int type) {
		// Type 0 is the first load or a reload after submit, 1 is a refresh and 2 is load-more.
		// The type changes only which views are shown: the request is the same for all three.
		if (type == 0) {// 首次加载，显示加载视图
			// Posting the view change runs it after the current UI work, not inside it.
			new Handler().post(new Runnable(){
				public void run() {
					dismissResultView();
					showLoadingView();
				}
			});
		}
		FeedbackRemoteService.getInstance().list(1, PAGE_SIZE, new LoadCallback(type));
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
	 * Called at the end of both callback paths so that list indicators and the loading dialog
	 * never stay on screen after a load.
	 */
	private void onRefreshComplete() {
		listView.stopRefresh();
		listView.stopLoadMore();
		UIUtil.dismissLoadingDialog();
	}
	public void onClick(View view) {
		NBSEventTraceEngine.onClickEventEnter(view, this);
		switch (view.getId()) {
		case R.id.call:
	    	UIUtil.call(FeedbackListScreen.this, "4001234567", null);
	    	break; 
		case R.id.image_button_feedback_list_screen_upload:
			startActivityForResult(new Intent(this,FeedbackImageUploadScreen.class),0);
			break;
		// Tapping the input box starts a refresh load.
		case R.id.edit_text_feedback_list_screen_content:
			onRefresh();
			break;
		case R.id.text_view_feedback_list_screen_submit:
			// Disabling the button stops a second tap from sending again while the request runs.
			// Each early exit below re-enables it.
			textViewSubmit.setEnabled(false);	
			UIUtil.hideKeypad(this);
			String content = editTextContent.getText().toString().trim();
			if (StringUtil.isEmpty(content)){
				UIUtil.toastLong("请输入要发送的内容");
				textViewSubmit.setEnabled(true);
				break;
			}else if(content.length()>500){
				textViewSubmit.setEnabled(true);
				UIUtil.toastLong("不能超过500个字符");
				break;
			}
			UIUtil.showLoadingDialog(this);
			FeedbackRemoteService.getInstance().create("text", content, new AsyncCallBack<Response<String>>() {
				@Override
				public void onSuccess(Response<String> response) {
					super.onSuccess(response);
					// Clearing the box fires the watcher, which greys out the button again. The
					// type 0 reload then shows the loading view, and LoadCallback re-enables the
					// button.
					editTextContent.setText("");
					loadData(0);
				}				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					UIUtil.toastLong("发送失败");
					textViewSubmit.setEnabled(true);
				}				
			});
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}
	/**
	 * Applies a list response to the screen. type is the loadData type and decides whether the
	 * empty or error state gets a full-screen view with a retry.
	 */
	@NBSInstrumented
	class LoadCallback extends AsyncCallBack<Response<Page<FeedbackDTO>>> {
		private int type;
		public LoadCallback(int type) {
			this.type = type;
		}
		@Override
		public void onSuccess(Response<Page<FeedbackDTO>> response) {
			super.onSuccess(response);
			dismissLoadingView();
			UIUtil.dismissLoadingDialog();
			//获取当前系统时间
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
		    int month = calendar.get(Calendar.MONTH)+1;
		    int day = calendar.get(Calendar.DATE);
		    int hour = calendar.get(Calendar.HOUR_OF_DAY); 
		    int minute = calendar.get(Calendar.MINUTE); 
		    int seconds = calendar.get(Calendar.SECOND); 
		    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		    // Date and time fields are joined without zero padding (for example, 9:5:7), then
		    // passed to DateUtil.between to decide which reply text is used.
		    String currentDateStr = year+"-"+month+"-"+day + " " +hour+":"+minute+":"+seconds;
		    String startDateStr = year+"-"+month+"-"+day + " " + "09:00:00";
		    String endDateStr = year+"-"+month+"-"+day + " " + "18:00:00";
		    try {
			    if (response.getData() != null && response.getData().getData() != null
			    		&& response.getData().getData().size() > 0) {
					List<FeedbackDTO> list = response.getData().getData();
					items = new ArrayList<FeedbackDTO>();

			    	if (list != null && list.size() > 0) {
						// Reverses the server order into items. A server list [c, b, a] becomes
						// [a, b, c].
						for(int i=(list.size()-1);i>=0;i--){
							items.add(list.get(i));
						}
						//最后一条是今天的用户反馈时，追加一条自动回复
						FeedbackDTO min = items.get(items.size()-1);
						// If the last displayed entry is the user's own message and its yyyy-MM-dd
						// date matches today, a local reply entry with the current time is added.
						// When DateUtil.between returns true, the first text is used; otherwise,
						// the second text is used.
						if(min.getIsOpinion() && df.format(calendar.getTime()).equals(df.format(min.getCreatedOn()))){
									FeedbackDTO test=new FeedbackDTO();
									test.setIsOpinion(false);
									test.setType("text");
									test.setCreatedOn(new Date());
									if(DateUtil.between(currentDateStr, startDateStr,endDateStr) == true){
										test.setContent("您好，欢迎使用吐槽功能。我们的值守时间是周一至周五早9点至晚6点，如您有急需咨询的问题敬请直接拨打我们的客服热线400-1234-567！");
									}else{
										test.setContent("您好，欢迎使用吐槽功能。如有问题，可以反馈给我们，我们会及时处理哦！若十分紧急，敬请直接拨打客服热线400-1234-567！");
									}
									items.add(test);
						}
					}
					adapter = new FeedbackListAdapter(FeedbackListScreen.this, items);
					listView.setAdapter(adapter);

			    	if (items != null && items.size() > 0) {
			    		// Selecting the last index scrolls the list to the bottom, where the
			    		// newest entries appear.
			    		listView.setSelection(items.size());
			        	if (items.size() > 200) {
			        		//只有大于200行才触发滑动
							listView.scrollBy(0, 100);
						}
					}
				} else {
					// An empty result shows the no-data view only on a type 0 load. On refresh or
					// load-more, the current list stays as it is.
					if (type == 0) {
						showNoDataView(new OnClickListener() {
							@Override
							public void onClick(View v) {
								NBSEventTraceEngine.onClickEventEnter(v, this);
								loadData(0);
								NBSEventTraceEngine.onClickEventExit();
							}
						});
					}
				}
			    // Re-enables submit after a reload, including the reload that follows a successful
			    // send.
			    textViewSubmit.setEnabled(true);
			} catch (Exception e) {
				UIUtil.toastLong("请检查网络连接");
			}
			onRefreshComplete();
		}
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			dismissLoadingView();
			UIUtil.dismissLoadingDialog();
			Response<?> response;
			try {
				// The failure body is parsed as a Response so that a server message can be shown.
				// If the body is not valid JSON, a network hint is shown instead.
				response = NBSGsonInstrumentation.fromJson(new Gson(), strMsg, Response.class);
				if(!TextUtils.isEmpty(response.getMessage())){
					UIUtil.toastLong(response.getMessage());
				}
			}catch (Exception e) {
				UIUtil.toastLong("请检查网络连接");
			}
			// The full-screen error view with retry appears only for type 0. Other failures leave
			// the list as it was.
			if (type == 0) {
				showErrorView(new OnClickListener() {
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						loadData(0);
						NBSEventTraceEngine.onClickEventExit();
					}
				});
			}
			textViewSubmit.setEnabled(true);
			onRefreshComplete();
		}
	}

	/**
	 * Any returned intent with a key_image_path extra is handled, whatever the requestCode. The
	 * image is added only to the local list, followed by the same automatic reply that
	 * LoadCallback uses.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String imagePath = null;
		if (data != null) {
			imagePath = data.getStringExtra("key_image_path");
		}
		if (imagePath != null) {
			try {
			//获取当前系统时间
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
		    int month = calendar.get(Calendar.MONTH)+1;
		    int day = calendar.get(Calendar.DATE);
		    int hour = calendar.get(Calendar.HOUR_OF_DAY); 
		    int minute = calendar.get(Calendar.MINUTE); 
		    int seconds = calendar.get(Calendar.SECOND); 
		    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		    String currentDateStr = year+"-"+month+"-"+day + " " +hour+":"+minute+":"+seconds;
		    String startDateStr = year+"-"+month+"-"+day + " " + "09:00:00";
		    String endDateStr = year+"-"+month+"-"+day + " " + "18:00:00";
		    	
				// The name comes from the current milliseconds. It names a 100x100 thumbnail saved
				// as the icon and a full copy saved with a big_ prefix.
				String fileName = System.currentTimeMillis() + ".jpg";
				FeedbackDTO dto = new FeedbackDTO();
				dto.setIsOpinion(true);
				dto.setType("image");
				dto.setCreatedOn(new Date());
				Bitmap bitmap = ImageCacheUtil.getResizedBitmap(null, null, this, imagePath, 720, false);
				Bitmap imageZoom = ImageUtil.imageZoom(bitmap, 100, 100);
				ImageUtil.saveImage(imageZoom, Constants.BASE_PATH + fileName, 100);
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				
				// Wide images are scaled down to the screen width, keeping the aspect ratio. A
				// 720x1080 bitmap on a 480-wide screen gives 480 by 480*1080/720 = 720.
				if (width > App.getApp().screenWidth) {
					width = App.getApp().screenWidth;
					height = App.getApp().screenWidth * bitmap.getHeight() / bitmap.getWidth();
				}
				Bitmap imageZoom2 = ImageUtil.imageZoom(bitmap, width, height);
				ImageUtil.saveImage(imageZoom2, Constants.BASE_PATH + "big_" + fileName, 100);
				dto.setIcon(Constants.BASE_PATH + fileName);
				dto.setImage(Constants.BASE_PATH + "big_" + fileName);
				// items is null if no load has succeeded with data yet.
				if (items == null) {
					items = new ArrayList<FeedbackDTO>();
				}
				items.add(dto);
				FeedbackDTO test=new FeedbackDTO();
				test.setIsOpinion(false);
				test.setType("text");
				test.setCreatedOn(new Date());
				if(DateUtil.between(currentDateStr, startDateStr,endDateStr) == true){
					test.setContent("您好，欢迎使用吐槽功能。我们的值守时间是周一至周五早9点至晚6点，如您有急需咨询的问题敬请直接拨打我们的客服热线400-1234-567！");
				}else{
					test.setContent("您好，欢迎使用吐槽功能。如有问题，可以反馈给我们，我们会及时处理哦！若十分紧急，敬请直接拨打客服热线400-1234-567！");
				}
				items.add(test);
				// Removes any empty or error view so that the rebuilt list can be seen.
				new Handler().post(new Runnable(){
					public void run() {
						dismissResultView();
					}
				});
				
				adapter = new FeedbackListAdapter(this, items);
				
				listView.setAdapter(adapter);
				if (items != null && items.size() > 0) {
					listView.setSelection(items.size() -1);
	        	}
			} catch (Exception e) {
				// Any failure while decoding, scaling or saving is only printed, and the list
				// stays unchanged.
				e.printStackTrace();
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FeedbackListScreen");
		MobclickAgent.onResume(this);
		// Every resume starts a refresh load, so messages sent while the image screen was open
		// show up on return.
		onRefresh();
	}	
	@Override
	protected void onPause() {
		super.onPause();
	    MobclickAgent.onPageEnd("FeedbackListScreen");
		MobclickAgent.onPause(this);
	}
	
	 // 点击空白区域隐藏键盘.  
    @Override
    public boolean onTouchEvent(MotionEvent event) {  
        if (event.getAction() == MotionEvent.ACTION_DOWN) {  
            System.out.println("down");
            if (this.getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {  
                InputMethodManager manager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);   
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),   
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }  
        }
        return super.onTouchEvent(event);    } 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tracing calls in these lifecycle methods report each stage under the class name.
		// Each one then defers to the superclass.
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
}
