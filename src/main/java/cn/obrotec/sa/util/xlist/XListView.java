/*
 * Adds pull gestures to a ListView by resizing two extra rows. The header grows through its inner
 * container's layout height, and the footer through its bottom padding, kept in footerPull.
 * onTouchEvent turns each finger move, divided by PULL_RATIO, into setHeaderHeight or
 * setFooterPull, which also switch the hint text. On release it decides whether to start a refresh
 * or a load, and ValueAnimators then drive the same setters back. pullRefreshing and pullLoading
 * outlast the gesture until the stop methods clear them.
 */
package cn.obrotec.sa.util.xlist;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bqhs.sa.R;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * Pulling the top down past the header's height and letting go calls onRefresh; pulling the bottom
 * up past PULL_LOAD_MORE_DELTA, or tapping the footer, calls onLoadMore (when enabled). Each stays
 * in progress until stopRefresh / stopLoadMore. The header is the list's first row, so item long
 * clicks count it (position 1 is the first item), while item clicks are handed the item's own
 * index (position 0 is the first item).
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * A finger drag of 18 px moves the header or footer by 10 px.
	 */
	private static final float PULL_RATIO = 1.8f;
	private static final int PULL_LOAD_MORE_DELTA_DP = 50;
	/**
	 * The hint row's height in dp. Once scaled, it is also the refresh threshold, for example 120
	 * px at density 2.
	 */
	private static final int HINT_HEIGHT_DP = 60;
	private static final int RESET_DURATION = 300;

	/**
	 * -1 means no gesture is being tracked; release and cancel set it back.
	 */
	private float lastY = -1;
	private IXListViewListener listener;

	private final LinearLayout headerContainer;
	private final TextView headerHint;
	private final int headerContentHeight;
	private boolean enablePullRefresh = true;
	private boolean pullRefreshing = false;

	private final LinearLayout footerView;
	private final TextView footerHint;
	private final int pullLoadMoreDelta;
	private int footerPull = 0;
	private boolean enablePullLoad = false;
	private boolean pullLoading = false;

	private ValueAnimator headerAnimator;
	private ValueAnimator footerAnimator;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		headerContentHeight = (int) (HINT_HEIGHT_DP * density);
		pullLoadMoreDelta = (int) (PULL_LOAD_MORE_DELTA_DP * density);

		// The outer header wraps its container, whose exact height is how far it is pulled.
		headerHint = new TextView(context);
		headerHint.setGravity(Gravity.CENTER);
		headerHint.setText(R.string.xlistview_header_hint_normal);
		headerContainer = new LinearLayout(context);
		headerContainer.setGravity(Gravity.BOTTOM);
		headerContainer.addView(headerHint, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerContentHeight));
		LinearLayout headerView = new LinearLayout(context);
		// Height 0 keeps the header out of sight until it is pulled. The hint inside keeps its
		// full height and sits at the container's bottom.
		headerView.addView(headerContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// The header is added as a non-selectable row, but it still counts in getHeaderViewsCount
		// and in row positions.
		addHeaderView(headerView, null, false);

		footerHint = new TextView(context);
		footerHint.setGravity(Gravity.CENTER);
		footerHint.setText(R.string.xlistview_footer_hint_normal);
		footerHint.setVisibility(View.GONE);
		footerView = new LinearLayout(context);
		footerView.addView(footerHint, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerContentHeight));
		addFooterView(footerView, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	/**
	 * 是否可下拉刷新（默认可以）
	 */
	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		headerHint.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 是否可上拉加载更多（默认不可以）；不可以时不显示底部
	 */
	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		if (enable) {
			// Clears a load that was left unfinished, so that a tap or a pull can start the next
			// one.
			pullLoading = false;
			footerHint.setText(R.string.xlistview_footer_hint_normal);
			footerHint.setVisibility(View.VISIBLE);
			footerHint.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			footerHint.setVisibility(View.GONE);
			footerHint.setOnClickListener(null);
			// Removes any leftover footer padding at once, without animating.
			setFooterPull(0);
		}
	}

	public void stopRefresh() {
		if (pullRefreshing) {
			pullRefreshing = false;
			headerHint.setText(R.string.xlistview_header_hint_normal);
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (pullLoading) {
			pullLoading = false;
			footerHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	@Override
	public void setOnItemClickListener(final OnItemClickListener l) {
		if (l == null) {
			super.setOnItemClickListener(null);
			return;
		}
		super.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With only the built-in header, list position 1 reaches the listener as 0.
				l.onItemClick(parent, view, position - getHeaderViewsCount(), id);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If no DOWN was seen, the first event seeds lastY, so its delta is 0 rather than measured
		// from -1.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaY = ev.getRawY() - lastY;
				lastY = ev.getRawY();
				// A fresh drag stops any running reset, so the animator and the finger don't both
				// set the height.
				cancel(headerAnimator);
				cancel(footerAnimator);
				// Once the header shows, upward moves (negative deltaY) shrink it down to 0 before
				// the list scrolls. setSelection(0) keeps the top row pinned while the header
				// grows.
				if (enablePullRefresh && getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
					setHeaderHeight((int) (getHeaderHeight() + deltaY / PULL_RATIO));
					setSelection(0);
				} else if (enablePullLoad && !pullLoading && getLastVisiblePosition() == getCount() - 1
						&& (footerPull > 0 || deltaY < 0)) {
					// getCount includes the header and footer rows, so the last position is the
					// footer itself. Moving the finger up 36 px adds 20 px of padding.
					setFooterPull((int) (footerPull - deltaY / PULL_RATIO));
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				lastY = -1;
				if (getFirstVisiblePosition() == 0) {
					// At density 2, a header of 121 px starts the refresh and one of 120 px does
					// not. pullRefreshing is set before onRefresh, so later releases don't call it
					// again.
					if (enablePullRefresh && !pullRefreshing && getHeaderHeight() > headerContentHeight) {
						pullRefreshing = true;
						headerHint.setText(R.string.xlistview_header_hint_loading);
						if (listener != null) {
							listener.onRefresh();
						}
					}
					// Runs on every release at the top, settling the header at 0 or, while
					// refreshing, at its full hint height.
					resetHeaderHeight();
				}
				if (footerPull > 0) {
					if (enablePullLoad && footerPull > pullLoadMoreDelta) {
						startLoadMore();
					}
					// The footer always slides back to 0, whether or not the pull passed
					// pullLoadMoreDelta.
					footerAnimator = animate(footerPull, 0, false);
				}
				break;
			default:
				break;
		}
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		// The footer tap and the pull release share this entry. The guard keeps either one from
		// calling onLoadMore again while a load runs.
		if (!enablePullLoad || pullLoading) {
			return;
		}
		pullLoading = true;
		footerHint.setText(R.string.xlistview_header_hint_loading);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		return headerContainer.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
		// Clamped at 0, so an upward drag can't make the height negative.
		lp.height = Math.max(height, 0);
		headerContainer.setLayoutParams(lp);
		// While a refresh runs, the hint keeps its loading text whatever the height.
		if (!pullRefreshing) {
			headerHint.setText(lp.height > headerContentHeight
					? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
		}
	}

	private void setFooterPull(int pull) {
		footerPull = Math.max(pull, 0);
		footerView.setPadding(0, 0, 0, footerPull);
		if (!pullLoading && enablePullLoad) {
			footerHint.setText(footerPull > pullLoadMoreDelta
					? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
		}
	}

	/**
	 * Slides the header back: to its full height while refreshing, else out of sight.
	 */
	private void resetHeaderHeight() {
		int height = getHeaderHeight();
		int target = pullRefreshing ? headerContentHeight : 0;
		// While refreshing, a header that is already shorter than its hint is left where it is. At
		// density 2, 200 px animates down to 120 px, while 80 px stays at 80 px.
		if (height != target && !(pullRefreshing && height < headerContentHeight)) {
			headerAnimator = animate(height, target, true);
		}
	}

	private void cancel(ValueAnimator animator) {
		if (animator != null) {
			animator.cancel();
		}
	}

	private ValueAnimator animate(int from, int to, final boolean header) {
		cancel(header ? headerAnimator : footerAnimator);
		ValueAnimator animator = ValueAnimator.ofInt(from, to);
		animator.setDuration(RESET_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Every frame goes through the same setter as the finger, so the hint text follows
				// the height.
				int value = (Integer) animation.getAnimatedValue();
				if (header) {
					setHeaderHeight(value);
				} else {
					setFooterPull(value);
				}
			}
		});
		animator.start();
		return animator;
	}
}
