/*
 * Sends call-back requests for a sales lead, or for a customer with an optional retouch task. Each
 * method POSTs a small JSON body through AscHttp and translates the reply for the caller's
 * AsyncCallBack. A successful HTTP reply is still inspected: its status must be 0, and then its
 * _id becomes the Response data with state 200, while any other status becomes a failure with code
 * 888888 and the reply's message. On HTTP failure the body is parsed as ErrorDTO, and status
 * strings 103000 and 888888 are passed on as the same numeric codes.
 */
package cn.obrotec.sa.remote.service.support;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 *  回拨
 *
 */

public class VoipCallRemoteService {
    public static final String CALLBACK = "https://service.example/mobile/ip/callback";//回呼接口
    public static final String SALELEAD_CALLBACK = "https://service.example/mobile/salelead/ip/callback";//salelead回呼接口

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static VoipCallRemoteService instance;
    /**
     * 单例
     *
     * @return
     */
    public static VoipCallRemoteService getInstance() {
        if (instance == null) {
            instance = new VoipCallRemoteService();
        }
        return instance;
    }

    /**
     * 回呼
     *
     * @param saleleadId
     * @param callback
     */
    public void saleleadCallBack(String saleleadId, final AsyncCallBack<Response<String>> callback) {
        JsonObject jo = new JsonObject();
        jo.addProperty("saleLeadsId", saleleadId);
        AscHttp.me().post(SALELEAD_CALLBACK, jo, new AsyncCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                XLog.d("VoipCallRemoteService.saleleadCallBack ->" + res);
                if (callback != null) {
                    try {
                        // A reply that is not a JSON object fails the cast, and a missing status
                        // makes get return null; both end in the 400 failure below.
                        JsonObject jo = (JsonObject) new JsonParser().parse(res);
                        Response<String> socialResponse = new Response<String>();
                        int status = jo.get("status").getAsInt();
                        if (status == 0) {
                            // For {"status":0,"_id":"abc"} the caller receives data "abc"; a
                            // missing _id throws and becomes the 400 failure.
                            String historyRemoteId = jo.get("_id").getAsString();
                            socialResponse.setData(historyRemoteId);
                            socialResponse.setState(200);
                            callback.onSuccess(socialResponse);
                        } else {
                            // For {"status":2,"message":"busy"} the caller gets onFailure(null,
                            // 888888, "busy"), the same code used below for a failed request with
                            // status "888888".
                            callback.onFailure(null, 888888, jo.get("message").getAsString());
                        }
                    } catch (Exception e) {
                        callback.onFailure(null, 400, "请检查网络连接");
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (callback != null) {
                    try {
                        Gson gson=Constants.GSON_SDF;
                        ErrorDTO ErrorDTO = gson.fromJson(strMsg, ErrorDTO.class);
                        String status = ErrorDTO.getStatus();
                        // Only these two status strings are passed through numerically; a null or
                        // any other status is reported as 404 with the server's message, and an
                        // unparsable body gets the fixed message.
                        if (status != null && status.equals("103000")) {
                            callback.onFailure(null, 103000, ErrorDTO.getMessage());
                        } else if (status != null && status.equals("888888")) {
                            callback.onFailure(null, 888888, ErrorDTO.getMessage());
                        } else {
                            callback.onFailure(null, 404, ErrorDTO.getMessage());
                        }
                    } catch (Exception e) {
                        callback.onFailure(null, 404, "请检查网络连接");
                    }
                }
            }
        });
    }

    /**
     * 回呼
     *
     * @param customerId
     * @param retouchTaskId
     * @param callback
     */
    public void callBack(String customerId, String retouchTaskId, final AsyncCallBack<Response<String>> callback) {
        JsonObject jo = new JsonObject();
        jo.addProperty("customerId", customerId);
        // The key is left out entirely when no retouch task is given, instead of being sent as
        // null.
        if (retouchTaskId != null) {
            jo.addProperty("retouchTaskId", retouchTaskId);
        }
        AscHttp.me().post(CALLBACK, jo, new AsyncCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                XLog.d("VoipCallRemoteService.callBack ->" + res);
                if (callback != null) {
                    try {
                        JsonObject jo = (JsonObject) new JsonParser().parse(res);
                        Response<String> socialResponse = new Response<String>();
                        int status = jo.get("status").getAsInt();
                        if (status == 0) {
                            String historyRemoteId = jo.get("_id").getAsString();
                            socialResponse.setData(historyRemoteId);
                            socialResponse.setState(200);
                            callback.onSuccess(socialResponse);
                        } else {
                            callback.onFailure(null, 888888, jo.get("message").getAsString());
                        }
                    } catch (Exception e) {
                        callback.onFailure(null, 400, "请检查网络连接");
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (callback != null) {
                    try {
                        Gson gson=Constants.GSON_SDF;
                        ErrorDTO ErrorDTO = gson.fromJson(strMsg, ErrorDTO.class);
                        String status = ErrorDTO.getStatus();
                        if (status != null && status.equals("103000")) {
                            callback.onFailure(null, 103000, ErrorDTO.getMessage());
                        } else if (status != null && status.equals("888888")) {
                            callback.onFailure(null, 888888, ErrorDTO.getMessage());
                        } else {
                            // Unlike saleleadCallBack, other statuses keep the errorNo reported by
                            // the HTTP layer instead of 404.
                            callback.onFailure(null, errorNo, ErrorDTO.getMessage());
                        }
                    } catch (Exception e) {
                        callback.onFailure(null, 404, "请检查网络连接");
                    }
                }
            }
        });
    }

}
