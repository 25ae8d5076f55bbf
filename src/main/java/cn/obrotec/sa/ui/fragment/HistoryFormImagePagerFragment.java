/*
 * A screen that pages through image paths with a ViewPager. Each page's ImageView is created on
 * demand and removed when the pager discards it. initView finds the views, then initData reads the
 * intent and wires up the adapter and page listener. The delete path goes through
 * HistoryFormImgDelScreen, and that screen's answer is passed straight back to this screen's
 * caller.
 */
package cn.obrotec.sa.ui.fragment;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obrotec.sa.ui.HistoryFormImgDelScreen;
import cn.obrotec.sa.ui.ImageViewScreen;
import cn.obrotec.sa.ui.Screen;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * 商谈图片浏览：翻看 "image_urls"（本地路径或网址）中的图片，从 "image_index" 开始；页码显示在底部。
 * 带 "image_title" 时页码显示在标题栏，并可删除当前图片：确认后以结果码 6 返回，
 * "key_remote_history_image_id" 为当前图片的下标。点图片打开 ImageViewScreen 单独查看。
 */
public class HistoryFormImagePagerFragment extends Screen {

    /**
     * One value serves three roles: the request code for the delete screen, the result code
     * expected back, and the result code passed on.
     */
    private static final int RESULT_CODE_HISTORY_DELETE_IMG = 6;

    ViewPager mPager;
    /**
     * Starts at the intent's image_index. The delete request sends whatever value this field holds
     * at the tap.
     */
    int position;
    TextView indicator;
    TextView titleIndicator;
    private String[] urls;

    @Override
    protected void initView() {
        setContentView(R.layout.history_form_image_pager);
        mPager = (ViewPager) findViewById(R.id.view_pager_history_form_image_pager);
        indicator = (TextView) findViewById(R.id.text_view_history_form_image_pager_indicator);
        titleIndicator = (TextView) findViewById(R.id.text_view_history_form_image_pager_title);
    }

    @Override
    protected void initData() {
        urls = getIntent().getStringArrayExtra("image_urls");
        // A missing extra becomes an empty array, so the adapter reports zero pages instead of
        // dereferencing null.
        if (urls == null) {
            urls = new String[0];
        }
        position = getIntent().getIntExtra("image_index", 0);
        boolean showTitle = getIntent().getBooleanExtra("image_title", false);
        // The title bar and the bottom indicator never show together; exactly one of them is
        // visible.
        findViewById(R.id.relative_layout_history_form_image_pager_title).setVisibility(showTitle ? View.VISIBLE : View.GONE);
        indicator.setVisibility(showTitle ? View.GONE : View.VISIBLE);

        mPager.setAdapter(new ImagePagerAdapter());
        PageChangeListener listener = new PageChangeListener(this);
        mPager.addOnPageChangeListener(listener);
        mPager.setCurrentItem(position);
        // setCurrentItem reports no selection when the target is already the current page, for
        // example index 0. The listener is therefore called once by hand so the first page shown
        // always reaches it.
        listener.onPageSelected(mPager.getCurrentItem());
    }

    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.text_view_history_form_image_pager_back:
                finish();
                break;
            case R.id.text_view_history_form_image_pager_delete:
                Intent intent = new Intent(this, HistoryFormImgDelScreen.class);
                // The index travels as a string, not an int.
                intent.putExtra("key_remote_history_image_id", String.valueOf(position));
                startActivityForResult(intent, RESULT_CODE_HISTORY_DELETE_IMG);
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This screen ends only when the delete screen answers with the same code. Leaving that
        // screen any other way keeps the pager open.
        if (requestCode == RESULT_CODE_HISTORY_DELETE_IMG && resultCode == RESULT_CODE_HISTORY_DELETE_IMG) {
            // The delete screen's data is forwarded unchanged to this screen's caller.
            setResult(RESULT_CODE_HISTORY_DELETE_IMG, data);
            finish();
        }
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int page) {
            // A fresh ImageView is built for every page, so nothing is reused in this adapter.
            ImageView imageView = new ImageView(HistoryFormImagePagerFragment.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            File file = new File(urls[page]);
            // An existing local file loads as a file, and any other non-empty string goes to
            // Picasso as a URI, such as an http address. An empty entry leaves a blank page. A
            // failed load shows the error drawable.
            if (file.exists()) {
                Picasso.with(HistoryFormImagePagerFragment.this).load(file)
                        .error(R.drawable.history_list_screen_error_image).into(imageView);
            } else if (urls[page].length() > 0) {
                Picasso.with(HistoryFormImagePagerFragment.this).load(urls[page])
                        .error(R.drawable.history_list_screen_error_image).into(imageView);
            }
            // The same string the pager loaded is passed on unchanged.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HistoryFormImagePagerFragment.this, ImageViewScreen.class);
                    intent.putExtra("image_path", urls[page]);
                    startActivity(intent);
                }
            });
            // The view is both added and returned, because isViewFromObject matches a page's key
            // to its view by identity.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int page, Object object) {
            // Removes the view that instantiateItem returned for this page.
            container.removeView((View) object);
        }
    }
}
