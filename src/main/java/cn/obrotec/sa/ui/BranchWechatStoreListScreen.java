/*
 * Loads the stores from the remote service and shows them in a pull-to-refresh list. loadData
 * starts each request and passes a type code to LoadCallback: 0 for the first load, which also
 * swaps in the loading view, 1 for refresh and 2 for load more. On success the callback copies the
 * page into items and either builds the adapter or refreshes it. order sorts items newest first on
 * a background task and rebinds the same way. Every request path ends in onRefreshComplete, which
 * stops the list's refresh and load-more states and clears the loading view and dialog.
 */
package cn.obrotec.sa.ui;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import cn.obrotec.sa.dto.store.BranchStoreDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.store.BranchWechatStoreRemoteService;
import cn.obrotec.sa.ui.adapter.BranchWechatStoreListAdapter;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 我的分店列表页面
 */
public class BranchWechatStoreListScreen extends StateScreen implements XListView.IXListViewListener {
    // 通知更新ui的动作
    public static String BRANCH_STORE_LIST_SCREEN_ACTION_UI_REFRESH = "branch_store_list_screen_action_ui_refresh";

    /**
     * Found in initView and used by every load and bind step afterwards.
     */
    private XListView listView;
    private BranchWechatStoreListAdapter adapter;
    /**
     * Replaced with a new copy on each successful load; order sorts this list in place.
     */
    private List<BranchStoreDTO> items;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.branchstore_list_screen);
        // Registers this screen start with the Umeng push agent.
        PushAgent.getInstance(BranchWechatStoreListScreen.this).onAppStart();
        setScreenTitle("我的分店");
        registerTitleBack(this);
        listView = (XListView) findViewById(R.id.list_view_branch_store_list_screen);
        // Load more is turned off here, so the list itself offers only pull to refresh.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                Intent intent = new Intent(BranchWechatStoreListScreen.this, SMSFormScreen.class);
                NBSEventTraceEngine.onItemClickExit();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        loadData(0);
    }

    private void loadData(final int type) {
        // Only the first load shows the full loading view; posting to a Handler runs the swap on a
        // later pass of the main loop.
        if (type == 0) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    BranchWechatStoreListScreen.this.dismissResultView();
                    BranchWechatStoreListScreen.this.showLoadingView();
                }
            });
        }
        // Same arguments for every type; the type only reaches the callback, which stores it.
        BranchWechatStoreRemoteService.getInstance().listAll(0, 0, new LoadCallback(type));
    }

    class LoadCallback extends AsyncCallBack<Response<Page<BranchStoreDTO>>> {

        private int type;

        public LoadCallback(int type) {
            this.type = type;
        }

        @Override
        public void onSuccess(Response<Page<BranchStoreDTO>> response) {
            super.onSuccess(response);
            // Called again in finally, so the list stops refreshing on every exit, including the
            // early return below.
            onRefreshComplete();

            try {
                // A null page or an empty result returns early, leaving whatever the list already
                // shows.
                if (response.getData() == null || null == response.getData().getData() || response.getData().getData().size() <= 0)
                    return;
                List<BranchStoreDTO> tempStoreDTOs = response.getData().getData();// 获取服务端返回的店铺列表

                // Copied so that later sorting does not change the response's own list.
                items = new ArrayList<>(tempStoreDTOs);
                // 当列表为空时，显示空白页
                if (items == null || items.size() == 0) {
                    showNoDataView(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            loadData(0);
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
                    return;
                }
                // 如果适配器为空，
                if (adapter == null) {
                    adapter = new BranchWechatStoreListAdapter(BranchWechatStoreListScreen.this, items);
                    listView.setAdapter(adapter);

                } else {
                    adapter.refreshList(items);
                    adapter.notifyDataSetChanged();
                }

            } catch (Exception e) {
                // Any exception while binding the result is reported with a network-check toast.
                UIUtil.toastLong("请检查网络连接");
            } finally {
                onRefreshComplete();
            }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);

            // The server's message is shown only when it is non-empty.
            if (!TextUtils.isEmpty(strMsg)) {
                UIUtil.toastLong(strMsg);
            }

            // 请求失败后结束刷新状态
            onRefreshComplete();

        }

    }

    /**
     * 排序方法
     */
    private void order() {
        // 设置列表项排序
        UIUtil.showLoadingDialog(BranchWechatStoreListScreen.this);
        new SafeAsyncTask<String>() {

            @Override
            public String call() throws Exception {
                // 进行排序
                if (items != null) {

                    // Sorting runs inside call, on the background task, and mutates items in
                    // place.
                    Collections.sort(items, new MyComparator());
                }

                return "";
            }

            @Override
            protected void onSuccess(String string) throws Exception {
                super.onSuccess(string);
                // Binds the sorted list the same way LoadCallback does, creating the adapter on
                // first use.
                if (adapter == null) {
                    adapter = new BranchWechatStoreListAdapter(BranchWechatStoreListScreen.this, items);
                    listView.setAdapter(adapter);

                } else {
                    adapter.refreshList(items);
                    adapter.notifyDataSetChanged();
                }
            }

            ;

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // Runs after success or failure, so the loading dialog shown at the start of order
                // is always dismissed.
                onRefreshComplete();
            }
        }.execute();


    }

    /**
     * 按创建时间倒序排列的比较规则
     */
    public class MyComparator implements Comparator<BranchStoreDTO> {

        @Override
        public int compare(BranchStoreDTO lhs, BranchStoreDTO rhs) {
            // A null creation time on the left returns 1, moving it after the other. For two
            // non-null times, a newer lhs makes compareTo positive, and the minus sign turns that
            // into a negative result, so newer stores come first.
            int i = 0;
            if (lhs.getCreatedOn() == null) {
                i = 1;
            } else if (rhs.getCreatedOn() == null) {
                i = -1;
            } else {
                i = -lhs.getCreatedOn().compareTo(rhs.getCreatedOn());
            }
            return i;
        }

    }

    @Override
    public void onRefresh() {
        // 刷新数据
        loadData(1);
    }

    @Override
    public void onLoadMore() {
        // 加载更多数据
        loadData(2);
    }

    private void onRefreshComplete() {
        // Both stop calls run whatever the type was, since a single completion path serves every
        // request.
        listView.stopRefresh();
        listView.stopLoadMore();
        dismissLoadingView();
        UIUtil.dismissLoadingDialog();
    }


}
