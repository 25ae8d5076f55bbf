/*
 * Shows the user's points totals and the first page of detail rows, and lets the user exchange
 * points. loadData fetches page 1 and fills the totals, the exchange button's enabled state and
 * the list. exchange disables the button and sends the current time. On success it shows the
 * server's message and calls loadData again, so the totals and the button come from the server
 * afresh. The info icon opens an explanation dialog.
 */
package cn.obrotec.sa.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obrotec.sa.dto.support.MyPointsDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.support.MyPointsRemoteService;
import cn.obrotec.sa.ui.adapter.MyPointsDetailListAdapter;
import cn.obrotec.sa.ui.dialog.MyPointsInfoDialog;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.message.PushAgent;

import java.util.Date;

import roboguice.inject.InjectView;

/**
 * 我的积分：当前积分、已兑换、本年积分与每月明细；可兑换时可把积分兑换成钱包红包。
 */
public class MyPointsScreen extends Screen implements View.OnClickListener {

    @InjectView(R.id.text_view_my_points_screen_income)
    private TextView textViewIncome;
    @InjectView(R.id.text_view_my_points_screen_draw)
    private TextView textViewDraw;
    @InjectView(R.id.text_view_my_points_screen_year_income)
    private TextView textViewYearIncome;
    @InjectView(R.id.button_my_points_screen_exchange)
    private Button buttonExchange;
    @InjectView(R.id.image_view_my_points_screen_info)
    private ImageView imageViewInfo;
    @InjectView(R.id.list_view_my_points_screen)
    private ListView listView;
    @InjectView(R.id.text_view_my_points_screen_empty)
    private TextView textViewEmpty;

    /**
     * Only page 1 is ever requested, so at most 12 detail rows are shown.
     */
    private static final int PAGE_SIZE = 12;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.my_points_screen);
        PushAgent.getInstance(this).onAppStart();
        setScreenTitle("我的积分");
        registerTitleBack(this);
        buttonExchange.setOnClickListener(this);
        imageViewInfo.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        loadData();
    }

    private void loadData() {
        UIUtil.showLoadingDialog(this);
        MyPointsRemoteService.getInstance().query(1, PAGE_SIZE, new AsyncCallBack<Response<MyPointsDTO>>() {
            @Override
            public void onSuccess(Response<MyPointsDTO> response) {
                super.onSuccess(response);
                // Dismissed before the null check, so an empty response never leaves the dialog
                // up.
                UIUtil.dismissLoadingDialog();
                MyPointsDTO dto = response.getData();
                if (dto == null) {
                    return;
                }
                // A null total shows as "0"; any other value is turned into text by concatenation.
                textViewIncome.setText(dto.getIncome() == null ? "0" : "" + dto.getIncome());
                textViewDraw.setText(dto.getDraw() == null ? "0" : "" + dto.getDraw());
                textViewYearIncome.setText(dto.getYearIncome() == null ? "0" : "" + dto.getYearIncome());
                // 只有服务器允许兑换时按钮可用
                buttonExchange.setEnabled(dto.getIsExchange() != null && dto.getIsExchange());
                // A null or empty list shows the empty text and clears the adapter, so rows from
                // an earlier load do not remain.
                boolean empty = dto.getData() == null || dto.getData().size() == 0;
                textViewEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
                listView.setAdapter(empty ? null : new MyPointsDetailListAdapter(MyPointsScreen.this, dto.getData()));
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                UIUtil.dismissLoadingDialog();
                UIUtil.toastLong(strMsg);
            }
        });
    }

    private void exchange() {
        UIUtil.showLoadingDialog(this);
        // Disabled at once so a second tap cannot send another exchange while this one is running.
        buttonExchange.setEnabled(false);
        // The only argument is the current time in milliseconds.
        MyPointsRemoteService.getInstance().exchange(new Date().getTime(), new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                UIUtil.dismissLoadingDialog();
                try {
                    // The data is JSON text whose message field is shown. A parse error, a
                    // non-object value or a missing field all fall through to the generic failure
                    // alert.
                    JsonObject jo = (JsonObject) new JsonParser().parse(response.getData());
                    UIUtil.alert(MyPointsScreen.this, jo.get("message").getAsString());
                } catch (Exception e) {
                    UIUtil.alert(MyPointsScreen.this, "兑换失败！");
                }
                // Reloads even when parsing failed, so the button state comes from the server
                // again.
                loadData();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                UIUtil.dismissLoadingDialog();
                // A failed request does not reload, so the button is enabled again here.
                buttonExchange.setEnabled(true);
                UIUtil.alert(MyPointsScreen.this, strMsg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_my_points_screen_exchange:
                exchange();
                break;
            case R.id.image_view_my_points_screen_info:
                new MyPointsInfoDialog(this, R.style.myDialogTheme).show();
                break;
            default:
                break;
        }
    }
}
