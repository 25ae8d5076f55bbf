/*
 * Shows a paged list of customer comments with comment and bravo totals, loaded through
 * CommentRemoteService, and lets the user copy or answer individual replies. loadData picks the
 * page from a type code (0 first load, 1 refresh, 2 load-more) and hands the response to
 * LoadCallback, which replaces or appends items, builds or refreshes the adapter and fills the two
 * total labels. Replies go through two popups built in initPopWindow: Myflush, handed to the
 * adapter, installs a send-button listener and opens the input popup via showDiscuss, and
 * comment() posts the reply and reloads through the static instance. Because Myflush reaches the
 * screen only through the adapter, the input popup can open only after a first non-empty load.
 */
package cn.obrotec.sa.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obrotec.sa.dto.lead.CommentDTO;
import cn.obrotec.sa.dto.lead.CommentInfoDTO;
import cn.obrotec.sa.dto.lead.CommentPage;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.lead.CommentRemoteService;
import cn.obrotec.sa.ui.adapter.CommentChildListAdapter;
import cn.obrotec.sa.ui.adapter.CommentListAdapter;
import cn.obrotec.sa.ui.bean.Reply;
import cn.obrotec.sa.ui.dialog.ListDialog;
import cn.obrotec.sa.ui.view.FaceRelativeLayout;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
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
import com.umeng.message.PushAgent;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * 客户评论列表
 */
@NBSInstrumented
public class CommentListScreen extends StateScreen implements XListView.IXListViewListener , View.OnClickListener, TraceFieldInterface
{
	@InjectView(R.id.list_view_comment_list_screen)
	private XListView listView;
	
	@InjectView(R.id.text_view_comment_list_screen_count)
	private TextView textViewCount;
	
	@InjectView(R.id.text_view_comment_list_screen_bravo)
	private TextView textViewBravo;

	@InjectView(R.id.state_layout)
	private RelativeLayout topLayout;
	
	/**
	 * Created on the first non-empty response; the edit popup's dismiss listener relies on it
	 * existing, which holds because the popup opens only from adapter callbacks.
	 */
	private CommentListAdapter listAdapter;

	/**
	 * Sent as the page size with every list request.
	 */
	private int PAGE_SIZE = 5;

	/**
	 * Page number used only by load-more; a first load or refresh always requests page 1.
	 */
	private int nextPage = 1;

	/**
	 * Read by onRefreshComplete to decide whether pull-to-load stays enabled.
	 */
	private boolean isEnd = false;
	/**
	 * Rows backing the adapter: replaced on a first load or refresh, extended on load-more.
	 */
	private List<CommentInfoDTO> items;

	/**
	 * Set in initView; comment() reloads the list through it after a reply succeeds.
	 */
	public static CommentListScreen instance;

	private InputMethodManager manager;

	private Button sendBtn;

	/**
	 * Small popup holding the discuss button; given to the adapter.
	 */
	private PopupWindow window;

	/**
	 * Full-width input popup with the reply field and send button, shown at the screen bottom by
	 * showDiscuss.
	 */
	private PopupWindow editWindow;

	private TextView discuss;

	private EditText replyEdit;
	/**
	 * Option list shown when a reply is tapped.
	 */
	private ListDialog dialog;


    @Override
    protected void initView()
    {
        setContentView(R.layout.comment_list_screen);
        registerTitleBack(CommentListScreen.this);
        // Reports the app start to the push agent.
        PushAgent.getInstance(this).onAppStart();
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        // Pull-load and listener setup come after setContentView and before the base
        // initialisation; popups and the dialog are built next so they exist before any load
        // result can create the adapter.
        super.initView();
        initPopWindow();
        dialog = new ListDialog(this);
        instance = this;
    }

    @Override
    protected void initData()
    {
        super.initData();
        setScreenTitle("评价记录");
        getIntent().getStringExtra("key_image_path");


        // Type 0 marks the first load, so failure or empty data swaps in a full-screen retry view.
        loadData(0);
    }

