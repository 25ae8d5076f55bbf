/*
 * Builds the "more" settings screen. It shows the app version and whether a newer build is
 * available, the size of local files and cache with a confirmed clear action, a feedback badge,
 * log-upload switches, and links to the manual, about, feedback and password screens. During setup
 * it reads the installed package version and asks UserRemoteService for the latest one. The
 * outcome is stored in the shared msg field, whose what code (1 full update, 2 small update, 3
 * nothing, -1 still pending) drives both the version label and later click handling. Cache
 * clearing runs on a worker thread and reports back through a main-thread Handler.
 * FileUploadAsyncTask posts a file as multipart with a progress dialog and, on success, records
 * the returned address through ErrorLogRemoteService.
 */
package cn.obrotec.sa.ui;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.app.service.lead.DelDuplicateCustomerService;
import cn.obrotec.sa.dto.ErrorLogDTO;
import cn.obrotec.sa.dto.VersionDTO;
import cn.obrotec.sa.receiver.AlarmLogUploadReceiver;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.ErrorLogRemoteService;
import cn.obrotec.sa.remote.service.base.UserRemoteService;
import cn.obrotec.sa.remote.service.support.FeedbackRemoteService;
import cn.obrotec.sa.util.AppConfig;
import cn.obrotec.sa.util.DataCleanManager;
import cn.obrotec.sa.util.FileUtil;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.ProgressOutHttpEntity;
import cn.obrotec.sa.util.http.core.AsyncTask;
import cn.obrotec.sa.util.http.progress.ProgressListener;

import com.bqhs.sa.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Properties;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;

import roboguice.inject.InjectView;

/**
 * 更多 界面
 */
@NBSInstrumented
public class MoreScreen extends Screen implements TraceFieldInterface {

    /**
     * Tapping this label turns the App mobile-log switch on; the label below turns it off.
     */
    @InjectView(R.id.text_view_more_screen_upload_log)
    private TextView textViewUploadLog;

    @InjectView(R.id.text_view_more_screen_stop_upload_log)
    private TextView textViewStopUploadLog;

    /**
     * Tapping this row opens the confirmation dialog from clearCache.
     */
    @InjectView(R.id.linear_layout_more_screen_clear)
    private LinearLayout mClear_layout;
    /**
     * Shows the size from caculateCacheSize, and is reset to "0KB" as soon as a clear is
     * confirmed.
     */
    @InjectView(R.id.text_view_more_screen_clear_size)
    private TextView mClearCache_size;

    @InjectView(R.id.linear_layout_more_screen_Opinion)
    private LinearLayout linearlayoutOpinion;
    /**
     * Badge that countDot makes visible only when the server reports a feedback count above zero.
     */
    @InjectView(R.id.text_view_more_screen_feedback_dot)
    private TextView textViewDot;
    @InjectView(R.id.text_view_more_screen_version)
    private TextView textViewVersion;

    /**
     * Set to the update prompt or the up-to-date text once the latest-version request answers; the
     * arrow below is visible only when an update is offered.
     */
    @InjectView(R.id.text_view_more_screen_version_text)
    private TextView textViewVersionText;

    @InjectView(R.id.image_view_more_screen_version_arrow)
    private ImageView imageViewVersionArrow;

    /**
     * Owned by the activity but created, shown and dismissed by FileUploadAsyncTask; a second task
     * replaces the reference.
     */
    private ProgressDialog pd;

    /**
     * Holds 999 until initView reads the installed versionCode; the version callback compares
     * against whatever value is here.
     */
    private int localVersionCode = 999;   //本地版本号

    /**
     * Installed versionName, split on dots only when the remote and local version codes are equal.
     */
    private String version = null;  //本地版本名

    String versionName = null;

    /**
     * Shared result of the latest-version check: what is -1 while pending, 1 for a full update, 2
     * for a small update and 3 when nothing is offered, and obj carries the VersionDTO for 1 and
     * 2. onClick reads it through getMsg, and onFailure swaps in a fresh instance through setMsg.
     */
    Message msg = new Message();
    private static String fileName = "crash.log";

    private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

    public Message getMsg() {
        return msg;
    }

    public void setMsg(Message msg) {
        this.msg = msg;
    }


