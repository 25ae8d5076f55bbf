/*
 * Runs the sign-in red packet screen: it fetches the sign-in record, paints eleven packets as
 * opened or closed, and lets a click open one packet through a remote call. initData shows a
 * loading dialog and calls initAllData. On success, initAllData stores the record in signInDTO,
 * sets the packet containers clickable and runs setInfo to paint amounts, the name-or-phone
 * message rows and the start or end panel. A packet click must pass a 3-second throttle and the
 * checkedRedPackets guard before sendRedPack posts the position and time, and every successful
 * open ends by calling initAllData again. signInDTO and checkedRedPackets are the state these
 * paths share, and the lifecycle overrides only forward events to the tracing engine.
 */
package cn.obrotec.sa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.User;
import cn.obrotec.sa.dto.base.UserDTO;
import cn.obrotec.sa.dto.signin.SignInDTO;
import cn.obrotec.sa.dto.signin.SignInDayDTO;
import cn.obrotec.sa.dto.signin.SignInLocalDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.UserRemoteService;
import cn.obrotec.sa.remote.service.support.LuckMoneyRemoteService;
import cn.obrotec.sa.service.base.UserService;
import cn.obrotec.sa.ui.dialog.SignInRedPacketOpenDialog;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.umeng.message.PushAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import roboguice.inject.InjectView;

/**
 * 签到红包
 */
@NBSInstrumented
public class SignInRedPacketScreen extends Screen implements TraceFieldInterface {

    /**
     * 控件
     */
    //第一个红包
    @InjectView(R.id.relative_layout_sign_in_red_packet_one)
    private RelativeLayout realtiveRedPackageOne;
    /**
     * Image of packet position 0; setInfo and initOpenImage switch it to openImage, and the other
     * numbered image views follow the same pattern for positions 1 to 10.
     */
    @InjectView(R.id.image_view_sign_in_red_packet_one)
    private ImageView oneImageView;
    /**
     * Shows the amount of packet position 0 once opened, formatted by setInfo, for example "1.5元".
     */
    @InjectView(R.id.text_view_sign_in_red_packet_one)
    private TextView oneTextView;
    //第二个红包
    @InjectView(R.id.relative_layout_sign_in_red_packet_two)
    private RelativeLayout realtiveRedPackageTwo;
    @InjectView(R.id.image_view_sign_in_red_packet_two)
    private ImageView twoImageView;
    @InjectView(R.id.text_view_sign_in_red_packet_two)
    private TextView twoTextView;
    //第三个红包
    @InjectView(R.id.relative_layout_sign_in_red_packet_three)
    private RelativeLayout realtiveRedPackageThree;
    @InjectView(R.id.image_view_sign_in_red_packet_three)
    private ImageView threeImageView;
    @InjectView(R.id.text_view_sign_in_red_packet_three)
    private TextView threeTextView;
    //第四个红包
    @InjectView(R.id.relative_layout_sign_in_red_packet_four)
    private RelativeLayout realtiveRedPackageFour;
    @InjectView(R.id.image_view_sign_in_red_packet_four)
    private ImageView fourImageView;
    @InjectView(R.id.text_view_sign_in_red_packet_four)
    private TextView fourTextView;
    //第五个红包
    @InjectView(R.id.relative_layout_sign_in_red_packet_five)
    private RelativeLayout realtiveRedPackageFive;
    @InjectView(R.id.image_view_sign_in_red_packet_five)
    private ImageView fiveImageView;
    @InjectView(R.id.text_view_sign_in_red_packet_five)
    private TextView fiveTextView;
    //第六个红包
    @InjectView(R.id.relative_layout_sign_in_red_packet_six)
    private RelativeLayout realtiveRedPackageSix;
    @InjectView(R.id.image_view_sign_in_red_packet_six)
    private ImageView sixImageView;
    @InjectView(R.id.text_view_sign_in_red_packet_six)
    private TextView sixTextView;
    //第七个红包
    @InjectView(R.id.relative_layout_sign_in_red_packet_seven)
    private RelativeLayout realtiveRedPackageSeven;
    @InjectView(R.id.image_view_sign_in_red_packet_seven)
    private ImageView sevenImageView;
    @InjectView(R.id.text_view_sign_in_red_packet_seven)
    private TextView sevenTextView;
    //第八个红包
    @InjectView(R.id.relative_layout_sign_in_red_packet_eight)
    private RelativeLayout realtiveRedPackageEight;
    @InjectView(R.id.image_view_sign_in_red_packet_eight)
    private ImageView eightImageView;
    @InjectView(R.id.text_view_sign_in_red_packet_eight)
    private TextView eightTextView;
    //第九个红包
    @InjectView(R.id.relative_layout_sign_in_red_packet_nine)
    private RelativeLayout realtiveRedPackageNine;
    @InjectView(R.id.image_view_sign_in_red_packet_nine)
    private ImageView nineImageView;
    @InjectView(R.id.text_view_sign_in_red_packet_nine)
    private TextView nineTextView;
    //第十个红包
    @InjectView(R.id.relative_layout_sign_in_red_packet_ten)
    private RelativeLayout realtiveRedPackageTen;
    @InjectView(R.id.image_view_sign_in_red_packet_ten)
    private ImageView tenImageView;
    @InjectView(R.id.text_view_sign_in_red_packet_ten)
    private TextView tenTextView;
    //第十一个红包
    @InjectView(R.id.relative_layout_sign_in_red_packet_eleven)
    private RelativeLayout realtiveRedPackageEleven;
    @InjectView(R.id.image_view_sign_in_red_packet_eleven)
    private ImageView elevenImageView;
    @InjectView(R.id.text_view_sign_in_red_packet_eleven)
    private TextView elevenTextView;

