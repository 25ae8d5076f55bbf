/*
 * A pager with a row of indicator dots: initViews builds an adapter over the given views and one
 * dot per page, and onPageSelected checks the dot matching the newly shown page. The dots sit in
 * one RadioGroup, so checking one unchecks the rest.
 */
package cn.obrotec.sa.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import cn.obrotec.sa.ui.adapter.PageViewAdapter;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

@NBSInstrumented
public class PageView extends RelativeLayout implements ViewPager.OnPageChangeListener {

	private ViewPager mPager;
	private RadioGroup mDotLayout;
	private ArrayList<View> mViewList;
	private ArrayList<RadioButton> mDots;
	private PageViewAdapter mAdapter;

	public PageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(getContext()).inflate(R.layout.page_view, this);
		mPager = (ViewPager) findViewById(R.id.view_pager);
		mDotLayout = (RadioGroup) findViewById(R.id.pager_dots);
		mDots = new ArrayList<>();
	}

	/**
	 * Replaces the adapter and the dots on every call; mDots must hold one dot per page, since
	 * onPageSelected indexes it by page position.
	 */
	public void initViews(ArrayList<View> viewList) {
		mDots = new ArrayList<>();
		mViewList = viewList;

		mAdapter = new PageViewAdapter(mViewList);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(this);

		mDotLayout.removeAllViews();
		RadioButton dot;
		int size = mViewList.size();
		for (int i = 0; i < size; i++) {
			dot = new CenterRadioButton(getContext(), getResources().getDrawable(R.drawable.common_dot_selector));
			dot.setTag(i);
			dot.setClickable(false);
			mDots.add(dot);
			// With a single page the dot is kept in mDots but never shown, so no lone indicator
			// appears.
			if(size == 1 && i == 0) {
				continue;
			}
			else
				mDotLayout.addView(dot);
		}
		if (!mDots.isEmpty()) {
			mDots.get(0).setChecked(true);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int pos) {
		// Trace engine enter and exit calls bracket the handler.
		NBSEventTraceEngine.onPageSelectedEnter(pos, this);
		mDots.get(pos).setChecked(true);
		NBSEventTraceEngine.onPageSelectedExit();
	}
}