    /**
     * Lays out the screen, fills in the cache size and installed version, and saves the
     * versionCode to preferences. It then starts the asynchronous latest-version request, whose
     * callbacks set msg and the version label.
     */
    @Override
    protected void initView() {
        super.initView();

        setContentView(R.layout.more_screen);
        PushAgent.getInstance(this).onAppStart();
        setScreenTitle("更多");

        registerTitleBack(this);
        // Done before the version request so the size label is filled as soon as the layout is
        // set.
        caculateCacheSize();
        //自动更新
        //得到包管理器
        PackageManager packageManager = this.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            textViewVersion.setText(packInfo.versionName);

            version = packInfo.versionName;

            //获取本地版本号
            localVersionCode = packInfo.versionCode;
            // Stored under "versionCode" so the installed build number can be read back from
            // preferences.
            PreferencesUtil.putInt("versionCode", localVersionCode);
        } catch (PackageManager.NameNotFoundException e1) {
        }

        textViewVersion.setText(packInfo.versionName);
        // Marks the check as pending, so a tap on the version row before the answer arrives falls
        // into the default branch and only closes the loading dialog.
        msg.what = -1;
        UserRemoteService.getInstance().getLastesVersion(new AsyncCallBack<Response<VersionDTO>>() {
            @Override
            public void onSuccess(Response<VersionDTO> response) {
                super.onSuccess(response);
                XLog.d("getLastesVersion->" + response.toString());
                msg.what = -1;
                // A state other than 200, or a null payload, ends with what 3, meaning no update
                // is offered.
                if (response.getState() == 200) {
                    VersionDTO versionDTO = response.getData();
                    XLog.d("0");
                    if (versionDTO != null) {
                        int upVersionCode = versionDTO.getAndroidVerCode(); //更新版本号
                        String forceUpdate = versionDTO.getForceUpdate();
                        String versionNew = versionDTO.getAndroidVer();

                        // Version codes decide first. A lower remote code gives what 3, and a
                        // higher one always gives a full update with what 1, whatever forceUpdate
                        // says.
                        if (upVersionCode < localVersionCode) {
                            msg.what = 3;
                        } else if (upVersionCode > localVersionCode) {
                            msg.obj = versionDTO;
                            msg.what = 1;
                            XLog.d("AAAAAAAAAAAA");
                        } else {
                            // Equal codes fall back to comparing the first three dot-separated
                            // name segments; what stays 3 unless a segment is found where the
                            // installed number is smaller.
                            msg.what = 3;
                            String versionNewAry[] = versionNew.split("\\.");
                            String versionAry[] = version.split("\\.");
                            XLog.d("BBBBBBBBBBB");
                            XLog.d("Login 新方法的 TokenDTO upVersionCode=" + versionDTO.getAndroidVerCode() + ",versionNew=" + versionDTO.getAndroidVer() + ",url=" + versionDTO.getUrl());

                            // Both names need at least three segments; with fewer, what stays 3.
                            if (null != versionAry && versionAry.length >= 3 && null != versionNewAry && versionNewAry.length >= 3) {
                                // Segments are compared left to right and the first one that
                                // differs decides. For installed 2.3.1 against remote 2.4.0, index
                                // 0 is equal and continues, then index 1 has 3 < 4, giving 1 when
                                // forceUpdate equals "fsa" and 2 otherwise. For 2.5.0 against
                                // 2.4.9, the larger installed segment breaks the loop and leaves
                                // 3.
                                for (int i = 0; i < 3; i++) {

                                    if (Integer.parseInt(versionAry[i]) > Integer.parseInt(versionNewAry[i])) {
                                        break;
                                    }

                                    if (Integer.parseInt(versionAry[i]) == Integer.parseInt(versionNewAry[i])) {
                                        continue;
                                    } else if (Integer.parseInt(versionAry[i]) < Integer.parseInt(versionNewAry[i])) {
                                        if (StringUtil.isNotEmpty(forceUpdate) && forceUpdate.equals("fsa")) {
                                            msg.obj = versionDTO;
                                            msg.what = 1;
                                            XLog.d("CCCCCCC");
                                            break;
                                        } else {
                                            XLog.d("DDDDDDDDDD");
                                            msg.what = 2;
                                            msg.obj = versionDTO;
                                            break;
                                        }
                                    }
                                }
                            } else {
                                XLog.d("EEEEEEE");
                            }

                        }
                    } else {
                        XLog.d("FFFFFFF");
                        msg.what = 3;
                    }
                } else {
                    XLog.d("GGGGG");
                    msg.what = 3;
                }

                // msg here is already the field, so this re-stores the same instance.
                setMsg(msg);
                 /*
                                    当有新版本时
                                    */
                XLog.d("PPPPPPPPPP msg.what=" + msg.what);
                // Only codes 1 and 2 make the row show the update prompt and arrow; 3 shows the
                // up-to-date text and hides the arrow.
                if (msg.what == 1 || msg.what == 2) {
                    textViewVersionText.setText("点击更新版本");
                    imageViewVersionArrow.setVisibility(View.VISIBLE);
                } else {
                    textViewVersionText.setText("已是最新版本");
                    imageViewVersionArrow.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String msg) {
                super.onFailure(t, errorNo, msg);
                XLog.d("EKLJLSFJLSJDFL msg=" + msg);
                Message msg1 = new Message();
                msg1.what = 3;
                textViewVersionText.setText("已是最新版本");
                imageViewVersionArrow.setVisibility(View.GONE);
                setMsg(msg1);
            }
        });

    }

