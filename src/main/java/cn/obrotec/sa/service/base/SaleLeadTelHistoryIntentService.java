/*
 * Runs on the single worker thread that IntentService provides, so queued intents are handled one
 * after another. onHandleIntent reads five extras and then picks a path. One path requests a
 * reward through SaleLeadRemoteService after a fixed wait. The other uploads the recording as lead
 * history and, on success, stores a local VoiceRecord through VoiceRecordService. Replies come
 * back through AsyncCallBack, where any toastMsg in the JSON body is shown.
 */
package cn.obrotec.sa.service.base;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import cn.obrotec.sa.dao.VoiceRecord;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.contact.SaleLeadRemoteService;
import cn.obrotec.sa.service.contact.VoiceRecordService;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Handles the follow-up after a sales-lead call: it either requests a call reward or uploads a
 * recorded call as lead history. Call data is copied from the intent passed to onHandleIntent into
 * instance fields on the worker thread, so each queued intent is handled with its own values.
 */
public class SaleLeadTelHistoryIntentService extends IntentService {
    /**
     * These fields are overwritten at the start of every onHandleIntent; their defaults only
     * matter before the first intent.
     */
    private String recordFileName;
    private Boolean hasMediaRecorder = false;
    private long durationRecordFile = 0;//录音时长
    private String saleLeadRemoteId;//当前线索的Id
    String remoteHistoryId = null;

