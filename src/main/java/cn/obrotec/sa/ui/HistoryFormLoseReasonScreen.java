/*
 * Lets the user pick a defeat reason from a two-level list and returns it to the calling screen as
 * an activity result. initData starts a remote query. Its success path flattens each category and
 * its sub reasons into rows and replaces the local cache with them, while its failure path reloads
 * the cached rows instead. Both paths turn the rows into parallel name, sub name and description
 * columns. The left list shows the distinct category names and the right list shows the rows of
 * the selected category. Tapping a right-hand row puts the category and that row's sub name into
 * the result and finishes the screen.
 */
package cn.obrotec.sa.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.OrderLoseReason;
import cn.obrotec.sa.dto.base.LoseReasonDTO;
import cn.obrotec.sa.dto.base.OrderLoseReasonDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.LoseReasonRemoteService;
import cn.obrotec.sa.service.base.OrderLoseReasonService;
import cn.obrotec.sa.ui.adapter.CategoryAdapter;
import cn.obrotec.sa.ui.adapter.SubCategoryAdapter;
import cn.obrotec.sa.ui.bean.SubCategoryBean;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@NBSInstrumented
public class HistoryFormLoseReasonScreen extends StateScreen implements TraceFieldInterface {
    /**
     * First-level category names, taken from the server response in its order or from cached rows
     * with duplicates removed; every index passed to listView2FillData must fall inside this
     * array.
     */
    private String[] textName = {};
    int[] imageViewClothes = { R.drawable.about_us_screen_home, R.drawable.about_us_screen_home };

    private ListView mListView1, mListView2;
    SubCategoryAdapter secondAdapter;
    private ArrayList<SubCategoryBean> list;
    int mdarwable;

    String category;
    String[] loseReasons = {};
    String[] subLoseReason = {};
    /**
     * Flattened rows, one per category and sub reason pair, from the server or from the local
     * cache.
     */
    private List<OrderLoseReason> loseReasonList;
    private List<String> transferNameList;
    /**
     * Parallel columns appended by initLoseResonStringArray: index 0 holds category names, 1 sub
     * reason names and 2 descriptions, so entry j of each describes the same row.
     */
    private ArrayList<String[]> loseStringArrayList;
    /**
     * Index of the category shown first; being static, it is shared by every instance of this
     * screen.
     */
    static int flag;

    @Override
    protected void initView() {
        PushAgent.getInstance(this).onAppStart();
        setContentView(R.layout.history_form_lose_reason_screen);
        registerTitleBack(this);
        super.initView();

        // Read from the launching intent (0 when the extra is absent) so the load callbacks can
        // preselect this category; a value outside textName makes the fill throw.
        flag = getIntent().getIntExtra("position", 0);
        inivview();
    }

    @Override
    protected void initData() {
        super.initData();
        setScreenTitle("战败原因");
        list = new ArrayList<SubCategoryBean>();
        loseStringArrayList = new ArrayList<>();
        // The right list gets its adapter before any data arrives; listView2FillData later
        // detaches and reattaches this same adapter. mListView2 must already have been found by
        // inivview, which initView calls.
        secondAdapter = new SubCategoryAdapter(this, list);
        mListView2.setAdapter(secondAdapter);
        // Loading is asynchronous, so the lists are filled only from the callbacks.
        initBase();
    }

    /**
     * Sets mdarwable for positions 0 and 2 only; any other position leaves it unchanged.
     */
    private void mListView2addHeaderView(int position) {
        switch (position) {
        case 0:
            mdarwable = R.drawable.about_us_screen_home;
            break;

        case 2:
            mdarwable = R.drawable.about_us_screen_home;
            break;
        }
    }

    /*
     * 初始化布局
     */
    private void inivview() {
        mListView1 = (ListView) findViewById(R.id.history_form_lose_reason_screen_listview1);
        mListView2 = (ListView) findViewById(R.id.history_form_lose_reason_screen_listview2);
    }

