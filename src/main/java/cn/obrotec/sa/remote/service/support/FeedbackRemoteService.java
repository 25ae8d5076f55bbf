/*
 * Talks to the CRM server's feedback message endpoints: it lists messages a page at a time,
 * creates a message, uploads an image attached to a new message, and reads a count. Requests go
 * through AscHttp, either as a GET with a Params set carrying App's token or as a POST with a JSON
 * body. Each raw String result is adapted for the caller's AsyncCallBack and wrapped in a Response
 * with state 200. uploadImage chains two calls: create makes an image-type message, and its
 * returned id is handed with the file name to QiniuRemoteService, which then reports to the
 * original callback.
 */
package cn.obrotec.sa.remote.service.support;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.dto.support.FeedbackDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.QiniuRemoteService;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class FeedbackRemoteService {

    public static final String LIST = "https://crm.example/mobile/message/queryall";
    public static final String CREATE = "https://crm.example/mobile/message/add";
    public static final String COUNT = "https://crm.example/mobile/message/newmessagecount";


    /**
     * Lazily created shared instance, returned by getInstance on every call after the first.
     */
    private static FeedbackRemoteService instance;

    public static FeedbackRemoteService getInstance() {
        if (null == instance) {
            instance = new FeedbackRemoteService();
        }

        return instance;
    }

    /**
     * start and limit are sent as decimal strings without range checks, so paging limits are left
     * to the server. The body is parsed into Page<FeedbackDTO> through a TypeToken so that the
     * element type survives erasure.
     */
    public void list(int start, int limit, final AsyncCallBack<Response<Page<FeedbackDTO>>> callback) {
        Params params = new Params();
        params.put("auth", App.getToken());
        params.put("start", "" + start);
        params.put("limit", "" + limit);

        AscHttp.me().get(LIST, params, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (null != callback) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);

                // 正确返回结果
                if (null != callback) {
                    try {
                        XLog.d("feedbacklist       "+res);
                        Type type = new TypeToken<Page<FeedbackDTO>>() {}.getType();
                        Page<FeedbackDTO> dto = Constants.GSON_SDF.fromJson(res, type);
                        Response<Page<FeedbackDTO>> response = new Response<Page<FeedbackDTO>>();
                        response.setData(dto);
                        response.setState(200);

                        callback.onSuccess(response);
                    } catch (Exception e) {
                        callback.onFailure(null, 400, "请检查网络连接");
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);

                if (null != callback) {
                    // Same error mapping as the other methods: the JSON message is forwarded with
                    // code 404, or the fixed text is sent when strMsg is not a parsable error
                    // body.
                    try {
                        ErrorDTO error = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        callback.onFailure(null, 404, error.getMessage());
                    } catch (Exception e) {
                        callback.onFailure(null, 404, "请检查网络连接");
                    }
                }
            }
        });
    }

    /**
     * Posts a JSON object holding type, plus content only when StringUtil.isNotEmpty accepts it;
     * no token is added to this body. On success the callback gets the new message's _id as a
     * string.
     */
    public void create(String type, String content, final AsyncCallBack<Response<String>> callback) {
        JsonObject jo = new JsonObject();

        jo.addProperty("type", type);
        if (StringUtil.isNotEmpty(content)) {
            jo.addProperty("content", content);
        }

        AscHttp.me().post(CREATE, jo, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (null != callback) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);

                // 正确返回结果
                if (null != callback) {
                    try {
                        // This jo shadows the request object. A body that is not a JSON object
                        // fails the cast, and a missing _id makes get return null; both cases end
                        // in the 400 failure branch.
                        JsonObject jo = (JsonObject) (new JsonParser()).parse(res);
                        String feedbackId = jo.get("_id").getAsString();

                        Response<String> response = new Response<String>();
                        response.setData(feedbackId);
                        response.setState(200);

                        callback.onSuccess(response);
                    } catch (Exception e) {
                        callback.onFailure(null, 400, "请检查网络连接");
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);

                if (null != callback) {
                    try {
                        ErrorDTO error = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        callback.onFailure(null, 404, error.getMessage());
                    } catch (Exception e) {
                        callback.onFailure(null, 404, "请检查网络连接");
                    }
                }
            }
        });
    }

    /**
     * Creates an image-type message first, because the upload needs its id. The caller's callback
     * is then handed to QiniuRemoteService, so its success comes from the upload rather than from
     * create. The caller's onStart is not called during the create step, because the intermediate
     * callback does not forward it.
     */
    public void uploadImage(final String fileName, final AsyncCallBack<Response<String>> callback) {
        this.create("image", "", new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);

                QiniuRemoteService.getInstance().uploadFeedback(fileName, response.getData(), callback);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);

                // Any create failure, including one carrying a server message, is replaced with a
                // single fixed text and code 404.
                callback.onFailure(null, 404, "上传图片失败");
            }
        });
    }

    /**
     * Reads the count field of the JSON reply and passes it on as a string; for example, a body
     * with count 3 gives data "3". A reply without count ends in the 400 failure branch.
     */
    public void count(final AsyncCallBack<Response<String>> callback) {
        Params params = new Params();
        params.put("auth", App.getToken());

        AscHttp.me().get(COUNT, params, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (null != callback) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);

                // 正确返回结果
                if (null != callback) {
                    try {
                        JsonObject jo = (JsonObject) (new JsonParser()).parse(res);
                        Response<String> response = new Response<String>();
                        response.setData(jo.get("count").getAsString());
                        response.setState(200);
                        callback.onSuccess(response);
                    } catch (Exception e) {
                        callback.onFailure(null, 400, "请检查网络连接");
                    }
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);

                if (null != callback) {
                    try {
                        ErrorDTO error = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        callback.onFailure(null, 404, error.getMessage());
                    } catch (Exception e) {
                        callback.onFailure(null, 404, "请检查网络连接");
                    }
                }
            }
        });
    }
}
