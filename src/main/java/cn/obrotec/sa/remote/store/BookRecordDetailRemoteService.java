/*
 * Wraps two HTTP calls to a campaign back end behind a lazily created single instance. list
 * fetches a page of booking-detail records by GET, and comein posts a batch of phone numbers with
 * an arrival flag. Each method hands AscHttp an inner string callback that forwards onStart and
 * wraps success in a Response with state 200. Failures reach the caller's onFailure with a message
 * parsed from an ErrorDTO body, or a fixed network message when parsing fails.
 */
package cn.obrotec.sa.remote.store;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.dto.store.BookDetailRecordPageDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import java.util.ArrayList;

public class BookRecordDetailRemoteService {
    public static final String LIST = "https://crm.example/back/data/mobile/campaign/customers";
    public static final String COMEIN = "https://crm.example/back/data/mobile/campaign/comein";
    /**
     * Created on the first getInstance call and then reused; the class holds no other state, so
     * callers share only this object.
     */
    private static BookRecordDetailRemoteService instance;

    public static BookRecordDetailRemoteService getInstance() {
        if (instance == null) {
            instance = new BookRecordDetailRemoteService();
        }
        return instance;
    }

    /**
     * pageSize goes out as the limit query parameter; no offset or page number is sent, so each
     * call asks for up to pageSize records of the campaign.
     */
    public void list(String campaignId, int pageSize, final AsyncCallBack<Response<BookDetailRecordPageDTO>> callback) {
        Params params = new Params();
        // The token is read at call time, so a token set after login applies to the next request.
        params.put("auth", App.getToken());
        // Concatenating with "" turns a null campaignId into the text "null" rather than omitting
        // the parameter.
        params.put("campaignId", campaignId + "");
        params.put("limit", pageSize + "");
        AscHttp.me().get(LIST, params, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (null != callback)
                    callback.onStart();
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                XLog.d("CommentRemoteService.list:" + res);
                try {
                    if (null != callback) {
                        // Any parse exception here is caught below and reported as status 400 with
                        // the fixed message, so a malformed success body never reaches the
                        // caller's onSuccess.
                        BookDetailRecordPageDTO bookPage = (BookDetailRecordPageDTO) NBSGsonInstrumentation.fromJson(
                                Constants.GSON_SDF, res, BookDetailRecordPageDTO.class);
                        Response<BookDetailRecordPageDTO> response = new Response<BookDetailRecordPageDTO>();
                        response.setData(bookPage);
                        // The state is set to 200 here, whatever HTTP status the transport saw.
                        response.setState(200);
                        callback.onSuccess(response);
                    }
                } catch (Exception e) {
                    callback.onFailure(null, 400, "请检查网络连接");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    if (null != callback) {
                        // strMsg is parsed as the server's JSON error body, and its message
                        // becomes the text passed on.
                        ErrorDTO errorDTO = (ErrorDTO) NBSGsonInstrumentation.fromJson(
                                Constants.GSON_SDF, strMsg, ErrorDTO.class);
                        // The transport's errorNo and throwable are dropped; the caller gets
                        // status 404 and a null throwable.
                        callback.onFailure(null, 404, errorDTO.getMessage());
                    }
                } catch (Exception e) {
                    callback.onFailure(null, 404, "请检查网络连接");
                }
            }
        });
    }

    /**
     * The body has userPhone, campaignId and isCome; for example, two numbers and true give
     * {"userPhone":["a","b"],"campaignId":id,"isCome":true}.
     */
    public void comein(ArrayList<String> phoneNumbers, String capaignId, Boolean isComein, final AsyncCallBack<Response<String>> callback) {
        JsonObject jo = new JsonObject();
        JsonArray array = new JsonArray();
        if (phoneNumbers != null) {
            for (String phone : phoneNumbers) {
                JsonPrimitive element = new JsonPrimitive(phone);
                array.add(element);
            }
            // With a null list the key is left out entirely rather than sent as an empty array.
            jo.add("userPhone", array);
        }
        jo.addProperty("campaignId", capaignId);
        jo.addProperty("isCome", isComein);
        AscHttp.me().post(COMEIN, jo, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (null != callback)
                    callback.onStart();
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                if (null != callback) {
                    Response<String> response = new Response<String>();
                    // The body res is not parsed; a success carries only state 200 and no data.
                    response.setState(200);
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    if (null != callback) {
                        ErrorDTO errorDTO = (ErrorDTO) NBSGsonInstrumentation.fromJson(
                                Constants.GSON_SDF, strMsg, ErrorDTO.class);
                        callback.onFailure(null, 404, errorDTO.getMessage());
                    }
                } catch (Exception e) {
                    // Here an unparseable error body prints the trace and still reaches the caller,
                    // with the fixed message.
                    e.printStackTrace();
                    callback.onFailure(null, 404, "请检查网络连接");
                }
            }
        });
    }
}