    /**
     * Dispatches taps by view id to navigation targets, the cache-clear dialog, the update flow or
     * the log switch, wrapped in NBSEventTraceEngine enter and exit calls.
     */
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        Intent intent;
        switch (view.getId()) {
            case R.id.text_view_more_screen_manual:
                intent = new Intent();
                intent.setClass(MoreScreen.this, ManualScreen.class);
                startActivity(intent);
                break;
            case R.id.text_view_more_screen_About:
                intent = new Intent();
                intent.setClass(MoreScreen.this, AboutScreen.class);
                startActivity(intent);
                break;
            // Both the feedback row and its text open the feedback list; returning from it runs
            // onResume, which refreshes the badge through countDot.
            case R.id.linear_layout_more_screen_Opinion:
                intent = new Intent();
                intent.setClass(MoreScreen.this, FeedbackListScreen.class);
                startActivity(intent);
                break;
            case R.id.text_view_more_screen_Opinion:
                intent = new Intent();
                intent.setClass(MoreScreen.this, FeedbackListScreen.class);
                startActivity(intent);
                break;
            case R.id.linear_layout_more_screen_clear:
                clearCache();
                break;
            /*
             * 点击更新版本
             */
            case R.id.linear_layout_more_screen_version:

                // The loading dialog is shown first and closed by whichever branch runs once the
                // stored result is read; a tap while the check is still pending (what -1) lands in
                // default.
                UIUtil.showLoadingDialog(this);
                XLog.d("ooooooooooooo msg.what=" + msg.what);
                if (getMsg() != null) {

                    switch (getMsg().what) {
                        // Full update: DownLoadAlertActivity gets the trimmed download address,
                        // the release notes and isSmall false, and the "isupdating" preference is
                        // reset to false before it starts.
                        case 1:
                            //1.有版本更新时
                            if (!isFinishing()) {
                                UIUtil.dismissLoadingDialog();
                                VersionDTO versionDTO = (VersionDTO) msg.obj;
                                PreferencesUtil.putBoolean("isupdating", false);
                                Intent intentDownLoadAlertActivity = new Intent(
                                        MoreScreen.this,
                                        DownLoadAlertActivity.class);
                                intentDownLoadAlertActivity.putExtra("fileUrl",
                                        versionDTO.getUrl().trim());
                                intentDownLoadAlertActivity.putExtra("upLoadInfo",
                                        versionDTO.getContent());
                                intentDownLoadAlertActivity.putExtra("isSmall", false);
                                startActivity(intentDownLoadAlertActivity);
                            }

                            break;
                        // Small update, reached only through the equal-code name comparison; the
                        // extras are the same but isSmall is true.
                        case 2:
                            //小更新
                            if (!isFinishing()) {
                                UIUtil.dismissLoadingDialog();
                                VersionDTO versionDTO2 = (VersionDTO) msg.obj;
                                PreferencesUtil.putBoolean("isupdating", false);
                                Intent intentDownLoadAlertActivity2 = new Intent(
                                        MoreScreen.this,
                                        DownLoadAlertActivity.class);
                                intentDownLoadAlertActivity2.putExtra("fileUrl",
                                        versionDTO2.getUrl().trim());
                                intentDownLoadAlertActivity2.putExtra("upLoadInfo",
                                        versionDTO2.getContent());
                                intentDownLoadAlertActivity2.putExtra("isSmall", true);
                                startActivity(intentDownLoadAlertActivity2);
                            }

                            break;
                        default:
                            UIUtil.dismissLoadingDialog();
                            break;
                    }
                }
                break;

            case R.id.text_view_more_screen_upload_log:
                // Only sets the App log switch; the toast confirms the new state.
                App.setMobileLogSwicth(true);
                UIUtil.toastCenter("已开启日志上传");
                break;
            case R.id.text_view_more_screen_stop_upload_log:
                App.setMobileLogSwicth(false);
                UIUtil.toastCenter("已停止日志上传");
                break;
            case R.id.text_view_more_screen_changepassword:
                Intent intent1 = new Intent();
                intent1.setClass(MoreScreen.this, ChangePasswordSrceen.class);
                startActivity(intent1);
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * 計算反饋信息數量
     */
    private void countDot() {
        // Asks the server for the unread feedback count, which arrives as a string in the response
        // data.
        FeedbackRemoteService.getInstance().count(new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                String data = response.getData();
                Integer count = null;
                try {
                    // A null or non-numeric value fails parsing, so count stays null and the badge
                    // is left as it was. For example, "3" shows the dot and "0" hides it.
                    count = Integer.parseInt(data);
                } catch (NumberFormatException e) {
                    XLog.d("feedback count invalid: " + data);
                }
                if (count != null) {
                    if (count.intValue() > 0) {
                        textViewDot.setVisibility(View.VISIBLE);
                    } else {
                        textViewDot.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Failure also closes any loading dialog, shows the server message if one came
                // back, and hides the badge.
                UIUtil.dismissLoadingDialog();

                if (!TextUtils.isEmpty(strMsg)) {
                    UIUtil.toastLong(strMsg);
                }
                textViewDot.setVisibility(View.GONE);

            }
        });
    }

    @Override
    protected void onResume() {
        // countDot runs on every resume, not just the first, so the badge is refreshed each time
        // the screen returns to the front.
        super.onResume();
        MobclickAgent.onResume(this);
        countDot();
        XLog.d("onResume");
    }

    /**
     * 清理缓存
     */
    private void clearCache() {
        // Nothing is cleared unless the user confirms. The positive button starts the background
        // clear, asks DelDuplicateCustomerService to start, and resets the size label.
        getConfirmDialog(MoreScreen.this, "确认清除本地缓存临时表数据吗？清除不影响正常使用，不会退出重新登录。",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        clearAppCache();

                        // Errors from starting the service are swallowed so the label reset still
                        // goes ahead.
                        try {
                            App.getApp().startService(new Intent(App.getApp(), DelDuplicateCustomerService.class));
                        } catch (Exception e) {
                        }
                        // Set at once, without waiting for the worker thread to report CLEAN_SUC
                        // or CLEAN_FAIL.
                        mClearCache_size.setText("0KB");
                    }
                }).show();
    }

    /**
     * Returns a builder that has not been shown yet; callers must call show. Its message is parsed
     * as HTML, the confirm button is wired to the listener, and the cancel button only closes the
     * dialog.
     */
    public static AlertDialog.Builder getConfirmDialog(Context context,
                                                       String message, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder dialog = getDialog(context);
        dialog.setMessage(Html.fromHtml(message));
        dialog.setPositiveButton("确定", onClickListener);
        dialog.setNegativeButton("取消", null);
        return dialog;
    }

    public static AlertDialog.Builder getDialog(Context context) {
        return new AlertDialog.Builder(context);
    }

    /**
     * 计算缓存大小
     */
    private void caculateCacheSize() {
        // Sums the bytes under the app's files and cache directories; a total of zero keeps the
        // literal "0KB" instead of calling formatFileSize.
        long fileSize = 0;
        String cacheSize = "0KB";
        File filesDir = getFilesDir();
        File cacheDir = getCacheDir();

        fileSize += FileUtil.getDirSize(filesDir);
        fileSize += FileUtil.getDirSize(cacheDir);
        if (fileSize > 0) {
            cacheSize = FileUtil.formatFileSize(fileSize);
        }
        mClearCache_size.setText(cacheSize);
    }

    /**
     * android 系统版本号对比
     *
     * @param VersionCode 要求的最低 SDK 版本
     * @return 当前系统版本是否不低于 VersionCode
     */
    public static boolean isMethodsCompat(int VersionCode) {
        // For example, on SDK_INT 23, isMethodsCompat(21) is true and isMethodsCompat(26) is
        // false.
        int currentVersion = android.os.Build.VERSION.SDK_INT;
        return currentVersion >= VersionCode;
    }

    /**
     * 清除app缓存
     */
    public void myclearaAppCache() {
        // Runs on the worker thread started by clearAppCache, so any exception thrown here becomes
        // CLEAN_FAIL. It first drops the preference keyed by the logged-in user's phone, then
        // clears caches through DataCleanManager.
        PreferencesUtil.removeString(App.getLoginUser().getPhone()
        );

        DataCleanManager.clearAllCache(this);

        // Only AppConfig entries whose keys start with "temp" are removed; other entries are kept.
        Properties props = getProperties();
        for (Object key : props.keySet()) {
            String _key = key.toString();
            if (_key.startsWith("temp")) {
                removeProperty(_key);
            }
        }
    }

    public Properties getProperties() {
        return AppConfig.getAppConfig(this).get();
    }

    /**
     * 删除应用配置项
     */
    public void removeProperty(String... key) {
        // Each call fetches the AppConfig instance again and passes all given keys to its remove.
        AppConfig.getAppConfig(MoreScreen.this).remove(key);
    }


    // 清除app缓存
    public void clearAppCache() {
        // The work happens off the main thread; the result travels as a Message to handler rather
        // than touching views from the worker.
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    myclearaAppCache();
                    msg.what = CLEAN_SUC;
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = CLEAN_FAIL;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Message codes used only by the clear flow; they are separate from the 1 to 3 codes kept in
     * msg, which never pass through handler.
     */
    private final int CLEAN_SUC = 1001;
    private final int CLEAN_FAIL = 1002;

    /**
     * Created while the activity is constructed on the main thread, so its toasts run there even
     * though clearAppCache posts from a worker.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CLEAN_SUC:

                    UIUtil.toastCenter("清除成功");
                    break;
                case CLEAN_FAIL:
                    UIUtil.toastCenter("清除失败");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Each call creates a new task, whose constructor shows the progress dialog at once.
     */
    private void uploadLogFile(File f) {
        new FileUploadAsyncTask(MoreScreen.this).execute(f);
    }

    /**
     * 远程记录日志文件地址
     */
    public void recordLogUrl(String url) {
        // The method field marks a successful upload, and the message carries the returned address
        // when there is one; a null url still sends the header line. The remote answer is only
        // logged.
        ErrorLogDTO errorLogDTO = new ErrorLogDTO();
        errorLogDTO.setMethod("日志上传成功");
        StringBuilder sb = new StringBuilder("android 系统日志").append("\n");

        if (url != null) {
            sb.append("url:").append(url).append(",").append("\n");
        }

        errorLogDTO.setMessage(sb.toString());

        ErrorLogRemoteService.getInstance().addErrorLogRecordRemote(errorLogDTO,
                new AsyncCallBack<Response<String>>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        super.onSuccess(response);
                        XLog.d("错误日志上传成功");

                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String
                            msg1) {
                        super.onFailure(t, errorNo, msg1);
                    }
                });
    }


    /**
     * Uploads one file as a multipart POST, reporting percent progress to the activity's pd dialog
     * and ending with a toast of the result text.
     */
    @NBSInstrumented
    public class FileUploadAsyncTask extends AsyncTask<File, Integer, String> {

        /**
         * Endpoint the multipart request is posted to.
         */
        private String URL = "http://crmadmin.example/mobile/uploadFile";
        private Context context;

        private File file;
        /**
         * Full multipart length measured before wrapping; progress percentages are taken against
         * it.
         */
        private long totalSize;
        /**
         * Holds the "url" field of the server's JSON reply, and stays null if the reply has none.
         */
        private String cardUrl;

        public FileUploadAsyncTask(Context context) {
            this.context = context;
            // The dialog is shown from the constructor, before execute is called, and the user
            // cannot cancel it; onPostExecute is what dismisses it.
            pd = new ProgressDialog(context);
            pd.dismiss();
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setMessage("上传中....");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected void onPreExecute() {
            pd.setProgress(0);
        }

        @Override
        protected String doInBackground(File... params) {
            // Only params[0] is used; it is sent as a part named "file", in browser-compatible
            // mode with UTF-8.
            MultipartEntityBuilder entitys = MultipartEntityBuilder.create();
            entitys.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            entitys.setCharset(Charset.forName("UTF-8"));
            file = params[0];

            entitys.addPart("file", new FileBody(file));
            HttpEntity httpEntity = entitys.build();
            totalSize = httpEntity.getContentLength();

            ProgressOutHttpEntity progressHttpEntity = new ProgressOutHttpEntity(
                    httpEntity, new ProgressListener() {

                @Override
                public void transferred(long transferedBytes) {
                    // The percent is computed in long arithmetic before the cast: 500 of 2000
                    // bytes gives 100*500/2000 = 25.
                    publishProgress((int) (100 * transferedBytes / totalSize));
                }
            });
            return uploadFile(URL, progressHttpEntity);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            pd.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Both possible results are non-empty texts, so a toast always follows the dismiss.
            pd.dismiss();
            if (!TextUtils.isEmpty(result)) {
                UIUtil.toastLong(result);
            }
        }

        public String uploadFile(String url, ProgressOutHttpEntity entity) {

            // Uses a fresh client for each upload, set to HTTP/1.1 with a 5000 ms connect timeout;
            // its connection manager is shut down in finally on every path.
            DefaultHttpClient httpClient = new DefaultHttpClient();
            httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
                    HttpVersion.HTTP_1_1);
            httpClient.getParams().setParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
            HttpPost httpPost = new HttpPost(url);

            httpPost.setEntity(entity);

            String responseData = "";

            try {

                HttpResponse httpResponse = null;
                // DefaultHttpClient is always an HttpClient, so the request always goes through
                // NBSInstrumentation.execute.
                if (!(httpClient instanceof HttpClient)) {
                    httpResponse = httpClient.execute(httpPost);
                } else {
                    httpResponse = (HttpResponse) NBSInstrumentation.execute((HttpClient) httpClient, httpPost);
                }
                // Only status 200 counts. The body is read line by line with line breaks dropped,
                // parsed as a JSON object, and its url, possibly null, is passed to recordLogUrl
                // before the success text is returned.
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    XLog.e("日志上传成功！");
                    BufferedReader br = new BufferedReader(new InputStreamReader(
                            httpResponse.getEntity().getContent()));
                    String line;
                    while ((line = br.readLine()) != null) {
                        responseData += line;
                    }

                    XLog.e("日志上传成功！" + responseData);

                    JsonObject jo = (JsonObject) new JsonParser().parse(responseData);
                    if (jo.get("url") != null) {
                        cardUrl = jo.get("url").getAsString();
                    }
                    recordLogUrl(cardUrl);
                    return "日志文件上传成功！";
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (ConnectTimeoutException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (httpClient != null && httpClient.getConnectionManager() != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }
            // Reached on a non-200 status or any caught exception; the local file is deleted and
            // the retry text is returned for the toast.
            file.delete();
            XLog.e("上传失败！");
            return "文件上传失败,请重试";
        }

    }

    // 开启闹铃日志上传管理器
    public void startAlarmLogUploadManage() {
        // Schedules AlarmLogUploadReceiver as a wakeup alarm measured from boot time rather than
        // wall-clock time.
        AlarmManager m = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // 80 * 60 * 100 evaluates to 480000 ms, eight minutes; the first trigger comes that long
        // after now.
        long intervalMillis = 80 * 60 * 100; // 上传间隔（毫秒）
        long triggerAtTime = SystemClock.elapsedRealtime() + intervalMillis;
        Intent intentAlarmLogUploadReceiver = new Intent(
                "Assistant_AlarmLogUploadReceiver");
        intentAlarmLogUploadReceiver.putExtra("msg", "宝宝，麻麻爱你哦,你是小淘气一枚诶");
        intentAlarmLogUploadReceiver.setClass(MoreScreen.this, AlarmLogUploadReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means repeated calls reuse one PendingIntent and
        // only refresh its extras.
        PendingIntent pi = PendingIntent.getBroadcast(MoreScreen.this, 0, intentAlarmLogUploadReceiver,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Cancelling first clears any alarm already set for this PendingIntent from an earlier
        // call.
        m.cancel(pi);
        // triggerAtTime 基于开机时间，须使用 ELAPSED_REALTIME 类型
        m.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pi);
        // Given the same PendingIntent, this replaces the one-shot alarm set just above, leaving
        // one repeating alarm that fires at triggerAtTime and then every intervalMillis.
        m.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, intervalMillis, pi);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // NBS tracing starts after super.onCreate, while the hooks below notify NBS before calling
        // the superclass.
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
