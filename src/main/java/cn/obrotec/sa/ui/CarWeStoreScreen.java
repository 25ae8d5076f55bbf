/*
 * One request fills the screen. initData shows a loading dialog and asks
 * BranchWechatStoreRemoteService for the QR code address. Either callback closes the dialog; then
 * Picasso loads the image, or a toast explains why it can't. The branches text is the only click
 * target handled.
 */
package cn.obrotec.sa.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.store.BranchWechatStoreRemoteService;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.squareup.picasso.Picasso;
import com.umeng.message.PushAgent;

import roboguice.inject.InjectView;

/**
 * 汽车微店：显示门店微店的二维码（客户扫码进店），可进入我的分店列表。
 */
public class CarWeStoreScreen extends Screen implements View.OnClickListener {

    @InjectView(R.id.image_view_car_we_store_screen_qrcode)
    private ImageView imageViewQrCode;
    @InjectView(R.id.text_view_car_we_store_screen_branches)
    private TextView textViewBranches;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.car_we_store_screen);
        PushAgent.getInstance(this).onAppStart();
        setScreenTitle("汽车微店");
        registerTitleBack(this);
        // Attached after setContentView, when the injected text view is in place.
        textViewBranches.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        UIUtil.showLoadingDialog(this);
        BranchWechatStoreRemoteService.getInstance().getWechatStoreScanCode(new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                UIUtil.dismissLoadingDialog();
                // The address is trimmed, so null, empty or blank data all end in the 未生成 toast
                // rather than an empty image.
                String url = response.getData() == null ? null : response.getData().trim();
                if (StringUtil.isNotEmpty(url)) {
                    Picasso.with(CarWeStoreScreen.this).load(url).into(imageViewQrCode);
                } else {
                    UIUtil.toastLong("微店二维码未生成");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                UIUtil.dismissLoadingDialog();
                // The server's message is preferred; an empty one means no reason came back, and a
                // network hint is shown instead.
                UIUtil.toastLong(TextUtils.isEmpty(strMsg) ? "请检查网络连接" : strMsg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Other clicks are ignored; the title back button is registered separately.
        if (v.getId() == R.id.text_view_car_we_store_screen_branches) {
            startActivity(new Intent(this, BranchWechatStoreListScreen.class));
        }
    }
}
