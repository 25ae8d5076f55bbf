package cn.obrotec.sa.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.support.FeedbackRemoteService;
import cn.obrotec.sa.service.support.PubMsgService;
import cn.obrotec.sa.ui.AvatarScreen;
import cn.obrotec.sa.ui.CommentListScreen;
import cn.obrotec.sa.ui.FeedbackListScreen;
import cn.obrotec.sa.ui.MeHistoryCustomerDetailScreen;
import cn.obrotec.sa.ui.MoreScreen;
import cn.obrotec.sa.ui.MyPointsScreen;
import cn.obrotec.sa.ui.MyWalletScreen;
import cn.obrotec.sa.ui.PubMsgListScreen;
import cn.obrotec.sa.ui.ReportScreen;
import cn.obrotec.sa.ui.SMSListScreen;
import cn.obrotec.sa.ui.view.CircleTransform;
import cn.obrotec.sa.util.NetUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import roboguice.inject.InjectView;

/**
 * The "me" tab. It shows the user's profile and avatar, entry points to other screens, and badge
 * dots for unread public messages and feedback.
 */
@NBSInstrumented
public class MeFragment extends StateFragment implements View.OnClickListener{

    @InjectView(R.id.image_view_me_fragment_avatar)
    private ImageView imageViewAvatar;


    @InjectView(R.id.text_view_me_fragment_company_name)
    private TextView textViewCompanyName;
    @InjectView(R.id.text_view_me_fragment_user_name)
    private TextView textViewUserName;
    @InjectView(R.id.text_view_me_fragment_user_duties)
    private TextView textViewUserDuties;
    @InjectView(R.id.text_view_me_fragment_comment)
    private TextView textViewComment;
    @InjectView(R.id.text_view_me_fragment_report)
    private TextView textViewReport;
    @InjectView(R.id.text_view_me_fragment_luck_money)
    private TextView textViewLuckMoney;

    @InjectView(R.id.text_view_me_fragment_feedback_dot)
    private TextView textViewDot;
    @InjectView(R.id.linear_layout_me_fragment_pub_msg)
    private LinearLayout textViewPubMsg;
    @InjectView(R.id.linear_layout_me_fragment_my_points)
    private LinearLayout linearLayoutMyPoints;
    @InjectView(R.id.linear_layout_me_fragment_pub_follow)
    private LinearLayout textViewPubFollow;
    @InjectView(R.id.text_view_me_fragment_more)
    private TextView textViewMore;
    @InjectView(R.id.text_view_me_screen_logout)
    private TextView text_view_me_screen_logout;

    @InjectView(R.id.liner_layout_me_fragment_sms)
    private LinearLayout textViewSms;
    @InjectView(R.id.text_view_me_fragment_pub_msg_dot)
    private TextView textViewPubMsgDot;
    @InjectView(R.id.liner_layout_me_fragment_feedback)
    private LinearLayout linearLayoutFeedback;

    /**
     * This is set only by refreshAvatar. It stays null until an avatar is picked in this fragment
     * instance.
     */
    private String localAvatarPath = null;


