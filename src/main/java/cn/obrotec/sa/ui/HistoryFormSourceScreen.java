/*
 * Lets the user pick a customer source from a two-level list and returns it to the caller as an
 * activity result, reusing the defeat reason screen's layout and list ids. initData starts a
 * remote query. Its success path reads a page of first-level sources, flattens each with its
 * second-level values into rows and replaces the local cache with them, while its failure path
 * reloads the cached rows. Both paths build parallel first- and second-level columns, list the
 * distinct first-level names on the left and show the selected one's values on the right. Tapping
 * a right-hand row returns the first-level name with that row's value and finishes the screen.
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
import cn.obrotec.sa.dao.Source;
import cn.obrotec.sa.dto.base.Source1DTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.CreateReasonRemoteService;
import cn.obrotec.sa.service.base.SourceService;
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
public class HistoryFormSourceScreen extends StateScreen implements TraceFieldInterface {

    /**
     * First-level source names, from the server response in its order or from cached rows with
     * duplicates removed; every index passed to listView2FillData must fall inside this array.
     */
    private String[] textName = {};
    int[] imageViewClothes = { R.drawable.about_us_screen_home, R.drawable.about_us_screen_home };

    private ListView mListView1, mListView2;
    SubCategoryAdapter secondAdapter;
    private ArrayList<SubCategoryBean> list;
    int mdarwable;

    String category;
    String[] source1 = {};
    String[] source2 = {};
    /**
     * Flattened rows, one per first-level and second-level pair, from the server or from the local
     * cache.
     */
    private List<Source> sourceList;
    private List<String> transferNameList;
    /**
     * Parallel columns appended by initLoseResonStringArray: index 0 holds first-level names and
     * index 1 second-level values, so entry j of each belongs to the same row.
     */
    private ArrayList<String[]> sourceStringArrayList;
    /**
     * Index of the first-level source shown first; being static, it is shared by every instance of
     * this screen.
     */
    static int flag;

    @Override
    protected void initView() {
        PushAgent.getInstance(this).onAppStart();
        setContentView(R.layout.history_form_lose_reason_screen);
        registerTitleBack(this);
        super.initView();

        // Defaults to 0 when the extra is absent. A value outside textName makes the first fill
        // throw.
        flag = getIntent().getIntExtra("position", 0);
        inivview();
    }

    @Override
    protected void initData() {
        super.initData();
        setScreenTitle("客户来源");
        list = new ArrayList<SubCategoryBean>();
        sourceStringArrayList = new ArrayList<>();
        // Unlike the defeat reason screen, this adapter is built with the extra argument 1. It is
        // attached now and reattached by each refill, and mListView2 must already have been found
        // by inivview.
        secondAdapter = new SubCategoryAdapter(this, list, 1);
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
        // Collects the second-level values of the current category in row order, the same order
        // listView2FillData used, so index k matches right-list row k. category must already be
        // set by listView2FillData. Both arrays are filled from column 1, the only second-level
        // column.
        List<String> sourceReasonList = new ArrayList<>();
        List<String> subLoseReasonList = new ArrayList<>();

        // For example, with names [Web, Web, Call], values [ad, search, inbound] and category Web,
        // source1 becomes [ad, search].
        for (int j = 0; j < sourceStringArrayList.get(0).length; j++) {
            if (category.equals(sourceStringArrayList.get(0)[j])) {
                sourceReasonList.add(sourceStringArrayList.get(1)[j]);
                subLoseReasonList.add(sourceStringArrayList.get(1)[j]);
            }
        }

        source1 = sourceReasonList.toArray(new String[sourceReasonList.size()]);
        source2 = subLoseReasonList.toArray(new String[subLoseReasonList.size()]);

        // The listener is replaced on every call, so it always reads the arrays built for the
        // latest category.
        mListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                Intent intent = new Intent();
                // In the example above, tapping row 1 returns Web and search under these two keys.
                intent.putExtra("sourcereason", category);
                intent.putExtra("subsourcereason", source1[position]);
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
        // Selecting a first-level source refills the right list and then rebuilds the arrays its
        // click listener reads, keeping them in step.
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

                        //这样写如果不点击其他item 是不会恢复默认背景色的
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

        // Throws ArrayIndexOutOfBoundsException when position is not a valid index into textName.
        category = textName[position];

        // Only the pass where i equals position adds anything. Each matching row j becomes a bean
        // holding j and its second-level value in both text slots.
        for (int i = 0; i < textName.length; i++) {

            if (position == i) {
                for (int j = 0; j < sourceStringArrayList.get(0).length; j++) {
                    if (textName[i].equals(sourceStringArrayList.get(0)[j])) {
                        SubCategoryBean bean = new SubCategoryBean(j, sourceStringArrayList.get(1)[j],
                                sourceStringArrayList.get(1)[j]);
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
        // Copies textName in order, so left-list position i is textName[i].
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

        // On success the server data replaces the cache; on failure the cached rows are used
        // instead.
        CreateReasonRemoteService.getInstance().queryAllSource(new AsyncCallBack<Response<String>>() {

            @Override
            public void onSuccess(Response<String> t) {
                super.onSuccess(t);
                // Any exception while parsing or reading the page is caught and logged, leaving
                // the lists empty and without click listeners.
                try {
                    // The payload is a page object whose data list holds the first-level sources,
                    // each with an array of second-level values.
                    Page<Source1DTO> source1DTOPage = (Page<Source1DTO>) NBSGsonInstrumentation.fromJson(
                            Constants.GSON_SDF, t.getData(),
                            new TypeToken<Page<Source1DTO>>() {
                            }.getType());

                    XLog.d(source1DTOPage.getData().toString());
                    List<Source1DTO> source1DTOList = source1DTOPage.getData();

                    // A null or empty data list leaves the screen unfilled.
                    if (source1DTOList != null && source1DTOList.size() > 0) {
                        sourceList = new ArrayList<>();
                        List<String> nameList = new ArrayList<>();
                        for (Source1DTO source1DTO : source1DTOList) {
                            String[] subreasonDTOs = source1DTO.getSource2();
                            // Each first-level name is added once, even when it has no
                            // second-level values; such a source shows an empty right list.
                            nameList.add(source1DTO.getSource1());
                            for (int i = 0; i < subreasonDTOs.length; i++) {
                                Source loseReason = new Source();
                                loseReason.setSource1(source1DTO.getSource1());
                                loseReason.setSource2(subreasonDTOs[i]);
                                sourceList.add(loseReason);

                            }
                        }
                        // textName takes the server order. Because it is now non-empty,
                        // initLoseResonStringArray keeps it instead of deriving deduplicated
                        // names.
                        textName = nameList.toArray(new String[nameList.size()]);
                        // 将数据存入数据库
                        SourceService.getInstance().deleteAll();
                        SourceService.getInstance().saveLists(sourceList);

                        // The columns must exist before the fill calls below, which read
                        // sourceStringArrayList.get(0).
                        initLoseResonStringArray();
                        // 填充一级Listview数据
                        listView1FillData();
                        // 填充二级Listview数据
                        listView2FillData(flag);
                        listview1onclick();
                        mListView2IntentToOther(flag);

                    }
                } catch (Exception e) {
                    XLog.d("客户来源获取 失败" + e.getMessage());
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Falls back to rows cached by an earlier successful load.
                sourceList = SourceService.getInstance().loadAll();
                initLoseResonStringArray();
                // No columns means there were no cached rows. When rows exist,
                // initLoseResonStringArray has also filled textName, so this one check is enough.
                if (sourceStringArrayList.isEmpty()) {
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
     * 初始化来源数据
     */
    private void initLoseResonStringArray() {
        // A null or empty row list adds no columns and leaves textName as it is.
        if (sourceList == null || sourceList.size() == 0) {
            return;
        }
        List<String> nameList = new ArrayList<>();
        List<String> subnameList = new ArrayList<>();
        for (Source loseReason : sourceList) {
            nameList.add(loseReason.getSource1());
            subnameList.add(loseReason.getSource2());

        }
        // textName is derived here only while still empty, as on the failure path. Names repeat
        // once per second-level value, so [Web, Web, Call] gives [Web, Call].
        if (textName.length == 0) {
            textName = array_unique(nameList.toArray(new String[nameList.size()]));
        }
        // Appending names first and values second fixes the column indices 0 and 1 read elsewhere.
        sourceStringArrayList.add(nameList.toArray(new String[nameList.size()]));
        sourceStringArrayList.add(subnameList.toArray(new String[subnameList.size()]));

    }
    
    /**
     * 功能描述:去除重复元素
     * 
     * @param a
     * @return 去重后的数组
     */
    public static String[] array_unique(String[] a) {
        // Keeps the first occurrence of each string in its original order; contains scans every
        // kept element, so the cost grows with the square of the length.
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
