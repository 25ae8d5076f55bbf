/*
 * Shows a paged list of comments with a like total and a comment total, and lets the user reply to
 * a comment from a popup input bar. loadData picks the page to fetch and hands a LoadCallback to
 * the remote service; the callback replaces or extends items, feeds the adapter and updates both
 * totals. The popups built in initPopWindow and the Myflush callbacks go to the adapter, so
 * initView must run before the first result arrives. A sent reply goes through comment(), which
 * reloads the list through the static instance on success.
 */
package cn.obrotec.sa.ui;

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
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.message.PushAgent;

import java.util.List;

import roboguice.inject.InjectView;

@NBSInstrumented
public class CommentSingleScreen extends StateScreen implements
		XListView.IXListViewListener, View.OnClickListener {

	// 单个评价的信息展示界面

	@InjectView(R.id.list_view_comment_list_screen)
	private XListView listView;
	@InjectView(R.id.text_view_comment_list_screen_count)
	private TextView textViewCount;

	@InjectView(R.id.text_view_comment_list_screen_bravo)
	private TextView textViewBravo;
	/**
	 * 数据列表
	 */
	private List<CommentInfoDTO> items;
	/**
	 * 列表适配器
	 */
	private CommentListAdapter listAdapter;

	/**
	 * Page size sent with every list request, whatever the load type.
	 */
	private int PAGE_SIZE = 5;
	/**
	 * 下一页页码
	 */
	private int nextPage = 1;
	/**
	 * 是否已经加载完毕
	 */
	private boolean isEnd = false;

	/**
	 * Reply popup handed to the adapter; its discuss text routes clicks to this screen's onClick.
	 */
	private PopupWindow window;
	private TextView discuss;
	/**
	 * Bottom input window holding replyEdit and sendBtn; each new reply rebinds sendBtn, so only
	 * the latest target is sent.
	 */
	private PopupWindow editWindow;
	private EditText replyEdit;
	private Button sendBtn;
	private InputMethodManager manager;
	private ListDialog dialog;
	private String commentIdChoosed = null;

	@Override
	protected void initView() {
		setContentView(R.layout.comment_list_screen);
		registerTitleBack(this);
		PushAgent.getInstance(this).onAppStart();
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		super.initView();
		initPopWindow();
		dialog = new ListDialog(this);
		// Publishes this screen for the comment() callback, which reloads through this field
		// rather than the enclosing instance.
		instance = this;
	}

	@Override
	protected void initData() {
		super.initData();
		setScreenTitle("上级评价");
		getIntent().getStringExtra("key_image_path");
		commentIdChoosed = getIntent().getStringExtra("commentIdChoosed");
		loadData(0);
	}

	/**
	 * 加载数据
	 * 
	 * @param type
	 *            0：首次加载，1：下拉刷新，2：加载更多
	 */
	public void loadData(int type) {
		if (type == 0) {
			// Posted to the main-thread queue, so the loading view switches in only after the
			// current initialization work returns.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					dismissResultView();
					showLoadingView();
				}
			});
		}
		// First load and refresh always ask for page 1; only load-more uses nextPage, e.g. after
		// one successful first load it requests page 2.
		int page = 1;
		if (type == 2) {
			page = nextPage;
		}
		CommentRemoteService.getInstance().list(page, PAGE_SIZE,
				new LoadCallback(type));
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
	 * 下拉刷新数据完毕
	 */
	private void onRefreshComplete() {
		// Stops both the header and footer indicators, since either gesture may have started the
		// load, and closes the dialog the refresh button opens.
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setPullLoadEnable(!isEnd);
		UIUtil.dismissLoadingDialog();
	}

	/**
	 * 加载数据回调接口
	 */
	@NBSInstrumented
	class LoadCallback extends AsyncCallBack<Response<CommentPage>> {
		/**
		 * Load type as in loadData; it decides replace versus append and whether the empty or
		 * error view may show.
		 */
		private int type;

		public LoadCallback(int type) {
			this.type = type;
		}

		@Override
		public void onSuccess(Response<CommentPage> response) {
			super.onSuccess(response);
			dismissLoadingView();

			try {
				// A null or empty page leaves items and the adapter untouched; only a first load
				// then swaps in the no-data view with a retry.
				if (response.getData() != null
						&& response.getData().getData() != null
						&& response.getData().getData().size() > 0) {
					// A first load or refresh restarts the count. Page 1 was just fetched, so nextPage ends at
					// 2. Each further non-empty page adds one, so after one load-more it is 3.
					if (type != 2) {
						nextPage = 1;
					}
					nextPage += 1;
					List<CommentInfoDTO> list = response.getData().getData();
					// Load-more appends the page to the existing list, adopting it if there was
					// none; other types replace the list outright.
					if (type == 2) {
						// 加载更多
						if (items == null) {
							items = list;
						} else {
							items.addAll(list);
						}
					} else {
						// 第一次加载和刷新
						items = list;
					}

					// 不超过2条时不启用加载更多
					if (items != null && items.size() <= 2) {
						listView.setPullLoadEnable(false);
					} else {
						listView.setPullLoadEnable(true);
					}

					// The adapter is built once, with both popups and the Myflush callback; later
					// loads pass it the new list and redraw.
					if (listAdapter == null) {
						listAdapter = new CommentListAdapter(
								CommentSingleScreen.this, items, window,
								editWindow, new Myflush());
						listView.setAdapter(listAdapter);
					} else {
						listAdapter.refreshList(items);
						listAdapter.notifyDataSetChanged();
					}
					if (type == 1) {
						// After a pull refresh the list jumps back to its top, where the freshly
						// fetched page 1 sits.
						listView.setSelection(0);
					}
				} else if (type == 0) {
					showNoDataView(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							NBSEventTraceEngine.onClickEventEnter(v, this);
							loadData(0);
							NBSEventTraceEngine.onClickEventExit();
						}
					});
				}

				// Totals update even when the page is empty; a missing total shows as 0.
				if (response.getData() != null
						&& response.getData().getBravoTotal() != null) {
					// 点赞总数
					textViewBravo.setText("" + response.getData().getBravoTotal());
				} else {
					// 点赞总数
					textViewBravo.setText("0");
				}

				if (response.getData() != null
						&& response.getData().getCommentTotal() != null) {
					// 评论总数
					textViewCount.setText("" + response.getData().getCommentTotal());
				} else {
					// 评论总数
					textViewCount.setText("0");
				}

			} catch (Exception e) {
				// Any exception while reading the page or updating views shows "-" in both totals
				// and a parse-error toast.
				XLog.e(Log.getStackTraceString(e));
				UIUtil.toastLong("解析数据异常");
				textViewCount.setText("-");
				textViewBravo.setText("-");
			}
			// Runs whether or not the page had data, so the indicators always stop.
			onRefreshComplete();
			isEnd = false;
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			dismissLoadingView();
			// Both totals show "-" on failure; the error body is then read as a Response only to
			// surface its message.
			textViewCount.setText("-");
			textViewBravo.setText("-");
			try {
				Gson gson = new Gson();
				Response<?> response = (Response<?>) NBSGsonInstrumentation.fromJson(gson, strMsg, Response.class);
				if (!TextUtils.isEmpty(response.getMessage())) {
					UIUtil.toastLong(response.getMessage());
				}
			} catch (Exception e) {
				XLog.e(Log.getStackTraceString(e));
				UIUtil.toastLong("解析数据异常");
			}
			// Only a failed first load replaces the screen with the error view; failed refresh or
			// load-more keeps the current list.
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

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		// The refresh button opens a blocking loading dialog, closed later in onRefreshComplete;
		// other views, including the discuss text, fall to default.
		case R.id.button_comment_list_screen_refresh:
			UIUtil.showLoadingDialog(this);
			loadData(1);
			break;
		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	/**
	 * Builds the wrap-content reply popup and the full-width input window once; both take focus
	 * and close on outside touch, and the text box grows to at most 5 lines.
	 */
	private void initPopWindow() {
		View view = getLayoutInflater().inflate(R.layout.counselor_reply, null);
		window = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);

		window.setAnimationStyle(R.style.reply_window_anim);
		discuss = (TextView) view.findViewById(R.id.discuss);

		window.setBackgroundDrawable(getResources()
				.getDrawable(R.color.black));
		window.setOutsideTouchable(true);
		discuss.setOnClickListener(this);

		// 底部输入框
		View inputView = getLayoutInflater().inflate(
				R.layout.counselor_replay_input, null);
		editWindow = new PopupWindow(inputView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		editWindow.setBackgroundDrawable(getResources().getDrawable(
				R.color.white));
		editWindow.setOutsideTouchable(true);
		replyEdit = (EditText) inputView.findViewById(R.id.reply);
		replyEdit.setSingleLine(false);
		replyEdit.setMaxLines(5);
		sendBtn = (Button) inputView.findViewById(R.id.send_msg);
	}

	@InjectView(R.id.state_layout)
	private RelativeLayout topLayout;

	private void showDiscuss() {
		replyEdit.setFocusable(true);
		replyEdit.requestFocus();
		editWindow.setFocusable(true);
		editWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		// This is the mode set last, so the input window resizes with the keyboard.
		editWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		editWindow.showAtLocation(topLayout, Gravity.BOTTOM, 0, 0);
		manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
		// toggleSoftInput flips the keyboard state; the dismiss listener flips it back, so shows
		// and dismissals must stay paired.
		manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		editWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				// Dismissal redraws the list, and every send path dismisses the window before
				// posting.
				listAdapter.notifyDataSetChanged();
			}

		});
		window.dismiss();
	}

	public static CommentSingleScreen instance;

	/**
	 * Shows the loading dialog, posts the reply and closes the dialog on either outcome; success
	 * reloads as a first load, failure toasts the raw message.
	 */
	private void comment(Reply reply) {
		UIUtil.showLoadingDialog(this);
		CommentRemoteService.getInstance().comment(reply,
				new AsyncCallBack<Response<String>>() {

					@Override
					public void onSuccess(Response<String> response) {
						super.onSuccess(response);
						if (CommentSingleScreen.instance!=null) {
							// 刷新页面，以使评论更新
							CommentSingleScreen.instance.loadData(0);
						}
						UIUtil.dismissLoadingDialog();
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (!TextUtils.isEmpty(strMsg)) {
							UIUtil.toastLong(strMsg);
						}
						UIUtil.dismissLoadingDialog();
					}

				});

	}

	/**
	 * Adapter callback for comment rows; only handReply and showDiscussDialog act, the other
	 * methods do nothing.
	 */
	private class Myflush implements CommentChildListAdapter.CommentListView {

		@Override
		public void getViewPosition(int top) {
			
		}

		@Override
		public void handReply(Reply reply) {

			// Menu for an existing reply: copy puts its content on the clipboard, reply rebinds
			// send to resend the same Reply object with new text.
			String[] items = { "删除", "复制", "回复" };
			dialog.init(items, new ListDialog.ListDialogItemOnclick() {

				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					TextView view = (TextView) v;
					if (!"删除".equals(view.getText())) {
						if ("复制".equals(view.getText())) {
							ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
							clipboard.setText(reply.getContent());
							UIUtil.toastLong("已复制到剪切板");
						} else
						if ("回复".equals(view.getText())) {
							sendBtn.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									NBSEventTraceEngine.onClickEventEnter(v, this);
									// An empty box blocks sending, while whitespace-only text
									// still goes out.
									if (replyEdit.getText().toString().equals("")) {
										UIUtil.toastLong("请填写回复！");
										NBSEventTraceEngine.onClickEventExit();
										return;
									}
									reply.setContent(replyEdit.getText().toString());
									editWindow.dismiss();
									replyEdit.setText("");
									comment(reply);
									NBSEventTraceEngine.onClickEventExit();
								}

							});
							showDiscuss();
						}
					}
					dialog.dismiss();
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			dialog.show();
		}

		@Override
		public void showCancle(CommentDTO friend) {
			
		}

		@Override
		public void delParise(String friend) {
			
		}

		@Override
		public void showDel(TextView item, String oppositeId) {
			
		}

		@Override
		public void flush() {
			
		}

		@Override
		public void getReplyByTrendId(Object mTrendId) {

		}

		@Override
		public void showDiscussDialog(View view) {
			// The clicked view's tag must be a CommentDTO; its history id becomes the reply id and
			// its creator id the comment id.
			final CommentDTO item = (CommentDTO) view.getTag();
			replyEdit.setHint("回复  " + item.getName());
			sendBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					if (replyEdit.getText().toString().equals("")) {
						UIUtil.toastLong("请填写回复！");
						NBSEventTraceEngine.onClickEventExit();
						return;
					}
					Reply reply = new Reply();
					reply.setId(item.getHistoryId());
					reply.setCommentId(item.getCreatedById());
					reply.setContent(replyEdit.getText().toString());
					editWindow.dismiss();
					replyEdit.setText("");
					// 走接口，评价当前动态
					comment(reply);
					NBSEventTraceEngine.onClickEventExit();
				}

			});
			showDiscuss();
		}

		@Override
		public void saveReply(Reply reply) {

		}

		@Override
		public void addTrendParise(String mTrendId) {

		}

		@Override
		public void delTrendById(String mTrendId) {

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the emoji panel when hideFaceView reports it hid something; if the
		// layout is absent the exception is caught and default back handling runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// 获取表情框
			FaceRelativeLayout layout;
			try {
				layout = (FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
				// 隐藏表情选择框
				if (layout.hideFaceView()) {
					// 如果有隐藏表情框，则会返回true
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