	/**
	 * Type 0 shows the loading view and asks for page 1; type 1 asks for page 1 quietly; type 2
	 * asks for nextPage. For example, after a first load and one non-empty load-more, nextPage is
	 * 3.
	 */
	public void loadData(int type)
	{
		if(type == 0)//首次加载
		{
			// The Handler is bound to the calling thread's looper, so the view swap runs on a
			// later turn of that thread rather than inside this call.
			new Handler().post(new Runnable()
			{
				@Override
				public void run()
				{
					dismissResultView();
					showLoadingView();
				}
			});
		}

		int page = 1;
		if(type == 2)
		{
			page = nextPage;
		}
		// The callback keeps the type so the result can be handled as a replace or an append.
		CommentRemoteService.getInstance().list(page, PAGE_SIZE, new LoadCallback(type));
	}

	@Override
	public void onRefresh()
	{
		loadData(1);
	}

	@Override
	public void onLoadMore()
	{
		loadData(2);
	}


	/**
	 * Stops both the refresh and the load-more indicators whichever one was active, and closes the
	 * blocking dialog opened by the refresh button or by comment().
	 */
	private void onRefreshComplete()
	{
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setPullLoadEnable(!isEnd);
		UIUtil.dismissLoadingDialog();
	}

	@Override
	public void onClick(View view)
	{
		// The enter and exit tracing calls bracket the handler, so the exit sits after the switch
		// where every path reaches it.
		NBSEventTraceEngine.onClickEventEnter(view, this);
		switch(view.getId())
		{
			case R.id.button_comment_list_screen_refresh:// "刷新"
				// The blocking dialog is closed by onRefreshComplete in either callback.
				UIUtil.showLoadingDialog(CommentListScreen.this);
				loadData(1);
				break;
			default:
				break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	/*
	 * 初始化Pop
	 */
	private void initPopWindow()
	{
		// Both popups are built once and reused; the third constructor argument makes each
		// focusable so it can take touches and input.
		View popView = getLayoutInflater().inflate(R.layout.counselor_reply, null);
		window = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		window.setAnimationStyle(R.style.reply_window_anim);
		discuss = (TextView) popView.findViewById(R.id.discuss);
		// 设置背景颜色
		window.setBackgroundDrawable(getResources().getDrawable(R.color.black));
		// 设置可以触摸弹出框以外的区域
		window.setOutsideTouchable(true);
		discuss.setOnClickListener(this);

		View inputView = getLayoutInflater().inflate(R.layout.counselor_replay_input, null);
		editWindow = new PopupWindow(inputView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
		editWindow.setBackgroundDrawable(getResources().getDrawable(R.color.white));
		editWindow.setOutsideTouchable(true);
		replyEdit = (EditText) inputView.findViewById(R.id.reply);
		// Lets the reply wrap but caps it at five visible lines.
		replyEdit.setSingleLine(false);
		replyEdit.setMaxLines(5);
		// No listener is set here; each Myflush action installs its own before opening the popup,
		// so the most recent one is what send runs.
		sendBtn = (Button) inputView.findViewById(R.id.send_msg);
	}

	private void showDiscuss()
	{
		// Focuses the reply field, shows the input popup at the bottom over topLayout, and opens
		// the keyboard; the small popup is closed afterwards.
		replyEdit.setFocusable(true);
		replyEdit.requestFocus();
		editWindow.setFocusable(true);
		editWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		// This later call sets the mode in effect, resizing so the popup stays above the keyboard.
		editWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		editWindow.showAtLocation(topLayout, Gravity.BOTTOM, 0, 0);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard state, so this call and the one in the dismiss
		// listener pair up as show and hide.
		manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		editWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				// Redraws rows once the input closes.
				listAdapter.notifyDataSetChanged();
			}
		});
		window.dismiss();
	}
	
