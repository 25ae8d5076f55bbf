/*
 * Keeps a HistoryFormImagePagerFragment's page indicators in step with its ViewPager: on each page
 * selection it records the new position on the fragment and writes the same text to both of the
 * fragment's indicator views.
 */
package cn.obrotec.sa.ui.fragment;

import android.support.v4.view.ViewPager;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class PageChangeListener implements ViewPager.OnPageChangeListener {

	final HistoryFormImagePagerFragment fragment;

	PageChangeListener(HistoryFormImagePagerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		NBSEventTraceEngine.onPageSelectedEnter(position,this);
		// The page is shown 1-based, so position 2 of 5 pages renders as page 3 of 5 through the
		// format string.
		CharSequence text = fragment.getString(R.string.viewpager_indicator, position + 1, fragment.mPager.getAdapter().getCount());
		fragment.position = position;
		fragment.indicator.setText(text);
		fragment.titleIndicator.setText(text);
		NBSEventTraceEngine.onPageSelectedExit();
	}

}
