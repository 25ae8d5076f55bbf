/*
 * A two-tab pager: page 0 is SaleLeadPoolSouFragment and page 1 is SaleLeadPoolTelNumFragment,
 * each with a title TextView and an underline view. Screen.onCreate runs initView, which wires the
 * title clicks, and then initData, which builds the fragments and the adapter. changeIndex
 * highlights the tabs and is called from onPageScrolled once a page settles and from title clicks.
 * No state is saved, so a restore rebuilds the views and pages from scratch.
 */
package cn.obrotec.sa.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obrotec.sa.ui.fragment.SaleLeadPoolSouFragment;
import cn.obrotec.sa.ui.fragment.SaleLeadPoolTelNumFragment;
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

@NBSInstrumented
public class SaleLeadPoolScreen extends StateScreen implements View.OnClickListener,TraceFieldInterface {

    @InjectView(value = R.id.title_back_btn)
    private ImageView mTitleBack_btn;


    @InjectView(R.id.consultant_top_info)
    private TextView textViewConsultant;

    @InjectView(R.id.model_top_info)
    private TextView textViewModel;

    @InjectView(R.id.viewPager)
    private ViewPager viewPager;
    private MyPagerAdapter myPagerAdapter;
    @InjectView(value=R.id.bottom_line)
    private TextView mBottomLine;
    @InjectView(value=R.id.bottom_line2)
    private TextView mBottomLine2;

    /**
     * The last page index that fully settled, as reported by onPageScrolled.
     */
    private int currentIndex = 0;

    private SaleLeadPoolSouFragment mSaleLeadPoolSouFragment;
    private SaleLeadPoolTelNumFragment mSaleLeadPoolTelNumFragment;

    /**
     * The order of this list gives the page indices used by changeIndex and the title clicks.
     */
    private List<StateFragment> mFragmentList = new ArrayList<StateFragment>();

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.sale_lead_pool_screen);
        mTitleBack_btn.setOnClickListener(this);
        TopTabClickListener clickListener = new TopTabClickListener();
        textViewConsultant.setOnClickListener(clickListener);
        textViewModel.setOnClickListener(clickListener);
    }
    private int pos = 0;
    Bundle bundle = new Bundle();
    @Override
    protected void initData() {
        super.initData();
        registerTitleBack(this);
        mSaleLeadPoolTelNumFragment = new SaleLeadPoolTelNumFragment();
        mSaleLeadPoolSouFragment = new SaleLeadPoolSouFragment();
        Bundle b = new Bundle();
        b.putInt("index",0);
        // The Sou fragment receives "index" = 0 and the TelNum fragment receives "index2" = 1.
        mSaleLeadPoolSouFragment.setArguments(b);
        Bundle b1 = new Bundle();
        b1.putInt("index2",1);
        mSaleLeadPoolTelNumFragment.setArguments(b1);
        // Cleared first so that a second run of initData during a restore does not append
        // duplicate pages.
        mFragmentList.clear();
        mFragmentList.add(mSaleLeadPoolSouFragment);
        mFragmentList.add(mSaleLeadPoolTelNumFragment);

        myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), mFragmentList);
        viewPager.setAdapter(myPagerAdapter);
        // onPageSelected only traces; the tabs are highlighted from onPageScrolled instead.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                NBSEventTraceEngine.onPageSelectedEnter(position, this);
            	NBSEventTraceEngine.onPageSelectedExit();
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // An offset of 0 pixels means page i is fully shown. For example, when swiping
                // from 0 to 1, mid-swipe calls have i = 0 with a non-zero offset and change
                // nothing, and the settled call has i = 1 and offset 0, which runs changeIndex(1).
                if (i1 == 0) {
                    currentIndex = i;
                    changeIndex(currentIndex);
                }
                // Writes every scroll callback to standard output.
                System.out.println("the state is : " + v + "   and index is " + i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    private void changeIndex(int index) {
        // Indices other than 0 and 1 leave the highlight unchanged.
        if (index == 0) {
            textViewConsultant.setTextColor(getResources().getColor(R.color.white));
            textViewModel.setTextColor(getResources().getColor(R.color.sale_lead_pool_not_choosed));
            mBottomLine.setVisibility(View.VISIBLE);
            mBottomLine2.setVisibility(View.INVISIBLE);
        } else if (index == 1) {
            textViewModel.setTextColor(getResources().getColor(R.color.white));
            textViewConsultant.setTextColor(getResources().getColor(R.color.sale_lead_pool_not_choosed));
            mBottomLine.setVisibility(View.INVISIBLE);
            mBottomLine2.setVisibility(View.VISIBLE);
        }
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {
        private List<StateFragment> fragmentList;

        public MyPagerAdapter(FragmentManager fm, List<StateFragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public StateFragment getItem(int arg0) {
            // Returns null for an empty list; for a non-empty list the pager only requests indices
            // below getCount.
            if (fragmentList != null && fragmentList.size() != 0) {
                return fragmentList.get(arg0);
            } else {
                return null;
            }
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            if (fragmentList == null) {
                return 0;
            } else {
                return fragmentList.size();
            }
        }
    }

    /**
     * 顶部标签点击监听
     */

    @NBSInstrumented
    private class TopTabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            NBSEventTraceEngine.onClickEventEnter(view, this);
            // The clicked view is matched by id against the two title views.
            if (view.getId() == textViewConsultant.getId()) {
                viewPager.setCurrentItem(0);
            } else if (view.getId() == textViewModel.getId()) {
                viewPager.setCurrentItem(1);
            }
            // The highlight is read back from the pager, so it is refreshed even when the clicked
            // tab is already current and no scroll happens.
            changeIndex(viewPager.getCurrentItem());
            NBSEventTraceEngine.onClickEventExit();
        }
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            // Closes on title_back_btn; registerTitleBack in initData separately wires the
            // title_back view.
            case R.id.title_back_btn:
                finish();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

	
	// 不保存状态，恢复时重新初始化页面
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    // Screen.onCreate has already run initView and initData, so this second run sets the
	    // layout again and builds new fragments and listeners before the base restore runs.
	    initView();
	    initData();
	    super.onRestoreInstanceState(savedInstanceState);
	}

    @Override
    protected void onCreate(Bundle bundle) {
        // Tracing starts after super.onCreate, which has already run initView and initData.
        super.onCreate(bundle);
        NBSTraceEngine.startTracing(this.getClass().getName());
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        NBSEventTraceEngine.onPostCreateEvent(this.getClass().getName());
        super.onPostCreate(bundle);
    }

    @Override
    public void onPostResume() {
        NBSEventTraceEngine.onPostResumeEvent(this.getClass().getName());
        super.onPostResume();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(
                this.getClass().getName());
        super.onStart();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(
                this.getClass().getName());
        super.onStop();
    }
}
