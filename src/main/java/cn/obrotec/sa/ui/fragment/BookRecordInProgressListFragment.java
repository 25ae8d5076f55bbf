/*
 * Loads in-progress booking records from the remote store service into a list and opens a detail
 * screen for a tapped row. loadData shows the loading view and fetches the records. A null or
 * empty result shows a no-data view that retries on click. Otherwise order applies the records,
 * creating the adapter on first use and refreshing it afterwards. The field items is shared by the
 * network callback, order's task and the click handler. onRefreshComplete stops the list states
 * and dismisses both loading indicators, and it catches anything they throw.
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
import cn.obrotec.sa.ui.adapter.BookingRecordProgressListAdapter;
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
 * Pull gestures are disabled, so in the shown code reloads are started by update, onRefresh or a
 * retry click.
 */
@NBSInstrumented
public class BookRecordInProgressListFragment extends StateFragment implements XListView.IXListViewListener,
        View.OnClickListener {

    /**
     * Reassigned in initView through the activity's view lookup, and every later list call relies
     * on that assignment.
     */
    @InjectView(R.id.list_view_book_record_in_progess_list_fragment)
    private XListView listViewInprogress;

    /**
     * Overwritten on each successful load, and null before the first one or when the page has no
     * data.
     */
    private List<BookStoreRecordDTO> items;
    /**
     * Created once on the first non-empty load and refreshed in place afterwards.
     */
    private BookingRecordProgressListAdapter adapter;

    @Override
    protected int getContentView() {
        return R.layout.book_record_list_fragment;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);




        // Unlike initView in the finished-records list, no result view is dismissed here, and the
        // list is looked up straight away.
        listViewInprogress =
                (XListView) getActivity().findViewById(R.id.list_view_book_record_in_progess_list_fragment);
        // With both pull modes off, onRefresh and onLoadMore stay only to satisfy the listener
        // interface.
        listViewInprogress.setPullLoadEnable(false);
        listViewInprogress.setPullRefreshEnable(false);
        listViewInprogress.setXListViewListener(this);

        listViewInprogress.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                Intent intent = new Intent(getActivity(), BookRecordDetailScreen.class);
                // Items are null before the first load, so a tap then opens the detail screen
                // without extras. Otherwise position maps straight into items: row 0 sends
                // items.get(0)'s title and campaign id.
                if (BookRecordInProgressListFragment.this.items != null
                        && BookRecordInProgressListFragment.this.items.size() > 0) {
                    intent.putExtra("key_book_record_detail_title", BookRecordInProgressListFragment.this.items
                            .get(position).getTitle());
                    intent.putExtra("key_book_record_detail_campaign_id", BookRecordInProgressListFragment.this.items
                            .get(position).getCampaignId());
                }
                // Starts the detail screen even when no extras were attached.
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
    public void onStop() {
        super.onStop();

        // Writes a debug log line when the fragment stops and has no other effect on state.
        XLog.d("BookRecordInProgressListFragment onStop");
    }

    @Override
    public void onClick(View v) {
        // Only the trace bracket runs, and the click does nothing more.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void onRefresh() {
        // A refresh reloads the full list through the same loadData path.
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
     * Public hook for starting a new load.
     */
    public void update() {
        loadData();

    }


    public void loadData() {
        dismissResultView();
        showLoadingView();
        // Passes 0 and 1000 and does no further paging, so the single response becomes the whole
        // displayed list.
        BranchWechatStoreRemoteService.getInstance().getBookWechatList(0, 1000,
                new AsyncCallBack<Response<Page<BookStoreRecordDTO>>>() {
                    public void onSuccess(Response<Page<BookStoreRecordDTO>> t) {
                        super.onSuccess(t);
                        // Stopping the indicators before branching means both the no-data and the
                        // order outcomes begin with the loading view gone.
                        onRefreshComplete();

                        // The response page's data list replaces items. It can be null, which the
                        // check below treats the same as empty.
                        items = t.getData().getData();
                        if (items != null) {
                            XLog.d("**\u8fdb\u884c\u9884\u7ea6count=" + items.size());
                            for (BookStoreRecordDTO book : items) {
                                XLog.d("**\u8fdb\u884c\u9884\u7ea6\u6807\u9898=" + book.getTitle());
                            }
                        }

                        // For example, a response with 0 records shows the no-data view, and
                        // tapping it runs loadData again.
                        if (BookRecordInProgressListFragment.this.items == null
                                || BookRecordInProgressListFragment.this.items.size() == 0) {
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
                    }


                    // Tears down the loading state first, toasts only a non-empty message, then
                    // always shows the error view with a retry.
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        onRefreshComplete();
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

        // The loading dialog shown here is closed through onRefreshComplete in the task's
        // onFinally.
        UIUtil.showLoadingDialog(getActivity());
        new SafeAsyncTask<String>() {
            @Override
            public String call() throws Exception {

                // No background work is done; the task only serves to run the adapter update in
                // onSuccess.
                return "";
            }

            protected void onSuccess(String t) throws Exception {
                super.onSuccess(t);

                // First load: build the adapter with list type 0 and attach it. Later loads: pass
                // the new items to refreshList on the existing adapter.
                if (BookRecordInProgressListFragment.this.adapter == null) {
                    // list type 0: bookings in progress
                    BookRecordInProgressListFragment.this.adapter = new BookingRecordProgressListAdapter(getActivity(),
                            BookRecordInProgressListFragment.this.items, 0);
                    listViewInprogress.setAdapter(BookRecordInProgressListFragment.this.adapter);

                    if (BookRecordInProgressListFragment.this.items != null
                            && BookRecordInProgressListFragment.this.items.size() > 0) {
                        // Selecting index items.size() jumps to the end of the list. Beyond 200
                        // rows, say 300, the list is nudged a further 100 pixels down.
                        listViewInprogress.setSelection(BookRecordInProgressListFragment.this.items.size());
                        if (BookRecordInProgressListFragment.this.items.size() > 200) {
                            listViewInprogress.scrollBy(0, 100);
                        }
                    }
                } else {
                    // The adapter takes the new list, and notifyDataSetChanged makes the view
                    // redraw.
                    BookRecordInProgressListFragment.this.adapter.refreshList(BookRecordInProgressListFragment.this.items);
                    BookRecordInProgressListFragment.this.adapter.notifyDataSetChanged();
                }

            }

            ;

            protected void onException(Exception e)
                    throws RuntimeException {
                super.onException(e);
            }

            ;

            // Runs after success or exception, so the dialog and refresh states are cleared on
            // both paths.
            protected void onFinally() throws RuntimeException {
                onRefreshComplete();
            }

            ;

        }.execute();
    }


    // result state 0: no data
    public void showNoDataView(boolean display, View.OnClickListener onClickListener) {
        // Result state 0 with a fixed message, used by loadData's no-data branch.
        showResultView(0, "\u65e0\u6570\u636e", onClickListener);
    }

    public void showNoDataView(boolean display, String text, View.OnClickListener onClickListener) {
        // Result state 0 with a message supplied by the caller.
        showResultView(0, text, onClickListener);
    }

    // result state 1: error
    public void showErrorView(boolean display, String text, View.OnClickListener onClickListener) {
        // Result state 1 with caller-supplied text.
        showResultView(1, text, onClickListener);
    }

    public void showErrorView(boolean display, View.OnClickListener onClickListener) {
        // Result state 1 with a fixed message, used by loadData's failure callback.
        showResultView(1, "\u6570\u636e\u5f02\u5e38", onClickListener);
    }


    private void onRefreshComplete() {

        // Any exception thrown while stopping the list or dismissing the indicators is printed and
        // swallowed, so the callbacks and onFinally that call this still finish.
        try {
            listViewInprogress.stopRefresh();
            listViewInprogress.stopLoadMore();
            dismissLoadingView();
            UIUtil.dismissLoadingDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
