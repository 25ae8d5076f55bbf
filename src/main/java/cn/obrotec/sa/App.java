/*
 * Application class that, at startup, installs a crash handler and Umeng push callbacks that open
 * screens or start WeMsgService. It also offers static helpers for the logged-in user, the auth
 * token, the greenDAO session and an eight-minute log-upload alarm. Every static helper reaches
 * the Context through sInstance, so they need onCreate to have run first. The user is cached in a
 * static field and backed by the "sp_authuser_info_key" preference, and the token lives in the
 * separate "token" preferences file. logout clears both, cancels the alarm, stops WeMsgService and
 * broadcasts "action_finish_main".
 */
package cn.obrotec.sa;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.support.multidex.MultiDex;
import android.util.Log;

import cn.obrotec.sa.app.service.wemsg.WeMsgService;
import cn.obrotec.sa.dao.DaoMaster;
import cn.obrotec.sa.dao.DaoSession;
import cn.obrotec.sa.dao.User;
import cn.obrotec.sa.dao.helper.UpgradeHelper;
import cn.obrotec.sa.dto.ErrorLogDTO;
import cn.obrotec.sa.receiver.AlarmLogUploadReceiver;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.ErrorLogRemoteService;
import cn.obrotec.sa.ui.MainScreen;
import cn.obrotec.sa.ui.MeHistoryCustomerDetailScreen;
import cn.obrotec.sa.ui.PubMsgDetailScreen;
import cn.obrotec.sa.ui.PubMsgPopWindow;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.crash.CrashHandler;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.Map;

import roboguice.RoboGuice;

@NBSInstrumented
public class App extends Application implements Thread.UncaughtExceptionHandler {
    public int screenWidth;
    public int screenHight;
    private static App sInstance;
    /**
     * Process-wide status flag that starts at -1 and is set back to -1 by uncaughtException; the
     * instance getter and setter below both read and write this static field.
     */
    public static int mAppStatus = -1;
    private static DaoMaster daoMaster;
    private static DaoSession daoSession;
    /**
     * In-memory cache of the logged-in user, where null means not loaded yet. The two getters fill
     * it lazily from preferences, setUser writes both the cache and the preferences, and logout
     * sets it back to null.
     */
    private static User user;
    private Context base;

    private int i = 1;

    /**
     * APP入口
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first because the push callbacks and every static helper build Intents and look
        // up services through sInstance.
        sInstance = this;
        RoboGuice.setUseAnnotationDatabases(false);

        CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(this);

        // 自定义消息处理类，手动接收友盟消息推送并进行处理
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                super.dealWithCustomMessage(context, msg);
                // Posting to a Handler on the main looper runs the activity launch on the main
                // thread, whichever thread the push SDK uses to call this method; msg.custom is
                // passed on as the announcement id.
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Intent it = new Intent(sInstance, PubMsgPopWindow.class);
                        it.putExtra("key_pubmsg_id", msg.custom);
                        // An Application context has no task of its own, so starting an activity
                        // from it needs FLAG_ACTIVITY_NEW_TASK.
                        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(it);
                    }
                });
            }
        };

        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                // The extra map carries the type under "key1", a message id under "key2" and the
                // text under "msg"; when extra is null, the click does nothing.
                Map<String, String> extra = msg.extra;
                String type = null, msgId = null, msgNew = null;
                if (extra != null) {
                    type = extra.get("key1");
                    msgId = extra.get("key2");
                    msgNew = extra.get("msg");

                    XLog.d("type=" + (null == type ? null : type) + ("msgId=" + (null == msgId ? null : msgId) + ("msg=" + (null == msgNew ? null : msgNew))));
                    // Each check below runs on its own, so one click can open a screen and also
                    // start WeMsgService. An announcement opens its detail screen only when msgId
                    // is present, while the other two types open screens without extras.
                    if (type != null && "公告".equals(type)) {
                        if (msgId != null) {
                            Intent it = new Intent(sInstance, PubMsgDetailScreen.class);
                            it.putExtra("key_pubmsg_id", msgId);
                            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(it);
                        }
                    }

                    if (type != null && "retouchTask".equals(type)) {
                        Intent it = new Intent(sInstance, MainScreen.class);
                        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(it);
                    }


                    if (type != null && "customerChange".equals(type)) {
                        Intent it = new Intent(sInstance, MeHistoryCustomerDetailScreen.class);
                        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(it);
                    }

                    //公众号客户
                    if (StringUtil.isNotEmpty(msgNew) &&
                            "您的微店有客户咨询啦".equals(msgNew)) {
                        Intent wemsgIntent = new Intent(sInstance, WeMsgService.class);
                        startService(wemsgIntent);
                    }

                }
            }
        };

        // The handlers take effect once they are set on the PushAgent instance at the end of
        // onCreate.
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setMessageHandler(messageHandler);
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
    }

    public int getmAppStatus() {
        return mAppStatus;
    }

    public void setmAppStatus(int status) {
        App.mAppStatus = status;
    }

    /**
     * Filled on each getPermisson call, so it holds whatever "phone_permission" held at the last
     * read.
     */
    private static String permisson;

