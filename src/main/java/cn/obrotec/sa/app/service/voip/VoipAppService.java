/*
 * Polls a remote server every 10 seconds with a remote history id, taken from the start intent,
 * and the start time of today's newest call in the device call log. onStartCommand stores the id
 * and replaces any running MessageThread. Each loop pass calls recodingCallTime to refresh
 * calldateOn, then sends both values to HistoryRemoteService. The response callback ends polling
 * by clearing the thread's isRunning flag on certain statuses or on failure, and onDestroy clears
 * it as well.
 */
package cn.obrotec.sa.app.service.voip;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.provider.CallLog;

import cn.obrotec.sa.App;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.contact.HistoryRemoteService;
import cn.obrotec.sa.ui.CallBackWaitScreen;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Calendar;
import java.util.Date;

public class VoipAppService extends Service {
    private MessageThread messageThread = null;
    /**
     * Shared between onStartCommand, which writes it, and the polling thread, which reads it on
     * every pass; it stays "" until an intent carries the extra.
     */
    private String remoteHistoryId = "";
    /**
     * Set only when a call from today is found, so it keeps the previous value, or null on the
     * first pass, when none exists.
     */
    private Date calldateOn;
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only through start intents.
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// The intent can be null when the system restarts the service after killing it, so both
    	// the null intent and the missing extra are only logged.
    	if(intent!=null&&intent.getStringExtra("key_remote_history_id")!=null){
            remoteHistoryId = intent.getStringExtra("key_remote_history_id");
            // The old loop stops only after its current sleep ends. Callbacks clear the flag of
            // whatever thread this field holds when they run, not the one that sent the request.
            if (messageThread != null) {
                messageThread.isRunning = false;
            }
            messageThread = new MessageThread();
            messageThread.isRunning = true;
            messageThread.start();
            return super.onStartCommand(intent, flags, startId);
        }else{
            XLog.d("~~~~~~~~~~~~intent.getStringExtra(Constants.History.KEY_REMOTE_HISTORY_ID) == null");
            return super.onStartCommand(intent, flags, startId);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // messageThread is still null if no intent ever carried the id; the catch absorbs the
        // resulting NullPointerException.
        try {
            messageThread.isRunning = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads the newest call-log row dated since local midnight today and stores its start time in
     * calldateOn.
     */
    public void recodingCallTime() {
        Date dat = new Date();// 得到当前的系统时间
        // Zeroing the time fields gives today's 00:00:00.000 in local time; at 14:30 the cutoff is
        // that midnight in epoch milliseconds.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Date date = cal.getTime();
        String whereClause = "date>=" + date.getTime();
        // The sort string carries "limit 1", so at most one row, the highest _id, is returned.
        Cursor cur = App.getApp().getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls.DURATION,  // 结果的第0列
                        CallLog.Calls.TYPE,  // 结果的第1列
                        CallLog.Calls.DATE, CallLog.Calls._ID}, whereClause, null,
                "_id desc limit 1");
        Long duration = 0l;
        if (cur != null&&cur.getCount()>0) {
            // only the latest call of today is read
            for (boolean hasData = cur.moveToFirst(); hasData; hasData = false) {
                int typeInt = cur.getInt(cur.getColumnIndex(CallLog.Calls.TYPE));
                long durationInt = cur.getLong(cur.getColumnIndex(CallLog.Calls.DURATION));
                // Column 2 is CallLog.Calls.DATE in the projection, an epoch-millisecond value
                // parsed from its string form.
                calldateOn = new Date(Long.parseLong(cur.getString(2)));
                switch (typeInt) {
                    case CallLog.Calls.OUTGOING_TYPE:
                        duration+=durationInt;
                        break;
                    case CallLog.Calls.INCOMING_TYPE:
                        duration+=durationInt;
                        break;
                }
            }
        }else{
            XLog.d("没有通话 v");
        }
        if (cur!=null){
            cur.close();
        }
    }
    class MessageThread extends Thread {
        public boolean isRunning = true;
        @Override
        public void run() {
            while (isRunning) {
                try {
                    recodingCallTime();
                    // The request is asynchronous, so the loop does not wait for the reply; the
                    // next poll follows 10 seconds later either way.
                    HistoryRemoteService.getInstance().callstatusCallOn(remoteHistoryId,calldateOn, new AsyncCallBack<Response<String>>() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            super.onSuccess(response);
                            JsonParser parser = new JsonParser();
                            JsonObject object = (JsonObject) parser.parse(response.getData());
                            int stats = object.get("status").getAsInt();
                            // Statuses 2 and 3 are saved to preferences, and -1 and 1 close the
                            // wait screen and show a toast; both groups stop polling. Any other
                            // status keeps the loop going.
                            if (stats == 2 || stats == 3) {
                                PreferencesUtil.putInt("key_voip_call_status", stats);
                                messageThread.isRunning = false;
                            } else if (stats == -1 || stats == 1) {
                                if (CallBackWaitScreen.instance != null) {
                                    CallBackWaitScreen.instance.finish();
                                }
                                UIUtil.toastCenter("专线呼叫失败");
                                messageThread.isRunning = false;
                            }
                        }
                        @Override
                        public void onFailure(Throwable error, int errorNo, String strMsg) {
                            super.onFailure(error, errorNo, strMsg);
                            messageThread.isRunning = false;
                        }
                    });
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