	/**
	 * 评论回复
	 * @param reply
	 */
	private void comment(Reply reply) {
		// On success reloads as a first load, which shows the loading view and returns to page 1;
		// on failure a non-empty message is toasted. The dialog is closed on both paths.
		UIUtil.showLoadingDialog(CommentListScreen.this);
		CommentRemoteService.getInstance().comment(reply, new AsyncCallBack<Response<String>>() {
			@Override
			public void onSuccess(Response<String> data) {
				super.onSuccess(data);
				if (CommentListScreen.instance != null) {
					CommentListScreen.instance.loadData(0);
				}
				UIUtil.dismissLoadingDialog();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String msg) {
				super.onFailure(t, errorNo, msg);
				if(!TextUtils.isEmpty(msg))
				{
					UIUtil.toastLong(msg);
				}
				UIUtil.dismissLoadingDialog();
			}
		});
	}

	
	/**
	 * Adapter callbacks; only showDiscussDialog and handReply do any work.
	 */
	private class Myflush implements CommentChildListAdapter.CommentListView {

		@Override
		public void flush() {

		}

		@Override
		public void showDiscussDialog(View view) {
			// The tapped view's tag must be the CommentDTO of that row, or the cast throws.
			final CommentDTO item = (CommentDTO) view.getTag();
			replyEdit.setHint("回复  "+item.getName());
			sendBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					// Only an exactly empty string is refused; text made of spaces is sent.
					if (replyEdit.getText().toString().equals("")) {
						UIUtil.toastLong("请填写回复！");
					} else {
						Reply reply=new Reply();
						// The reply carries the row's history id as its id and the row creator's
						// id as the comment id.
						reply.setId(item.getHistoryId());
						reply.setCommentId(item.getCreatedById());
						reply.setContent(replyEdit.getText().toString());
						
						// Dismissing first lets the dismiss listener hide the keyboard before the
						// text is cleared and the request goes out.
						editWindow.dismiss();
						replyEdit.setText("");
						comment(reply);

					}
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			showDiscuss();
		}

		@Override
		public void showCancle(CommentDTO friend) {

		}

		@Override
		public void getReplyByTrendId(Object tag) {

		}

		@Override
		public void getViewPosition(int position) {

		}

		@Override
		public void showDel(TextView delTv, String trendId) {

		}

		@Override
		public void delTrendById(String trendId) {

		}

		@Override
		public void addTrendParise(String trendId) {

		}

		@Override
		public void delParise(String trendId) {

		}

		@Override
		public void saveReply(Reply info) {

		}