    @InjectView(R.id.image_view_sign_in_red_packet_screen_banner)
    private ImageView bannerImageView;
    @InjectView(R.id.image_view_sign_in_red_packet_screen_logo)
    private ImageView logoImageView;
    @InjectView(R.id.text_view_sign_in_red_packet_screen_msg)
    private TextView msgTextView;
    @InjectView(R.id.text_view_sign_in_red_packet_screen_phone)
    private TextView phoneTextView;
    /**
     * Row for the first entry of signInDTO.getOther(); setInfo makes it GONE when that list is
     * null or empty, so it takes no space.
     */
    @InjectView(R.id.linear_layout_sign_in_red_packet_screen_local)
    private LinearLayout oneLinearLayout;
    /**
     * No shown code writes this label; only msgTextView and phoneTextView in this row are filled.
     */
    @InjectView(R.id.text_view_sign_in_red_packet_screen_label)
    private TextView labelTextView;
    /**
     * Re-enabled in the failure branch of sendRedPack; its id also closes the screen in onClick.
     */
    @InjectView(R.id.button_sign_in_red_packet_screen_cancel)
    private Button button;
    /**
     * Shown only when signInDTO.getStatus() equals "122001"; otherwise setInfo hides it and shows
     * endLinearLayout instead, so exactly one of the two is visible after a repaint.
     */
    @InjectView(R.id.linear_layout_sign_in_red_packet_screen_start)
    private LinearLayout startLinearLayout;
    @InjectView(R.id.linear_layout_sign_in_red_packet_screen_end)
    private LinearLayout endLinearLayout;
    /**
     * Rows two to four hold up to three entries of signInDTO.getLocal(), filled by list index 0, 1
     * and 2; setInfo hides them with INVISIBLE, so they keep their layout space even when empty.
     */
    @InjectView(R.id.linear_layout_sign_in_red_packet_screen_local_two)
    private LinearLayout twoLinearLayout;
    @InjectView(R.id.text_view_sign_in_red_packet_screen_msg_two)
    private TextView twomsgTextView;
    @InjectView(R.id.text_view_sign_in_red_packet_screen_phone_two)
    private TextView twophoneTextView;
    @InjectView(R.id.text_view_sign_in_red_packet_screen_label_two)
    private TextView twolabelTextView;
    @InjectView(R.id.linear_layout_sign_in_red_packet_screen_local_three)
    private LinearLayout threeLinearLayout;
    @InjectView(R.id.text_view_sign_in_red_packet_screen_msg_three)
    private TextView threemsgTextView;
    @InjectView(R.id.text_view_sign_in_red_packet_screen_phone_three)
    private TextView threephoneTextView;
    @InjectView(R.id.text_view_sign_in_red_packet_screen_label_three)
    private TextView threelabelTextView;
    @InjectView(R.id.linear_layout_sign_in_red_packet_screen_local_four)
    private LinearLayout fourLinearLayout;
    @InjectView(R.id.text_view_sign_in_red_packet_screen_msg_four)
    private TextView fourmsgTextView;
    @InjectView(R.id.text_view_sign_in_red_packet_screen_phone_four)
    private TextView fourphoneTextView;
    @InjectView(R.id.text_view_sign_in_red_packet_screen_label_four)
    private TextView fourlabelTextView;