    /*
     * 按照选中的不同传递数据
     */
    private void mListView2IntentToOther(int position) {
        XLog.d("#############################" + category);
        // Rebuilds the arrays for the current category by scanning the name column in row order.
        // This is the same filter and order listView2FillData uses, so index k here matches row k
        // of the right list. category must already be set by listView2FillData, or the equals call
        // throws.
        List<String> loseReasonList = new ArrayList<>();
        List<String> subLoseReasonList = new ArrayList<>();

        // For example, with names [A, A, B], sub names [a1, a2, b1] and category B, loseReasons
        // becomes [b1] and subLoseReason holds b1's description.
        for (int j = 0; j < loseStringArrayList.get(0).length; j++) {
            if (category.equals(loseStringArrayList.get(0)[j])) {
                loseReasonList.add(loseStringArrayList.get(1)[j]);
                subLoseReasonList.add(loseStringArrayList.get(2)[j]);
            }
        }

        loseReasons = loseReasonList.toArray(new String[loseReasonList.size()]);
        subLoseReason = subLoseReasonList.toArray(new String[subLoseReasonList.size()]);

        // The listener is replaced on every call, so it always reads the arrays built for the
        // latest category.
        mListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                Intent intent = new Intent();

                // In the example above, tapping row 0 returns B and b1; the description is not put
                // into the result.
                intent.putExtra("losereason", category);
                intent.putExtra("sublosereason", loseReasons[position]);
                setResult(RESULT_OK, intent);
                // Finishing delivers the result to the activity that started this screen for a
                // result.
                finish();
                NBSEventTraceEngine.onItemClickExit();
            }
        });
    }

    /*
     * 一级listview点击事件
     */
    private void listview1onclick() {
        // Selecting a category refills the right list first and then rebuilds the arrays its click
        // listener reads, so the two stay in step.
        mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                Log.d("vivi", "position==" + position);
                listView2FillData(position);
                mListView2IntentToOther(position);
                view.setBackgroundColor(Color.WHITE);
                // getChildCount covers only the row views currently on screen, so only those lose
                // their highlight.
                for (int i = 0; i < parent.getChildCount(); i++) {
                    if (parent.getChildAt(i) != view) {
                        parent.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);

                        // 这样写如果不点击其他item 是不会恢复默认背景色的
                        mListView2.setBackgroundColor(Color.WHITE);
                    }
                }
                NBSEventTraceEngine.onItemClickExit();
            }
        });
    }

    /*
     * 填充二级listview数据
     */
    private void listView2FillData(int position) {
        // The list is cleared in place because the same object was handed to secondAdapter in
        // initData.
        list.clear();

        Log.d("vivi", "mListView2.getCount()==" + mListView2.getCount());
        // The adapter is detached here and set again below, so the ListView rebuilds its rows from
        // the new contents.
        if (mListView2.getCount() > 0) {
            mListView2.setAdapter(null);
        }

        // Throws ArrayIndexOutOfBoundsException when position is not a valid index into textName,
        // for example a flag larger than the category count.
        category = textName[position];

        // Only the pass where i equals position adds anything. Each row j whose name matches
        // becomes a bean holding j, its sub name and its description.
        for (int i = 0; i < textName.length; i++) {

            if (position == i) {
                for (int j = 0; j < loseStringArrayList.get(0).length; j++) {
                    if (textName[i].equals(loseStringArrayList.get(0)[j])) {
                        SubCategoryBean bean = new SubCategoryBean(j, loseStringArrayList.get(1)[j],
                                loseStringArrayList.get(2)[j]);
                        list.add(bean);
                    }
                }
            }
        }
        secondAdapter.adddata(list);
        mListView2.setAdapter(secondAdapter);
    }
    
    /*
     * 初始化第一个listview数据源
     */
    private void listView1FillData() {
        // Copies textName in order, so left-list position i is textName[i], the index
        // listView2FillData expects.
        transferNameList = new ArrayList<>();
        for (int i = 0; i < textName.length; i++) {
            transferNameList.add(textName[i]);
        }
        CategoryAdapter firstAdapter = new CategoryAdapter(this, transferNameList);
        mListView1.setAdapter(firstAdapter);
    }


    /*
     * 初始化数据源
     */
    private void initBase() {

        // On success the server data replaces the cache; on failure the cached rows are used, so
        // the screen still fills offline after an earlier successful load.
        LoseReasonRemoteService.getInstance().queryAllOrderLoseReason(new AsyncCallBack<Response<String>>() {

            @Override
            public void onSuccess(Response<String> t) {
                super.onSuccess(t);
                
                // The payload is a JSON array of categories, each carrying its list of sub
                // reasons.
                List<OrderLoseReasonDTO> loseReasonDTOList = (List<OrderLoseReasonDTO>) NBSGsonInstrumentation.fromJson(
                        Constants.GSON_SDF, t.getData(),
                            new TypeToken<List<OrderLoseReasonDTO>>() {
                            }.getType());

                // A null or empty payload leaves both lists empty and attaches no click listeners.
                if (loseReasonDTOList != null && loseReasonDTOList.size() > 0) {
                    loseReasonList = new ArrayList<OrderLoseReason>();
                    List<String> nameList = new ArrayList<>();
                    for (OrderLoseReasonDTO loseReasonDTO : loseReasonDTOList) {
                        List<LoseReasonDTO> subreasonDTOs = loseReasonDTO.getSubreason();
                        // Each category name is added once, even when it has no sub reasons; such
                        // a category shows an empty right list.
                        nameList.add(loseReasonDTO.getName());
                        for (int i = 0; i < subreasonDTOs.size(); i++) {
                            OrderLoseReason loseReason = new OrderLoseReason();
                            loseReason.setName(loseReasonDTO.getName());
                            loseReason.setSubName(subreasonDTOs.get(i).getName());
                            loseReason.setSubDescription(subreasonDTOs.get(i).getDescription());
                            loseReasonList.add(loseReason);

                        }
                    }
                    // textName takes the server order. Because it is now non-empty,
                    // initLoseResonStringArray keeps it instead of deriving deduplicated names.
                    textName = nameList.toArray(new String[nameList.size()]);
                    // 将数据存入数据库
                    OrderLoseReasonService.getInstance().deleteAll();
                    OrderLoseReasonService.getInstance().saveLists(loseReasonList);
                    
                    // The columns must exist before the fill calls below, which read
                    // loseStringArrayList.get(0).
                    initLoseResonStringArray();
                    // 填充一级Listview数据
                    listView1FillData();
                    // 填充二级Listview数据
                    listView2FillData(flag);
                    listview1onclick();
                    mListView2IntentToOther(flag);
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Falls back to rows cached by an earlier successful load.
                loseReasonList = OrderLoseReasonService.getInstance().loadAll();
                initLoseResonStringArray();
                // With no cached rows, initLoseResonStringArray returned early without adding
                // columns, so the screen stays empty.
                if (loseStringArrayList.isEmpty() || textName.length == 0) {
                    return;
                }
                // 填充一级Listview数据
                listView1FillData();
                // 填充二级Listview数据
                listView2FillData(flag);
                listview1onclick();
                mListView2IntentToOther(flag);
            }

        });

    }

    /**
     * 初始化lose原因数据
     */
    private void initLoseResonStringArray() {
        // A null or empty row list adds no columns and leaves textName as it is.
        if (loseReasonList == null || loseReasonList.size() == 0) {
            return;
        }
        List<String> nameList = new ArrayList<>();
        List<String> subnameList = new ArrayList<>();
        List<String> subdescriptionList = new ArrayList<>();
        for (OrderLoseReason loseReason : loseReasonList) {
            nameList.add(loseReason.getName());
            subnameList.add(loseReason.getSubName());
            subdescriptionList.add(loseReason.getSubDescription());

        }
        // textName is derived here only while still empty, as on the failure path; the success
        // path sets it first. Names repeat once per sub reason, so names [A, A, B] give [A, B].
        if (textName.length == 0) {

            textName = array_unique(nameList.toArray(new String[nameList.size()]));
        }
        // Appending in the order name, sub name, description fixes the column indices 0, 1 and 2
        // read elsewhere.
        loseStringArrayList.add(nameList.toArray(new String[nameList.size()]));
        loseStringArrayList.add(subnameList.toArray(new String[subnameList.size()]));
        loseStringArrayList.add(subdescriptionList.toArray(new String[subdescriptionList.size()]));

    }

	/**
	 * Returns the distinct strings in first-seen order, for example [A, B, A] gives [A, B]. Each
	 * element is checked against all the kept ones, so the cost grows with the square of the
	 * length.
	 */
	public static String[] array_unique(String[] a) {
		List<String> list = new LinkedList<String>();
		for (int i = 0; i < a.length; i++) {
			if (!list.contains(a[i])) {
				list.add(a[i]);
			}
		}
		return list.toArray(new String[list.size()]);
	}
    
	/**
	 * These lifecycle overrides report each stage to the performance-monitoring agent and
	 * otherwise defer to the superclass.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NBSTraceEngine.startTracing(this.getClass().getName());
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState){
		NBSEventTraceEngine.onPostCreateEvent(this.getClass().getName());
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onPostResume(){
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
