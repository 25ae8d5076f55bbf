/*
 * Wraps the sale-lead HTTP endpoints in methods that turn each server reply into a Response and
 * pass it to the caller's AsyncCallBack. Every request goes out asynchronously through
 * AscHttp.me(). Success handlers set state 200 and attach the raw body, one parsed field or
 * nothing. Failure handlers try to read the error body as an ErrorDTO and report its message,
 * falling back to a fixed network-check message. The three list queries also start a separate
 * device-token refresh whose answer sets the clear-task flag in preferences, and uploadUnSync
 * sends the locally unsynced leads one request at a time, chaining each upload from the previous
 * callback.
 */
package cn.obrotec.sa.remote.service.contact;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.SaleLead;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.support.UmengMessageRemoteService;
import cn.obrotec.sa.service.contact.SaleLeadService;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 购车意向相关远程操作类
 */
public class SaleLeadRemoteService {

    /**
     * Lazily created shared instance; every other field is a static constant, so callers share
     * nothing beyond this reference.
     */
    private static SaleLeadRemoteService instance;

    public static SaleLeadRemoteService getInstance() {
        // The first call creates the instance and every later call returns that same object.
        if (instance == null) instance = new SaleLeadRemoteService();
        return instance;
    }

    /**
     * List endpoint used by saleLead, queried with a GET and the App token.
     */
    public static final String SALE_LEAD = "https://api.example/mobile/saleLead/queryAll";

    /**
     * Queried by both newSaleLead and getLeadOrCustInfoByMsgId, with the message id sent as the
     * "mid" parameter.
     */
    public static final String NEW_SALELEAD = "https://api.example/back/data/mobile/getLeadOrCustInfoByMsgId";

    /**
     * Create endpoint; add(Boolean, ...) compares its chosen URL against this constant to know
     * whether the reply carries a new "_id".
     */
    public static final String ADD = "https://api.example/mobile/saleLead/add";

    /**
     * The ":id" segment is a placeholder that cancel replaces with the lead id, so id "42" yields
     * a path ending in "/updateStatus/42".
     */
    public static final String CANCEL = "https://api.example/mobile/saleLead/updateStatus/:id";

    /**
     * Uses the same ":id" placeholder, filled by update(String, ...).
     */
    public static final String UPDATE_HISTORY_COUNT = "https://api.example/mobile/saleLead/updateCount/:id";

    /**
     * Target of update(SaleLead, ...) and of add(Boolean, ...) whenever the lead already has a
     * non-empty remote id.
     */
    public static final String UPDATE = "https://api.example/mobile/151203/saleLead/update";

    public static final String ADD_SALELEAD_HISTORY = "https://api.example/back/data/leadHistory/callback";

    public static final String SALELEAD_IP_REWARDS = "https://api.example/back/data/leadHistory/rewardOfLeadIpCallout";

