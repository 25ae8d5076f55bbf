/*
 * Shows the user's personal-centre page: avatar, name, company, wallet balance, points, and a grid
 * of shortcut icons that each open another screen. initView builds the grid from mImageIds,
 * swapping the first three icons for disabled versions when the marketing module is off, and wires
 * every click listener; onClick and the grid's item listener route taps by view id or grid
 * position. initData calls loadData only while isInit is false, and onResume sets that flag,
 * refreshes name and company, and re-queries balance and points. Network results come back through
 * AsyncCallBack callbacks that write into the injected views, while the announcement badge path
 * posts to handler so the grid is redrawn on the handler's thread.
 */
package cn.obrotec.sa.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.PubMsg;
import cn.obrotec.sa.dto.support.LuckMoneyDTO;
import cn.obrotec.sa.dto.support.MyPointsDTO;
import cn.obrotec.sa.dto.support.PubMsgDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.support.FeedbackRemoteService;
import cn.obrotec.sa.remote.service.support.LuckMoneyRemoteService;
import cn.obrotec.sa.remote.service.support.MyPointsRemoteService;
import cn.obrotec.sa.remote.service.support.PubMsgRemoteService;
import cn.obrotec.sa.remote.store.BranchWechatStoreRemoteService;
import cn.obrotec.sa.service.support.PubMsgService;
import cn.obrotec.sa.ui.BookRecordListScreen;
import cn.obrotec.sa.ui.CarPriceCalculatorScreen;
import cn.obrotec.sa.ui.CarWeStoreScreen;
import cn.obrotec.sa.ui.CommentListScreen;
import cn.obrotec.sa.ui.DragonAndTigerBookListScreen;
import cn.obrotec.sa.ui.FeedbackListScreen;
import cn.obrotec.sa.ui.InventoryQueryScreen;
import cn.obrotec.sa.ui.LoginScreen;
import cn.obrotec.sa.ui.MeHistoryCustomerDetailScreen;
import cn.obrotec.sa.ui.MoreScreen;
import cn.obrotec.sa.ui.MyPointsScreen;
import cn.obrotec.sa.ui.MyWalletNewScreen;
import cn.obrotec.sa.ui.PersonInfoScreen;
import cn.obrotec.sa.ui.PubMsgListScreen;
import cn.obrotec.sa.ui.SMSSendScreen;
import cn.obrotec.sa.ui.WechatStoreMessageListScreen;
import cn.obrotec.sa.ui.adapter.ImageAdapter;
import cn.obrotec.sa.ui.view.CircleTransform;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 个人中心二
 */
@NBSInstrumented
public class MeFragmentSecond extends StateFragment implements View.OnClickListener {
    /**
     * Header row; onClick opens PersonInfoScreen for this id.
     */
    @InjectView(R.id.rl_1)
    private LinearLayout rl_1;
    /**
     * Shows the balance text built by countTotalMoney, and also routes to the wallet screen like
     * the wallet row.
     */
    @InjectView(R.id.person_info_wallet_txt)
    private TextView mMoney;//钱包

    /**
     * Filled with the points income returned by MyPointsRemoteService in countTotalMoney.
     */
    @InjectView(R.id.person_info_score_txt)
    private TextView mScore;

    //用户信息
    @InjectView(R.id.image_view_me_fragment_avatar)
    private ImageView imageViewMeFragmentAvatar;
    @InjectView(R.id.textview_me_name)
    private TextView textviewMeName;
    @InjectView(R.id.textview_me_company)
    private TextView textviewMeCompany;
    //三个按钮,维店,预约,微店消息
    @InjectView(R.id.linear_me_fragment_qcwd)
    private LinearLayout linearQCWD;
    @InjectView(R.id.linear_me_fragment_wdyy)
    private LinearLayout linearWDYY;
    @InjectView(R.id.linear_me_fragment_wdxx)
    private LinearLayout linearWDXX;
    /**
     * Its top compound drawable is replaced by countInfoDot to show or clear the unread marker.
     */
    @InjectView(R.id.textView_me_fragment_wdxx)
    private TextView textviewWeshopMessag;

