/*
 * A base screen that lays full-size loading, result, error and no-content views over a
 * RelativeLayout with id state_layout. Each overlay is inflated once, reused, and removed before
 * being re-added, so it is never attached twice. Result and no-content share one view and differ
 * only in text, icon and click listener. Subclasses call the show methods to cover their content
 * and the dismiss methods to uncover it.
 */
package cn.obrotec.sa.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bqhs.sa.R;

public class StateScreen extends Screen {

    // 初始化加载
    public final int TYPE_INIT = 0;
    // 重新加载
    public final int TYPE_RELOAD = 1;
    // 加载下一页
    public final int TYPE_NEXT = 2;
    // 后台异步加载数据
    public final int TYPE_SYNC = 3;

    private View mLoadingView;
    private View mResultView;

    private RelativeLayout stateLayout;

    /**
     * 重写统一处理
     */
    @Override
    protected void initView() {
        // Looked up before super.initView() so the layout is available when the parent's
        // initialisation runs.
        stateLayout = (RelativeLayout) findViewById(R.id.state_layout);
        super.initView();
    }

    /** Looks state_layout up again for the subclasses that set their layout after super.initView(). */
    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        stateLayout = (RelativeLayout) findViewById(R.id.state_layout);
    }

    /* ================================ LoadingView ================================= */

    /**
     * 加载中
     */
    public void showLoadingView() {
        showLoadingView(getString(R.string.loading));
    }

    /**
     * 加载中
     */
    public void showLoadingView(String text) {
        // Inflated without a parent on first use and then reused; only its text changes between
        // calls.
        if (mLoadingView == null)
            mLoadingView = LayoutInflater.from(this).inflate(R.layout.common_loading_view, null);
        TextView textView = (TextView) mLoadingView.findViewById(R.id.loading_txt);
        textView.setText(text);
        // Removing first lets repeated calls move the view to the top instead of adding a second
        // copy, which addView would reject for a view that already has a parent.
        stateLayout.removeView(mLoadingView);
        stateLayout.addView(mLoadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

    }

    /* ================================ ResultView ================================= */

    /**
     * 含点击刷新事件
     */
    public void showResultView(int result, String text, View.OnClickListener l) {
        if (mResultView == null)
            mResultView = LayoutInflater.from(this).inflate(R.layout.common_result_view, null);
        TextView textView = (TextView) mResultView.findViewById(R.id.result_txt);
        textView.setText(text);
        // 0 shows the reload icon and 1 the network-error icon; any other value keeps whatever
        // icon the shared view last had.
        if (result == 0) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.common_button_reload, 0, 0);
        } else if (result == 1) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.net_error_img, 0, 0);
        }

        stateLayout.removeView(mResultView);
        stateLayout.addView(mResultView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The listener goes on the text view, so tapping the message or its icon triggers it;
        // passing null clears an earlier listener.
        textView.setOnClickListener(l);
    }

    /**
     * 无内容 图片 文字
     */
    public void showNoContentView(int result, String text, View.OnClickListener l, int resourceFlag) {
        // Shares mResultView with showResultView, so this icon and text replace whatever a
        // previous result or error call set.
        if (mResultView == null)
            mResultView = LayoutInflater.from(this).inflate(R.layout.common_result_view, null);
        TextView textView = (TextView) mResultView.findViewById(R.id.result_txt);
        textView.setText(text);
        // Both codes apply the caller's drawable; any other value leaves the previous icon.
        if (result == 0) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, resourceFlag, 0, 0);
        } else if (result == 1) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, resourceFlag, 0, 0);
        }

        stateLayout.removeView(mResultView);
        stateLayout.addView(mResultView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        textView.setOnClickListener(l);
    }

    /**
     * 无数据
     */
    public void showNoDataView(View.OnClickListener l) {
        showResultView(0, "无数据", l);
    }

    /**
     * 无内容 静态给“暂无内容”
     *
     * @param resourceFlag 背景图片R资源文件id
     */
    public void showNoContentView(View.OnClickListener l, int resourceFlag) {
        showNoContentView(0, "暂无内容", l, resourceFlag);
    }

    /**
     * 无内容 传递图片和显示文字
     *
     * @param resourceFlag 背景图片R资源文件id
     */
    public void showNoContentView(View.OnClickListener l, int resourceFlag, String noRltMsg) {
        showNoContentView(0, noRltMsg, l, resourceFlag);
    }

    /**
     * 无数据
     */
    public void showNoDataView(String text, View.OnClickListener l) {
        showResultView(0, text, l);
    }

    /**
     * 显示错误
     */
    public void showErrorView(String text, View.OnClickListener l) {
        showResultView(1, text, l);
    }

    public void showErrorView(View.OnClickListener l) {
        showResultView(1, "数据异常", l);
    }

    /* ================================ dismissView ================================= */
    public void dismissLoadingView() {
        // Does nothing if the loading view was never shown.
        if (mLoadingView != null)
            stateLayout.removeView(mLoadingView);
    }

    public void dismissResultView() {
        if (mResultView != null)
            stateLayout.removeView(mResultView);
    }


    /**
     * Match the result codes that showResultView understands: 0 for no data with a reload icon, 1
     * for an error.
     */
    public final int RESULT_NODATA = 0;// 无数据
    public final int RESULT_ERROR = 1;// 异常

}