    /**
     * Last record from the server, replaced on each initAllData success and appended to locally by
     * sendRedPack; null until the first fetch succeeds, and setInfo does nothing while it is null.
     */
    private SignInDTO signInDTO;
    /**
     * Drawable ids for the opened and closed packet images; setInfo and initOpenImage only ever
     * apply openImage.
     */
    private Integer openImage = R.drawable.red_packet_open;
    private Integer closeImage = R.drawable.red_packet;
    /**
     * Eight banner drawables indexed 0 to 7; the shown methods set R.drawable.banner directly
     * instead of indexing this array.
     */
    private Integer[] bannerImageIds = new Integer[]{R.drawable.banner_zero, R.drawable.banner_one, R.drawable.banner_two, R.drawable.banner_three, R.drawable.banner_four, R.drawable.banner_five, R.drawable.banner_six, R.drawable.banner_seven};
    private boolean isFinish = false;
    /**
     * Set true after a successful open or an auth response with a non-empty openid, and false when
     * the auth fails or returns no openid.
     */
    private boolean valUser = false;
    //判断红包 checkedRedPackets
    boolean[] checkedRedPackets = new boolean[]{false, false, false, false, false, false, false, false, false, false, false};

    /**
     * Sets the layout and the title, and notifies the push agent of app start. It leaves the
     * packets unclickable so no open request can be sent before initAllData has loaded signInDTO.
     */
    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.sign_in_red_packet_screen);
        PushAgent.getInstance(this).onAppStart();
        setScreenTitle("签到抽红包");
        enableRedPackageClick(false);
    }

    /**
     * Shows the loading dialog before the fetch; both callbacks of initAllData dismiss it, so it
     * cannot stay up whether the call succeeds or fails.
     */
    @Override
    protected void initData() {
        super.initData();
        UIUtil.showLoadingDialog(this);
        initAllData();
    }

    /**
     * Repaints the screen from signInDTO in four steps: opened packets, the first "other" entry,
     * up to three "local" entries, and the start or end panel. It only sets views visible or marks
     * packets opened; it never closes a packet, so calling it again after a refetch is additive.
     */
    private void setInfo() {
        if (signInDTO != null) {
            if (signInDTO.getSignIn() != null && signInDTO.getSignIn().size() > 0) {
                // Each day's position picks the packet; positions outside 0 to 10 match no case
                // and are skipped. The amount uses the pattern #0.##, so 2.0 becomes "2元" and 1.50
                // becomes "1.5元".
                for (SignInDayDTO signInDay : signInDTO.getSignIn()) {
                    switch (signInDay.getPosition()) {
                        case 0:
                            oneTextView.setText(new DecimalFormat("#0.##").format(signInDay.getAmount()) + "元");
                            oneImageView.setImageResource(openImage);
                            checkedRedPackets[0] = true;
                            break;
                        case 1:
                            twoTextView.setText(new DecimalFormat("#0.##").format(signInDay.getAmount()) + "元");
                            twoImageView.setImageResource(openImage);
                            checkedRedPackets[1] = true;
                            break;
                        case 2:
                            threeTextView.setText(new DecimalFormat("#0.##").format(signInDay.getAmount()) + "元");
                            threeImageView.setImageResource(openImage);
                            checkedRedPackets[2] = true;
                            break;
                        case 3:
                            fourTextView.setText(new DecimalFormat("#0.##").format(signInDay.getAmount()) + "元");
                            fourImageView.setImageResource(openImage);
                            checkedRedPackets[3] = true;
                            break;
                        case 4:
                            fiveTextView.setText(new DecimalFormat("#0.##").format(signInDay.getAmount()) + "元");
                            fiveImageView.setImageResource(openImage);
                            checkedRedPackets[4] = true;
                            break;
                        case 5:
                            sixTextView.setText(new DecimalFormat("#0.##").format(signInDay.getAmount()) + "元");
                            sixImageView.setImageResource(openImage);
                            checkedRedPackets[5] = true;
                            break;
                        case 6:
                            sevenTextView.setText(new DecimalFormat("#0.##").format(signInDay.getAmount()) + "元");
                            sevenImageView.setImageResource(openImage);
                            checkedRedPackets[6] = true;
                            break;
                        case 7:
                            eightTextView.setText(new DecimalFormat("#0.##").format(signInDay.getAmount()) + "元");
                            eightImageView.setImageResource(openImage);
                            checkedRedPackets[7] = true;
                            break;
                        case 8:
                            nineTextView.setText(new DecimalFormat("#0.##").format(signInDay.getAmount()) + "元");
                            nineImageView.setImageResource(openImage);
                            checkedRedPackets[8] = true;
                            break;
                        case 9:
                            tenTextView.setText(new DecimalFormat("#0.##").format(signInDay.getAmount()) + "元");
                            tenImageView.setImageResource(openImage);
                            checkedRedPackets[9] = true;
                            break;
                        case 10:
                            elevenTextView.setText(new DecimalFormat("#0.##").format(signInDay.getAmount()) + "元");
                            elevenImageView.setImageResource(openImage);
                            checkedRedPackets[10] = true;
                            break;
                    }
                }
            }

            // Reused for the "other" entry and then for each "local" entry.
            SignInLocalDTO signInLocalDTO;
            if (signInDTO.getOther() != null && signInDTO.getOther().size() > 0) {
                oneLinearLayout.setVisibility(View.VISIBLE);
                signInLocalDTO = signInDTO.getOther().get(0);
                // A non-empty name wins over the phone. Either one is masked: an 11-digit mobile
                // such as 13800000000 keeps its first three digits ("138**"), and any other text
                // keeps its first character ("abc" becomes "a**"). If both are empty, the text
                // view keeps its previous value.
                if (signInLocalDTO.getName() != null && !"".equals(signInLocalDTO.getName())) {
                    phoneTextView.setText(isMobileNO(signInLocalDTO.getName()) ?
                        signInLocalDTO.getName().substring(0,3) + "**" : signInLocalDTO.getName().substring(0,1) + "**");
                } else if (signInLocalDTO.getPhone() != null && !"".equals(signInLocalDTO.getPhone())) {
                    phoneTextView.setText(isMobileNO(signInLocalDTO.getPhone()) ?
                            signInLocalDTO.getPhone().substring(0, 3) + "**" : signInLocalDTO.getPhone().substring(0, 1) + "**");
                }
                // Only the first "other" entry is shown; any further entries are ignored.
                msgTextView.setText(signInLocalDTO.getMessage());
            } else {
                oneLinearLayout.setVisibility(View.GONE);
            }

            if (signInDTO.getLocal() != null && signInDTO.getLocal().size() > 0) {
                // Hides all three rows first, so a shorter list than last time leaves no stale row
                // visible.
                twoLinearLayout.setVisibility(View.INVISIBLE);
                threeLinearLayout.setVisibility(View.INVISIBLE);
                fourLinearLayout.setVisibility(View.INVISIBLE);

                // The list index selects the row, so entries from index 3 onward match no case and
                // are not displayed.
                for (int i = 0; i < signInDTO.getLocal().size(); i++) {
                    signInLocalDTO = signInDTO.getLocal().get(i);
                    switch (i){
                        case 0:
                            twoLinearLayout.setVisibility(View.VISIBLE);
                            // Unlike the "other" row, a local name is shown unmasked; only the
                            // phone fallback is cut to "138**" or its first character.
                            if (signInLocalDTO.getName() != null && !"".equals(signInLocalDTO.getName())) {
                                twophoneTextView.setText(signInLocalDTO.getName());
                            } else if (signInLocalDTO.getPhone() != null && !"".equals(signInLocalDTO.getPhone())) {
                                twophoneTextView.setText(isMobileNO(signInLocalDTO.getPhone()) ?
                                        signInLocalDTO.getPhone().substring(0,3) + "**" : signInLocalDTO.getPhone().substring(0,1) + "**");
                            }
                            twomsgTextView.setText(signInLocalDTO.getMessage());
                            break;
                        case 1:
                            threeLinearLayout.setVisibility(View.VISIBLE);
                            if (signInLocalDTO.getName() != null && !"".equals(signInLocalDTO.getName())) {
                                threephoneTextView.setText(signInLocalDTO.getName());
                            } else if (signInLocalDTO.getPhone() != null && !"".equals(signInLocalDTO.getPhone())) {
                                threephoneTextView.setText(isMobileNO(signInLocalDTO.getPhone()) ?
                                        signInLocalDTO.getPhone().substring(0,3) + "**" : signInLocalDTO.getPhone().substring(0,1) + "**");
                            }
                            threemsgTextView.setText(signInLocalDTO.getMessage());
                            break;
                        case 2:
                            fourLinearLayout.setVisibility(View.VISIBLE);
                            if (signInLocalDTO.getName() != null && !"".equals(signInLocalDTO.getName())) {
                                fourphoneTextView.setText(signInLocalDTO.getName());
                            } else if (signInLocalDTO.getPhone() != null && !"".equals(signInLocalDTO.getPhone())) {
                                fourphoneTextView.setText(isMobileNO(signInLocalDTO.getPhone()) ?
                                        signInLocalDTO.getPhone().substring(0,3) + "**" : signInLocalDTO.getPhone().substring(0,1) + "**");
                            }
                            fourmsgTextView.setText(signInLocalDTO.getMessage());
                            break;
                    }
                }
            } else {
                twoLinearLayout.setVisibility(View.INVISIBLE);
                threeLinearLayout.setVisibility(View.INVISIBLE);
                fourLinearLayout.setVisibility(View.INVISIBLE);
            }

            // The status string picks the panel: only the exact value "122001" shows the start
            // layout, and any other value shows the end layout.
            if (!signInDTO.getStatus().equals("122001")) {
                startLinearLayout.setVisibility(View.GONE);
                endLinearLayout.setVisibility(View.VISIBLE);
            } else {
                startLinearLayout.setVisibility(View.VISIBLE);
                endLinearLayout.setVisibility(View.GONE);
                bannerImageView.setImageResource(R.drawable.banner);
            }

            // The banner ends up as R.drawable.banner in both branches.
            bannerImageView.setImageResource(R.drawable.banner);
        }
    }

    /**
     * Fetches the sign-in record and repaints the screen from it. It is called once from initData
     * and again after every successful sendRedPack, so the server's list of opened days, not the
     * local append, is what finally sets checkedRedPackets.
     */
    private void initAllData() {
        LuckMoneyRemoteService.getInstance().signin(new AsyncCallBack<Response<SignInDTO>>() {
            @Override
            public void onSuccess(Response<SignInDTO> response) {
                super.onSuccess(response);
                // A response with null data leaves signInDTO null, so the packets become
                // unclickable and setInfo skips all drawing.
                signInDTO = response.getData();
                UIUtil.dismissLoadingDialog();

                App.getLoginUser().getOpenid();

                // Clicks are enabled only when data arrived, before setInfo() redraws. Packets
                // already opened are still caught by checkedRedPackets once setInfo() has run.
                enableRedPackageClick(signInDTO != null);
                setInfo();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                UIUtil.dismissLoadingDialog();
                // The centered toast is tried first; if it throws, a long toast carries the same
                // network message instead.
                try {
                    UIUtil.toastCenter( "请检查网络连接");
                } catch (Exception e) {
                    UIUtil.toastLong("请检查网络连接");
                }
            }

        });
    }

    //设置红包是否可点击
    public void  enableRedPackageClick(boolean isOk) {
        realtiveRedPackageOne.setClickable(isOk);
        realtiveRedPackageTwo.setClickable(isOk);
        realtiveRedPackageThree.setClickable(isOk);
        realtiveRedPackageFour.setClickable(isOk);
        realtiveRedPackageFive.setClickable(isOk);
        realtiveRedPackageSix.setClickable(isOk);
        realtiveRedPackageSeven.setClickable(isOk);
        realtiveRedPackageEight.setClickable(isOk);
        realtiveRedPackageNine.setClickable(isOk);
        realtiveRedPackageTen.setClickable(isOk);
        realtiveRedPackageEleven.setClickable(isOk);
    }

    /**
     * Time in milliseconds of the last accepted click; it starts at 0, so the first click always
     * passes the throttle.
     */
    long lastClick;

    /**
     * Dispatches clicks by view id. The throttle runs before the switch, so any accepted click
     * (logo, cancel, info or packet) starts a new 3-second window. For example, a click at t=1000
     * ms is accepted, one at t=3500 ms gets the wait toast, and one at t=4001 ms passes. Every
     * return path calls onClickEventExit to pair the enter call.
     */
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Rejected clicks do not update lastClick, so repeated taps cannot extend the wait beyond
        // 3 seconds from the last accepted one.
        if(System.currentTimeMillis()-lastClick<=3000L){
            UIUtil.toastCenter("请耐心等待一下下，稍后再点击哦~");
            NBSEventTraceEngine.onClickEventExit();
            return;
        }
        lastClick = System.currentTimeMillis();
        switch (v.getId()) {
            case R.id.image_view_sign_in_red_packet_screen_logo:
                startActivity(new Intent(this, MyWalletScreen.class));
                break;
            case R.id.button_sign_in_red_packet_screen_cancel:
                finish();
                break;
            // Each packet case sends its position only if checkedRedPackets shows it unopened;
            // positions map one-to-one from the eleven container ids to 0 through 10.
            case R.id.relative_layout_sign_in_red_packet_one:
                //判断点击过的红包不再提交请求 checkedRedPackets
                if (checkedRedPackets[0]) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                sendRedPack(0);
                break;
            case R.id.relative_layout_sign_in_red_packet_two:
                //判断点击过的红包不再提交请求 checkedRedPackets
                if (checkedRedPackets[1]) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                sendRedPack(1);
                break;
            case R.id.relative_layout_sign_in_red_packet_three:
                //判断点击过的红包不再提交请求 checkedRedPackets
                if (checkedRedPackets[2]) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                sendRedPack(2);
                break;
            case R.id.relative_layout_sign_in_red_packet_four:
                //判断点击过的红包不再提交请求 checkedRedPackets
                if (checkedRedPackets[3]) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                sendRedPack(3);
                break;
            case R.id.relative_layout_sign_in_red_packet_five:
                //判断点击过的红包不再提交请求 checkedRedPackets
                if (checkedRedPackets[4]) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                sendRedPack(4);
                break;
            case R.id.relative_layout_sign_in_red_packet_six:
                //判断点击过的红包不再提交请求 checkedRedPackets
                if (checkedRedPackets[5]) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                sendRedPack(5);
                break;
            case R.id.relative_layout_sign_in_red_packet_seven:
                //判断点击过的红包不再提交请求 checkedRedPackets
                if (checkedRedPackets[6]) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                sendRedPack(6);
                break;
            case R.id.relative_layout_sign_in_red_packet_eight:
                //判断点击过的红包不再提交请求 checkedRedPackets
                if (checkedRedPackets[7]) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                sendRedPack(7);
                break;
            case R.id.relative_layout_sign_in_red_packet_nine:
                //判断点击过的红包不再提交请求 checkedRedPackets
                if (checkedRedPackets[8]) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                sendRedPack(8);
                break;
            case R.id.relative_layout_sign_in_red_packet_ten:
                //判断点击过的红包不再提交请求 checkedRedPackets
                if (checkedRedPackets[9]) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                sendRedPack(9);
                break;
            case R.id.relative_layout_sign_in_red_packet_eleven:
                //判断点击过的红包不再提交请求 checkedRedPackets
                if (checkedRedPackets[10]) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                sendRedPack(10);
                break;
            // The info row and the info image button open the same dialog.
            case R.id.linear_layout_sign_in_red_packet_screen_info:
                new cn.obrotec.sa.ui.dialog.SignInRedPacketInfoDialog(SignInRedPacketScreen.this, R.style.myDialogTheme).show();
                break;
            case R.id.image_button_sign_in_red_packet_screen_info_img:
                new cn.obrotec.sa.ui.dialog.SignInRedPacketInfoDialog(SignInRedPacketScreen.this, R.style.myDialogTheme).show();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * 更新用户信息 openid
     */
    private void updateUserInfo() {
        UserRemoteService.getInstance().authUser(new AsyncCallBack<Response<UserDTO>>() {
            @Override
            public void onSuccess(Response<UserDTO> response) {
                super.onSuccess(response);
                UIUtil.dismissLoadingDialog();
                XLog.d("authUser->" + response);
                UserDTO userDTO = response.getData();
                if (response.getState() == 200) {
                    final User user = userDTO.toUser();
                    UserService.getInstance().save(user);
                    App.setUser(user);
                    String oid = user.getOpenid();
                    if (null != oid && !"".equals(oid)) {
                        valUser = true;
                        setInfo();
                    } else {
                        valUser = false;
                        setInfo();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String message) {
                super.onFailure(t, errorNo, message);
                valUser = false;
                setInfo();
            }
        });
    }


    /**
     * 手机号验证
     *
     * @param mobiles
     * @return 验证通过返回true
     */
    public boolean isMobileNO(String mobiles) {
        // Accepts exactly 11 digits starting 13x, 18x, or 15 followed by any digit but 4; for
        // example, 15912345678 matches and 15412345678 does not. The pattern is compiled again on
        // every call.
        Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * 点红包
     *
     * @param position
     */
    private void sendRedPack(final int position) {
        final Date signOn = new Date();
        LuckMoneyRemoteService.getInstance().open(position, signOn.getTime(), new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                UIUtil.dismissLoadingDialog();
                valUser = true;

                // The data is a JSON string parsed by Gson; "status" 0 means the packet opened and
                // "amount" holds its value, and any other status is shown as already signed in
                // today.
                JsonObject jo = (JsonObject) new JsonParser().parse(response.getData());
                int status = jo.get("status").getAsInt();

                if (status == 0) {
                    SignInDayDTO signInDay = new SignInDayDTO();
                    signInDay.setAmount(jo.get("amount").getAsDouble());
                    signInDay.setPosition(position);
                    signInDay.setSignOn(signOn);
                    // Creates the list when the fetched record had none, so the first open of a
                    // fresh record can still be appended and passed to the dialog.
                    if (signInDTO.getSignIn() == null) {
                        signInDTO.setSignIn(new ArrayList<SignInDayDTO>());
                    }
                    signInDTO.getSignIn().add(signInDay);
                    // Only the image is switched here; checkedRedPackets for this position is set
                    // by the setInfo run after the initAllData call below.
                    initOpenImage(position);
                    new SignInRedPacketOpenDialog(SignInRedPacketScreen.this, R.style.myDialogRedPacket, signInDTO, position).show();
                } else {
                    UIUtil.alert(SignInRedPacketScreen.this, "今日已签到，请明日再接再厉！");
                }

                // Runs after both outcomes, so the server record always replaces the local state
                // after an open attempt.
                initAllData();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // The network-failure path re-enables the cancel button, then shows the failure
                // alert, falling back to a long toast if the alert throws.
                button.setEnabled(true);
                UIUtil.dismissLoadingDialog();
                try {
                    UIUtil.alert(SignInRedPacketScreen.this, "签到领取失败！");
                } catch (Exception e) {
                    UIUtil.toastLong("签到领取失败！");
                }
            }

        });
    }

    /**
     * 将对应位置的红包显示为已打开
     *
     * @param pos
     */
    public void initOpenImage(int pos) {
        switch (pos) {
            case 0:
                oneImageView.setImageResource(openImage);
                break;
            case 1:
                twoImageView.setImageResource(openImage);
                break;
            case 2:
                threeImageView.setImageResource(openImage);
                break;
            case 3:
                fourImageView.setImageResource(openImage);
                break;
            case 4:
                fiveImageView.setImageResource(openImage);
                break;
            case 5:
                sixImageView.setImageResource(openImage);
                break;
            case 6:
                sevenImageView.setImageResource(openImage);
                break;
            case 7:
                eightImageView.setImageResource(openImage);
                break;
            case 8:
                nineImageView.setImageResource(openImage);
                break;
            case 9:
                tenImageView.setImageResource(openImage);
                break;
            case 10:
                elevenImageView.setImageResource(openImage);
                break;
        }
    }

    /**
     * The lifecycle overrides only report events to the tracing engine. Tracing starts after
     * super.onCreate, while the post-create, post-resume, start and stop events are reported
     * before the matching super call.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        NBSTraceEngine.startTracing(getClass().getName());
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        NBSEventTraceEngine.onPostCreateEvent(getClass().getName());
        super.onPostCreate(bundle);
    }

    @Override
    public void onPostResume() {
        NBSEventTraceEngine.onPostResumeEvent(getClass().getName());
        super.onPostResume();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