    //底部的四个按钮,龙虎傍,发短信,库存查询,车价计算器
    @InjectView(R.id.linear_me_fragment_lhb)
    private LinearLayout linearLHB;
    @InjectView(R.id.linear_me_fragment_fdx)
    private LinearLayout linearFDX;
    @InjectView(R.id.linear_me_fragment_kccx)
    private LinearLayout linearKCCX;
    @InjectView(R.id.linear_me_fragment_cjjsq)
    private LinearLayout linearCJJSQ;
    //更多
    @InjectView(R.id.linear_me_fragment_more)
    private LinearLayout linearMore;

    //列表按钮
    @InjectView(R.id.linear_person_wallet)
    private LinearLayout linearWallet;//我的钱包
    @InjectView(R.id.linear_person_score)
    private LinearLayout linearScore;//我的积分
    @InjectView(R.id.linear_person_detail)
    private LinearLayout linearPersonDetail;//个人信息
    @InjectView(R.id.image_button_me_info_service)
    private ImageButton imageBtnService;//在线联系客服


    /**
     * Grid backed by imageAdatper; a cell's position equals its index in mImageIds and selects the
     * case in the item-click switch.
     */
    @InjectView(R.id.gridview_me)
    private GridView gridviewMe;

    /**
     * Opens a confirmation dialog in onClick before logging out.
     */
    @InjectView(R.id.btn_logout)
    private Button btn_logout;

    /**
     * Captured in onAttach and handed to the ImageAdapter in initView, so the grid can only be
     * built after the fragment is attached.
     */
    private Context mContext;


    /**
     * Starts as the plain drawable in initView; countInfoDot swaps it for the red or plain
     * version.
     */
    Drawable topDrawableWemessage;

    /**
     * Passed unchanged to the ImageAdapter constructor.
     */
    private int adapterStyle = 1;
    private ImageAdapter imageAdatper = null;

    /**
     * False until the first onResume; initData reads it through isInit() so loadData runs only on
     * the first load.
     */
    private boolean isInit = false;

