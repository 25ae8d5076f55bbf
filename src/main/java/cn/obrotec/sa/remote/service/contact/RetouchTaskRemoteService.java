/*
 * Wraps the retouch-task endpoints behind one shared instance. Each public method builds query
 * params or a JSON body, starts a GET or POST through AscHttp.me(), and adapts the string callback
 * into an AsyncCallBack<Response<String>> for the caller. On success the raw response text goes to
 * the caller as Response data with state 200; cancelTask sends state only. Failures are parsed as
 * ErrorDTO JSON and reported as 404, either with the server message or with a fixed network-check
 * text when parsing fails. retouchTasks, retouchTaskList, querybycid and finishTasks also refresh
 * the device token, whose reply sets the clear-task preference and may overwrite the phone-keyed
 * fromTime value that retouchTasks and retouchTaskList read.
 */
package cn.obrotec.sa.remote.service.contact;

import android.text.TextUtils;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.support.UmengMessageRemoteService;
import cn.obrotec.sa.util.DateUtil;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.JsonObject;

/**
 * Holds no per-call state. Its only field is the shared instance that getInstance() creates on
 * first use, so calls differ only by their arguments and what preferences hold at call time.
 */
public class RetouchTaskRemoteService {

    private static RetouchTaskRemoteService instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static RetouchTaskRemoteService getInstance() {
        if (instance == null) {
            instance = new RetouchTaskRemoteService();
        }
        return instance;
    }

    /**
     * Shared by retouchTasks and finishTasks, which differ only in the params they send.
     */
    public static final String RETOUCH_TASKS = "https://crm.example/mobile/retouchtasks";
    /**
     * The :id placeholder is replaced with the task id by cancelTask before posting, e.g. id 42
     * turns the trailing :id into 42.
     */
    public static final String CANCEL_TASK = "https://crm.example/mobile/retouchtask/cancel/:id";
    /**
     * Used by both retouchTaskList and retouchTaskListOfToday.
     */
    public static final String RETOUCH_TASK_LIST = "https://crm.example/back/data/mobile/getRetouchTaskList";
    public static final String QUERY_BY_CID = "https://crm.example/back/data/mobile/retouchtasks/querybycid";
    /**
     * Used only by caculateNextTelTaskTime.
     */
    public static final String SCHEDULE_DATE_OF_NEXT_TASK = "https://crm.example/back/data/mobile/scheduleDateOfNextTask";