    /**
     * Fetches data for a message id with a GET and hands the reply back as unparsed JSON text in
     * Response.getData(), so callers must parse it themselves.
     */
    public void newSaleLead(String remoteId, int start, int limit, final int flag, final AsyncCallBack<Response<String>> callback){

        // Numbers are sent as strings, so limit 20 and flag 1 travel as "20" and "1".
        Params params = new Params();
        params.put("limit", "" + limit);
        params.put("flag", "" + flag);
        params.put("mid", "" + remoteId);

        String path = NEW_SALELEAD.replace(":mid", remoteId);
        AscHttp.me().get(path, params, new AsyncCallBack<String>() {
                    @Override
                    public void onStart() {
                        // onStart is forwarded only when a callback was supplied; every handler in
                        // this class uses the same null guard.
                        if (callback != null) callback.onStart();
                    }

                    @Override
                    public void onSuccess(String res) {
                        super.onSuccess(res);
                        System.out.println("SaleLeadRemoteService.saleLead:" + res);
                        if (callback != null) {
                            try {
                                // The try also covers the caller's own onSuccess, so an exception
                                // thrown there comes back to the same callback as a 400 failure.
                                Response<String> response = new Response<>();
                                response.setData(res);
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
                        try{
                            if(callback != null) {
                                // The server's error number is not passed on; the ErrorDTO message
                                // is always reported with code 404. If the body is not valid
                                // ErrorDTO JSON or parses to null, the catch sends the fixed
                                // network message instead.
                                ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                                callback.onFailure(null, 404, errorDTO.getMessage());
                            }
                        }catch (Exception e){
                            callback.onFailure(null, 404, "请检查网络连接");
                        }
                    }
                }
        );


        // Starts alongside the lead query rather than after it; its outcome never reaches the
        // caller's callback and only changes preferences.
        UmengMessageRemoteService.getInstance().updateUmengDeviceToken(App.getApp(), new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if(response != null){
                    // A clear-task answer stores the flag as true and sets the preference keyed by
                    // the logged-in user's phone to null; any other answer stores false, and a
                    // null response leaves the flag untouched.
                    if(response.isClearTask()){
                        PreferencesUtil.putBoolean(Constants.KEY_IS_CLEAR_TASK, true);
                        PreferencesUtil.putString(App.getLoginUser().getPhone(), null);
                    }else{
                        PreferencesUtil.putBoolean(Constants.KEY_IS_CLEAR_TASK, false);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String message) {
                super.onFailure(t, errorNo, message);
            }
        });
    }

    /**
     * Same reply handling and token refresh as newSaleLead, with NEW_SALELEAD used as-is and the
     * message id, limit and flag sent as query parameters.
     */
    public void getLeadOrCustInfoByMsgId(String remoteId, int start, int limit, final int flag, final AsyncCallBack<Response<String>> callback){

        Params params = new Params();
        params.put("mid", ""+remoteId);
        params.put("limit", "" + limit);
        params.put("flag", "" + flag);

        AscHttp.me().get(NEW_SALELEAD, params, new AsyncCallBack<String>() {
                    @Override
                    public void onStart() {
                        if (callback != null) callback.onStart();
                    }

                    @Override
                    public void onSuccess(String res) {
                        super.onSuccess(res);
                        System.out.println("SaleLeadRemoteService.saleLead:" + res);
                        if (callback != null) {
                            try {
                                Response<String> response = new Response<>();
                                response.setData(res);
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
                        try{
                            if(callback != null) {
                                ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                                callback.onFailure(null, 404, errorDTO.getMessage());
                            }
                        }catch (Exception e){
                            callback.onFailure(null, 404, "请检查网络连接");
                        }
                    }
                }
        );


        // Same clear-task bookkeeping as in newSaleLead, again independent of the lead query's
        // result.
        UmengMessageRemoteService.getInstance().updateUmengDeviceToken(App.getApp(), new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if(response != null){
                    if(response.isClearTask()){
                        PreferencesUtil.putBoolean(Constants.KEY_IS_CLEAR_TASK, true);
                        PreferencesUtil.putString(App.getLoginUser().getPhone(), null);
                    }else{
                        PreferencesUtil.putBoolean(Constants.KEY_IS_CLEAR_TASK, false);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String message) {
                super.onFailure(t, errorNo, message);
            }
        });
    }


    /**
     * Lists leads from SALE_LEAD, authenticating with the App token in the "auth" parameter
     * instead of a message id; the reply text is passed back unparsed.
     */
    public void saleLead(int start, int limit, final int flag, final AsyncCallBack<Response<String>> callback) {
        Params params = new Params();
        params.put("auth", App.getToken());
        params.put("limit", "" + limit);
        params.put("flag", "" + flag);

        AscHttp.me().get(SALE_LEAD, params, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null) callback.onStart();
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                System.out.println("SaleLeadRemoteService.saleLead:" + res);
                if (callback != null) {
                    try {
                        Response<String> response = new Response<>();
                        response.setData(res);
                        response.setState(200);
                        callback.onSuccess(response);
                    } catch (Exception e) {
                        // In this method a failure while wrapping the reply is also logged before
                        // it is reported as a 400 failure.
                        XLog.d("SaleLeadRemoteService saleLead exception e:" + e.toString());
                        callback.onFailure(null, 400, "请检查网络连接");
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try{
                    if(callback != null) {
                        ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        callback.onFailure(null, 404, errorDTO.getMessage());
                    }
                }catch (Exception e){
                    callback.onFailure(null, 404, "请检查网络连接");
                }
            }
        });


        // Same device-token refresh and clear-task handling as the two message-id queries.
        UmengMessageRemoteService.getInstance().updateUmengDeviceToken(App.getApp(), new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if(response != null){
                    if(response.isClearTask()){
                        PreferencesUtil.putBoolean(Constants.KEY_IS_CLEAR_TASK, true);
                        PreferencesUtil.putString(App.getLoginUser().getPhone(), null);
                    }else{
                        PreferencesUtil.putBoolean(Constants.KEY_IS_CLEAR_TASK, false);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String message) {
                super.onFailure(t, errorNo, message);
            }
        });
    }



    /**
     * Creates or updates a lead through one call: a non-empty remote id adds "saleLeadId" and
     * switches the target to UPDATE, otherwise the body goes to ADD.
     */
    public void add(Boolean batch, final SaleLead saleLead, final AsyncCallBack<Response<String>> callback) {
        JsonObject jo = new JsonObject();
        // name, phone and sex are always written, so a null value reaches the server as JSON null.
        // Most other fields are added only when non-null, so absent values send no key at all.
        jo.addProperty("name", saleLead.getName());
        jo.addProperty("phone", saleLead.getPhone());
        // The model id takes priority over the series id, and serialId is sent only when one of
        // them is present; an empty series id string counts as absent.
        if (saleLead.getSerialModelId() != null) {
            jo.addProperty("serialId", saleLead.getSerialModelId());
        } else if (StringUtil.isNotEmpty(saleLead.getSerialId())) {
            jo.addProperty("serialId", saleLead.getSerialId());
        }
        if(saleLead.getRemark() != null){
            jo.addProperty("remark", saleLead.getRemark());
        }
        jo.addProperty("sex", saleLead.getSex());
        if (saleLead.getJob() != null) {
            jo.addProperty("job", saleLead.getJob());
        }
        if (saleLead.getProvince() != null) {
            jo.addProperty("province", saleLead.getProvince());
        }
        if (saleLead.getCity() != null) {
            jo.addProperty("city", saleLead.getCity());
        }
        if (saleLead.getDistrict() != null) {
            jo.addProperty("district", saleLead.getDistrict());
        }
        if (saleLead.getAddress() != null) {
            jo.addProperty("address", saleLead.getAddress());
        }
        if (saleLead.getBackupPhone() != null) {
            jo.addProperty("backupPhone", saleLead.getBackupPhone());
        }
        if (saleLead.getWeixin() != null) {
            jo.addProperty("weixin", saleLead.getWeixin());
        }
        if (saleLead.getPrePayMode() != null) {
            jo.addProperty("prePayMode", saleLead.getPrePayMode());
        }
        if (saleLead.getPreOrder() != null) {
            jo.addProperty("preOrder", saleLead.getPreOrder());
        }
        if (saleLead.getQuoteInfo() != null) {
            jo.addProperty("quoteInfo", saleLead.getQuoteInfo());
        }
        if (saleLead.getPromotion() != null) {
            jo.addProperty("promotion", saleLead.getPromotion());
        }

        String url = ADD;
        if(StringUtil.isNotEmpty(saleLead.getRemoteId())){
            jo.addProperty("saleLeadId", saleLead.getRemoteId());
            url = UPDATE;
        }
        // Copied into a final local so the anonymous handler can compare it with ADD and tell
        // which endpoint answered.
        final String urlPath = url;
        AscHttp.me().post(urlPath, jo, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null) callback.onStart();
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                if (callback != null) {
                    try {
                        // Parsing runs for both endpoints, so a reply that is not a JSON object
                        // makes the cast throw, and the caller gets a 400 failure even after an
                        // update.
                        JsonObject jo = (JsonObject) new JsonParser().parse(res);
                        Response<String> response = new Response<>();
                        // Only a create reads the new record's "_id"; after an update the data
                        // stays unset, and uploadUnSync then keeps the lead's existing remote id.
                        if(urlPath.equals(ADD)) {
                            String customerRemoteId = jo.get("_id").getAsString();
                            response.setData(customerRemoteId);
                        }
                        response.setState(200);
                        callback.onSuccess(response);
                    } catch (Exception e) {
                        // Also reached when a create reply has no "_id" field, because get returns
                        // null and getAsString then throws.
                        callback.onFailure(null, 400, "请检查网络连接");
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (callback != null) {
                    try {
                        ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        //手机号已存在特别处理
                        String status = errorDTO.getStatus();
                        // Statuses "103000" and "130003" are passed on as error numbers 103000 and
                        // 130003 so callers such as uploadUnSync can tell them apart. Any other
                        // status, including a missing one, becomes 404.
                        if(status!=null &&  status.equals("103000")){
                            callback.onFailure(null, 103000, errorDTO.getMessage());
                        }else if(status !=null &&  status.equals("130003")){
                            callback.onFailure(null, 130003, errorDTO.getMessage());
                        }else{
                            callback.onFailure(null, 404, errorDTO.getMessage());
                        }
                    } catch (Exception e) {
                        // Reached when the error body is not valid ErrorDTO JSON or parses to
                        // null.
                        callback.onFailure(null, 404, "请检查网络连接");
                    }
                }
            }
        });
    }

    /**
     * Disables a lead: the id fills the ":id" slot of CANCEL, and the reason and source travel in
     * the JSON body. The reply body is ignored and success carries no data.
     */
    public void cancel(String id, String cancelReason, String createSource, final AsyncCallBack<Response<String>> callback) {
        JsonObject jo = new JsonObject();
        jo.addProperty("disableReason", cancelReason);
        jo.addProperty("createSource", createSource);

        // A null id makes String.replace throw a NullPointerException here, before any request is
        // sent.
        String path = CANCEL.replace(":id", id);
        AscHttp.me().post(path, jo, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null) callback.onStart();
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                if (callback != null) {
                    Response<String> response = new Response<>();
                    response.setState(200);
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    if (callback != null) {
                        ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        callback.onFailure(null, 404, errorDTO.getMessage());
                    }
                } catch (Exception e) {
                    callback.onFailure(null, 404, "请检查网络连接");
                }
            }
        });
    }

    /**
     * Posts an empty JSON object to the update-count path, so the lead is identified by the path
     * alone. The callback learns only success or failure.
     */
    public void update(String id, final AsyncCallBack<Response<String>> callback) {
        JsonObject jo = new JsonObject();

        String path = UPDATE_HISTORY_COUNT.replace(":id", id);
        AscHttp.me().post(path, jo, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null) callback.onStart();
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                if (callback != null) {
                    Response<String> response = new Response<>();
                    response.setState(200);
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    if (callback != null) {
                        ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        callback.onFailure(null, 404, errorDTO.getMessage());
                    }
                } catch (Exception e) {
                    callback.onFailure(null, 404, "请检查网络连接");
                }
            }
        });
    }


    /**
     * Create-only variant: it always posts to ADD, also sends source, source1 and source2, and
     * returns the whole parsed reply object rather than just its "_id".
     */
    public void add(final SaleLead saleLead, final AsyncCallBack<Response<JsonObject>> callback) {
        JsonObject jo = new JsonObject();
        jo.addProperty("name", saleLead.getName());
        jo.addProperty("phone", saleLead.getPhone());
        if (saleLead.getSerialModelId() != null) {
            jo.addProperty("serialId", saleLead.getSerialModelId());
        } else if (StringUtil.isNotEmpty(saleLead.getSerialId())) {
            jo.addProperty("serialId", saleLead.getSerialId());
        }
        if (saleLead.getSource() != null) {
            jo.addProperty("source", saleLead.getSource());
        }
        if(saleLead.getRemark() != null){
            jo.addProperty("remark", saleLead.getRemark());
        }
        jo.addProperty("sex", saleLead.getSex());
        if (saleLead.getJob() != null) {
            jo.addProperty("job", saleLead.getJob());
        }
        if (saleLead.getProvince() != null) {
            jo.addProperty("province", saleLead.getProvince());
        }
        if (saleLead.getCity() != null) {
            jo.addProperty("city", saleLead.getCity());
        }
        if (saleLead.getDistrict() != null) {
            jo.addProperty("district", saleLead.getDistrict());
        }
        if (saleLead.getAddress() != null) {
            jo.addProperty("address", saleLead.getAddress());
        }
        if (saleLead.getBackupPhone() != null) {
            jo.addProperty("backupPhone", saleLead.getBackupPhone());
        }
        if (saleLead.getWeixin() != null) {
            jo.addProperty("weixin", saleLead.getWeixin());
        }
        if (saleLead.getPrePayMode() != null) {
            jo.addProperty("prePayMode", saleLead.getPrePayMode());
        }
        if (saleLead.getPreOrder() != null) {
            jo.addProperty("preOrder", saleLead.getPreOrder());
        }
        if (saleLead.getQuoteInfo() != null) {
            jo.addProperty("quoteInfo", saleLead.getQuoteInfo());
        }
        if (saleLead.getPromotion() != null) {
            jo.addProperty("promotion", saleLead.getPromotion());
        }

        if (saleLead.getSource1() != null) {
            jo.addProperty("source1", saleLead.getSource1());
        }
        if (saleLead.getSource2() != null) {
            jo.addProperty("source2", saleLead.getSource2());
        }

        AscHttp.me().post(ADD, jo, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null) callback.onStart();
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                if (callback != null) {
                    try {
                        JsonObject jo = (JsonObject) new JsonParser().parse(res);
                        Response<JsonObject> response = new Response<>();
                        response.setData(jo);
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
                try {
                    if (callback != null) {
                        ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        // The server status becomes the error number, so "130003" arrives as
                        // 130003. A null or non-numeric status makes parseInt throw, and the catch
                        // then reports 404 with the network message.
                        callback.onFailure(null, Integer.parseInt(errorDTO.getStatus()), errorDTO.getMessage());
                    }
                } catch (Exception e) {
                    callback.onFailure(null, 404, "请检查网络连接");
                }
            }
        });
    }

    /**
     * Starts a sync of every lead the local service lists as unsynced. callBack must be non-null,
     * because it is called directly without a guard.
     */
    public void uploadUnSync(final AsyncCallBack<Response<SyncSaleLeadResponse>> callBack){
        final List<SaleLead> unSyncList = SaleLeadService.getInstance().listUnSync();
        XLog.d("SaleleadRemoteService uploadUnSync unSyncList.size="+(unSyncList==null?"null":unSyncList.size()));
        // Collects leads the server rejected with 103000 or 130003; the list is returned inside
        // SyncSaleLeadResponse at the end.
        List<SaleLead> existPhoneSaleLeadList = new ArrayList<>();
        if(unSyncList==null || unSyncList.size()==0){
            Response<SyncSaleLeadResponse> response = new Response<>();
            response.setState(200);
            response.setMessage("无需要同步的数据");
            response.setData(null);
            // With nothing to send, the method answers success at once with null data, so callers
            // must check for null before reading any totals.
            callBack.onSuccess(response);
        }else{
            // The helper consumes the list from the local service in place, removing each lead
            // after its request completes.
            uploadUnSync(unSyncList, callBack, 0, existPhoneSaleLeadList);
        }
    }

    /**
     * Recursive step that sends the head of the list and continues from inside that request's
     * callback, so uploads run strictly one after another. The success count and the rejected list
     * are passed through each call. Example: three leads where the first succeeds, the second
     * fails with 130003 and the third fails with 404 end with successQuantity 1 and one rejected
     * entry.
     */
    private void uploadUnSync(final List<SaleLead> saleLeadList, final AsyncCallBack<Response<SyncSaleLeadResponse>> callBack, final int successQuantity, final List<SaleLead> existPhoneSaleLeadList){
        // Terminal case, reached once every lead has been removed, which builds the final totals.
        if(saleLeadList==null || saleLeadList.size()==0){
            Response<SyncSaleLeadResponse> response = new Response<>();
            response.setState(200);
            response.setMessage("同步结束");
            SyncSaleLeadResponse res = new SyncSaleLeadResponse();
            res.setSuccessQuantity(successQuantity);
            res.setExistPhoneList(existPhoneSaleLeadList);
            response.setData(res);
            callBack.onSuccess(response);
        }else{
            final SaleLead saleLead = saleLeadList.get(0);
            // A lead is sent when it has no remote id or is not flagged as synced. add(true, ...)
            // then chooses ADD when the remote id is empty and UPDATE when one already exists.
            if(saleLead.getRemoteId()==null || saleLead.getIsSync()==null || !saleLead.getIsSync()){
                add(true, saleLead, new AsyncCallBack<Response<String>>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        super.onSuccess(response);
                        // The lead is flagged as synced and, after a create, given the server's
                        // "_id" before the local save; after an update its stored remote id is
                        // left as it was.
                        saleLead.setIsSync(true);
                        if(StringUtil.isNotEmpty(response.getData())){
                            saleLead.setRemoteId(response.getData());
                        }
                        SaleLeadService.getInstance().save(saleLead);
                        // Removing the head before recursing is what moves the loop forward; the
                        // same list object is passed to the next step.
                        saleLeadList.remove(0);
                        // Only successful uploads are counted; every failure branch below passes
                        // successQuantity on unchanged.
                        int count = successQuantity + 1;
                        uploadUnSync(saleLeadList, callBack, count, existPhoneSaleLeadList);
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        //手机号已存在特别处理
                        if(errorNo==130003){
                            // The status code goes into remark and the server message, or an empty
                            // string, into address, overwriting both on the in-memory lead. No
                            // local save happens on this path.
                            saleLead.setRemark("130003");
                            saleLead.setAddress(strMsg==null?"":strMsg);
                            existPhoneSaleLeadList.add(saleLead);
                            saleLeadList.remove(0);
                        }else if(errorNo==103000){
                            saleLead.setRemark("103000");
                            saleLead.setAddress(strMsg==null?"":strMsg);
                            existPhoneSaleLeadList.add(saleLead);
                            saleLeadList.remove(0);
                        }else{
                            // Any other failure drops the lead from this run without recording it,
                            // and the sync carries on with the next lead.
                            saleLeadList.remove(0);
                        }
                        uploadUnSync(saleLeadList, callBack, successQuantity, existPhoneSaleLeadList);
                    }
                });
            }
        }
    }

    /**
     * Result of one sync run: how many leads were uploaded and which came back with the two
     * rejection statuses. As a non-static inner class, each instance is tied to an enclosing
     * SaleLeadRemoteService, like the one the helper creates it from.
     */
    public class SyncSaleLeadResponse{
        /**
         *  返回<103000、130003>的意向客户
         */
        private List<SaleLead> existPhoneList;

        /**
         * 成功同步数量
         */
        private int successQuantity;

        public int getSuccessQuantity() {
            return successQuantity;
        }

        public void setSuccessQuantity(int successQuantity) {
            this.successQuantity = successQuantity;
        }

        public List<SaleLead> getExistPhoneList() {
            return existPhoneList;
        }

        public void setExistPhoneList(List<SaleLead> existPhoneList) {
            this.existPhoneList = existPhoneList;
        }
    }

    /**
     * Edits an existing lead at UPDATE, adding the logged-in user's name as "saleName". The
     * request is sent only when the lead has a remote id, and source1 and source2 are added only
     * in that case.
     */
    public void update(final SaleLead customer, final AsyncCallBack<Response<String>> callback){
        JsonObject jo = new JsonObject();
        // saleLeadId, name, backupPhone and sex are written even when null, and gson stores such
        // values as JSON null.
        jo.addProperty("saleLeadId", customer.getRemoteId());
        jo.addProperty("name", customer.getName());
        jo.addProperty("backupPhone", customer.getBackupPhone());
        jo.addProperty("sex", customer.getSex());
        if (customer.getSerialModelId() != null) {
            jo.addProperty("serialId", customer.getSerialModelId());
        } else if (StringUtil.isNotEmpty(customer.getSerialId())) {
            jo.addProperty("serialId", customer.getSerialId());
        }
        if(customer.getJob()!=null){
            jo.addProperty("job", customer.getJob());
        }
        if(customer.getStatus()!=null){
            jo.addProperty("status", customer.getStatus());
        }
        // App.getLoginUser() must return a user here, otherwise the call throws before any request
        // is built.
        if (App.getLoginUser().getName() != null) {
            jo.addProperty("saleName", App.getLoginUser().getName());
        }
        if(customer.getRemark()!=null){
            jo.addProperty("remark", customer.getRemark());
        }
        if(customer.getProvince()!=null){
            jo.addProperty("province", customer.getProvince());
        }
        if(customer.getCity()!=null){
            jo.addProperty("city", customer.getCity());
        }
        if(customer.getDistrict()!=null){
            jo.addProperty("district", customer.getDistrict());
        }
        if(customer.getAddress()!=null){
            jo.addProperty("address", customer.getAddress());
        }
        if(customer.getBackupPhone()!=null){
            jo.addProperty("backupPhone", customer.getBackupPhone());
        }
        if(customer.getWeixin()!=null){
            jo.addProperty("weixin", customer.getWeixin());
        }
        if(customer.getPrePayMode()!=null){
            jo.addProperty("prePayMode", customer.getPrePayMode());
        }
        if(customer.getPreOrder()!=null){
            jo.addProperty("preOrder", customer.getPreOrder());
        }
        if(customer.getQuoteInfo()!=null){
            jo.addProperty("quoteInfo", customer.getQuoteInfo());
        }
        if(customer.getPromotion()!=null){
            jo.addProperty("promotion", customer.getPromotion());
        }

        if(customer.getRemoteId() != null){

            if(customer.getSource1() != null){
                jo.addProperty("source1", customer.getSource1());
            }
            if(customer.getSource2()!=null){
                jo.addProperty("source2", customer.getSource2());
            }

            AscHttp.me().post(UPDATE,jo, new AsyncCallBack<String>() {
                @Override
                public void onStart() {
                    if (callback != null) callback.onStart();
                }

                @Override
                public void onSuccess(String res) {
                    super.onSuccess(res);
                    if (callback != null) {
                        // The reply body is not read, so success returns no data, unlike
                        // addSaleLeadHistory.
                        Response<String> response = new Response<>();
                        response.setState(200);
                        callback.onSuccess(response);
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    try {
                        if (callback != null) {
                            ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                            callback.onFailure(null, 404, errorDTO.getMessage());
                        }
                    } catch (Exception e) {
                        callback.onFailure(null, 404, "请检查网络连接");
                    }
                }
            });
        }
    }


    /**
     * Records one call against a lead at the history callback endpoint and returns the raw reply
     * text for the caller to parse.
     */
    public void addSaleLeadHistory(final String saleLeadRemoteId, String recordFileName, Long duration, final AsyncCallBack<Response<String>> callback) {
        XLog.d("SaleLeadRemoteService addSaleLeadHistory");
        JsonObject jo = new JsonObject();
        jo.addProperty("saleLeadId", saleLeadRemoteId);
        // contactOn is the device clock in epoch milliseconds, taken when the request is built
        // rather than when the call took place.
        jo.addProperty("contactOn", new Date().getTime());
        // A missing recording name is sent as an empty string instead of JSON null; duration gets
        // no such default.
        jo.addProperty("fileName", recordFileName==null?"":recordFileName);
        jo.addProperty("duration", duration);
        AscHttp.me().post(ADD_SALELEAD_HISTORY, jo, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null) callback.onStart();
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                if (callback != null) {
                    Response<String> response = new Response<>();
                    response.setData(res);
                    response.setState(200);
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    if (callback != null) {
                        ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        callback.onFailure(null, 404, errorDTO.getMessage());
                    }
                } catch (Exception e) {
                    callback.onFailure(null, 404, "请检查网络连接");
                }
            }
        });
    }

    /**
     * Sends one call-history record's remote id as "historyId" to the reward endpoint and passes
     * the reply text back unparsed.
     */
    public void getSaleLeadIpRewards(String saleLeadHistoryRemoteId, final AsyncCallBack<Response<String>> callback) {
        XLog.d("SaleLeadRemoteService getSaleLeadIpRewards");
        JsonObject jo = new JsonObject();
        jo.addProperty("historyId", saleLeadHistoryRemoteId);
        AscHttp.me().post(SALELEAD_IP_REWARDS, jo, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null) callback.onStart();
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                if (callback != null) {
                    Response<String> response = new Response<>();
                    response.setData(res);
                    response.setState(200);
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    if (callback != null) {
                        ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        callback.onFailure(null, 404, errorDTO.getMessage());
                    }
                } catch (Exception e) {
                    callback.onFailure(null, 404, "请检查网络连接");
                }
            }
        });
    }
}