    /**
     * Icon per grid cell; the index is the cell position used by onItemClick and by updataView
     * calls (6 for announcements, 10 for the badge set by countDot). It is an instance array, so
     * the icon swap in initView affects only this fragment. Index 11 has no case in the item
     * switch, so tapping it does nothing.
     */
    private Integer[] mImageIds = {
            R.drawable.me_qicheweidian_selector,//汽车微店  0
            R.drawable.me_yuyuejilu_selector,//预约记录  1
            R.drawable.me_weidianxiaoxi_selector,//微店消息  2
            R.drawable.me_longhubang,//龙虎榜  3
            R.drawable.me_shangjipingjia_selector,//商机&评价  4
            R.drawable.me_lishikehu_selector,//历史客户  5
            R.drawable.me_gonggao_selector,//公告  6
            R.drawable.me_send_message,//发短信  7
            R.drawable.me_kucunguanli_selector,//库存查询  8
            R.drawable.me_chejiajisuanqi_selector,//车价计算器  9
            R.drawable.me_more2_selector,//更多  10
            R.drawable.me_blank//  11
    };
    /**
     * Stays null when the user has no image; only then is the image-path extra left off the intent
     * for CommentListScreen.
     */
    private String localAvatarPath = null;
    /**
     * Message code telling handler that at least one announcement is unread.
     */
    private static final int NOT_READ_PUB = 0;
    /**
     * Message code telling handler that no announcement is unread, also used when the list is
     * empty or loading fails.
     */
    private static final int HAVE_ALL_READ_PUB = 1;
    /**
     * Created with the no-argument constructor, so it runs messages on the looper of the thread
     * that constructs the fragment; showPubMsgDot's worker thread sends to it, so grid redraws
     * never run on that worker.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both cases redraw cell 6, choosing the announcement selector with or without the
            // unread marker.
            switch (msg.what) {
                case NOT_READ_PUB:
                    //公告--- 更新待办公告
                    imageAdatper.updataView(6, gridviewMe, R.drawable.me_gonggao_have_selector);
                    break;
                case HAVE_ALL_READ_PUB:
                    //公告--- 更新待办公告
                    imageAdatper.updataView(6, gridviewMe, R.drawable.me_gonggao_selector);
                    break;
            }
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.me_second_fragment;
    }

    /**
     * The icon swap must happen before the adapter is created, because the adapter receives
     * mImageIds at construction. The swap applies when there is no login user, its module list is
     * null or lacks the marketing entry, or the wechat flag is null or false; unlike marketingOpen
     * this test checks the user for null first.
     */
    @Override
    protected void initView(View view) {
        XLog.d("initView MeFragmentSecond");
        if (App.getLoginUser() == null || App.getLoginUser().getOpenModule() == null || !App.getLoginUser().getOpenModule().contains("保有客户营销")
                || App.getLoginUser().getMarketWechatValid() == null || !App.getLoginUser().getMarketWechatValid()) {
            mImageIds[0] = R.drawable.me_qicheweidian_invalid;
            mImageIds[1] = R.drawable.me_yuyuejilu_invalid;
            mImageIds[2] = R.drawable.me_weidianxiaoxi_invalid;
        }
        // imageAdatper must be set here before handler or countDot call updataView on it.
        imageAdatper = new ImageAdapter(mContext, mImageIds, adapterStyle);
        gridviewMe.setAdapter(imageAdatper);
        // Only a non-empty image string is kept, so the comment-list extra is sent only when there
        // is something to pass.
        if (App.getLoginUser() != null && StringUtil.isNotEmpty(App.getLoginUser().getImage())) {
            localAvatarPath = App.getLoginUser().getImage();
        }

        // All these views share this fragment as listener; onClick tells them apart by view id,
        // and the wallet row and wallet text both lead to the wallet screen.
        linearWallet.setOnClickListener(this);
        mMoney.setOnClickListener(this);
        linearScore.setOnClickListener(this);
        btn_logout.setOnClickListener(this);
        linearQCWD.setOnClickListener(this);
        linearWDYY.setOnClickListener(this);
        linearWDXX.setOnClickListener(this);
        linearLHB.setOnClickListener(this);
        linearFDX.setOnClickListener(this);
        linearKCCX.setOnClickListener(this);
        linearCJJSQ.setOnClickListener(this);
        linearMore.setOnClickListener(this);

        topDrawableWemessage = getResources().getDrawable(R.drawable.me_fragment_wemessage);
        // Opens a chat through an external app when its package is installed, otherwise falls back
        // to the feedback list screen.
        imageBtnService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enter and exit calls bracket the handler so the tracing agent records the click;
                // the exit call must run on every path.
                NBSEventTraceEngine.onClickEventEnter(v, this);
                boolean isIntentSafe = isSpecialApplInstalled(getActivity(), "com.tencent.mobileqq");
                if (isIntentSafe) {
                    // Resolving or starting the chat URI may throw; the exception is logged so a
                    // failed hand-off does not crash the page.
                    try {
                        String url = "mqqwpa://im/chat?chat_type=wpa&uin=100000001";
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        XLog.e("调起QQ异常" + Log.getStackTraceString(e));
                    }

                } else {
                    startActivity(new Intent(getActivity(), FeedbackListScreen.class));

                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // Positions 0 to 2 open their screens only when marketingOpen is true and toast otherwise;
        // positions 3 to 10 open screens unconditionally; position 11 falls through the switch
        // with no action.
        gridviewMe.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                switch (position) {
                    case 0:
                        if (marketingOpen()) {
                            final Intent intentCarWeStoreScreen = new Intent(getActivity(),
                                    CarWeStoreScreen.class);
                            startActivity(intentCarWeStoreScreen);
                        } else {
                            UIUtil.toastCenter("暂未启用该功能哦，快联系市场经理启用吧！");
                        }

                        break;
                    case 1:
                        if (marketingOpen()) {
                            final Intent intentRecord = new Intent(getActivity(),
                                    BookRecordListScreen.class);
                            startActivity(intentRecord);
                        } else {
                            UIUtil.toastCenter("暂未启用该功能哦，快联系市场经理启用吧！");
                        }
                        break;
                    case 2:
                        if (marketingOpen()) {
                            final Intent intentWeidian = new Intent(getActivity(),
                                    WechatStoreMessageListScreen.class);
                            startActivity(intentWeidian);
                        } else {
                            UIUtil.toastCenter("尚未开通此功能");
                        }
                        break;
                    case 3:
                        final Intent intentDragonAndTrigerBookListScreen = new Intent(getActivity(),
                                DragonAndTigerBookListScreen.class);
                        startActivity(intentDragonAndTrigerBookListScreen);
                        break;
                    case 4:
                        final Intent intentCommentList = new Intent(getActivity(),
                                CommentListScreen.class);
                        // CommentListScreen receives the avatar path under the key shown, only
                        // when initView found one.
                        if (localAvatarPath != null) {
                            intentCommentList.putExtra("key_image_path", localAvatarPath);
                        }
                        startActivity(intentCommentList);
                        break;
                    case 5:
                        startActivity(new Intent(getActivity(),
                                        MeHistoryCustomerDetailScreen.class)
                        );
                        break;
                    case 6:

                        startActivity(new Intent(getActivity(),
                                        PubMsgListScreen.class)
                        );
                        break;
                    case 7:
                        startActivity(new Intent(getActivity(),
                                        SMSSendScreen.class)
                        );
                        break;
                    case 8:
                        startActivity(new Intent(getActivity(),
                                        InventoryQueryScreen.class)
                        );
                        break;
                    case 9:
                        startActivity(new Intent(getActivity(),
                                        CarPriceCalculatorScreen.class)
                        );
                        break;
                    // Last case, so leaving out break changes nothing.
                    case 10:
                        startActivity(new Intent(getActivity(),
                                MoreScreen.class));
                }
                NBSEventTraceEngine.onItemClickExit();
            }
        });

        rl_1.setOnClickListener(this);
    }



    /**
     * Inserts a newline at buffer positions 15, 31, 47 and so on, giving lines of 15 characters;
     * the loop bound is the original length, so the last line may reach 16. Example: 40 characters
     * become lines of 15, 15 and 10; 31 characters become lines of 15 and 16. A null argument
     * throws from the StringBuffer constructor.
     */
    public static String changeLines(String str) {
        StringBuffer sb = new StringBuffer(str);
        for (int i = 15; i < str.length(); i = i + 16) {
            sb.insert(i, '\n');
        }
        return String.valueOf(sb);
    }

    /**
     * Keeps the first 15 characters and appends three dots, even when nothing was cut. Example: a
     * 20-character input returns its first 15 characters plus "..."; an input shorter than 15
     * characters makes substring throw.
     */
    public static String subStringStr(String str) {
        String result = "";
        result = str.substring(0, 15);
        return result + "...";
    }

    /**
     * Runs the first load only; after onResume has set isInit, later calls leave refreshing to
     * onResume.
     */
    @Override
    protected void initData(Bundle state) {
        super.initData(state);
        XLog.d("initData MeFragmentSecond");
        if (!isInit()) {
            loadData();
        }
    }

    /** The user's open modules include "保有客户营销" and the market wechat flag is true; a null counts as not. */
    private static boolean marketingOpen() {
        // Requires a logged-in user, since getLoginUser is dereferenced without a null test.
        return App.getLoginUser().getOpenModule() != null && App.getLoginUser().getOpenModule().contains("保有客户营销")
                && App.getLoginUser().getMarketWechatValid() != null && App.getLoginUser().getMarketWechatValid();
    }

    /**
     * Public so the host can trigger a refresh; shows the avatar and starts the balance and points
     * requests.
     */
    public void loadData() {
        XLog.d("MeFragmentSecond loadData");
        showAvatar();
        countTotalMoney();
        if (marketingOpen()) {
        }
    }


    /**
     * Sets isInit so later initData calls skip loadData. Name and company are written only when
     * non-null, and any exception from reading the login user is printed rather than thrown.
     * Balance and points are requested again on every resume, so returning from the wallet or
     * points screens shows fresh values.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so the analytics page span covers the visible period.
        MobclickAgent.onPageStart("MeFragmentSecond");
        isInit = true;
        try {
            if (App.getLoginUser().getName() != null) {
                textviewMeName.setText(App.getLoginUser().getName());
            }
            if (App.getLoginUser().getCompanyName() != null) {
                textviewMeCompany.setText(App.getLoginUser().getCompanyName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



        countTotalMoney();


    }

    @Override
    public void onAttach(Activity activity) {
        // Stored before calling super so mContext is set by the time later lifecycle steps build
        // the view.
        mContext = activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Closes the page span opened in onResume.
        MobclickAgent.onPageEnd("MeFragmentSecond");
    }

    /**
     * Read by initData to decide whether the first load already happened.
     */
    public boolean isInit() {
        return isInit;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View view) {

        NBSEventTraceEngine.onClickEventEnter(view, this);
        // The three wechat-store rows only show a toast regardless of the module state, while the
        // grid cells for the same features check marketingOpen.
        switch (view.getId()) {
            case R.id.rl_1:


                startActivity(new Intent(getActivity(), PersonInfoScreen.class));
                break;
            case R.id.linear_person_wallet:
            case R.id.person_info_wallet_txt:
                startActivity(new Intent(getActivity(), MyWalletNewScreen.class));
                break;


            case R.id.linear_person_score:
                startActivity(new Intent(getActivity(), MyPointsScreen.class));
                break;
            case R.id.linear_me_fragment_qcwd:
                UIUtil.toastCenter("尚未开通此功能");
                break;
            case R.id.linear_me_fragment_wdyy:
                UIUtil.toastCenter("尚未开通此功能");
                break;
            case R.id.linear_me_fragment_wdxx:
                UIUtil.toastCenter("尚未开通此功能");
                break;

            case R.id.linear_me_fragment_lhb:
                final Intent intentDragonAndTrigerBookListScreen = new Intent(getActivity(),
                        DragonAndTigerBookListScreen.class);
                startActivity(intentDragonAndTrigerBookListScreen);
                break;
            case R.id.linear_me_fragment_fdx:
                startActivity(new Intent(getActivity(), SMSSendScreen.class));
                break;
            case R.id.linear_me_fragment_kccx:
                startActivity(new Intent(getActivity(), InventoryQueryScreen.class));
                break;
            case R.id.linear_me_fragment_cjjsq:
                startActivity(new Intent(getActivity(), CarPriceCalculatorScreen.class));
                break;
            case R.id.linear_me_fragment_more:
                startActivity(new Intent(getActivity(), MoreScreen.class));
                break;
            case R.id.btn_logout://退出登录
                // The positive button logs out through App.logout and then starts the login screen
                // from the host activity.
                UIUtil.confirm(getActivity(), "", "确定要退出程序吗？",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                App.logout(false, "确定要退出程序");
                                Intent i = new Intent(getActivity(), LoginScreen.class);
                                getActivity().startActivity(i);
                            }
                        }
                );
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Loads the user's image from a local file when the string names an existing file, with a
     * placeholder while loading; otherwise passes the string to Picasso as a path or URL, without
     * a placeholder. Nothing is loaded for a blank string, and a null login user would fail on the
     * first call.
     */
    private void showAvatar() {
        if (StringUtil.isNotBlank(App.getLoginUser().getImage())) {
            String localAvatar = App.getLoginUser().getImage();
            File file = new File(App.getLoginUser().getImage());
            if (file.exists()) {
                Picasso.with(getActivity()).load(file).placeholder(R.drawable.me_avatar).transform(new CircleTransform()).into(imageViewMeFragmentAvatar);
            } else {
                Picasso.with(getActivity()).load(App.getLoginUser().getImage()).transform(new CircleTransform()).into(imageViewMeFragmentAvatar);
            }
        }
    }

    /**
     * Fetches the announcement list, replaces the local announcement store with it on a worker
     * thread, and sets the grid badge from the unread count. On request failure it falls back to
     * the unread count already stored, so the badge shows the last saved state.
     */
    private void showPubMsgDot() {
        PubMsgRemoteService.getInstance().list(0, 0, new AsyncCallBack<Response<Page<PubMsgDTO>>>() {
            @Override
            public void onSuccess(final Response<Page<PubMsgDTO>> response) {
                super.onSuccess(response);
                try {
                    // The store work runs off the callback thread, and its result reaches the grid
                    // only through handler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            List<PubMsg> items = new ArrayList<PubMsg>();
                            Page<PubMsgDTO> page = response.getData();
                            Message msg = new Message();
                            // An empty or missing page counts as all read and leaves the local
                            // store untouched.
                            if (response != null && page != null && page.getData() != null && page.getData().size() > 0) { //删除之前所有数据  并保存所有数据到数据库
                                for (PubMsgDTO pubMsgDTO : page.getData()) {
                                    items.add(pubMsgDTO.toPubMsg());
                                }
                                // Deleting before saving makes the store hold exactly the fetched
                                // page, so the unread query below reflects only current
                                // announcements.
                                PubMsgService.getInstance().deleteAll();
                                PubMsgService.getInstance().saveLists(items);
                                PubMsgService.getInstance().loadAllRead();
                                List<PubMsg> noReads = PubMsgService.getInstance().loadAllNORead();
                                if (noReads != null && noReads.size() > 0) {
                                    //公告--- 更新待办公告
                                    msg.what = NOT_READ_PUB;
                                    handler.sendMessage(msg);
                                } else {
                                    msg.what = HAVE_ALL_READ_PUB;
                                    handler.sendMessage(msg);
                                }
                            } else {
                                //公告--- 更新待办公告
                                msg.what = HAVE_ALL_READ_PUB;
                                handler.sendMessage(msg);
                            }
                        }
                    }).start();
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = HAVE_ALL_READ_PUB;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (!TextUtils.isEmpty(strMsg)) {
                    UIUtil.toastLong(strMsg);
                }
                // Falls back to the unread count in the local store.
                long count = PubMsgService.getInstance().countNORead();
                Message msg = new Message();
                if (count > 0) {
                    msg.what = NOT_READ_PUB;
                    handler.sendMessage(msg);
                } else {
                    msg.what = HAVE_ALL_READ_PUB;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Reads a count string; a positive number shows the marker on grid cell 10 and zero clears it.
     * Example: "3" sets the marked selector, "0" the plain one, "abc" is logged and leaves the
     * cell unchanged.
     */
    private void countDot() {
        FeedbackRemoteService.getInstance().count(new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                String data = response.getData();
                Integer count = null;
                try {
                    count = Integer.parseInt(data);
                } catch (NumberFormatException e) {
                    XLog.d("feedback count invalid: " + data);
                }
                if (count != null) {
                    if (count > 0) {

                        imageAdatper.updataView(10, gridviewMe, R.drawable.me_yijianfankui_have_selector);
                    } else {

                        imageAdatper.updataView(10, gridviewMe, R.drawable.me_yijianfankui_selector);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                UIUtil.dismissLoadingDialog();
                if (!TextUtils.isEmpty(strMsg)) {
                    UIUtil.toastLong(strMsg);
                }
            }
        });
    }

    /**
     * The response data is parsed as a JSON object and its haveNoRead field picks the red or plain
     * drawable for the wechat-store message row.
     */
    private void countInfoDot() {
        BranchWechatStoreRemoteService.getInstance().count(new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                String data = response.getData();
                JsonParser parser = new JsonParser();  //创建JSON解析器
                JsonObject object = (JsonObject) parser.parse(data);  //创建JsonObject对象

                Boolean haveNoRead = object.get("haveNoRead").getAsBoolean();
                if (haveNoRead != null) {
                    if (haveNoRead) {

                        topDrawableWemessage = getResources().getDrawable(R.drawable.me_fragment_wemessage_red);
                    } else {
                        topDrawableWemessage = getResources().getDrawable(R.drawable.me_fragment_wemessage);
                    }
                    // Bounds are set to the drawable's minimum size because setCompoundDrawables
                    // draws with the bounds already on the drawable.
                    topDrawableWemessage.setBounds(0, 0, topDrawableWemessage.getMinimumWidth(), topDrawableWemessage.getMinimumHeight());
                    //这一步必须要做,否则不会显示.
                    textviewWeshopMessag.setCompoundDrawables(null, topDrawableWemessage, null, null);

                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                UIUtil.dismissLoadingDialog();
                if (!TextUtils.isEmpty(strMsg)) {
                    UIUtil.toastLong(strMsg);
                }
            }
        });
    }

    /**
     * Starts two independent requests, wallet and points, whose callbacks fill mMoney and mScore
     * in whichever order they return. The account is an integer in hundredths: 12345 shows
     * "123.45", 1205 has remainder 5 padded to "12.05", and 0 shows "0.00".
     */
    public void countTotalMoney() {
        LuckMoneyRemoteService.getInstance().view(1, 5, 0, new AsyncCallBack<Response<LuckMoneyDTO>>() {
            @Override
            public void onSuccess(Response<LuckMoneyDTO> response) {
                super.onSuccess(response);
                UIUtil.dismissLoadingDialog();
                LuckMoneyDTO luckMoneyDTO = response.getData();
                if (luckMoneyDTO != null) {
                    // The zero case gives the same text the general branch would, "0.00".
                    if (luckMoneyDTO.getAccount() == 0) {
                        mMoney.setText(luckMoneyDTO.getAccount() + ".00");
                    } else {
                        int remainder = luckMoneyDTO.getAccount() % 100;
                        mMoney.setText(luckMoneyDTO.getAccount() / 100 + "." + (remainder < 10 ? ("0"+remainder) : remainder));
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                UIUtil.dismissLoadingDialog();
            }
        });

        //积分
        MyPointsRemoteService.getInstance().query(1, 5, new AsyncCallBack<Response<MyPointsDTO>>() {
            @Override
            public void onSuccess(Response<MyPointsDTO> response) {
                super.onSuccess(response);
                MyPointsDTO myPointsDTO = response.getData();
                if (myPointsDTO != null) {
                    mScore.setText(myPointsDTO.getIncome() + "");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                UIUtil.dismissLoadingDialog();
            }
        });
    }

    /**
     * Toggles the host activity's title bar: true hides the add and search buttons and shows a
     * service button that opens a chat in the external app or the feedback list, false restores
     * add and search and hides service. The host layout must contain all three ids, or
     * findViewById returns null and setVisibility throws.
     */
    public void setTitleService(boolean service) {
        if (service) {
            View add = getActivity().findViewById(R.id.image_button_main_screen_add);
            View search = getActivity().findViewById(R.id.image_button_main_screen_search);
            View serviceB = getActivity().findViewById(R.id.image_button_main_screen_service);
            add.setVisibility(View.GONE);
            search.setVisibility(View.GONE);
            serviceB.setVisibility(View.VISIBLE);
            serviceB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    boolean isIntentSafe = isSpecialApplInstalled(getActivity(), "com.tencent.mobileqq");
                    if (isIntentSafe) {
                        String url = "mqqwpa://im/chat?chat_type=wpa&uin=100000001";
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } else {
                        startActivity(new Intent(getActivity(), FeedbackListScreen.class));

                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        } else {
            View add = getActivity().findViewById(R.id.image_button_main_screen_add);
            View search = getActivity().findViewById(R.id.image_button_main_screen_search);
            View serviceB = getActivity().findViewById(R.id.image_button_main_screen_service);
            add.setVisibility(View.VISIBLE);
            search.setVisibility(View.VISIBLE);
            serviceB.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when getPackageInfo finds the package; NameNotFoundException means it is
     * absent, and the stack trace is printed before returning false.
     */
    public static boolean isSpecialApplInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packagename, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            installed = false;
        }
        return installed;
    }


}