    @Override
    protected int getContentView() {
        return R.layout.me_fragment;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        XLog.d("initView MeFragment");
        imageViewAvatar.setOnClickListener(this);
        textViewReport.setOnClickListener(this);
        textViewComment.setOnClickListener(this);
        textViewLuckMoney.setOnClickListener(this);
        textViewPubMsg.setOnClickListener(this);
        textViewPubFollow.setOnClickListener(this);
        linearLayoutMyPoints.setOnClickListener(this);
        textViewMore.setOnClickListener(this);
        text_view_me_screen_logout.setOnClickListener(this);
        textViewSms.setOnClickListener(this);
        linearLayoutFeedback.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        XLog.d("initData MeFragment");
        // Any exception while reading the user is caught here so that the avatar and the badge
        // dots below still load.
        try {
            if (App.getLoginUser().getName() != null) {
                textViewUserName.setText(App.getLoginUser().getName());
            }
            if (App.getLoginUser().getCompanyName() != null) {
                textViewCompanyName.setText(App.getLoginUser().getCompanyName());
            }
            if (App.getLoginUser().getDuties() != null) {
                textViewUserDuties.setText(App.getLoginUser().getDuties());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The avatar and dots are loaded on first data load. onResume refreshes the dots again
        // each time the tab comes back.
        showAvatar();
        showPubMsgDot();
        countDot();
    }

    /**
     * Receives the path of a newly chosen avatar file. A null path only shows a toast and keeps
     * the current image.
     */
    public void refreshAvatar(String localAvatarPath) {
        if (localAvatarPath == null) {
            UIUtil.toastLong("图片显示失败");
        } else {
            MeFragment.this.localAvatarPath = localAvatarPath;
            App.getLoginUser().setImage(localAvatarPath);
            // The user object is written back so the new image path is kept. showAvatar on a later
            // load will then find it as a local file.
            App.setUser(App.getLoginUser());
            Picasso.with(getActivity()).load(new File(localAvatarPath)).placeholder(R.drawable.me_avatar).error(R.drawable.history_list_screen_error_image).transform(new CircleTransform()).into(imageViewAvatar);
        }
    }

    /**
     * The stored image value may be a local file path or some other location string. Nothing is
     * loaded when it is blank.
     */
    private void showAvatar() {
        if (StringUtil.isNotBlank(App.getLoginUser().getImage())) {
            File userImageFile = new File(App.getLoginUser().getImage());
            if (userImageFile.exists()) {
                Picasso.with(getActivity()).load(userImageFile).placeholder(R.drawable.me_avatar).transform(new CircleTransform()).into(imageViewAvatar);
            } else {
                // When no local file exists, the same string is passed to Picasso, which treats it
                // as a URI.
                Picasso.with(getActivity()).load(App.getLoginUser().getImage()).transform(new CircleTransform()).into(imageViewAvatar);
            }
        }
    }

    /**
     * Shows the dot only when the unread count is positive. A count of zero or less hides it.
     */
    private void showPubMsgDot() {
        if (PubMsgService.getInstance().countNORead() > 0L) {
            textViewPubMsgDot.setVisibility(View.VISIBLE);
        } else {
            textViewPubMsgDot.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MeFragment");
        showPubMsgDot();
        countDot();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MeFragment");
    }

    @Override
    public void onClick(View view) {
    	NBSEventTraceEngine.onClickEventEnter(view,this);
        switch (view.getId()) {
            case R.id.image_view_me_fragment_avatar:
                // Changing the avatar requires a working network. Without one, only a toast is
                // shown.
                if (NetUtil.goodNet()) {
                    // Request code 3 identifies the avatar pick result. Report uses request code
                    // 0.
                    startActivityForResult(new Intent(getActivity(), AvatarScreen.class), 3);
                } else {
                    UIUtil.toastLong("请检查网络连接");
                    break;
                }
                break;
            case R.id.text_view_me_fragment_report:
                startActivityForResult(new Intent(getActivity(), ReportScreen.class), 0);
                break;
            case R.id.text_view_me_fragment_comment:
                Intent intent = new Intent(getActivity(), CommentListScreen.class);
                // The extra is added only when an avatar was chosen in this fragment instance.
                if (localAvatarPath != null) {
                    intent.putExtra("key_image_path", localAvatarPath);
                }
                startActivity(intent);
                break;

            case R.id.text_view_me_fragment_luck_money:
                startActivity(new Intent(getActivity(), MyWalletScreen.class));
                break;
            case R.id.linear_layout_me_fragment_my_points:
                startActivity(new Intent(getActivity(), MyPointsScreen.class));
                break;
            case R.id.linear_layout_me_fragment_pub_msg://公海消息
                startActivity(new Intent(getActivity(), PubMsgListScreen.class));
                break;
            case R.id.linear_layout_me_fragment_pub_follow://公海跟进
                startActivity(new Intent(getActivity(), MeHistoryCustomerDetailScreen.class));
                break;
            case R.id.liner_layout_me_fragment_sms:
                startActivity(new Intent(getActivity(), SMSListScreen.class));
                break;
            case R.id.liner_layout_me_fragment_feedback:
                startActivity(new Intent(getActivity(), FeedbackListScreen.class));
                break;
            case R.id.text_view_me_fragment_more:
                startActivity(new Intent(getActivity(), MoreScreen.class));
                break;
            case R.id.text_view_me_screen_logout:
                // App.logout runs only after the user confirms the dialog. Cancelling leaves the
                // session untouched.
                UIUtil.confirm(getActivity(), "", "确定要退出程序吗？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        //退出程序
                        App.logout(false, "确定要退出程序");
                    }
                });
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Asks the server for the feedback count, which is returned as a string, and shows the
     * feedback dot when it is above zero.
     */
    private void countDot() {
        FeedbackRemoteService.getInstance().count(new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> stringResponse) {
                super.onSuccess(stringResponse);
                String data = stringResponse.getData();
                // The data string is parsed as a decimal int, for example "3" becomes 3.
                Integer order_count = null;
                try {
                    order_count = Integer.parseInt(data);
                } catch (NumberFormatException e) {
                    XLog.d("feedback count invalid: " + data);
                }
                if (order_count != null) {
                    if (order_count > 0) {
                        textViewDot.setVisibility(View.VISIBLE);
                    } else {
                        textViewDot.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable, int errorNo, String strMsg) {
                super.onFailure(throwable, errorNo, strMsg);
                // On failure the loading dialog is dismissed and the dot is hidden. The server
                // message is toasted only when it is non-empty.
                UIUtil.dismissLoadingDialog();
                if (!TextUtils.isEmpty(strMsg))
                    UIUtil.toastLong(strMsg);
                textViewDot.setVisibility(View.GONE);
            }
        });
    }
}
