/*
 * Sends SMS template and SMS history requests through AscHttp and wraps each raw reply in the
 * private Callback. Callback parses the reply with a per-request read and forwards a typed
 * Response. All callers share the object from getInstance, which keeps no state between calls.
 * uploadUnSync chains its requests: each reply's callback saves the template locally and only then
 * starts the next upload. Templates therefore never upload in parallel, and the final callback
 * fires once, after the last one.
 */
package cn.obrotec.sa.remote.service.contact;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Sms;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.dto.lead.SmsDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.service.contact.SMSService;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 短信模板及短信记录远程操作类. Each method turns the raw string callback into a typed Response
 * with state 200; a failure passes on the server's status (e.g. 103000 when a template with that
 * title exists) and message, or 404 with the network message.
 */
public class SmsRemoteService {

    /**
     * Paged list of all templates, given start and limit.
     */
    public static final String LIST = "https://crm.example/mobile/sms/template/queryall";
    public static final String ADD = "https://crm.example/mobile/sms/template/add";
    /**
     * The ":id" placeholder is replaced by the template's remote id.
     */
    public static final String UPDATE = "https://crm.example/mobile/sms/template/update/:id";
    /**
     * Uses the same :id placeholder as UPDATE.
     */
    public static final String DELETE = "https://crm.example/mobile/sms/template/delete/:id";
    public static final String ADD_HISTORY = "https://crm.example/mobile/sms/history/add";

    /**
     * Created lazily on the first getInstance call.
     */
    private static SmsRemoteService instance;

    public static SmsRemoteService getInstance() {
        if (instance == null) instance = new SmsRemoteService();
        return instance;
    }

    /**
     * Sends start and limit as strings; for example, start 20 and limit 10 ask for the third page
     * of ten. The reply is read as a Page of SmsDTO with GSON_SDF.
     */
    public void list(int start, int limit, final AsyncCallBack<Response<Page<SmsDTO>>> callback) {
        Params params = new Params();
        params.put("start", "" + start);
        params.put("limit", "" + limit);
        AscHttp.me().get(LIST, params, new Callback<Page<SmsDTO>>(callback) {
            @Override
            Page<SmsDTO> read(String res) {
                // The anonymous TypeToken keeps the generic type Page<SmsDTO>, which erasure would
                // otherwise lose.
                return Constants.GSON_SDF.fromJson(res, new TypeToken<Page<SmsDTO>>() {
                }.getType());
            }
        });
    }

    /**
     * The reply's data holds the new template's "_id".
     */
    public void addTemplate(Sms sms, final AsyncCallBack<Response<JsonObject>> callback) {
        AscHttp.me().post(ADD, toJson(sms), new Callback<JsonObject>(callback) {
            @Override
            JsonObject read(String res) {
                // The cast fails when the reply is not a JSON object, for example an array, and
                // Callback then reports 400.
                return (JsonObject) new JsonParser().parse(res);
            }
        });
    }

    /**
     * Sends only title, content and signature, and passes the reply body on unparsed as a String.
     * sms needs a remote id, because replace throws on a null one.
     */
    public void update(Sms sms, final AsyncCallBack<Response<String>> callback) {
        AscHttp.me().post(UPDATE.replace(":id", sms.getRemoteId()), toJson(sms), new Callback<String>(callback));
    }

    public void delete(String remoteId, final AsyncCallBack<Response<String>> callback) {
        // Posts no body and passes the raw reply through as a String.
        AscHttp.me().post(DELETE.replace(":id", remoteId), new Callback<String>(callback));
    }

    /**
     * Records a sent SMS. phones holds the recipients, each followed by a comma, e.g.
     * "13800000000,13900000000,".
     */
    public void addHistoryMsg(StringBuffer phones, String body, Date createdOn, String isOwner,
                              final AsyncCallBack<Response<JsonObject>> callback) {
        JsonObject jo = new JsonObject();
        // Sent as one string, trailing comma included.
        jo.addProperty("phones", phones.toString());
        jo.addProperty("content", body);
        // Sent as epoch milliseconds, so createdOn must not be null.
        jo.addProperty("createdOn", createdOn.getTime());
        jo.addProperty("isOwner", isOwner);
        AscHttp.me().post(ADD_HISTORY, jo, new Callback<JsonObject>(callback) {
            @Override
            JsonObject read(String res) {
                return (JsonObject) new JsonParser().parse(res);
            }
        });
    }

    /**
     * Uploads the templates that SMSService lists as unsynced, one after another: one without a
     * remote id is added, one with it updated. Ends with the number uploaded and the templates the
     * server refused as existing (103000).
     */
    public void uploadUnSync(final AsyncCallBack<Response<SyncSmsResponse>> callBack) {
        // Starts with zero successes and an empty refused list. The list from listUnSync is used
        // up, because each step removes its head.
        uploadUnSync(SMSService.getInstance().listUnSync(), callBack, 0, new ArrayList<Sms>());
    }