    public SaleLeadTelHistoryIntentService() {
        super("SaleLeadTelHistoryIntentService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        XLog.d("SaleLeadTelHistoryIntentService onHandleIntent ");
        hasMediaRecorder = intent.getBooleanExtra("hasMediaRecorder", false);
        recordFileName = intent.getStringExtra("recordFileName");
        durationRecordFile = intent.getLongExtra("durationRecordFile", 0);
        saleLeadRemoteId = intent.getStringExtra("saleLeadRemoteId");
        remoteHistoryId = intent.getStringExtra("remoteHistoryId");
        XLog.wr("SaleLeadTelHistoryIntentService onHandleIntent，数据值：recordFileName=" + (TextUtils.isEmpty(recordFileName) ? "空" : recordFileName)
                + ",durationRecordFile=" + durationRecordFile + ",hasMediaRecorder=" + hasMediaRecorder
                + ",saleLeadRemoteId=" + (saleLeadRemoteId == null ? "null" : saleLeadRemoteId)
                + ",remoteHistoryId=" + (remoteHistoryId == null ? "null" : remoteHistoryId));

        // The reward path is taken whenever a remote history id is present and there is no usable
        // recording. Duration 0 with file a.amr and id h1 comes here. Duration 35 with the same
        // file and id fails this test and moves on to the next one.
        if ((durationRecordFile == 0 || TextUtils.isEmpty(recordFileName)) && !TextUtils.isEmpty(remoteHistoryId)) {
            XLog.d("SaleLeadTelHistoryIntentService onHandleIntent 线索专线奖励");
            getSaleLeadIpRewards(remoteHistoryId);
        } else if (!TextUtils.isEmpty(recordFileName) && durationRecordFile > 0 && hasMediaRecorder) {
            XLog.d("SaleLeadTelHistoryIntentService onHandleIntent 线索普通电话商谈");
            addSaleLeadHistory(saleLeadRemoteId, recordFileName, durationRecordFile);
        } else {
            XLog.wr("线索没有添加线索商谈，原因：recordFileName=" + (TextUtils.isEmpty(recordFileName) ? "空" : recordFileName)
                    + "durationRecordFile=" + durationRecordFile + ",hasMediaRecorder=" + hasMediaRecorder
                    + ",saleLeadRemoteId=" + (saleLeadRemoteId == null ? "null" : saleLeadRemoteId)
                    + ",remoteHistoryId=" + "null");
        }
    }

    /**
     * 普通电话添加线索商谈记录
     */
    private void addSaleLeadHistory(final String saleLeadRemoteId, final String recordFileName, final Long duration) {
        // Only the success callback stores the local VoiceRecord, so a failed upload leaves
        // nothing saved on the device.
        SaleLeadRemoteService.getInstance().addSaleLeadHistory(saleLeadRemoteId, recordFileName, duration, new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                XLog.wr("addSaleLeadHistory onSuccess saleLeadRemoteId=" + saleLeadRemoteId
                        + " response.getData=" + response.getData());
                try {
                    // The reply is parsed as a JSON object. A missing toastMsg key makes get
                    // return null; that, or a reply that is not an object, throws into the catch
                    // below, which logs the error and skips the toast.
                    JsonObject jo = (JsonObject) new JsonParser().parse(response.getData());
                    if (StringUtil.isNotEmpty(jo.get("toastMsg").getAsString())) {
                        UIUtil.toastLong(jo.get("toastMsg").getAsString());
                    }
                } catch (Exception e) {
                    XLog.wr("addSaleLeadHistory onSuccess exception=" + Log.getStackTraceString(e));
                }
                // Runs after the try/catch, so the record is saved even when the reply could not
                // be parsed.
                saveSaleLeadVoiceRecord(duration, recordFileName);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // On failure, only the server message (if any) is shown and the loading dialog is
                // closed; no record is stored.
                if (!TextUtils.isEmpty(strMsg)) {
                    UIUtil.toastLong(strMsg);
                }
                UIUtil.dismissLoadingDialog();
            }
        });
    }

    /**
     * 线索录音持久化存储的voiceRecord
     */
    private void saveSaleLeadVoiceRecord(Long duration, String recordFileName) {
        XLog.d("TDDL  SaleLeadTelHistoryIntentService saveSaleLeadVoiceRecord 本次通话录音：" + duration + "秒");
        VoiceRecord voiceRecord = new VoiceRecord();
        // intValue narrows the long duration to an int before it is stored.
        voiceRecord.setDuration(duration.intValue());
        // Both the upload and sync flags start false, marking the record as not yet handled by
        // either step.
        voiceRecord.setIsUploaded(false);
        voiceRecord.setSaleleadFlag("saleleadFlag");
        voiceRecord.setName(recordFileName);
        voiceRecord.setIsSync(false);
        //录音存储
        VoiceRecordService.getInstance().save(voiceRecord);
    }

    /**
     * 获取线索专线奖励
     */
    private void getSaleLeadIpRewards(String saleLeadHistoryRemoteId) {
        // Tests the remoteHistoryId field rather than the parameter. onHandleIntent passes that
        // same field, so both hold the same value.
        if (!TextUtils.isEmpty(remoteHistoryId)) {
            // The sleep runs on the worker thread, so each reward request delays any queued intent
            // by at least 4000 ms. An interrupt skips the request and only prints the stack trace.
            try {
                // 等待后再请求奖励
                Thread.sleep(4000);
                SaleLeadRemoteService.getInstance().getSaleLeadIpRewards(saleLeadHistoryRemoteId, new AsyncCallBack<Response<String>>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        super.onSuccess(response);
                        try {
                            // Same toastMsg handling as the history upload, except that parse
                            // errors are dropped without logging.
                            JsonObject jo = (JsonObject) new JsonParser().parse(response.getData());
                            if (StringUtil.isNotEmpty(jo.get("toastMsg").getAsString())) {
                                UIUtil.toastLong(jo.get("toastMsg").getAsString());
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        // A failure shows no toast here; only the base class handler runs.
                        super.onFailure(t, errorNo, strMsg);
                        if (!TextUtils.isEmpty(strMsg)) {
                        }
                    }
                });
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setIntentRedelivery(boolean enabled) {
        super.setIntentRedelivery(enabled);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(@Nullable Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // Extras are read here only for logging. The worker thread reads them again from the
        // queued intent in onHandleIntent.
        boolean hasMediaRecorder = intent.getBooleanExtra("hasMediaRecorder", false);
        String recordFileName = intent.getStringExtra("recordFileName");
        String remoteHistoryId = intent.getStringExtra("remoteHistoryId");
        XLog.wr("SaleLeadTelHistoryIntentService onStartCommand remoteHistoryId="+(remoteHistoryId == null ? "null" : remoteHistoryId)+ ",recordFileName="+ (recordFileName == null ? "null" : recordFileName)+",hasMediaRecorder="+hasMediaRecorder);
        // super.onStartCommand queues the intent for onHandleIntent. It returns START_NOT_STICKY
        // unless redelivery was turned on through setIntentRedelivery.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // IntentService's default onBind returns null, so this service is started rather than
        // bound.
        return super.onBind(intent);
    }


}
