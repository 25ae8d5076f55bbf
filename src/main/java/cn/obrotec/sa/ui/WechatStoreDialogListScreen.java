/*
 * Shows the message thread with one store, fetched from BranchWechatStoreRemoteService, and sends
 * new messages of up to 500 characters to it. initView sets up the list and the input box, and
 * initData reads the store from the intent, starts the first load, adds the length and button
 * watcher and marks the thread read. Every load goes through loadData into a LoadCallback, which
 * rebuilds the list and sets notConnetedHours48; the text watcher reads that flag to grey out
 * sending. Sending reloads the thread with type 0. A broadcast receiver exists only between
 * onResume and onPause, and each broadcast reloads the thread.
 */
package cn.obrotec.sa.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.dto.store.WechatStoreDialogMsgDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.store.BranchWechatStoreRemoteService;
import cn.obrotec.sa.ui.adapter.WechatStoreDialogListAdapter;
import cn.obrotec.sa.util.DateUtil;
import cn.obrotec.sa.util.StringUtil;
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
import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

@NBSInstrumented
public class WechatStoreDialogListScreen extends StateScreen implements XListView.IXListViewListener,TraceFieldInterface {

    @InjectView(R.id.list_view_wechatstore_dialog_list_screen)
    private XListView listView;
    @InjectView(R.id.edit_text_wechatstore_dialog_list_screen_content)
    private EditText editTextContent;
    @InjectView(R.id.text_view_wechatstore_dialog_list_screen_submit)
    private TextView textViewSubmit;
    //消息提醒
    @InjectView(R.id.linear_layout_wechatstore_dialog_list_msg_notice)
    private LinearLayout linear_msg_notice;

    /**
     * Replaced by a new list on each successful non-empty load, holding the page's entries in
     * reverse order.
     */
    private List<WechatStoreDialogMsgDTO> items;
    private WechatStoreDialogListAdapter adapter;
    private WeMsgReceiver receiver;

    private String storeId;
    private String storeName;

    private Context context;
    /**
     * Every load asks for page 1 with this size, so one request must cover the whole thread;
     * nothing fetches further pages.
     */
    private int PAGE_SIZE = 2000;
    private int initCnt = 0;
    /**
     * When true and storeId is not blank, initData sends a single mark-as-read request.
     */
    private  Boolean hasNoRead=false;//设置消息为已读
    /**
     * Set only by LoadCallback.onSuccess; the text watcher keeps the submit button grey and
     * unclickable while it is true.
     */
    private boolean notConnetedHours48 = false;

    protected void initView() {

        context = this;
        this.setContentView(R.layout.wechatstore_dialog_list);
        PushAgent.getInstance(this).onAppStart();
        this.registerTitleBack(this);
        listView.setXListViewListener(this);
        // Pull-to-refresh and pull-to-load-more are both off, so the list changes only through
        // explicit loadData calls.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        // Lets a tap on the list close the soft keyboard.
        listView.setOnTouchListener(scollTouchListener);
        editTextContent.setSingleLine(false);
        editTextContent.setMaxLines(5);
        super.initView();
    }