		@Override
		public void handReply(Reply reply) {
			// The labels double as the selection keys checked in the click handler.
			String[] items = new String[] { "删除", "复制","回复" };
			dialog.init(items, new ListDialog.ListDialogItemOnclick() {
				@Override
				public void onClick(View view) {
					NBSEventTraceEngine.onClickEventEnter(view, this);
					TextView tv = (TextView) view;
					if (!"删除".equals(tv.getText())) {
						if ("复制".equals(tv.getText())) {
							ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							// Copies the tapped reply's existing content through the text
							// clipboard service.
							cmb.setText(reply.getContent());
							UIUtil.toastLong("已复制到剪切板");
						}else if("回复".equals(tv.getText())){
							sendBtn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									NBSEventTraceEngine.onClickEventEnter(v, this);
									if (replyEdit.getText().toString().equals("")) {
										UIUtil.toastLong("请填写回复！");
									} else {
										// Reuses the tapped Reply, keeping its ids and replacing
										// only its content with the typed text.
										reply.setContent(replyEdit.getText().toString());
										editWindow.dismiss();
										replyEdit.setText("");
										comment(reply);
									}
									NBSEventTraceEngine.onClickEventExit();
								}
							});
							showDiscuss();
						}
					}
					// The option dialog closes whichever option was chosen.
					dialog.dismiss();
					NBSEventTraceEngine.onClickEventExit();
				}

			});
			dialog.show();
		}
	}

	@NBSInstrumented
	class LoadCallback extends AsyncCallBack<Response<CommentPage>>
	{
		/**
		 * Load type from loadData: 0 first load, 1 refresh, 2 load-more.
		 */
		private int type;
		
		public LoadCallback(int type)
		{
			this.type = type;
		}

		@Override
		public void onSuccess(Response<CommentPage> data)
		{
			super.onSuccess(data);
			dismissLoadingView();
			try
			{
				// A null page, null list or empty list leaves items and nextPage untouched; only a
				// first load shows the no-data view with a retry.
				if (data.getData() == null || data.getData().getData() == null || data.getData().getData().size() <= 0)
				{
					if(type==0)
	                {
	                    showNoDataView(new View.OnClickListener()
	                    {
	                        @Override
	                        public void onClick(View v)
	                        {
	                            NBSEventTraceEngine.onClickEventEnter(v, this);
	                            loadData(0);
	                            NBSEventTraceEngine.onClickEventExit();
	                        }
	                    });
	                }
				}else{

					if(type!=2){
						nextPage=1;
					}
					// nextPage moves forward only after a non-empty page. A first load or refresh
					// first resets it to 1, so it becomes 2 and the next load-more asks for page 2,
					// then 3, and so on.
					nextPage = nextPage+1;
					List<CommentInfoDTO> list=data.getData().getData();
					// Load-more appends to the current rows, or takes the page as-is when nothing
					// was loaded before.
					if(type==2){
						if(items==null){
							items=list;
						}else{
							items.addAll(list);
						}
					}else{
						items=list;
					}
					// Two rows or fewer turn pull-to-load off: a first page of 2 disables it, a
					// page of 5 enables it.
					if(items!=null && items.size()<=2){
						listView.setPullLoadEnable(false);
					}else{
						listView.setPullLoadEnable(true);
					}
					// The adapter is built once with both popups and a Myflush; later loads hand
					// it the new list and redraw.
					if(listAdapter==null)
					{
						listAdapter = new CommentListAdapter(CommentListScreen.this,items,window,editWindow,new Myflush());
						listView.setAdapter(listAdapter);
					}else{
						listAdapter.refreshList(items);
						listAdapter.notifyDataSetChanged();
					}	
					
					// A refresh returns the view to the top row.
					if(type==1){
						listView.setSelection(0);
					}
				}

				// Totals are read even when the list is empty; a missing total shows "0".
				if(data.getData() !=null && data.getData().getBravoTotal()!=null){
					textViewBravo.setText(data.getData().getBravoTotal()+"");
				}else{
					textViewBravo.setText("0");
				}

				if(data.getData() !=null && data.getData().getCommentTotal()!=null){
					textViewCount.setText(data.getData().getCommentTotal()+"");
				}else{
					textViewCount.setText("0");
				}
			}catch(Exception e){
				XLog.e(Log.getStackTraceString(e));
				UIUtil.toastLong("解析数据异常");
				textViewCount.setText("-");
				textViewBravo.setText("-");
			}
			
			// Runs on every success path, including the exception path, so indicators and dialogs
			// always close.
			onRefreshComplete();
			isEnd = false;
		}

		@Override
		public void onFailure(Throwable error, int errorNo, String msg)
		{
			super.onFailure(error, errorNo, msg);
			// Both totals show "-" on any failure.
			dismissLoadingView();

			textViewCount.setText("-");
			textViewBravo.setText("-");
			
			try
			{
				Gson gson=new Gson();
				// The failure message is parsed as a Response to surface the server's text; if it
				// cannot be parsed, or parsing yields null, the exception lands in the catch and a
				// generic toast is shown.
				Response<?> rs = NBSGsonInstrumentation.fromJson(gson, msg, Response.class);
				if(!TextUtils.isEmpty(rs.getMessage()))
				{
					UIUtil.toastLong(rs.getMessage());
				}
			}
			catch(Exception e)
			{
				XLog.e(Log.getStackTraceString(e));
				UIUtil.toastLong("解析数据异常");
			}
			// Only a first load replaces the screen with an error view; refresh and load-more keep
			// the current rows.
			if(type==0)
            {
                showErrorView(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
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
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back first closes the face panel if it is open and consumes the key; if the view is
		// absent or of another type the exception is printed and normal back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK )
		{
			try
			{
				FaceRelativeLayout layout = (FaceRelativeLayout)findViewById(R.id.FaceRelativeLayout);
				if(layout.hideFaceView())
					return true;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tracing for this screen starts after the base class has created it.
		NBSTraceEngine.startTracing(this.getClass().getName());
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		// Post-create and post-resume events are reported before the base class handles them.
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
		// Start and stop are reported to the application state monitor before the base class
		// handles them.
		NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
		super.onStart();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
		super.onStop();
	}
}
