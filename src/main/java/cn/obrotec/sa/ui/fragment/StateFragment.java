/*
 * Base for fragments that keep one view tree for their whole life and can overlay it with a
 * loading view or a result view (no data or error). onCreateView builds a RelativeLayout root
 * around the layout from getContentView only once and returns that same root on later calls;
 * onViewCreated then calls initView and initData each time, in that order. The show and dismiss
 * methods add or remove an overlay on that root and toggle the content's visibility, and do
 * nothing while getActivity() is null. onDetach clears the support Fragment's child manager field
 * by reflection.
 */
package cn.obrotec.sa.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bqhs.sa.R;

import java.lang.reflect.Field;

import roboguice.fragment.RoboFragment;

/**
 * fragament 父类（显示的状态：加载，正常，出错,对话框刷新等
 */
public abstract class StateFragment extends RoboFragment {

    public final int             TYPE_INIT          = 0;                 // 首次加载

    public final int             TYPE_RELOAD        = 1;                 // 点击重新加载

    public final int             TYPE_NEXT          = 2;                 // 加载下一页

    public final int             TYPE_SYNC          = 3;                 // 加载更新

    public final int             TYPE_RELOAD_LOCAL  = 5;                 // 加载本地存储

    /**
     * Kept for the fragment's lifetime; holds the content layout and any overlay added on top of
     * it.
     */
    private RelativeLayout       mRootView;

    private View                 mContentView;

    /**
     * Inflated on the first showLoadingView call and reused afterwards; the result view below is
     * handled the same way.
     */
    private View                 mLoadingView;

    private View                 mResultView;

    /**
     * Subclasses override these hooks and call super first.
     */
    protected void initView(View contentView) {
    }

    protected void initData(Bundle savedInstance) {
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // hack code
        try {
            // Reflection on the support Fragment's private field: if the field is missing or
            // cannot be written, detaching throws a RuntimeException. After it is nulled, no child
            // manager from this attach remains on the fragment.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the view is created again, the kept root is first removed from its old parent,
        // since a view can have only one parent.
        if (mRootView != null) {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        } else {
            mRootView = new RelativeLayout(getActivity());
            int layoutID = getContentView();
            if (layoutID == 0) mContentView = super.onCreateView(inflater, container, savedInstanceState);
            // Inflated with attachToRoot false, so the container shapes its layout params but the
            // view is added to mRootView instead.
            mContentView = inflater.inflate(getContentView(), container, false);
            mRootView.addView(mContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView receives the wrapper root, so id lookups reach the content layout through it.
        // Both hooks run again on every view recreation, so subclasses reload their data then.
        initView(mRootView);
        initData(savedInstanceState);
    }

    /** 设置内容布局 **/
    protected abstract int getContentView();

    /** 以下显示不同状态界面 **/
    public void showLoadingView() {
        // getString needs an attached activity, hence the guard before building the default
        // "loading" title.
        if (getActivity() != null) showLoadingView(getString(R.string.loading));
    }

    public void showLoadingView(String title) {
        if (getActivity() != null) {
            if (mLoadingView == null) {
                mLoadingView = LayoutInflater.from(getActivity()).inflate(R.layout.common_loading_view, null);
            }
            TextView loading_txt = (TextView) mLoadingView.findViewById(R.id.loading_txt);
            loading_txt.setText(title);
            // Removing first lets repeated calls work: removeView ignores a view that is not a
            // child, and addView would throw if the view still had a parent.
            mRootView.removeView(mLoadingView);
            mRootView.addView(mLoadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // INVISIBLE keeps the content's size, so nothing shifts when the overlay is removed.
            mContentView.setVisibility(View.INVISIBLE);
        }
    }

    public void dismissLoadingView() {
        if (getActivity() != null) {
            if (mLoadingView != null) {
                mRootView.removeView(mLoadingView);
            }
            // Content is made visible even if no loading view was ever shown.
            mContentView.setVisibility(View.VISIBLE);
        }
    }

    public final int RESULT_NODATA = 0;

    public final int RESULT_ERROR  = 1;

    public void showNoDataView(View.OnClickListener listener) {
        showResultView(RESULT_NODATA, "无数据", listener);
    }

    public void showNoDataView(String result_hint, View.OnClickListener listener) {
        showResultView(RESULT_NODATA, result_hint, listener);
    }

    public void showErrorView(String result_hint, View.OnClickListener listener) {
        showResultView(RESULT_ERROR, result_hint, listener);
    }

    public void showErrorView(View.OnClickListener listener) {
        showResultView(RESULT_ERROR, "数据异常", listener);
    }

    public void showResultView(int type, String hint_txt, View.OnClickListener doRetryClick) {

        if (getActivity() != null) {
            if (mResultView == null) {
                mResultView = LayoutInflater.from(getActivity()).inflate(R.layout.common_result_view, null);
            }
            TextView result_txt = (TextView) mResultView.findViewById(R.id.result_txt);

            result_txt.setText(hint_txt);
            if (type == RESULT_NODATA) {
                // The reload drawable is placed above the hint text.
                result_txt.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.common_button_reload, 0, 0);
            } else if (type == RESULT_ERROR) {
                result_txt.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.common_button_reload, 0, 0);
            }
            mRootView.removeView(mResultView);
            mRootView.addView(mResultView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mContentView.setVisibility(View.INVISIBLE);
            // Only the text view takes the retry click; passing null clears any earlier listener.
            result_txt.setOnClickListener(doRetryClick);

        }
    }

    public void dismissResultView() {
        if (getActivity() != null) {
            if (mResultView != null) {
                mRootView.removeView(mResultView);
            }
            // Content becomes visible again even if no result view exists.
            mContentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 刷新数据
     */
    public void refreshData(int type, Object arg, OnRefreshListener listener) {

    }

    public interface OnRefreshListener {
        public void onRefreshComplete(Object data);
    }

}
