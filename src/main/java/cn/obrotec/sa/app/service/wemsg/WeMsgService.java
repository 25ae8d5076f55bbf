package cn.obrotec.sa.app.service.wemsg;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import cn.obrotec.sa.dto.store.WechatStoreMessageDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.store.BranchWechatStoreRemoteService;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 拉取公众号（微店）客户的未读消息：App 在收到"您的微店有客户咨询啦"推送时启动，退出登录时停止。
 * 每次拉取先问服务器是否有未读消息，有则取对话列表，把有未读消息的对话数随广播
 * "android.intent.action.wemsgreceiver"（extra "i"）发出，打开着的对话页据此刷新；运行期间每分钟再拉取一次。
 */
public class WeMsgService extends Service {
    public static final String ACTION_WE_MSG = "android.intent.action.wemsgreceiver";
    private static final long INTERVAL = 60 * 1000;

    private final Handler handler = new Handler();
    private final Runnable fetch = new Runnable() {
        @Override
        public void run() {
            fetchNoRead();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(fetch);
        fetchNoRead();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(fetch);
        super.onDestroy();
    }

    private void fetchNoRead() {
        BranchWechatStoreRemoteService.getInstance().count(new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                JsonObject jo = (JsonObject) new JsonParser().parse(response.getData());
                if (jo.has("haveNoRead") && jo.get("haveNoRead").getAsBoolean()) {
                    fetchMessages();
                } else {
                    next();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                XLog.d("WeMsgService count failed: " + strMsg);
                next();
            }
        });
    }

    private void fetchMessages() {
        BranchWechatStoreRemoteService.getInstance().listAllWechatStoreUserMessage(0, 100, new AsyncCallBack<Response<Page<WechatStoreMessageDTO>>>() {
            @Override
            public void onSuccess(Response<Page<WechatStoreMessageDTO>> response) {
                super.onSuccess(response);
                int noRead = 0;
                if (response.getData() != null && response.getData().getData() != null) {
                    for (WechatStoreMessageDTO dto : response.getData().getData()) {
                        if (dto.getHasNoRead()) {
                            noRead++;
                        }
                    }
                }
                if (noRead > 0) {
                    Intent intent = new Intent(ACTION_WE_MSG);
                    intent.putExtra("i", noRead);
                    sendBroadcast(intent);
                }
                next();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                next();
            }
        });
    }

    private void next() {
        handler.postDelayed(fetch, INTERVAL);
    }
}
