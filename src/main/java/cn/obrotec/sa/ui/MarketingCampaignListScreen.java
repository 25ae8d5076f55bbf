/*
 * Shows a list of marketing campaigns and returns the tapped campaign's id to the calling screen
 * as the activity result. Locally stored campaigns are shown first by showDataAsyncTask(0), whose
 * onFinally starts a server fetch through loadData(3). LoadCallback parses the reply, clears the
 * store and swaps the shared items field. It then broadcasts
 * MARKETING_CAMPAIGN_LIST_SCREEN_ACTION_UI_REFRESH, and uiRefreshReceiver saves items and reloads
 * them with type 3. Before display, sortDefault puts the preselected or default campaign first and
 * the rest by latest end date.
 */
package cn.obrotec.sa.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.MarketingCampaign;
import cn.obrotec.sa.dto.base.MarketingCampaignDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.MarketingCampaignRemoteService;
import cn.obrotec.sa.service.base.MarketingCampaignService;
import cn.obrotec.sa.ui.adapter.MarketingCampaignListAdapter;
import cn.obrotec.sa.ui.view.SideBar;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.bqhs.sa.R;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 营销活动选择界面
 */
@NBSInstrumented
public class MarketingCampaignListScreen extends StateScreen implements XListView.IXListViewListener,
        TraceFieldInterface {

    /**
     * Action of the broadcast sent by LoadCallback and handled by uiRefreshReceiver; the receiver
     * is registered in initData and removed in onDestroy.
     */
    public static String MARKETING_CAMPAIGN_LIST_SCREEN_ACTION_UI_REFRESH = "maketing_campaign_list_screen_action_ui_refresh";
    /**
     * Built by sortDefault and then assigned to items, so after sorting both fields refer to the
     * same list.
     */
    protected List<MarketingCampaign> defaultItems = new ArrayList<MarketingCampaign>();
    private XListView listView;
    /**
     * Written by the background load task, by LoadCallback on the UI thread and by sortDefault; it
     * is what the item click indexes into and what the receiver saves.
     */
    private List<MarketingCampaign> items;
    private MarketingCampaignListAdapter adapter;
    private SideBar sideBar;
    /**
     * The server is asked for page 0 of this size only, so one request is meant to cover the whole
     * list.
     */
    private int PAGE_SIZE = 2000;
    /**
     * Id of the campaign passed in by the caller; it stays null when the intent carries no extras,
     * and it decides which campaign sortDefault puts first.
     */
    private String campaignId = null;
    private NBSTraceUnit nbsTrace;

	@Override
    protected void initView() {
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.marketing_campaign_list_screen);
		try{
			// getExtras() can return null, so the catch below covers an intent without extras and
			// leaves campaignId null.
			campaignId = this.getIntent().getExtras().getString("key_customer_campaign_id");
			XLog.d("导航营销活动" + campaignId);
	    }
	    catch(Exception e){
	    	XLog.d("无营销活动");
	    }

		registerTitleBack(this);//导航返回
        listView = (XListView) findViewById(R.id.list_view_marketing_campaign_list_screen);
        // Load-more is switched off, so onLoadMore, and with it loadData(2), is not expected to be
        // triggered by the list.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                // The size check and the catch around items.get keep a click on an empty list, or
                // on a position past the end, from crashing.
                if (items.size() > 0) {
					try {
						Intent intent = new Intent();
						// The selected id goes back under the same key this screen reads its own
						// preselected id from, so a caller can pass it in again next time.
						intent.putExtra("key_customer_campaign_id", items.get(position).getId());
						setResult(RESULT_OK, intent);
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
                }
                NBSEventTraceEngine.onItemClickExit();
            }
        });
        
        super.initView();


        sideBar = (SideBar) findViewById(R.id.side_bar_marketing_campaign_list_screen);
        sideBar.setTextView((TextView) findViewById(R.id.text_view_marketing_campaign_list_screen_letter));

        // The letter listener does nothing; onFinally also hides the side bar whether or not there
        // are items.
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
            }
        });
    }

    @Override
	protected void initData() {
		super.initData();
		
		setScreenTitle("选择营销活动");

        // Posting defers the switch to the loading view until the current main-thread work,
        // including the rest of initData, has finished.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                dismissResultView();
                showLoadingView();
            }
        });

		// Type 0 means the first load from local storage; its onFinally then starts the server
		// sync.
		showDataAsyncTask(0).execute();
		
		//ui数据刷新广播
        IntentFilter uiRefreshIntent = new IntentFilter();
        uiRefreshIntent.addAction(MARKETING_CAMPAIGN_LIST_SCREEN_ACTION_UI_REFRESH);
        registerReceiver(uiRefreshReceiver, uiRefreshIntent);
	}

    @Override
    public void onDestroy() {
        super.onDestroy();

        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, for example if initData did not run, so that case is only logged.
        try {
            unregisterReceiver(uiRefreshReceiver);
        } catch (Exception e) {
            XLog.e(Log.getStackTraceString(e));
        }
    }
    
    /**
     * type is 0 for the first load, 1 for pull-to-refresh, 2 for load-more and 3 for the sync
     * started after the local load; only 0 shows the loading view. The type is passed on to
     * LoadCallback, which reuses it if the request fails.
     */
    private void loadData(int type) {
        if (type == 0) {
            // 初始化加载
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    dismissResultView();
                    showLoadingView();
                }
            });
        }
    	MarketingCampaignRemoteService.getInstance().list(0, PAGE_SIZE, new LoadCallback(type));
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
    }
    
    /**
     * Runs on the main thread after a server reply, whether parsing succeeded or not. It saves the
     * current items, which hold the new campaigns only on success, then reloads from storage with
     * type 3 so that an empty result shows the no-data view.
     */
    private BroadcastReceiver uiRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dismissLoadingView();

            if ("value_state_error".equals(intent.getStringExtra("key_state"))) {
                UIUtil.toastLong("请检查网络连接");
            }

    		MarketingCampaignService.getInstance().saveLists(items);
    		showDataAsyncTask(3).execute();
            onRefreshComplete();
        }
    };
    
    /**
     * Reads campaigns from local storage off the UI thread and updates the list in onSuccess; type
     * changes only which empty or error view is shown and whether a server sync follows.
     */
    private SafeAsyncTask<String> showDataAsyncTask(final int type) {
		return new SafeAsyncTask<String>() {
			@Override
            public String call() throws Exception {
				 // With no logged-in user or no company id all stored campaigns are loaded;
				 // otherwise only those of the user's company.
				 if(App.getLoginUser() == null || App.getLoginUser().getCompanyId() == null)
					 items = MarketingCampaignService.getInstance().loadAll();
				 else
					 items = MarketingCampaignService.getInstance().loadAllByComapanyId(App.getLoginUser().getCompanyId());
                return "";
            }
            @Override
            protected void onSuccess(final String t) throws Exception {
                super.onSuccess(t);
                
				// An empty or null result hides the list and replaces null with an empty list, so
				// later size checks and item clicks do not fail.
				if (items == null || items.size() == 0) {
					listView.setVisibility(View.GONE);
					if (items == null || items.size() == 0) {
						items = new ArrayList<MarketingCampaign>();
					}
					// The no-data view is shown only after a server sync (type 3); after the first
					// local load (type 0) the sync-in-progress loading view is shown instead.
					if (type == 3) {
						// 同步成功之后
		                showNoDataView(new View.OnClickListener() {
		                    @Override
		                    public void onClick(View view) {
		                    	NBSEventTraceEngine.onClickEventEnter(view, this);
		                    	// The retry repeats the full cycle: server fetch with a loading
		                    	// view, then a reload through the receiver.
		                    	loadData(0);
		                    	NBSEventTraceEngine.onClickEventExit();
		                    }
		                });
					}
				} else {
					// Must run before the adapter is created or refreshed, because it replaces
					// items with the reordered list.
					sortDefault();
					
					listView.setVisibility(View.VISIBLE);
					if (adapter == null) {
						adapter = new MarketingCampaignListAdapter(MarketingCampaignListScreen.this, items, campaignId);
						listView.setAdapter(adapter);
					} else {
						adapter.refreshList(items);
						adapter.notifyDataSetChanged();
					}
				}
            }

            @Override
            protected void onException(final Exception e)
                    throws RuntimeException {
                super.onException(e);

                if (type == 3) {
					// 同步失败之后
					showErrorView(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							NBSEventTraceEngine.onClickEventEnter(view, this);
							loadData(0);
							NBSEventTraceEngine.onClickEventExit();
						}
					});
				}
            }

            @Override
            protected void onFinally() throws RuntimeException {
                UIUtil.dismissLoadingDialog();

                dismissLoadingView();

                // Only the first local load triggers the server sync, so later reloads of types 1
                // to 3 do not start another request from here.
                if (type == 0) {
                    loadData(3);

                    // With an empty store the user sees a message that data is being synced from
                    // the server while loadData(3) runs.
                    if (items == null || items.size() == 0) {
                        showLoadingView("本地数据为空，从服务器同步中");
                    }
                }

				if (items == null || items.size() == 0) {
					sideBar.setVisibility(View.GONE);
				} else {
					sideBar.setVisibility(View.GONE);
				}
            }
        };
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Data from a finished child screen that carries a serial id is passed straight back to
        // this screen's caller; data without one only gets a failure toast.
        if (data != null) {
            String serialId = data.getStringExtra("key_serial_id");

            Intent intent = new Intent();
            if (serialId != null) {
                intent.putExtra("key_serial_id",
                        data.getStringExtra("key_serial_id"));
                setResult(RESULT_OK, intent);
                finish();
            } else {
                UIUtil.toastLong("车型系列选择失败");
            }
        }
    }
    
    /**
     * Handles the server reply for one loadData call; type is kept so that a failed request can
     * reload local data with the same type.
     */
    class LoadCallback extends AsyncCallBack<Response<String>> {
    	private int type;
    	
    	public LoadCallback(int type) {
    		this.type = type;
    	}
    	
    	@Override
    	public void onSuccess(final Response<String> response) {
    		super.onSuccess(response);
    		
    		XLog.d("MarketingCampaign list->" + response);
    		
    		// Hides the loading view as soon as the reply arrives, before the background parsing
    		// starts.
    		dismissLoadingView();

    		try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Parsing up to PAGE_SIZE records runs at background priority so that
                            // it takes less CPU time from the UI thread.
                            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                            final List<MarketingCampaign> campaigns = new ArrayList<MarketingCampaign>();
                            // The server payload is parsed on this background thread. The page's
                            // campaigns are collected into a new list that replaces items on the
                            // main thread, and the refresh receiver later saves it to local storage.
                            Page<MarketingCampaignDTO> page = (Page<MarketingCampaignDTO>) NBSGsonInstrumentation.fromJson(Constants.GSON_SDF, response.getData(), new TypeToken<Page<MarketingCampaignDTO>>() {}.getType());
                            for (MarketingCampaignDTO dto : page.getData()) {
                                campaigns.add(dto.toMarketingCampaign());
                            }

                            // The store is cleared here; the receiver refills it from the items
                            // set below.
                            MarketingCampaignService.getInstance().deleteAll();
                            MarketingCampaignListScreen.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // items is replaced on the UI thread, and the broadcast is
                                    // sent only after that, so the receiver saves the new list.
                                    items = campaigns;
                                    Intent intentFinish = new Intent();
                                    intentFinish.setAction(MARKETING_CAMPAIGN_LIST_SCREEN_ACTION_UI_REFRESH);
                                    App.getApp().sendBroadcast(intentFinish);
                                }
                            });
                        } catch (Exception e) {
                            // A parse or store failure sends the same broadcast with key_state set
                            // to value_state_error, so the receiver shows the network toast and
                            // still reloads stored data.
                            Intent intentError = new Intent();
                            intentError.putExtra("key_state", "value_state_error");
                            intentError.setAction(MARKETING_CAMPAIGN_LIST_SCREEN_ACTION_UI_REFRESH);
                            App.getApp().sendBroadcast(intentError);
                        }
                    }
                }).start();
    		} catch (Exception e) {
                final Intent intentRefresh = new Intent();
                intentRefresh.putExtra("key_state", "value_state_error");
                intentRefresh.setAction(MARKETING_CAMPAIGN_LIST_SCREEN_ACTION_UI_REFRESH);
                App.getApp().sendBroadcast(intentRefresh);
    		}
    	}
    	
        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
        	super.onFailure(t, errorNo, strMsg);
        	
            dismissLoadingView();

            // Shows the server's message, if any, then falls back to the stored data with the same
            // type so that the empty or error view fits the request.
            if (!TextUtils.isEmpty(strMsg)) {
                UIUtil.toastLong(strMsg);
            }
        	
            showDataAsyncTask(type).execute();
            onRefreshComplete();
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Reports page start, resume, page end and pause to the analytics agent under this
		// screen's name.
		MobclickAgent.onPageStart("MarketingCampaignListScreen");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MarketingCampaignListScreen");
		MobclickAgent.onPause(this);
	}

    /**
     * Builds the display order. With campaignId set, the campaign loaded by that id comes first
     * and every other item follows. Otherwise the store's default campaign comes first and items
     * flagged as default are left out. Example: with no campaignId, default D, and items A (ends
     * Mar), D, B (ends May), the result is D, B, A.
     */
    private void sortDefault() {
        if (items != null && items.size() > 0) {
            defaultItems = new ArrayList<MarketingCampaign>(items.size());
            if (campaignId != null) {
                MarketingCampaign defaultM = MarketingCampaignService.getInstance().load(campaignId);
                defaultItems.add(defaultM);
            }
            else {
                MarketingCampaign defaultM = MarketingCampaignService.getInstance().getDefault();
                if (defaultM != null) {
                    defaultItems.add(defaultM);
                }
            }
            // Sorting happens before the copy loop, so the items after the first one keep the
            // end-date order.
            Collections.sort(items, new EndOnComparator());
            for (MarketingCampaign item : items) {
                try {
                    if(campaignId != null){
                        if(!campaignId.equals(item.getId())){
                            defaultItems.add(item);
                        }
                    }else{
                        if (!item.getIsDefault()) {
                            defaultItems.add(item);
                        }
                    }
                } catch (Exception e) {
                    XLog.d("补位默认营销活动排序在第一位失败：" + e.getMessage());
                }
            }
        }
        // Replaces items even when it was empty, which then leaves items holding the previous
        // defaultItems list; onSuccess only calls this method for a non-empty list.
        items = defaultItems;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Starts the performance agent's trace for this activity; the lifecycle overrides below
        // report each stage to that agent.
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
    public void _nbs_setTrace(NBSTraceUnit traceUnit) {
        nbsTrace = traceUnit;
    }

    /**
     * Orders campaigns by end date, latest first, with campaigns that have no end date placed
     * last. Example: ends in May vs ends in March gives compareTo > 0, negated to < 0, so May
     * comes first; null vs any date gives 1, and two nulls give 0.
     */
    public class EndOnComparator implements Comparator<MarketingCampaign> {
        @Override
        public int compare(MarketingCampaign marketingCampaign, MarketingCampaign t1) {
            return (marketingCampaign.getEndOn() == null) ? ((t1.getEndOn() == null) ? 0 : 1) : (t1.getEndOn() == null) ? -1 :
                    -(marketingCampaign.getEndOn().compareTo(t1.getEndOn()));
        }
    }
}