    private void uploadUnSync(final List<Sms> smsList, final AsyncCallBack<Response<SyncSmsResponse>> callBack,
                              final int successQuantity, final List<Sms> existSmsList) {
        // The end case, reached when the list is null or empty, including at the very start. The
        // callback then always gets state 200, even if every upload failed.
        if (smsList == null || smsList.isEmpty()) {
            Response<SyncSmsResponse> response = new Response<SyncSmsResponse>();
            response.setState(200);
            SyncSmsResponse res = new SyncSmsResponse();
            res.setSuccessQuantity(successQuantity);
            res.setExistSmsList(existSmsList);
            response.setData(res);
            callBack.onSuccess(response);
            return;
        }
        // Removing the head shrinks the shared list, so the next step sees only the rest; three
        // templates take three steps, then end here with an empty list.
        final Sms sms = smsList.remove(0);
        AsyncCallBack<Response<JsonObject>> next = new AsyncCallBack<Response<JsonObject>>() {
            @Override
            public void onSuccess(Response<JsonObject> response) {
                // Marked synced on any success, whether it was an add or an update.
                sms.setIsSync(true);
                // An update's read returns null, so only an add's reply can change the remote id.
                if (response.getData() != null && response.getData().get("_id") != null) {
                    sms.setRemoteId(response.getData().get("_id").getAsString());
                }
                SMSService.getInstance().save(sms);
                // The next step starts inside the reply callback, which keeps the requests one
                // after another; the counter grows by one for each accepted template.
                uploadUnSync(smsList, callBack, successQuantity + 1, existSmsList);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Any other failure is skipped without being counted or kept. The template is not
                // saved, so it stays unsynced locally.
                if (errorNo == 103000) existSmsList.add(sms);
                uploadUnSync(smsList, callBack, successQuantity, existSmsList);
            }
        };
        // A template without a remote id is added; one that has it is updated in place.
        if (sms.getRemoteId() == null) {
            addTemplate(sms, next);
        } else {
            // An update keeps the remote id, so its reply is not read.
            AscHttp.me().post(UPDATE.replace(":id", sms.getRemoteId()), toJson(sms), new Callback<JsonObject>(next) {
                @Override
                JsonObject read(String res) {
                    return null;
                }
            });
        }
    }

    /**
     * Only the three editable fields are sent; the remote id travels in the URL, and the flags are
     * not sent.
     */
    private JsonObject toJson(Sms sms) {
        JsonObject jo = new JsonObject();
        jo.addProperty("title", sms.getTitle());
        jo.addProperty("content", sms.getContent());
        jo.addProperty("signature", sms.getSignature());
        return jo;
    }

    /**
     * Result of uploadUnSync.
     */
    public class SyncSmsResponse {
        /**
         * Number of templates the server accepted during this run.
         */
        private int successQuantity;
        /**
         * The templates refused with 103000, in the order they were tried.
         */
        private List<Sms> existSmsList;

        public int getSuccessQuantity() {
            return successQuantity;
        }

        public void setSuccessQuantity(int successQuantity) {
            this.successQuantity = successQuantity;
        }

        public List<Sms> getExistSmsList() {
            return existSmsList;
        }

        public void setExistSmsList(List<Sms> existSmsList) {
            this.existSmsList = existSmsList;
        }
    }

    /**
     * Hands the reply, read by read (the raw body unless overridden), to callback as a Response of
     * state 200; a reply that does not read fails with 400, a failed request with the server's
     * status and message.
     */
    private static class Callback<T> extends AsyncCallBack<String> {
        /**
         * May be null; every event is then dropped, though onSuccess still logs the body first.
         */
        private final AsyncCallBack<Response<T>> callback;

        Callback(AsyncCallBack<Response<T>> callback) {
            this.callback = callback;
        }

        @SuppressWarnings("unchecked")
        T read(String res) {
            // The default returns the raw body cast to T; requests whose T is not String override
            // it.
            return (T) res;
        }

        @Override
        public void onStart() {
            if (callback != null) callback.onStart();
        }

        @Override
        public void onSuccess(String res) {
            // Logs every reply body, even when no callback is waiting for it.
            XLog.d("SmsRemoteService ->" + res);
            if (callback == null) return;
            Response<T> response = new Response<T>();
            // read runs before state is set, so a reply that fails to read never reaches the
            // caller's onSuccess.
            try {
                response.setData(read(res));
            } catch (Exception e) {
                // The exception is passed on here, unlike in onFailure, where the cause is
                // dropped.
                callback.onFailure(e, 400, "请检查网络连接");
                return;
            }
            response.setState(200);
            callback.onSuccess(response);
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            if (callback == null) return;
            try {
                // Reads strMsg as an error body: for example, status "103000" with its message
                // becomes errorNo 103000 with that text. The errorNo that came in is ignored.
                ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                callback.onFailure(null, Integer.parseInt(errorDTO.getStatus()), errorDTO.getMessage());
            } catch (Exception e) {
                // Any reading problem, such as a null or non-JSON body, a missing status or a
                // non-numeric one, maps to 404.
                callback.onFailure(null, 404, "请检查网络连接");
            }
        }
    }
}
