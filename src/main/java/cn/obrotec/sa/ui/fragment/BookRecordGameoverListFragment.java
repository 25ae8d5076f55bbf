/*
 * Loads finished booking records from the remote store service into a list and opens a detail
 * screen for a tapped row. loadData clears any result view, shows the loading view and requests
 * the records. A null or empty result shows a no-data view whose click retries. Otherwise order
 * applies the records: it creates the adapter on first use and refreshes it after that. The
 * records live in items, which the network callback, order's task and the row click handler all
 * share. onRefreshComplete is the common teardown, run after success, after failure and when
 * order's task finishes.
 */
package cn.obrotec.sa.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import cn.obrotec.sa.dto.store.BookStoreRecordDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.store.BranchWechatStoreRemoteService;
import cn.obrotec.sa.ui.BookRecordDetailScreen;
import cn.obrotec.sa.ui.adapter.BookingRecordGameOverListAdapter;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * Both pull gestures are turned off, so in the shown code a load starts only from update,
 * onRefresh or a retry click.
 */
@NBSInstrumented
public class BookRecordGameoverListFragment extends StateFragment implements XListView.IXListViewListener,
        View.OnClickListener {

    /**
     * The injected value is replaced in initView by a lookup through the hosting activity, so the
     * list is usable only after initView has run.
     */
    @InjectView(R.id.list_view_book_record_list_fragment)
    private XListView listView;


    /**
     * Replaced as a whole on each successful load, and null until then or when the response page
     * carries no data.
     */
    private List<BookStoreRecordDTO> items;
    /**
     * Null until the first non-empty load, after which the same instance is reused and refreshed
     * in place.
     */
    private BookingRecordGameOverListAdapter adapter;


    @Override
    protected int getContentView() {
        return R.layout.book_record_gameover_list_fragment;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        // Removes any no-data or error view that is still showing before the list is wired up.
        dismissResultView();
        XLog.d("BookRecordGameoverListFragment DDD");

        // This lookup has to succeed before the listener calls below, because each of them
        // dereferences listView.
        listView = (XListView) getActivity().findViewById(R.id.list_view_book_record_list_fragment);
        // Pull-to-load-more and pull-to-refresh are both off, so the list gestures themselves
        // never call onRefresh or onLoadMore.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                Intent intent = new Intent(getActivity(), BookRecordDetailScreen.class);
                // Before any load items is null, so the detail screen opens with no extras. With
                // data, position indexes items directly: tapping row 2 sends the title and
                // campaign id of items.get(2).
                if (BookRecordGameoverListFragment.this.items != null && BookRecordGameoverListFragment.this.items.size() > 0) {
                    intent.putExtra("key_book_record_detail_title",
                            BookRecordGameoverListFragment.this.items.get(position).getTitle());
                    intent.putExtra("key_book_record_detail_campaign_id", BookRecordGameoverListFragment.this.items
                            .get(position).getCampaignId());
                }
                // Runs whether or not extras were added.
                startActivity(intent);
                NBSEventTraceEngine.onItemClickExit();
            }

        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Only the trace enter/exit pair runs, so clicks on this listener do nothing else.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        NBSEventTraceEngine.onClickEventExit();

    }

    @Override
    public void onRefresh() {
        // Reloads the whole list rather than merging new rows into it.
        loadData();
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Public entry point that starts a fresh load.
     */
    public void update() {
        loadData();

    }

    public void loadData() {
        dismissResultView();
        showLoadingView();
        // Passes 1 and 1000 and sends no follow-up request, so whatever this single response holds
        // becomes the entire list.
        BranchWechatStoreRemoteService.getInstance().getBookWechatList2(1, 1000,
                new AsyncCallBack<Response<Page<BookStoreRecordDTO>>>() {
                    @Override
                    public void onSuccess(Response<Page<BookStoreRecordDTO>> t) {
                        super.onSuccess(t);
                        // Teardown runs first, so the loading indicators stop on both the no-data
                        // branch and the order branch.
                        onRefreshComplete();

                        // The inner page's data list replaces items outright, and the earlier list
                        // is dropped.
                        items = t.getData().getData();
                        if (items != null) {
                            XLog.d("\u7ed3\u675f\u9884\u7ea6count=" + items.size());
                            for (BookStoreRecordDTO book : items) {
                                XLog.d("\u7ed3\u675f\u9884\u7ea6\u6807\u9898=" + book.getTitle());
                            }
                        }

                        // A null list and an empty list get the same treatment. For example, a
                        // response holding 0 records shows the no-data view, and its click calls
                        // loadData again.
                        if (BookRecordGameoverListFragment.this.items == null
                                || BookRecordGameoverListFragment.this.items.size() == 0) {
                            showNoDataView(true, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    NBSEventTraceEngine.onClickEventEnter(v, this);
                                    loadData();
                                    NBSEventTraceEngine.onClickEventExit();
                                }
                            });
                        } else {
                            order();
                        }
                    }@Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        onRefreshComplete();
                        // A toast appears only for a non-empty message, but the error view and its
                        // retry are shown in every case.
                        if (!TextUtils.isEmpty(strMsg)) {
                            UIUtil.toastLong(strMsg);
                        }
                        showErrorView(true, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                NBSEventTraceEngine.onClickEventEnter(v, this);
                                loadData();
                                NBSEventTraceEngine.onClickEventExit();
                            }
                        });
                    }
                });
    }

    public void order() {
        // The dialog opened here is closed by onRefreshComplete when the task's onFinally runs.
        UIUtil.showLoadingDialog(getActivity());
        new SafeAsyncTask<String>() {
            @Override
            public String call() throws Exception {

                // Does no background work and exists only so that the adapter is applied in
                // onSuccess.
                return "";
            }

            protected void onSuccess(String t) throws Exception {
                super.onSuccess(t);

                // First load: build the adapter with list type 1 and attach it. Later loads: hand
                // the new items to the existing adapter.
                if (BookRecordGameoverListFragment.this.adapter == null) {
                    // list type 1: finished bookings
                    BookRecordGameoverListFragment.this.adapter = new BookingRecordGameOverListAdapter(getActivity(),
                            BookRecordGameoverListFragment.this.items, 1);
                    listView.setAdapter(BookRecordGameoverListFragment.this.adapter);

                    if (BookRecordGameoverListFragment.this.items != null && BookRecordGameoverListFragment.this.items.size() > 0) {
                        // Selecting index items.size() moves to the end of the list. With more
                        // than 200 records, for example 250, the list also scrolls down 100
                        // pixels.
                        listView.setSelection(BookRecordGameoverListFragment.this.items.size());
                        if (BookRecordGameoverListFragment.this.items.size() > 200) {
                            listView.scrollBy(0, 100);
                        }
                    }
                } else {
                    // refreshList swaps in the new data, and notifyDataSetChanged makes the list
                    // redraw it.
                    BookRecordGameoverListFragment.this.adapter.refreshList(BookRecordGameoverListFragment.this.items);
                    BookRecordGameoverListFragment.this.adapter.notifyDataSetChanged();
                }
            };

            protected void onException(Exception e)
                    throws RuntimeException {
                super.onException(e);
            };

            // Runs after either onSuccess or onException, so the loading dialog opened in order is
            // dismissed on both paths.
            protected void onFinally() throws RuntimeException {
                onRefreshComplete();
            };

        }.execute();
    }

    // result state 0: no data
    public void showNoDataView(boolean display, View.OnClickListener onClickListener) {
        // Uses result state 0 with a fixed message, so callers that want their own text use the
        // overload below.
        showResultView(0, "\u65e0\u6570\u636e", onClickListener);
    }

    /**
     * Same no-data state as above, but the message comes from the caller.
     */
    public void showNoDataView(boolean display, String text, View.OnClickListener onClickListener) {
        showResultView(0, text, onClickListener);
    }

    // result state 1: error
    public void showErrorView(boolean display, String text, View.OnClickListener onClickListener) {
        // Uses result state 1 with the message supplied by the caller.
        showResultView(1, text, onClickListener);
    }

    public void showErrorView(boolean display, View.OnClickListener onClickListener) {
        // Uses result state 1 with a fixed message. Both load failures and retry errors in
        // loadData go through this overload.
        showResultView(1, "\u6570\u636e\u5f02\u5e38", onClickListener);
    }


    /**
     * Called more than once per load. A successful load reaches it from onSuccess and again from
     * order's onFinally, so each step must tolerate already being stopped or dismissed.
     */
    private void onRefreshComplete() {
        listView.stopRefresh();
        listView.stopLoadMore();
        dismissLoadingView();
        UIUtil.dismissLoadingDialog();
    }


}
