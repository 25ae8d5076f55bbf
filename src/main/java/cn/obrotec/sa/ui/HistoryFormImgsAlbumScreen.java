/*
 * Lets the user pick device images for one 商谈 record, up to the number of slots still free.
 * initData works out that quota and fills the grid with image paths from MediaStore, newest first.
 * Each tap adds a path to or removes it from the shared chosen list. The adapter reads the same
 * list to tick its check boxes, and showChosen shows its size on the OK button. The OK click
 * returns the list in the result intent.
 */
package cn.obrotec.sa.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import cn.obrotec.sa.ui.adapter.HolderAdapter;
import cn.obrotec.sa.util.DensityUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 商谈图片相册：列出手机里的图片，可多选；一个商谈最多 IMAGE_NUM 张，已添加的张数由 "key_album_size" 传入。
 * 确定后以 RESULT_OK 返回，所选路径在 "key_album_path" 中。
 */
public class HistoryFormImgsAlbumScreen extends Screen {

    /**
     * Cap on images per record; this visit's quota is this minus the count passed in.
     */
    private static final int IMAGE_NUM = 5;

    private GridView gridView;
    private Button buttonOk;
    /**
     * Images still allowed this visit; it goes negative when the passed count is above IMAGE_NUM.
     */
    private int maxSize;
    /**
     * Selected paths in tap order, shared by the click listener, the adapter's check boxes, the
     * button label and the result.
     */
    private ArrayList<String> chosen = new ArrayList<String>();

    @Override
    protected void initView() {
        setContentView(R.layout.history_form_imgs_album_screen);
        setScreenTitle("选择图片");
        registerTitleBack(this);
        gridView = (GridView) findViewById(R.id.grid_view_history_form_imgs_album_screen);
        buttonOk = (Button) findViewById(R.id.button_history_form_imgs_album_screen_ok);
    }

    @Override
    protected void initData() {
        String currentSizeStr = getIntent().getStringExtra("key_album_size");
        // The count arrives as a string extra. Example: "3" gives 5 - 3 = 2, and a missing or
        // empty extra counts as 0, giving 5.
        maxSize = IMAGE_NUM - (StringUtil.isNotEmpty(currentSizeStr) ? Integer.parseInt(currentSizeStr) : 0);
        final AlbumAdapter adapter = new AlbumAdapter(listImages());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = adapter.getItem(position);
                // A tap on a chosen image always deselects it, even when the quota is full. A new
                // image is added only below maxSize, so with maxSize 2 a third new tap only shows
                // the toast.
                if (chosen.contains(path)) {
                    chosen.remove(path);
                } else if (chosen.size() >= maxSize) {
                    UIUtil.toastCenter("一个商谈记录最多添加" + IMAGE_NUM + "张图片");
                } else {
                    chosen.add(path);
                }
                // Redraws every cell so the check boxes follow chosen after each tap, including a
                // refused one.
                adapter.notifyDataSetChanged();
                showChosen();
            }
        });
        showChosen();
    }

    private void showChosen() {
        // Clamped at 0, so a negative quota shows as 确定(0/0) rather than a negative number.
        buttonOk.setText("确定(" + chosen.size() + "/" + Math.max(maxSize, 0) + ")");
    }

    /**
     * 手机中的图片路径，最新的在前
     */
    private List<String> listImages() {
        List<String> paths = new ArrayList<String>();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows with no path or whose file no longer exists are dropped, so the grid only
                // holds files that can be loaded.
                if (path != null && new File(path).exists()) {
                    paths.add(path);
                }
            }
            cursor.close();
        }
        return paths;
    }

    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.button_history_form_imgs_album_screen_ok:
                // With nothing selected the screen stays open and no result is set.
                if (chosen.isEmpty()) {
                    UIUtil.toastCenter("请选择图片");
                    break;
                }
                Bundle bundle = new Bundle();
                // Callers read the chosen paths as a string list under key_album_path.
                bundle.putStringArrayList("key_album_path", chosen);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private class AlbumAdapter extends HolderAdapter<String, AlbumAdapter.Holder> {

        AlbumAdapter(List<String> paths) {
            super(HistoryFormImgsAlbumScreen.this, paths);
        }

        @Override
        protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
            return new Holder(inflater.inflate(R.layout.history_form_imgs_album_item, parent, false));
        }

        @Override
        protected void onBindViewHolder(Holder holder, int position) {
            String path = getItem(position);
            // Each thumbnail is decoded at 100dp square and center-cropped, so full-size photos
            // are not decoded into grid cells.
            int size = DensityUtil.dip2px(context, 100);
            Picasso.with(context).load(new File(path)).resize(size, size).centerCrop()
                    .error(R.drawable.history_list_screen_error_image).into(holder.imageView);
            // The check state comes from chosen on every bind, so a reused cell shows the state of
            // its own path.
            holder.checkBox.setChecked(chosen.contains(path));
        }

        class Holder extends HolderAdapter.ViewHolder {
            ImageView imageView;
            CheckBox checkBox;

            Holder(View view) {
                super(view);
                imageView = (ImageView) view.findViewById(R.id.image_view_history_form_imgs_album_item);
                checkBox = (CheckBox) view.findViewById(R.id.check_box_history_form_imgs_album_item);
            }
        }
    }
}