    /**
     * 获取登陆用户信息
     *
     * @return
     */
    public static User getLoginUser() {
        // If the stored JSON is missing or fails to parse, the exception is swallowed and user
        // stays null, which leads to a logout below. For example, with no saved token,
        // logout(true, null) shows no toast; with a token, it shows the expired-login message.
        // Either way the method then returns null, so callers must handle null.
        if (user == null) {
            String userJson = PreferencesUtil.getString("sp_authuser_info_key");
            try {
                Gson gson = new Gson();
                user = NBSGsonInstrumentation.fromJson(gson, userJson, User.class);

            } catch (Exception e) {
            }
        }
        if (user == null) {
            if (StringUtil.isEmpty(getToken())) {
                logout(true, null);
            } else {
                logout(true, "登陆用户信息已失效，请重新登陆");
            }
        }
        return user;
    }

    /**
     * 获取存储的user
     *
     * @param fromRetouchTashList
     *         调用方是否是来自RetouchTaskList
     * @return user
     */
    public static User getUser(boolean fromRetouchTashList) {
        // Loads the user the same way as getLoginUser, but when it fails it first uploads an error
        // log holding the raw JSON and the exception text. The logout then happens inside the
        // async callback, so this call returns null before the logout runs.
        String userJson = null;
        Exception exception = null;
        if (user == null) {
            userJson = PreferencesUtil.getString("sp_authuser_info_key");
            try {
                Gson gson = new Gson();
                user = NBSGsonInstrumentation.fromJson(gson, userJson, User.class);
            } catch (Exception e) {
                exception = e;
            }
        }
        if (user == null) {
            ErrorLogDTO errorLogDTO = new ErrorLogDTO();
            errorLogDTO.setMethod("getUser-true");
            StringBuilder message = new StringBuilder();
            message.append("电话任务列表的loadData中获取App.getUser(true)方法中获取的user 为null").append("\n");
            if (null != userJson)
                message.append("userJson:").append(userJson).append(",").append("\n");
            if (null != exception)
                message.append("exception:").append(exception.toString()).append(",");
            errorLogDTO.setMessage(message.toString());
            ErrorLogRemoteService.getInstance().addErrorLogRemote(errorLogDTO, new AsyncCallBack<Response<String>>() {
                @Override
                public void onSuccess(Response<String> response) {
                    super.onSuccess(response);
                    if (StringUtil.isEmpty(getToken())) {
                        logout(true, null);
                    } else {
                        logout(true, "登陆用户信息已失效，请重新登陆");
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    // When the upload fails with error number 401, no logout is done here.
                    if (401 != errorNo) {
                        if (StringUtil.isEmpty(getToken())) {
                            logout(true, null);
                        } else {
                            logout(true, "登陆用户信息已失效，请重新登陆");
                        }
                    }
                }
            });
        }
        return user;
    }

    public static void setUser(User u) {
        Gson gson = new Gson();
        // The user is written to preferences before it is cached, so a later getter or a fresh
        // process both see the same user.
        PreferencesUtil.putString("sp_authuser_info_key", NBSGsonInstrumentation.toJson(gson, u));
        user = u;
    }

    public static String getPermisson() {
        permisson = PreferencesUtil.getString("phone_permission");
        return permisson;
    }

    /**
     * 退出
     */
    public static void logout(boolean toast, String strMsg) {
        try {
            // Clears the whole "token" file, including "mtoken", so getToken returns ""
            // afterwards. Exceptions are swallowed so that the cleanup steps below still run.
            SharedPreferences sp = App.getApp().getSharedPreferences("token", Context.MODE_PRIVATE);
            sp.edit().clear().commit();

            PreferencesUtil.removeString("sp_authuser_info_key");
            //清除 客户列表的查询时间点
            PreferencesUtil.removeString("sp_customer_list_query_time_willing_key");
            PreferencesUtil.removeString("sp_customer_list_query_time_booking_key");
            PreferencesUtil.removeString("sp_customer_list_query_time_deal_key");
            PreferencesUtil.removeString("sp_customer_list_query_time_lose_key");
            PreferencesUtil.removeString("sp_customer_list_query_time_retain_key");
        } catch (Exception ex) {
        }
        // With the cache cleared and the preference removed, a later getLoginUser finds no user
        // and calls logout again.
        user = null;
        XLog.e("~~~~~~~~~~~~toast:" + toast + ",strMsg=" + strMsg);
        // A toast appears only when toast is true and strMsg is non-null; logout(true, null) is
        // silent.
        if (toast) {
            if (strMsg != null)
                UIUtil.toastLong(strMsg);
        }

        try {
            stopAlarmLogUploadManage();
        } catch (Exception ex) {
        }
        //退出app时 停止拉取公众号消息的服务
        App.getApp().stopService(new Intent(sInstance, WeMsgService.class));

        //发送退出广播
        Intent intentFinish = new Intent();
        // Receivers registered for this action can close their screens after the logout.
        intentFinish.setAction("action_finish_main");
        App.getApp().sendBroadcast(intentFinish);
    }

    /**
     * 存储token
     *
     * @param token
     */
    public static void setToken(String token) {
        SharedPreferences sp = App.getApp().getSharedPreferences("token", Context.MODE_PRIVATE);
        // Clearing first removes every other key in the file. Because of the two separate commits,
        // getToken returns "" between them.
        sp.edit().clear().commit();
        sp.edit().putString("mtoken", token).commit();
    }

    /**
     * 获取token
     *
     * @return
     */
    public static String getToken() {
        SharedPreferences sp = App.getApp().getSharedPreferences("token", Context.MODE_PRIVATE);
        // Returns "" when no token is stored; callers test the result with StringUtil.isEmpty.
        return sp != null ? sp.getString("mtoken", "") : "";
    }

    public static DaoMaster getDaoMaster() {
        if (daoMaster == null) {
            // Opens or creates the database with this name through UpgradeHelper; the writable
            // database stays open as long as the cached DaoMaster exists.
            DaoMaster.OpenHelper helper = new UpgradeHelper(getApp(), "smart360_sa_admin_bqhs_cn", null);
            daoMaster = new DaoMaster(helper.getWritableDatabase());
        }
        return daoMaster;
    }

    public static DaoSession getDaoSession() {
        if (daoSession == null) {
            if (daoMaster == null) {
                daoMaster = getDaoMaster();
            }
            // The session is created once and reused, so every caller shares the same DAO session.
            daoSession = daoMaster.newSession();
        }
        return daoSession;
    }

    public static App getApp() {
        return sInstance;
    }

    public void initSettings() {
    }

    /**
     * 解决Multidex问题
     *
     * @param base
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, which comes before onCreate, so classes kept in secondary dex
        // files can be loaded by the time onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Logs the stack trace, resets the status flag to -1 and brings MainScreen back to the
        // front of a new or existing task.
        XLog.e("系统崩溃，重启：" + Log.getStackTraceString(ex));
        mAppStatus = -1;

        Intent intent = new Intent(this, MainScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 设置是否开启 日志记录
     *
     * @param mobileLogSwicth
     */
    public static void setMobileLogSwicth(Boolean mobileLogSwicth) {
        // The flag is stored before the alarm is changed. The argument must be non-null, because
        // the if statement unboxes it.
        PreferencesUtil.putBoolean("sp_enable_record_log", mobileLogSwicth);
        // 如果开启 日志记录，开启 定时上传 日志
        if (mobileLogSwicth) {
            startAlarmLogUploadManage();
        } else {
            stopAlarmLogUploadManage();
        }
    }

    public static Boolean getMobileLogSwicth() {
        // Defaults to false when the preference has never been set.
        return PreferencesUtil.getBoolean("sp_enable_record_log", false);
    }

    /**
     * 开启 后台自动上传日志
     */
    public static void startAlarmLogUploadManage() {
        AlarmManager am = (AlarmManager) App.getApp().getSystemService(ALARM_SERVICE);
        int intervalMillis = 1000 * 60 * 8; // 每八分钟执行一次
        // For example, if elapsedRealtime is 1,000,000 ms, the first upload fires at 1,480,000 ms.
        long triggerAtTime = SystemClock.elapsedRealtime() + intervalMillis;
        Intent i = new Intent("Assistant_AlarmLogUploadReceiver");
        i.setClass(sInstance, AlarmLogUploadReceiver.class);
        // Request code 0 together with this action and target class gives the PendingIntent that
        // stopAlarmLogUploadManage rebuilds, which is what lets cancel find and remove it.
        PendingIntent pi = PendingIntent.getBroadcast(sInstance, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

        //开启 之前,如果有的话先清除,避免重复开启重复的广播接受者
        am.cancel(pi);

        // triggerAtTime 基于 elapsedRealtime，需使用 ELAPSED_REALTIME 类型
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pi);
        // The repeating alarm reuses the same PendingIntent and so takes the place of the one-shot
        // alarm set above. It first fires at triggerAtTime, then every intervalMillis ms: 1000 * 60 * 8 =
        // 480,000 ms, which is eight minutes.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, intervalMillis, pi);// intervalMillis 时间间隔
    }

    /**
     * 关闭 后台自动上传日志
     */
    public static void stopAlarmLogUploadManage() {

        try {
            Intent i = new Intent("Assistant_AlarmLogUploadReceiver");
            i.setClass(sInstance, AlarmLogUploadReceiver.class);
            // PendingIntent matching ignores flags and extras but compares the action, the
            // component and the request code, so this cancels the alarm set in
            // startAlarmLogUploadManage. A failure is only logged.
            PendingIntent pi = PendingIntent.getBroadcast(sInstance, 0, i, 0);
            AlarmManager am = (AlarmManager) App.getApp().getSystemService(ALARM_SERVICE);
            am.cancel(pi);
        } catch (Exception ex) {
            XLog.d("MoreScreen 日志上传服务关闭 ");
        }
    }
}