    protected void initData() {
        super.initData();
        storeId = this.getIntent().getStringExtra("storeId");
        storeName = this.getIntent().getStringExtra("storeName");
        hasNoRead=this.getIntent().getBooleanExtra("hasNoRead",false);
        // Falls back to a generic title when the intent carried no store name.
        if(StringUtil.isNotEmpty(storeName)){this.setScreenTitle("与"+storeName+"的对话");}else{this.setScreenTitle("对话");}
        // Type 0 is the full initial load, with the loading view, plus the no-data or error view
        // when nothing comes back.
        loadData(0);
        // The cap is one above 500 so one extra character can get in; the watcher then sees the
        // overflow, trims it and shows the toast.
        editTextContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500+1)});

        editTextContent.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart ;
            private int selectionEnd ;

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Keeps the complete new text so afterTextChanged can measure it.
                temp = charSequence;
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                editTextContent.setBackgroundColor(Color.WHITE);
                selectionStart =    editTextContent.getSelectionStart();
                selectionEnd =    editTextContent.getSelectionEnd();

                // Removes the excess just before the cursor. Example: 501 characters with the
                // caret at 501 gives len 1, so delete(500, 501) runs and the caret moves to 500.
                // setText then fires the watcher again on 500 characters, and that pass trims
                // nothing.
                if (temp.length() > 500) {
                    int len=temp.toString().length()-500;
                    editable.delete(selectionStart-len, selectionEnd);
                    selectionStart=selectionStart-len;
                    selectionEnd=selectionEnd-len;
                    editTextContent.setText(editable);
                    editTextContent.setSelection(selectionEnd);
                    UIUtil.toastCenter("输入内容不超过500字");

                }
                // Only sets clickability and colour; onClick uses setEnabled on its own to guard
                // against a second send.
                if(editable.toString().equals("")){
                    textViewSubmit.setClickable(false);
                    textViewSubmit.setTextColor(getResources().getColor(R.color.dark_gray));
                }else if(notConnetedHours48){
                    textViewSubmit.setClickable(false);
                    textViewSubmit.setTextColor(getResources().getColor(R.color.dark_gray));
                }else{
                    textViewSubmit.setClickable(true);
                    textViewSubmit.setTextColor(getResources().getColor(R.color.white));
                }

            }
        });
        if (StringUtil.isNotBlank(storeId)&&hasNoRead) {
            setMessageHavRead(storeId);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so broadcasts that arrive while the screen is in the
        // background trigger no reload; onPause removes the receiver.
        registerWeMsgReceiver();
        MobclickAgent.onPageStart("WechatStoreDialogListScreen");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        unRegisterWeMsgReceiver();
        super.onPause();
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
     * type picks the UI around the request: 0 shows the loading view and, on an empty or failed
     * result, a retry view; 1 and 2 skip those views and leave the current content in place.
     */
    private void loadData(int type) {
        if (type == 0) {
            // Posts the view switch to the message queue of the calling thread's looper instead of
            // running it at once.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    dismissResultView();
                    showLoadingView();
                }
            });
        }
        int start = 1;
        // The callback carries type so it can decide whether to show the no-data or error views.
        BranchWechatStoreRemoteService.getInstance().listAllWechatStoreDialogMsg(start, PAGE_SIZE, storeId, new LoadCallback(type));
    }

    /**
     * 设置消息为已读
     **/
    public void setMessageHavRead(String storeId) {
        // Fire-and-forget: both callbacks only delegate to the base class, so the screen does not
        // react to the outcome.
        BranchWechatStoreRemoteService.getInstance().setMessageHavRead(storeId, new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> data) {
                super.onSuccess(data);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);

            }
        });
    }

    @NBSInstrumented
    class LoadCallback extends AsyncCallBack<Response<Page<WechatStoreDialogMsgDTO>>> {
        private int type;

        public LoadCallback(int type) {
            this.type = type;
        }

        @Override
        public void onSuccess(final Response<Page<WechatStoreDialogMsgDTO>> data) {
            super.onSuccess(data);
            dismissLoadingView();
            UIUtil.dismissLoadingDialog();

            try {

                // An absent page, absent data or empty list all take the else branch below.
                if (data.getData() != null && data.getData().getData() != null && data.getData().getData().size() > 0) {
                    List<WechatStoreDialogMsgDTO> results = data.getData().getData();
                    items = new ArrayList<WechatStoreDialogMsgDTO>();
                    if (results != null && results.size() > 0) {
                        // Copies the page in reverse order; the code below treats the end of items
                        // as the latest part of the thread, scrolling there and scanning backward
                        // from it.
                        for (int i = results.size()-1; i >=0; i--) {
                            items.add(results.get(i));
                        }
                        WechatStoreDialogMsgDTO lastDto = items.get(items.size() - 1);
                    }

                    // A new adapter on each load throws away the old scroll position, so the next
                    // line jumps to the end of the list again.
                    adapter = new WechatStoreDialogListAdapter(WechatStoreDialogListScreen.this, items);
                    listView.setAdapter(adapter);
                    if (items != null && items.size() > 0) {
                        listView.setSelection(items.size());
                        if(items.size()>200){
                            listView.scrollBy(0,100);
                        }
                        int len=items.size();
                        //查找倒数第一条不是用户发送的消息
                        for (int i = len-1; i >= 0; i--) {
                            XLog.d("isFromUser"+items.get(i).isFromUser()+",createOn="+items.get(i).getCreatedOn());
                            if (!items.get(i).isFromUser()) {
                                if(DateUtil.daysBetween(items.get(i).getCreatedOn(),new Date())>=2){
                                     linear_msg_notice.setVisibility(View.VISIBLE);
                                    // The submit button picks this up only on the next text
                                    // change, because only the watcher reads the flag.
                                    notConnetedHours48=true;
                                    break;
                                }else{
                                    linear_msg_notice.setVisibility(View.GONE);
                                    notConnetedHours48 = false;
                                    break;
                                }
                            }else{
                                linear_msg_notice.setVisibility(View.GONE);
                                notConnetedHours48 = false;
                            }

                        }
                    }else{
                        linear_msg_notice.setVisibility(View.GONE);
                        notConnetedHours48 = false;
                    }
                } else {
                    // For refresh or push reloads, an empty result leaves the existing list and
                    // notice alone.
                    if (type == 0) {
                        linear_msg_notice.setVisibility(View.GONE);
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
                // Re-enables the button that onClick disabled before sending.
                textViewSubmit.setEnabled(true);
            }catch(Exception e){
                // Any exception while rebuilding the list ends up here, and the refresh indicators
                // are still stopped below.
                UIUtil.toastLong("请检查网络连接");
            }

            onRefreshComplete();
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            dismissLoadingView();
            UIUtil.dismissLoadingDialog();
            try {
                Gson g = new Gson();
                // Treats the failure text as a JSON Response so the server's message can be shown.
                // If strMsg is null, Gson returns null and the next line throws, which falls
                // through to the network toast.
                Response<?> r = (Response<?>) NBSGsonInstrumentation.fromJson(g, strMsg, Response.class);
                if (!TextUtils.isEmpty(r.getMessage())) {
                    UIUtil.toastLong(r.getMessage());
                }
            } catch (Exception e) {
                UIUtil.toastLong("请检查网络连接");
            }

            // Only the initial load swaps in an error view with a retry; other types keep what is
            // already shown.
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
            textViewSubmit.setEnabled(true);
            onRefreshComplete();

        }
    }

    /**
     * Runs at the end of both the success and the failure path, so both list indicators and any
     * loading view or dialog are closed whatever the outcome.
     */
    private void onRefreshComplete() {
        dismissLoadingView();
        listView.stopRefresh();
        listView.stopLoadMore();
        UIUtil.dismissLoadingDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each early return re-enables the button and calls onClickEventExit, which keeps the trace
     * enter and exit calls paired.
     */
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.text_view_wechatstore_dialog_list_screen_submit:
                textViewSubmit.setEnabled(false);
                UIUtil.hideKeypad(this);
                // Trimmed first, so text made only of spaces counts as empty.
                String content = editTextContent.getText().toString().trim();
                if (StringUtil.isEmpty(content)) {
                    UIUtil.toastLong("请输入要发送的内容");
                    textViewSubmit.setEnabled(true);
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }else if(content.length()>500){
                    textViewSubmit.setEnabled(true);
                    UIUtil.toastLong("输入内容不超过500字");
                    NBSEventTraceEngine.onClickEventExit();
                    return;

                }
                // On success this dialog is closed by the LoadCallback of the reload; on failure
                // the failure callback closes it.
                UIUtil.showLoadingDialog(this);
                BranchWechatStoreRemoteService.getInstance().addWechatStoreDialogMsg(
                        storeId, content, new Date(), new AsyncCallBack<Response<String>>() {
                            @Override
                            public void onSuccess(Response<String> data) {
                                super.onSuccess(data);
                                // Clearing the field fires the watcher, which greys the button out
                                // again.
                                editTextContent.setText("");

                                // A full type 0 reload, so the new message appears and the
                                // callback re-enables the button.
                                loadData(0);

                            }

                            @Override
                            public void onFailure(Throwable t, int errorNo, String strMsg) {
                                super.onFailure(t, errorNo, strMsg);
                                // The typed text stays in the field so the user can send it again.
                                UIUtil.toastLong("发送失败");
                                textViewSubmit.setEnabled(true);
                                UIUtil.dismissLoadingDialog();

                            }
                        });
                break;

            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private View.OnTouchListener scollTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
                        /*单击空白处关闭键盘*/
            InputMethodManager imm = (InputMethodManager) getSystemService(WechatStoreDialogListScreen.this.INPUT_METHOD_SERVICE);
            // Only ACTION_DOWN is handled. Returning true consumes the down event only when it hid
            // the keyboard, so that tap does not also reach the list.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {     //设置只处理按下情况
                // Acts only when some view has focus and is attached to a window; otherwise the
                // event goes on to the list.
                if (WechatStoreDialogListScreen.this.getCurrentFocus() != null && WechatStoreDialogListScreen.this.getCurrentFocus().getWindowToken() != null) {
                    //关闭键盘
                    return imm.hideSoftInputFromWindow( WechatStoreDialogListScreen.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
            return false;
        }
    };

    /* description:用户接受推送消息 */
    public class WeMsgReceiver extends BroadcastReceiver {

        public WeMsgReceiver() {
            System.out.println("WeMsgReceiver");
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("OnReceiver");
            // The extra is read only for the log line below.
            int x = intent.getExtras().getInt("i");
            // Reloads with type 2: page 1 is fetched again and the list is rebuilt without showing
            // the loading view.
            loadData(2);
            Log.e("WeMsgReceiver", "~~~~~~~~~~i=" + x);
        }
    }

    public void registerWeMsgReceiver() {
        // A new receiver on every resume; the field always holds the latest one, and that is the
        // one onPause removes.
        receiver = new WeMsgReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.wemsgreceiver");
        registerReceiver(receiver, filter);
    }

    public void unRegisterWeMsgReceiver() {
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered; here the exception is logged instead of ending the activity.
            unregisterReceiver(receiver);
        } catch (Exception e) {
            XLog.e(Log.getStackTraceString(e));
        }
    }

    /**
     * This and the lifecycle overrides below pass the class name to the networkbench agent at each
     * stage and otherwise just call the superclass.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
