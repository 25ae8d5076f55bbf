/*
 * Sends error reports to the server as JSON bodies posted to a single recorder endpoint. Each of
 * the three methods builds a JsonObject from a DTO and posts it through the shared AscHttp client.
 * An anonymous AsyncCallBack<String> turns the HTTP events into calls on the caller's optional
 * Response callback, and every forwarded call is guarded by a null check. The methods differ only
 * in payload and URL: one adds a file name, a permission and upload-status flags; one sends only
 * message and method; one adds a logType query parameter. No per-call state is kept on the shared
 * instance.
 */
package cn.obrotec.sa.remote.service.base;

import cn.obrotec.sa.dto.ErrorLogDTO;
import cn.obrotec.sa.dto.ErrorLogQinuRemoteDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.google.gson.JsonObject;
import com.qiniu.android.http.ResponseInfo;

/**
 * <strong>实现功能:</strong>错误日志管理 <br>
 */
public class ErrorLogRemoteService {

    /**
     * All three methods post to this endpoint, and addErrorLogRecordRemote appends a query string
     * to it.
     */
    public static final String ERROR_LOG_RECORDER = "https://api.example/backend/data/uploadError";

    // 单例模式
    private static ErrorLogRemoteService instance = null;

    /**
     * Creates the instance on the first call, and every later call returns that same object.
     */
    public static ErrorLogRemoteService getInstance() {
        if (instance == null) {
            instance = new ErrorLogRemoteService();
        }
        return instance;
    }

    /**
     * fileName and permission pass through StringUtil.string2Json, while message and method are
     * added as they are. The post is asynchronous, so this method returns before any callback
     * runs.
     */
    public void addErrorLogQinuRemote(ErrorLogQinuRemoteDTO errorLogQinuRemoteDTO,
                                      final AsyncCallBack<Response<String>> callback) {
        JsonObject jo = new JsonObject();
        jo.addProperty("fileName", StringUtil.string2Json(errorLogQinuRemoteDTO.getFilename()));
        jo.addProperty("message", errorLogQinuRemoteDTO.getMessage());
        jo.addProperty("method", errorLogQinuRemoteDTO.getMethod());
        // The permission key is left out entirely when StringUtil.isNotEmpty rejects the value, so
        // the server sees an absent key rather than an empty one.
        if (StringUtil.isNotEmpty(errorLogQinuRemoteDTO.getPermission())) {
            jo.addProperty("permission", StringUtil.string2Json(errorLogQinuRemoteDTO.getPermission()));
        }
        // When the DTO carries no ResponseInfo, all four boolean keys below are omitted, not sent
        // as false.
        ResponseInfo qiniuInfo = errorLogQinuRemoteDTO.getInfo();
        if (qiniuInfo != null) {
            jo.addProperty("isCancelled", qiniuInfo.isCancelled());
            jo.addProperty("isNetworkBroken", qiniuInfo.isNetworkBroken());
            jo.addProperty("isServerError", qiniuInfo.isServerError());
            jo.addProperty("needRetry", qiniuInfo.needRetry());
        }
        String url = ERROR_LOG_RECORDER;
        AscHttp.me().post(url, jo, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (callback != null) {
                }
            }
        });
    }

    /**
     * Builds the smallest report: only message and method go into the body.
     */
    public void addErrorLogRemote(ErrorLogDTO errorLogDTO, final AsyncCallBack<Response<String>> callback) {
        JsonObject jo = new JsonObject();
        jo.addProperty("message", errorLogDTO.getMessage());
        jo.addProperty("method", errorLogDTO.getMethod());
        String url = ERROR_LOG_RECORDER;
        AscHttp.me().post(url, jo, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                // The server's reply text res is not passed on. The caller gets a new Response
                // with default fields, which only tells it that the post succeeded.
                if (callback != null) {
                    callback.onSuccess(new Response<String>());
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // The original throwable, error number and message are forwarded unchanged.
                if (callback != null) {
                    callback.onFailure(t, errorNo, strMsg);
                }
            }
        });
    }

    /**
     * 本地错误日志记录到服务器
     *
     * @param errorLogDTO
     * @param callback
     */
    public void addErrorLogRecordRemote(ErrorLogDTO errorLogDTO, final AsyncCallBack<Response<String>> callback) {
        // The payload is the same as in addErrorLogRemote; only the URL below differs.
        JsonObject jo = new JsonObject();
        jo.addProperty("message", errorLogDTO.getMessage());
        jo.addProperty("method", errorLogDTO.getMethod());
        // ERROR_LOG_RECORDER has no query string, so "?" starts one here and logType=error is its
        // only parameter.
        String url = ERROR_LOG_RECORDER + "?logType=error";
        AscHttp.me().post(url, jo, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                if (callback != null) {
                    callback.onSuccess(new Response<String>());
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (callback != null) {
                    callback.onFailure(t, errorNo, strMsg);
                }
            }
        });
    }

}
