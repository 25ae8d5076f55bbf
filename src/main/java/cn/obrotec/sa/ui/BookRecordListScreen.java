/*
 * Shows booking records in two swipeable pages, one per fragment, with two text tabs above and a
 * bottom line that marks the active tab. initData builds the fragments, gives each an argument
 * bundle and binds them to the pager through MyPagerAdapter. While the user drags, the page
 * listener slides the line with the finger; once a page settles it recolors the tabs and tells
 * that page's fragment to update. Tapping a tab jumps the pager and recolors at once, and the
 * lifecycle overrides report each event to the NBS trace engine around the superclass call.
 */
package cn.obrotec.sa.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.obrotec.sa.ui.fragment.BookRecordGameoverListFragment;
import cn.obrotec.sa.ui.fragment.BookRecordInProgressListFragment;
import cn.obrotec.sa.ui.fragment.StateFragment;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 预约记录 列表页面
 */
@NBSInstrumented
public class BookRecordListScreen extends StateScreen implements View.OnClickListener, TraceFieldInterface {
    @InjectView(R.id.textview_in_progress)
    private TextView textViewInProgress;
    @InjectView(R.id.textview_gameover)
    private TextView textViewGameover;
    @InjectView(R.id.viewPager)
    private ViewPager viewPager;
    /**
     * Shared with the adapter: position 0 is the in-progress list and position 1 the finished
     * list, matching the tab indexes used in changeIndex.
     */
    private List<StateFragment> mFragmentList = new ArrayList<StateFragment>();
    private List<String> mTitleList = new ArrayList<String>();
    private TextView mBottomLine;
    /**
     * Filled in initData; each tab and the bottom line take half of this width.
     */
    private int screenWidth = 0;
    private int currentIndex = 0;
    private int pos = 0;
    StateFragment bookRecordInProgressListFragment;
    StateFragment bookRecordGameoverListFragment;
    private MyPagerAdapter myPagerAdapter;//viewPager的适配器
    Bundle bundle = new Bundle();
    private int index =0;


    @Override
    protected void initView() {
        // The layout must be set before the listeners below are attached, because the injected tab
        // views come from it.
        setContentView(R.layout.book_record_list_screen);
        TopTabClickListener clickListener = new TopTabClickListener();
        textViewInProgress.setOnClickListener(clickListener);
        textViewGameover.setOnClickListener(clickListener);
        setScreenTitle("预约记录");
        super.initView();
    }

    @Override
    protected void initData() {
        super.initData();
        registerTitleBack(this);
        mTitleList.add("按顾问排列");
        mTitleList.add("按类型排列");
        mBottomLine = (TextView) findViewById(R.id.bottom_line);
        // getWidth on the default display is the screen width in pixels, used for the indicator
        // math.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        bookRecordInProgressListFragment = new BookRecordInProgressListFragment();
        bookRecordGameoverListFragment = new BookRecordGameoverListFragment();
        Bundle b = new Bundle();
        // Each fragment gets its own argument key, "index" with 0 for the first page and "index2"
        // with 1 for the second.
        b.putInt("index", 0);
        bookRecordInProgressListFragment.setArguments(b);
        Bundle b1 = new Bundle();
        b1.putInt("index2", 1);
        bookRecordGameoverListFragment.setArguments(b1);
        mFragmentList.add(bookRecordInProgressListFragment);
        mFragmentList.add(bookRecordGameoverListFragment);
        // The adapter keeps the same list objects, so its pages follow mFragmentList order.
        myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), mFragmentList, mTitleList);
        viewPager.setAdapter(myPagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                NBSEventTraceEngine.onPageSelectedEnter(i, this);
                NBSEventTraceEngine.onPageSelectedExit();
            }

            @Override
            public void onPageScrolled(int index, float positionOffset,
                                       int positionOffsetPixels) {
                // During a drag the line spans half the screen, shifted by the offset: with width
                // 1080, index 0 and offset 0.5 it is laid out from 270 to 810.
                if (positionOffsetPixels != 0) {
                    mBottomLine.layout((int) ((index + positionOffset) * screenWidth / 2), 0, (int) ((index + 1 + positionOffset) * screenWidth / 2), mBottomLine.getWidth());
                }
                // A zero pixel offset means the page is at rest, so index is the page on screen.
                if (positionOffsetPixels == 0) {
                    currentIndex = index;
                    changeIndex(currentIndex);
                    // The fields are typed as StateFragment, so a cast is needed to reach each
                    // subclass's update method.
                    if (index == 0) {
                        ((BookRecordInProgressListFragment) bookRecordInProgressListFragment).update();
                    } else if (index == 1) {
                        ((BookRecordGameoverListFragment) bookRecordGameoverListFragment).update();
                    }
                }
                System.out.println("the state is : " + positionOffset + "   and index is " + index);

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * 被选中时的下标
     *
     * @param index
     */
    private void changeIndex(int index) {
        // Any index other than 0 or 1 leaves the tab colors alone but still moves the line.
        if (index == 0) {
            textViewInProgress.setTextColor(getResources().getColor(R.color.main));
            textViewGameover.setTextColor(getResources().getColor(R.color.black));
        } else if (index == 1) {
            textViewInProgress.setTextColor(getResources().getColor(R.color.black));
            textViewGameover.setTextColor(getResources().getColor(R.color.main));
        }
        // Snaps the line to the chosen half: index 1 on a 1080 wide screen gives left 540 and
        // right 1080.
        mBottomLine.layout(screenWidth * index / 2, 0, (index + 1) * screenWidth / 2, mBottomLine.getWidth());
    }

    @NBSInstrumented
    private class TopTabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // Matches the clicked view by id against the two injected tabs.
            if (v.getId() == textViewInProgress.getId()) {
                viewPager.setCurrentItem(0);
            } else if (v.getId() == textViewGameover.getId()) {
                viewPager.setCurrentItem(1);
            }
            // Reads the pager's item after setCurrentItem, so the colors follow the page the pager
            // reports.
            changeIndex(viewPager.getCurrentItem());
            NBSEventTraceEngine.onClickEventExit();
        }
    }

    @Override
    public void onClick(View v) {
        // The switch has only a default case, so every click closes the trace event and returns.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            default:
                NBSEventTraceEngine.onClickEventExit();
                return;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Tracing for this screen starts only after the superclass onCreate has run.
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
        // Start and stop are reported to the state monitor before the superclass handles them.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    /**
     * 自定义viewPager的适配器
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        private List<StateFragment> fragmentList;
        private List<String> titleList;

        /**
         * Holds the caller's lists by reference rather than copying them.
         */
        public MyPagerAdapter(FragmentManager fm, List<StateFragment> fragmentList, List<String> titleList) {
            super(fm);
            this.fragmentList = fragmentList;
            this.titleList = titleList;
        }

        @Override
        public StateFragment getItem(int position) {
            // A null or empty list yields null; with a non-empty list an out-of-range position
            // throws from List.get.
            return fragmentList == null || fragmentList.size() == 0 ? null : fragmentList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions with no title fall back to an empty string.
            return titleList.size() > position ? titleList.get(position) : "";
        }

        @Override
        public int getCount() {
            return fragmentList == null ? 0 : fragmentList.size();
        }
    }

}
