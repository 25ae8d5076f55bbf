/*
 * Lists the booking records of one campaign and lets the user tick rows, then mark the chosen
 * customers as attending or not attending. initData reads the title and campaign id from the
 * intent. onResume loads the list and attaches an item click listener. That listener toggles a row
 * checkbox, stores the result in the adapter's selection map, and keeps checkNum as a running
 * count that sets the two buttons' colours. LoadCallback replaces or appends items, and on reloads
 * it clears the selections and the count. Each button collects the phones of the ticked rows and
 * sends them with the campaign id; success reloads the list.
 */
package cn.obrotec.sa.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import cn.obrotec.sa.dto.store.BookDetailRecordDTO;
import cn.obrotec.sa.dto.store.BookDetailRecordPageDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.store.BookRecordDetailRemoteService;
import cn.obrotec.sa.ui.adapter.BookRecordDetailListAdapter;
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
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import roboguice.inject.InjectView;

@SuppressLint("UseSparseArrays")
@NBSInstrumented
public class BookRecordDetailScreen extends StateScreen implements XListView.IXListViewListener, TraceFieldInterface {

	/**
	 * Rows shown in the list; load types 0 and 1 replace them, type 2 appends.
	 */
	private List<BookDetailRecordDTO> items;
	@InjectView(R.id.list_view_book_record_detail_screen)
	private XListView listView;
	private BookRecordDetailListAdapter adapter;
	private String campaignId;
	/**
	 * Reset to 1 by a refresh and raised by one after each non-empty load.
	 */
	private int nextPage = 1;
	
	private boolean isEnd = false;
	@InjectView(R.id.button_book_record_detail_screen_comein)
	private Button bt_comein;
	@InjectView(R.id.button_book_record_detail_screen_comeout)
	private Button bt_comeout;
	/**
	 * Running count of ticked rows; set back to 0 on every reload and whenever it drops below 1.
	 */
	private int checkNum;
	/**
	 * Phones of the ticked rows, rebuilt on each button press.
	 */
	ArrayList<String> ids;

	
	@Override
	protected void initView()
	{
		this.setContentView(R.layout.book_record_detail_screen);
		//友盟消息推送 启动
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		// Both pull gestures start disabled, and pull-to-load is switched off again after each
		// successful load.
		this.listView.setPullLoadEnable(false);
		this.listView.setXListViewListener(this);
		this.listView.setPullRefreshEnable(false);
		checkNum = 0;
		super.initView();
	}
	
	@Override
	protected void initData()
	{
		super.initData();
		registerTitleBack(this);
		String title = this.getIntent().getStringExtra("key_book_record_detail_title");
		if (title != null) {
			this.setScreenTitle(title);
		}
		campaignId = this.getIntent().getStringExtra("key_book_record_detail_campaign_id");
		// Without a campaign id the screen closes; otherwise the dialog stays up until
		// onRefreshComplete dismisses it after the first load.
		if (campaignId == null) {
			UIUtil.toastLong("参数传递失败");
			finish();
		} else {
			UIUtil.showLoadingDialog(this);
		} 
	}
	
	
	/**
	 * pullType 0 is a full load that swaps in the loading view, 1 is a refresh and 2 is a
	 * load-more. The same request is sent for every type; only the callback's handling of the
	 * result differs.
	 */
	public void loadData(int pullType) {
		if (pullType == 0) {
			// Posted to the current thread's queue, so the views change after the current callback
			// returns.
			new Handler().post(new Runnable() {
	
				@Override
				public void run() {
					dismissResultView();
					showLoadingView();
				}
			});
		}
		if (pullType == 2) {
			int nextNumber = nextPage;
		}
		 BookRecordDetailRemoteService.getInstance().list(campaignId, 300, new LoadCallback(pullType));

	}
	
	/**
	 * Handles one load, using the type it was created with to decide how the result is merged and
	 * which empty or error view to show.
	 */
	@NBSInstrumented
	class LoadCallback extends AsyncCallBack<Response<BookDetailRecordPageDTO>> {
		
		private int type;
		