    /**
     * Sends auth, limit, flag and an optional fromTime, then starts the device-token refresh.
     * App.getLoginUser() must be non-null here, since its phone is read with no check.
     */
    public void retouchTasks(int start, int limit, int flag, final AsyncCallBack<Response<String>> callback) {
        String fromTime = "";
        // The stored value is keyed by the login user's phone number. The token reply further down
        // can overwrite it with null when the server asks to clear tasks.
        fromTime = PreferencesUtil.getString(App.getLoginUser().getPhone());
        XLog.d("devC---->" + fromTime);

        Params params = new Params();
        params.put("auth", App.getToken());
        // fromTime is left out when the stored value is empty or is the literal text null. For
        // example, a stored "null" gives a request that carries only auth, limit and flag.
        if (StringUtil.isNotEmpty(fromTime) && !fromTime.equals("null")) {
            params.put("fromTime", fromTime);
        }
        // Numbers travel as strings built by concatenation, e.g. limit 20 becomes "20".
        params.put("limit", "" + limit);
        params.put("flag", "" + flag);
        AscHttp.me().get(
                RETOUCH_TASKS,
                params,
                new AsyncCallBack<String>() {

                    @Override
                    public void onStart() {
                        // Every use of callback is guarded, so passing null still fires the
                        // request but reports nothing.
                        if (callback != null) {
                            callback.onStart();
                        }
                    }

                    @Override
                    public void onSuccess(String res) {
                        super.onSuccess(res);
                        System.out.println("devARetouchTaskRemoteService.retouchTasks:" + res);
                        if (callback != null) {
                            // The try also covers the caller's onSuccess. An exception thrown
                            // there comes back to the same callback as a 400 failure with the
                            // network-check text.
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
                        if (callback != null) {
                            try {
                                // strMsg is expected to be an ErrorDTO JSON body. A parse error,
                                // or a null dto from a null strMsg (which makes getMessage throw),
                                // lands in the catch below.
                                ErrorDTO dto = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO
                                        .class);
                                // With a token, the server message is forwarded as a 404 failure.
                                // Without a token, an exactly empty server message gets the fixed
                                // expiry text, and any other message is forwarded as a 404
                                // failure.
                                if (null != App.getToken() && !"".equals(App.getToken())) {
                                    // errorNo from the transport is not passed on; the caller
                                    // always sees 404 from this handler.
                                    callback.onFailure(null, 404, dto.getMessage());
                                } else {
                                    if ("".equals(dto.getMessage())) {
                                        callback.onFailure(null, 404, "codeExpired only android app");
                                    } else {
                                        callback.onFailure(null, 404, dto.getMessage());
                                    }
                                }

                            } catch (Exception e) {
                                // Reached when the body is not ErrorDTO JSON or dto is null. The
                                // caller still gets a single failure call, carrying the fixed
                                // network-check text.
                                callback.onFailure(null, 404, "请检查网络连接");
                                e.printStackTrace();
                            }
                        }
                    }
                }
        );


        //重新获取umengDeviceToken
        UmengMessageRemoteService.getInstance().updateUmengDeviceToken(App.getApp(), new AsyncCallBack<Response<String>>() {
            // This reply only touches preferences. This request's params are already built before
            // the refresh starts, so it never changes them.
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (response != null) {
                    // When isClearTask is true, the shared flag is set and null is written under
                    // the phone key, so the next retouchTasks or retouchTaskList call reads that
                    // instead of the earlier fromTime. When false, only the flag is reset.
                    if (response.isClearTask()) {
                        PreferencesUtil.putBoolean(Constants.KEY_IS_CLEAR_TASK, true);
                        // Needs a logged-in user when the reply arrives, because the phone is read
                        // again here.
                        PreferencesUtil.putString(App.getLoginUser().getPhone(), null);
                    } else {
                        PreferencesUtil.putBoolean(Constants.KEY_IS_CLEAR_TASK, false);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String message) {
                // A failed token refresh leaves both the flag and the phone-keyed value as they
                // were.
                super.onFailure(t, errorNo, message);
            }
        });
    }

    public void retouchTaskList(Long day, final AsyncCallBack<Response<String>> callback) {
        // With no logged-in user, nothing is sent and the callback is never called, not even
        // onStart.
        if (App.getLoginUser() != null) {
            String fromTime = "";
            fromTime = PreferencesUtil.getString(App.getLoginUser().getPhone());
            if (StringUtil.isNotEmpty(fromTime)) {
                XLog.d("devC---->" + fromTime);
            }

            Params params = new Params();
            params.put("auth", App.getToken());
            // day is sent for every call, whether or not it is today.
            params.put("day", "" + day);

            boolean isToday;
            try {
                isToday = DateUtil.isToday(day);
            } catch (Exception e) {
                // Any exception from DateUtil.isToday counts as "not today", which keeps the flag
                // param out of the request.
                isToday = false;
            }
            // The stored fromTime is sent as flag only when both the requested day and the stored
            // value fall on today. For a past day, or a stored value from an earlier day, the
            // server gets just auth and day.
            if (isToday) {
                if (StringUtil.isNotEmpty(fromTime) && !fromTime.equals("null")) {
                    // The stored text must parse as a long here, because this parse is outside the
                    // try above; the "null" check just before keeps that literal text away from
                    // it.
                    if (DateUtil.isToday(Long.parseLong(fromTime))) {
                        params.put("flag", fromTime);
                    }
                }
            }
            AscHttp.me().get(
                    RETOUCH_TASK_LIST,
                    params,
                    new AsyncCallBack<String>() {

                        @Override
                        public void onStart() {
                            if (callback != null) {
                                callback.onStart();
                            }
                        }

                        @Override
                        public void onSuccess(String res) {
                            super.onSuccess(res);
                            XLog.d("res=" + res);
                            if (callback != null) {
                                // As in retouchTasks, an exception from the caller's onSuccess
                                // becomes a 400 failure on the same callback.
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
                            if (callback != null) {
                                try {
                                    ErrorDTO dto = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO
                                            .class);
                                    // Same token-dependent forwarding as in retouchTasks: the
                                    // server message goes out as a 404, with the expiry text only
                                    // for an exactly empty message when there is no token.
                                    if (null != App.getToken() && !"".equals(App.getToken())) {
                                        callback.onFailure(null, 404, dto.getMessage());
                                    } else {
                                        if ("".equals(dto.getMessage())) {
                                            callback.onFailure(null, 404, "codeExpired only android app");
                                        } else {
                                            callback.onFailure(null, 404, dto.getMessage());
                                        }
                                    }

                                } catch (Exception e) {
                                    callback.onFailure(null, 404, "请检查网络连接");
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
            );


            //重新获取umengDeviceToken
            UmengMessageRemoteService.getInstance().updateUmengDeviceToken(App.getApp(), new AsyncCallBack<Response<String>>() {
                @Override
                public void onSuccess(Response<String> response) {
                    super.onSuccess(response);
                    if (response != null) {
                        // Same preference update as in retouchTasks, so both list calls share the
                        // phone-keyed value and the clear-task flag.
                        if (response.isClearTask()) {
                            PreferencesUtil.putBoolean(Constants.KEY_IS_CLEAR_TASK, true);
                            PreferencesUtil.putString(App.getLoginUser().getPhone(), null);
                        } else {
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
    }

    /**
     * Requests the same list endpoint with only auth and day. It never reads the stored fromTime
     * and does not refresh the device token.
     */
    public void retouchTaskListOfToday(Long day, final AsyncCallBack<Response<String>> callback) {

        Params params = new Params();
        params.put("auth", App.getToken());
        // A null day is concatenated into the text null, because Java string concatenation renders
        // null references that way.
        params.put("day", "" + day);

        try {
            DateUtil.isToday(day);
        } catch (Exception e) {
        }

        AscHttp.me().get(
                RETOUCH_TASK_LIST,
                params,
                new AsyncCallBack<String>() {

                    @Override
                    public void onStart() {
                        if (callback != null) {
                            callback.onStart();
                        }
                    }

                    @Override
                    public void onSuccess(String res) {
                        super.onSuccess(res);
                        System.out.println("DEVB RetouchTaskListRemoteService.retouchTaskList:"  + res);
                        if (callback != null) {
                            try {
                                Response<String> response = new Response<>();
                                response.setData(res);
                                response.setState(200);
                                // An exception thrown by the caller's onSuccess is turned into a
                                // 400 failure, as in the other list calls.
                                callback.onSuccess(response);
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
                                ErrorDTO dto = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO
                                        .class);
                                // With a token, the server message is forwarded. Without one, a
                                // failure call is made only when the message is exactly empty, and
                                // it carries the fixed expiry text.
                                if (null != App.getToken() && !"".equals(App.getToken())) {
                                    callback.onFailure(null, 404, dto.getMessage());
                                } else {
                                    if ("".equals(dto.getMessage())) {
                                        callback.onFailure(null, 404, "codeExpired only android app");
                                    }
                                }

                            } catch (Exception e) {
                                callback.onFailure(null, 404, "请检查网络连接");
                                e.printStackTrace();
                            }
                        }
                    }
                }
        );
    }


    /**
     * Sends auth, cid and flag; start and limit do not reach the params. The failure handler below
     * forwards the parsed message whatever the token state.
     */
    public void querybycid(String cid, int start, int limit, int flag, final AsyncCallBack<Response<String>> callback) {

        Params params = new Params();
        params.put("auth", App.getToken());
        // Concatenation turns a null cid into the text null rather than leaving the param out.
        params.put("cid", "" + cid);
        params.put("flag", "" + flag);
        AscHttp.me().get(
                QUERY_BY_CID,
                params,
                new AsyncCallBack<String>() {

                    @Override
                    public void onStart() {
                        if (callback != null) {
                            callback.onStart();
                        }
                    }

                    @Override
                    public void onSuccess(String res) {
                        super.onSuccess(res);
                        System.out.println("devARetouchTaskRemoteService.querybycid:" + res);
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
                        if (callback != null) {
                            try {
                                ErrorDTO dto = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO
                                        .class);
                                // Every parsed ErrorDTO message is forwarded as a 404, with no
                                // special case for a missing token.
                                callback.onFailure(null, 404, dto.getMessage());
                            } catch (Exception e) {
                                callback.onFailure(null, 404, "请检查网络连接");
                                e.printStackTrace();
                            }
                        }
                    }
                }
        );


        //重新获取umengDeviceToken
        UmengMessageRemoteService.getInstance().updateUmengDeviceToken(App.getApp(), new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (response != null) {
                    if (response.isClearTask()) {
                        PreferencesUtil.putBoolean(Constants.KEY_IS_CLEAR_TASK, true);
                        PreferencesUtil.putString(App.getLoginUser().getPhone(), null);
                    } else {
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
     * Hits the same endpoint as retouchTasks, but sends limit, flag and day with no auth token and
     * no stored fromTime.
     */
    public void finishTasks(int start, int limit, int flag, String day, final AsyncCallBack<Response<String>> callback) {
        Params params = new Params();
        params.put("limit", "" + limit);
        params.put("flag", "" + flag);
        // day is already a String, so the concatenation only changes a null, which becomes the
        // text null.
        params.put("day", "" + day);
        AscHttp.me().get(
                RETOUCH_TASKS,
                params,
                new AsyncCallBack<String>() {

                    @Override
                    public void onStart() {
                        if (callback != null) {
                            callback.onStart();
                        }
                    }

                    @Override
                    public void onSuccess(String res) {
                        super.onSuccess(res);
                        System.out.println("devARetouchTaskRemoteService.finishTasks:" + res);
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
                        if (callback != null) {
                            try {
                                ErrorDTO dto = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO
                                        .class);
                                // Failures map the same way as in querybycid: parsed message or
                                // network-check text, always 404.
                                callback.onFailure(null, 404, dto.getMessage());
                            } catch (Exception e) {
                                callback.onFailure(null, 404, "请检查网络连接");
                                e.printStackTrace();
                            }
                        }
                    }
                }
        );


        //重新获取umengDeviceToken
        UmengMessageRemoteService.getInstance().updateUmengDeviceToken(App.getApp(), new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (response != null) {
                    // The token reply can still clear the phone-keyed value here, which affects
                    // later retouchTasks and retouchTaskList calls but not this request.
                    if (response.isClearTask()) {
                        PreferencesUtil.putBoolean(Constants.KEY_IS_CLEAR_TASK, true);
                        PreferencesUtil.putString(App.getLoginUser().getPhone(), null);
                    } else {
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



    public void cancelTask(String id, String cancelReason, final AsyncCallBack<Response<String>>
            callback) {
        JsonObject jo = new JsonObject();
        // The reason travels in the JSON body, while the id goes into the path.
        jo.addProperty("cancelReason", cancelReason);
        // String.replace inserts the id text unchanged in place of :id, so the id must be a value
        // the path can carry as-is.
        AscHttp.me().post(
                CANCEL_TASK.replace(":id", id),
                jo,
                new AsyncCallBack<String>() {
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
                            // The response has only state 200 and no data, so callers must not
                            // read a body from it. Here the caller's onSuccess is not wrapped in a
                            // try.
                            Response<String> response = new Response<>();
                            response.setState(200);
                            callback.onSuccess(response);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        if (callback != null) {
                            try {
                                ErrorDTO dto = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO
                                        .class);
                                // A failure that parses as ErrorDTO is forwarded as a 404 with its
                                // message; anything else gets the network-check text.
                                callback.onFailure(null, 404, dto.getMessage());
                            } catch (Exception e) {
                                callback.onFailure(null, 404, "请检查网络连接");
                                e.printStackTrace();
                            }
                        }
                    }
                }
        );
    }

    /**
     * 请求服务器计算下次电话任务的时间
     *
     * @param customerId 客户id
     * @param reason     原因
     * @param newLevel   新级别，为空时不传
     * @param callback   回调
     */
    public void caculateNextTelTaskTime(String customerId, String reason, String newLevel, final AsyncCallBack<Response<String>>
            callback) {
        // Sends no auth param, unlike the list requests; only customerId, reason and an optional
        // newLevel are sent.
        Params params = new Params();
        params.put("customerId", customerId);
        params.put("reason", reason);
        // TextUtils.isEmpty treats null and "" alike, so either one leaves newLevel out of the
        // request.
        if (!TextUtils.isEmpty(newLevel)) {
            params.put("newLevel", newLevel);
        }

        AscHttp.me().get(
                SCHEDULE_DATE_OF_NEXT_TASK,
                params,
                new AsyncCallBack<String>() {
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
                            // Unlike the list methods, the caller's onSuccess is not inside a try,
                            // so an exception thrown there is not turned into a failure call.
                            XLog.d("caculateNextTelTaskTime res=" + res);
                            Response<String> response = new Response<>();
                            response.setData(res);
                            response.setState(200);
                            callback.onSuccess(response);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        XLog.d("");
                        if (callback != null) {
                            try {
                                ErrorDTO dto = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO
                                        .class);
                                // The failure mapping is the same as in cancelTask: parsed message
                                // or network-check text, always with code 404.
                                callback.onFailure(null, 404, dto.getMessage());
                            } catch (Exception e) {
                                callback.onFailure(null, 404, "请检查网络连接");

                                e.printStackTrace();
                            }
                        }
                    }
                }
        );
    }

}