		public LoadCallback(int type) {
			this.type = type;
		}
		
		@Override
		public void onSuccess(Response<BookDetailRecordPageDTO> t) {
			super.onSuccess(t);
			dismissLoadingView();
			try {
				// A null page, a null list and an empty list all count as no data.
				if (t.getData() != null && t.getData().getData() != null && t.getData().getData().size()>0) {
					if (type == 1) {
						nextPage = 1;
					}
					// Example: a refresh sets 1 and then 2; a following load-more raises it to 3.
					nextPage += 1;
					List<BookDetailRecordDTO> list = t.getData().getData();
					if (type == 2) {
						if (items == null) {
							items = list;
						} else {
							items.addAll(list);
						}
					} else {
						items = list;
					}
					listView.setPullLoadEnable(false);
					// The first successful load creates the adapter. Later loads reuse it and
					// clear the selections, gray the buttons and zero checkNum, so the count
					// matches the cleared map.
					if (adapter == null) {
						adapter = new BookRecordDetailListAdapter(BookRecordDetailScreen.this, items);
						listView.setAdapter(adapter);
					} else {
						//第一步：1.重置map
						adapter.resetIsSelected();
						//第二步：2.按钮的颜色
						bt_comein.setTextColor(getResources().getColor(R.color.gray));
						bt_comeout.setTextColor(getResources().getColor(R.color.gray));
						checkNum = 0;
						//第三步：重置数据的list并更新
						adapter.refreshList(items);
						adapter.notifyDataSetChanged();
					}
					if (type == 1) {
						listView.setSelection(0);// 跳转到列表顶端
					}
				} else {
					// Only a full load shows the no-data view, and its click retries with type 0;
					// refresh and load-more leave the list as it was.
					if (type == 0) {
						showNoDataView(new View.OnClickListener() {
							public void onClick(View v) {
								NBSEventTraceEngine.onClickEventEnter(v, this);
								loadData(0);
								NBSEventTraceEngine.onClickEventExit();
							}
						});
					}
				}
			} catch (Exception e) {
				UIUtil.toastLong("解析数据异常");
			}
			
			// Runs after every outcome to stop the list indicators and dismiss the dialog.
			onRefreshComplete();
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			dismissLoadingView();
			try {
				Gson gson = new Gson();
				// The error text is read as a JSON Response and its message is shown; text that
				// does not parse ends in the catch below.
				Response<?> result = NBSGsonInstrumentation.fromJson(gson, strMsg, Response.class);
				if (!TextUtils.isEmpty(result.getMessage())) {
					UIUtil.toastLong(result.getMessage());
				}
			} catch (Exception e) {
				UIUtil.toastLong("解析数据异常");
			}
			if (type == 0) {
				showErrorView(new View.OnClickListener() {
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						loadData(0);
						NBSEventTraceEngine.onClickEventExit();
					}
				});
			}
			onRefreshComplete();
		}
	};
	
	private void dataChanged() {
		// 通知listView刷新
		XLog.d("GGGG  " +checkNum);
		// A count below zero is clamped to 0 and treated as no selection; any positive count
		// colours both buttons with the main colour.
		if (checkNum == 0 || checkNum < 0) {
			bt_comein.setTextColor(getResources().getColor(R.color.gray));
			bt_comeout.setTextColor(getResources().getColor(R.color.gray));
			checkNum = 0;
		} else {
			bt_comein.setTextColor(getResources().getColor(R.color.main));
			bt_comeout.setTextColor(getResources().getColor(R.color.main));
		}
		adapter.notifyDataSetChanged();
	}
	

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		loadData(1);
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore() {
		loadData(2);
	}

	/**
	 * 停止刷新状态
	 */
	@SuppressWarnings("deprecation")
	private void onRefreshComplete() {
		// Stops both indicators whichever load type ran, and dismisses the loading dialog.
		listView.stopRefresh();
		listView.stopLoadMore();
		UIUtil.dismissLoadingDialog();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("BookRecordDetailScreen");
		MobclickAgent.onResume(this);
			// Every resume fetches the list again and attaches a new listener.
			loadData(0);
			//触摸  单项选中功能
			// 点击监听
			this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {
					NBSEventTraceEngine.onItemClickEnter(itemView, position, this);
					XLog.d("DDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDD");
					// 改变CheckBox的状态
					BookRecordDetailListAdapter.Holder holder = (BookRecordDetailListAdapter.Holder) itemView.getTag();
					holder.checkBox.toggle();
					
					// 记录每个条目是否点击过
					adapter.getIsSelected().put(position, holder.checkBox.isChecked());
					// 通知listView刷新数据
					if (holder.checkBox.isChecked()) {
						// Example: ticking two rows and then unticking one leaves the count at 1.
						checkNum = checkNum + 1;
					} else {
						checkNum = checkNum - 1;
					}
					dataChanged();
					NBSEventTraceEngine.onItemClickExit();
				}
			});
			bt_comein.setTextColor(getResources().getColor(R.color.gray));
			bt_comeout.setTextColor(getResources().getColor(R.color.gray));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BookRecordDetailScreen");
		MobclickAgent.onPause(this);
	}
	
	public void onClick(View view) {
		NBSEventTraceEngine.onClickEventEnter(view, this);
		switch (view.getId()) {
		case R.id.title_back:
			this.finish();
			break;
		case R.id.button_book_record_detail_screen_comein:
				// A zero count alerts without scanning the rows.
				if (checkNum == 0) {
					UIUtil.alert(this, "请选择要参加的客户");
					break;
				}
				ids = new ArrayList<String>();
				for (int i=0;i<items.size();i++) {
					// Item index i is looked up as the same key in the selection map, so each
					// ticked row's phone is collected.
					if (this.adapter.getIsSelected().get(i)) {
						ids.add(items.get(i).getPhone());
						XLog.d("AAAAAAAAAAAAAAAAAAA" +items.get(i).getName() +"   " +items.get(i).getPhone());
					}
				}
				// A positive count that finds no ticked rows still produces the alert.
				if (ids.size() == 0) {
					UIUtil.alert(this, "请选择要参加的客户");
					break;
				} else {
					// true marks the collected customers as attending; the other button passes
					// false.
					comein(ids,true);
				}
			break;
		case R.id.button_book_record_detail_screen_comeout:
			if (checkNum == 0) {
				UIUtil.alert(this, "请选择不参加的客户");
				break;
			}
			ids = new ArrayList<String>();
			for (int i=0;i<items.size();i++) {
				HashMap<Integer,Boolean> map = this.adapter.getIsSelected();
				XLog.d("(map==null):"+(map==null));
				if (this.adapter.getIsSelected().get(i)) {
					ids.add(items.get(i).getPhone());
					XLog.d("AAAAAAAAAAAAAAAAAAA" +items.get(i).getName() +"   " +items.get(i).getPhone());
				}
			}
			if (ids.size() == 0) {
				UIUtil.alert(this, "请选择不参加的客户");
				break;
			} else {
				comein(ids,false);
			}
			
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}
	
	
	/**
	 * Sends the phones with the campaign id and the attend flag. Success reloads with type 0,
	 * which also clears the selections; failure shows the raw error text when it is not empty.
	 */
	private void comein(ArrayList<String> phones,Boolean isCome) {
		BookRecordDetailRemoteService.getInstance().comein(phones, campaignId, isCome, new AsyncCallBack<Response<String>>() {
			
			@Override
			public void onSuccess(Response<String> t) {
				super.onSuccess(t);
				loadData(0);
				UIUtil.dismissLoadingDialog();
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (!TextUtils.isEmpty(strMsg)) {
					UIUtil.toastLong(strMsg);
				}
				UIUtil.dismissLoadingDialog();
			}
		});
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tracing starts after the superclass has created the activity, under the runtime class
		// name.
		NBSTraceEngine.startTracing(this.getClass().getName());

	}

	// 下面整段是为了适配跟生命周期相关的几个api函数

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		// Each lifecycle event is reported to the tracing agent before the superclass handles it.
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
