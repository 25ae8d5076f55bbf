/*
 * Wraps the server's user and account endpoints as asynchronous calls through AscHttp: login,
 * session user lookup, password change, SMS code send and check, dealer short-name lookup, profile
 * edit, phone check and version query. Each request method builds a JSON body or query Params,
 * sends it, and in an anonymous AsyncCallBack<String> turns the raw reply into a Response with
 * state 200 that holds a DTO parsed by Constants.GSON_SDF. Failures are reshaped the same way in
 * every method: a success body that cannot be handled becomes onFailure with code 400 and a fixed
 * message. A transport failure becomes code 404 with either the server's ErrorDTO message or a
 * fixed fallback. The token and logged-in user are read from App, and authUser writes the fetched
 * user back into App and UserService.
 */
package cn.obrotec.sa.remote.service.base;

import android.util.Log;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.User;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.dto.TokenDTO;
import cn.obrotec.sa.dto.VersionDTO;
import cn.obrotec.sa.dto.base.BriefNameDTO;
import cn.obrotec.sa.dto.base.UserDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.service.base.UserService;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.JsonObject;

import java.util.Date;

/**
 * Holds no per-call state; the only field that changes is the shared instance, so callers go
 * through getInstance instead of constructing it.
 */
public class UserRemoteService {
    public static final String VERIFY_SMS = "https://crm.example/mobile/ip/verifySms";
    public static final String SENDVERIFYSMS = "https://crm.example/mobile/ip/sendverifysms";
    public static final String QUERYBRIEF = "https://crm.example/mobile/sms/querybrief";
    public static final String LOGIN = "https://crm.example/back/data/mobile/login";
    public static final String AUTH_USER = "https://crm.example/mobile/authuser";
    /**
     * The ":id" segment is a placeholder that both changePassword overloads replace with a user id
     * before posting.
     */
    public static final String CHANGE_PASSWORD = "https://crm.example/mobile/authuser/updatepwd/:id";
    public static final String GET_LASTEST_VERSION = "https://crm.example/back/data/getVersion";
    public static final String COMPANY_BRIEF = "https://crm.example/mobile/151203/companyBrief";
    public static final String COMPANY_BRIEF_Arry = "https://crm.example/back/data/getBriefName";
    private static final String CHANGE_PERSON_INFO = "https://crm.example/back/data/mobile/authuser/edit";
    private static final String IS_PHONE_USED_BY_USER = "https://crm.example/back/data/mobile/user/isPhoneUsedByUser";
    /**
     * Created on the first getInstance call and then reused for the life of the process.
     */
    private static UserRemoteService instance;

    /**
     * Lazily builds the single instance on first use and returns that same object on every later
     * call.
     */
    public static UserRemoteService getInstance() {
        if (instance == null) instance = new UserRemoteService();
        return instance;
    }

    /**
     * Sends the credentials as a JSON POST and hands the caller a TokenDTO wrapped in a Response;
     * callback may be null, in which case the request is still sent but nothing is reported.
     */
    public void login(String brief, String name, String password, final String imei, final String imsi, final String phonetype
            , final String system, final String version, final String deviceToken
            , final AsyncCallBack<Response<TokenDTO>> callback) {
        // brief, name and password are added unconditionally, while each device field below is
        // only added when non-null, so absent device data is left out of the body.
        JsonObject jo = new JsonObject();
        jo.addProperty("brief", brief);
        jo.addProperty("name", name);
        jo.addProperty("password", password);
        if (imei != null) {
            jo.addProperty("imei", imei);
        }
        if (imsi != null) {
            jo.addProperty("imsi", imsi);
        }
        if (phonetype != null) {
            jo.addProperty("phonetype", phonetype);
        }
        if (system != null) {
            jo.addProperty("system", system);
        }
        if (version != null) {
            jo.addProperty("version", version);
        }
        if (deviceToken != null) {
            jo.addProperty("deviceToken", deviceToken);
        }


        // The inner callback receives the raw body as a String and adapts it to the caller's typed
        // callback.
        AscHttp.me().post(LOGIN, jo, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                // onStart is forwarded unchanged so the caller can show progress before the reply
                // arrives.
                if (callback != null) callback.onStart();
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                try {
                    if (callback != null) {
                        // Any parse error here, or an exception thrown by the caller's own
                        // onSuccess, lands in the catch below, so the caller can see onFailure
                        // after onSuccess.
                        TokenDTO dto = Constants.GSON_SDF.fromJson(res, TokenDTO.class);
                        Response<TokenDTO> r = new Response<TokenDTO>();
                        r.setData(dto);
                        r.setState(200);
                        callback.onSuccess(r);
                    }
                } catch (Exception e) {
                    // The code 400 marks a reply that arrived but could not be turned into a
                    // TokenDTO, as opposed to the 404 used for transport failures.
                    callback.onFailure(null, 400, "网络获取用户数据出错，请重新登录");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    if (callback != null) {

                        // The error body must parse as an ErrorDTO. Any failure is passed on as
                        // 404 with the server's message, whatever errorNo was. If the body does
                        // not parse, the caller gets a generic network message.
                        ErrorDTO dto = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        callback.onFailure(null, 404, dto.getMessage());
                    }
                } catch (Exception e) {
                    callback.onFailure(null, 404, "请检查网络连接");
                }
            }
        });
    }

    /**
     * Fetches the current user for the stored token, reports it to the caller, then updates App
     * and persists it through UserService.
     */
    public void authUser(final AsyncCallBack<Response<UserDTO>> callback) {
        Params params = new Params();
        params.put("auth", App.getToken());
        // ts carries the current time in milliseconds, so two otherwise identical requests differ
        // in their query string.
        params.put("ts", new Date().getTime() + "");
        AscHttp.me().get(AUTH_USER, params, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null) callback.onStart();
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                // The raw reply is logged before parsing, which keeps the body visible even when
                // parsing fails.
                XLog.d(AUTH_USER + "->" + res);
                // step reached before a failure, reported with the error message
                int i = 0;
                try {
                    if (callback != null) {
                        // Removes an empty birthday entry before parsing, e.g.
                        // {"id":"1","birthday":"","name":"a"} becomes {"id":"1","name":"a"}. Only
                        // the form followed by a comma matches, so an empty birthday written as
                        // the last key is left in place.
                        if (res.indexOf("\"birthday\":\"\",") != -1) {
                            res = res.replace("\"birthday\":\"\",", "");
                        }
                        UserDTO dto = Constants.GSON_SDF.fromJson(res, UserDTO.class);
                        i = 1;
                        Response<UserDTO> r = new Response<UserDTO>();
                        i = 2;
                        r.setData(dto);
                        i = 3;
                        r.setState(200);
                        i = 4;
                        // The caller's onSuccess runs before App.setUser and UserService.save, so
                        // code inside it still sees whatever user App held before this call.
                        callback.onSuccess(r);
                        i = 5;
                        // If toUser throws, i is 5 at that point, and the caller's onFailure
                        // message becomes "5" followed by the raw body.
                        User user = dto.toUser();
                        i = 6;
                        App.setUser(user);
                        // A null switch is treated the same as false, so App's flag is set on
                        // every successful parse.
                        if (dto.getMobileLogSwicth() != null && dto.getMobileLogSwicth()) {
                            App.setMobileLogSwicth(true);
                        } else {
                            App.setMobileLogSwicth(false);
                        }
                        i = 7;
                        // Persisting comes last; if it throws, i is 7 and the caller gets
                        // onFailure even though onSuccess already ran.
                        UserService.getInstance().save(user);
                    }
                } catch (Exception e) {
                    XLog.d("AUTH_USER exception" + Log.getStackTraceString(e));
                    // The message is the step counter followed by the reply body, e.g. a parse
                    // failure leaves i at 0 and yields "0{...}"; the stack trace goes only to
                    // XLog.
                    callback.onFailure(null, 400, String.valueOf(i) + res);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Unlike most methods here, this handler does not call super.onFailure before
                // adapting the error.
                try {
                    if (callback != null) {
                        ErrorDTO dto = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        callback.onFailure(null, 404, dto.getMessage());
                    }
                } catch (Exception e) {
                    callback.onFailure(null, 404, "请检查网络连接");
                }
            }
        });
    }


    /**
     * Posts a new password for the logged-in user; the id comes from App.getLoginUser, so a user
     * must be logged in before calling.
     */
    public void changePassword(String password, final AsyncCallBack<Response<String>> callback) {
        JsonObject jo = new JsonObject();
        jo.addProperty("password", password);

        // For a user id "42" the placeholder is replaced and the path ends in updatepwd/42.
        AscHttp.me().post(CHANGE_PASSWORD.replace(":id", App.getLoginUser().getId()), jo, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null) callback.onStart();
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                // The reply body is not read; any successful transport reply is reported as state
                // 200 with no data.
                if (callback != null) {
                    Response<String> r = new Response<String>();
                    r.setState(200);
                    callback.onSuccess(r);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    if (callback != null) {

                        ErrorDTO dto = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        callback.onFailure(null, 404, dto.getMessage());
                    }
                } catch (Exception e) {
                    callback.onFailure(null, 404, "请检查网络连接");
                }
            }
        });
    }

    /**
     * Same request as the one-argument overload but for an explicit user id, so it does not depend
     * on App's logged-in user.
     */
    public void changePassword(String userId, String password, final AsyncCallBack<Response<String>> callback) {
        JsonObject jo = new JsonObject();
        jo.addProperty("password", password);

        AscHttp.me().post(CHANGE_PASSWORD.replace(":id", userId), jo, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null) callback.onStart();
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                if (callback != null) {
                    Response<String> r = new Response<String>();
                    r.setState(200);
                    callback.onSuccess(r);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    if (callback != null) {
                        ErrorDTO dto = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        callback.onFailure(null, 404, dto.getMessage());
                    }
                } catch (Exception e) {
                    callback.onFailure(null, 404, "请检查网络连接");
                }
            }
        });
    }

    /**
     * Asks the server to send a verification SMS to the given phone and reports the reply parsed
     * as a TokenDTO.
     */
    public void sendverifysms(String phone, final AsyncCallBack<Response<TokenDTO>> callback) {
        JsonObject jo = new JsonObject();
        jo.addProperty("phone", phone);
        // contactOn is the current time in milliseconds since the epoch, added as a JSON number.
        jo.addProperty("contactOn", new Date().getTime());

        AscHttp.me().post(SENDVERIFYSMS, jo, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null) callback.onStart();
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                try {
                    if (callback != null) {
                        TokenDTO dto = Constants.GSON_SDF.fromJson(res, TokenDTO.class);
                        Response<TokenDTO> r = new Response<TokenDTO>();
                        r.setData(dto);
                        r.setState(200);
                        callback.onSuccess(r);
                    }
                } catch (Exception e) {
                    // This fixed message is shared by the SMS send, short-name query and SMS check
                    // methods for replies that cannot be parsed.
                    callback.onFailure(null, 400, "验证码网络获取数据出错，请与管理员联系");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    if (callback != null) {
                        ErrorDTO dto = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        callback.onFailure(null, 404, dto.getMessage());
                    }
                } catch (Exception e) {
                    callback.onFailure(null, 404, "请检查网络连接");
                }
            }
        });
    }

    /**
     * Same body and reply handling as sendverifysms, posted to the short-name query endpoint
     * instead.
     */
    public void querybrief(String phone, final AsyncCallBack<Response<TokenDTO>> callback) {
        JsonObject jo = new JsonObject();
        jo.addProperty("phone", phone);
        jo.addProperty("contactOn", new Date().getTime());

        AscHttp.me().post(QUERYBRIEF, jo, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null) callback.onStart();
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                try {
                    if (callback != null) {
                        TokenDTO dto = Constants.GSON_SDF.fromJson(res, TokenDTO.class);
                        Response<TokenDTO> r = new Response<TokenDTO>();
                        r.setData(dto);
                        r.setState(200);
                        callback.onSuccess(r);
                    }
                } catch (Exception e) {
                    callback.onFailure(null, 400, "验证码网络获取数据出错，请与管理员联系");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    if (callback != null) {
                        ErrorDTO dto = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        callback.onFailure(null, 404, dto.getMessage());
                    }
                } catch (Exception e) {
                    callback.onFailure(null, 404, "请检查网络连接");
                }
            }

        });
    }

    /**
     * Looks up the dealer short name for a phone with a GET whose query carries both the phone and
     * the session token from App.
     */
    public void companyBrief(String phone, final AsyncCallBack<Response<TokenDTO>> callback) {
        Params params = new Params();
        params.put("phone", phone);
        params.put("auth", App.getToken());
        AscHttp.me().get(COMPANY_BRIEF, params, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                try {
                    if (callback != null) {
                        TokenDTO dto = Constants.GSON_SDF.fromJson(res, TokenDTO.class);
                        Response<TokenDTO> r = new Response<TokenDTO>();
                        r.setData(dto);
                        r.setState(200);
                        callback.onSuccess(r);
                    }
                } catch (Exception e) {
                    callback.onFailure(null, 400, "经销店简称网络获取数据出错，请与管理员联系");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    if (callback != null) {
                        ErrorDTO dto = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        callback.onFailure(null, 404, dto.getMessage());
                    }
                } catch (Exception e) {
                    callback.onFailure(null, 404, "请检查网络连接");
                }
            }


        });
    }

    /**
     * Unlike companyBrief, this GET sends only the phone, no token, and parses the reply as a
     * BriefNameDTO.
     */
    public void companyBriefArray(String phone, final AsyncCallBack<Response<BriefNameDTO>> callback) {
        Params params = new Params();
        params.put("phone", phone);
        AscHttp.me().get(COMPANY_BRIEF_Arry, params, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                try {
                    if (callback != null) {
                        BriefNameDTO dto = Constants.GSON_SDF.fromJson(res, BriefNameDTO.class);
                        Response<BriefNameDTO> r = new Response<BriefNameDTO>();
                        r.setData(dto);
                        r.setState(200);
                        callback.onSuccess(r);
                    }
                } catch (Exception e) {
                    callback.onFailure(null, 400, "经销店简称网络获取数据出错，请与管理员联系");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    if (callback != null) {
                        ErrorDTO dto = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        callback.onFailure(null, 404, dto.getMessage());
                    }
                } catch (Exception e) {
                    callback.onFailure(null, 404, "请检查网络连接");
                }
            }


        });
    }

    /**
     * Edits one profile field: valueType names the JSON key and value its new content. When
     * valueType is blank, an empty JSON object is posted.
     */
    public void changePersonInfo(String value, String valueType, final AsyncCallBack<Response<String>> callback) {
        JsonObject jo = new JsonObject();

        Long birthday;
        if (StringUtil.isNotBlank(valueType)) {
            // Every field other than birthday is sent as a JSON string under its own name.
            if (!valueType.equals("birthday")) {
                jo.addProperty(valueType, value);
            } else {
                try {
                    // birthday is sent as a number; "631152000000" is sent as that long, while an
                    // unparseable value such as "abc" is replaced by the current time in
                    // milliseconds.
                    birthday = Long.parseLong(value);
                } catch (Exception e) {
                    birthday = new Date().getTime();
                }
                jo.addProperty(valueType, birthday);
            }
        }

        AscHttp.me().post(CHANGE_PERSON_INFO, jo, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                try {
                    if (callback != null) {
                        TokenDTO dto = Constants.GSON_SDF.fromJson(res, TokenDTO.class);
                        Response<String> r = new Response<String>();
                        // The reply's message decides the data: "ok" gives data "ok", any other
                        // text gives "failed", and both are reported through onSuccess with state
                        // 200.
                        if (dto.getMessage().equals("ok"))
                            r.setData("ok");
                        else
                            r.setData("failed");
                        r.setState(200);
                        callback.onSuccess(r);
                    }
                } catch (Exception e) {
                    callback.onFailure(null, 400, "暂无网络连接，请稍后再试");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    if (callback != null) {
                        ErrorDTO dto = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        callback.onFailure(null, 404, dto.getMessage());
                    }
                } catch (Exception e) {
                    callback.onFailure(null, 404, "请检查网络连接");
                }
            }


        });
    }

    /**
     * Posts a phone number to the server's phone-in-use check and reports "ok" or "failed" the
     * same way as changePersonInfo.
     */
    public void isPhoneUsedByUser(String value, final AsyncCallBack<Response<String>> callback) {
        JsonObject jo = new JsonObject();
        jo.addProperty("phone", value);

        AscHttp.me().post(IS_PHONE_USED_BY_USER, jo, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                try {
                    if (callback != null) {
                        TokenDTO dto = Constants.GSON_SDF.fromJson(res, TokenDTO.class);
                        Response<String> r = new Response<String>();
                        // A missing message makes this comparison throw, which routes to the catch
                        // and its fixed message instead of "failed".
                        if (dto.getMessage().equals("ok"))
                            r.setData("ok");
                        else
                            r.setData("failed");
                        r.setState(200);
                        callback.onSuccess(r);
                    }
                } catch (Exception e) {
                    // Here a reply that cannot be handled is reported with its own fixed text
                    // rather than the general network message used elsewhere.
                    callback.onFailure(null, 400, "号码已经被别的顾问使用");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    if (callback != null) {
                        ErrorDTO dto = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        callback.onFailure(null, 404, dto.getMessage());
                    }
                } catch (Exception e) {
                    callback.onFailure(null, 404, "请检查网络连接");
                }
            }


        });
    }

    /**
     * Queries the latest version with a GET and reports the reply parsed as a VersionDTO.
     */
    public void getLastesVersion(final AsyncCallBack<Response<VersionDTO>> callback) {
        Params params = new Params();
        // appType is sent as the fixed string "1".
        params.put("appType", "1");
        AscHttp.me().get(GET_LASTEST_VERSION, params, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                XLog.d(GET_LASTEST_VERSION + "->" + res);
                try {
                    if (callback != null) {
                        VersionDTO dto = Constants.GSON_SDF.fromJson(res, VersionDTO.class);
                        Response<VersionDTO> r = new Response<VersionDTO>();
                        r.setData(dto);
                        r.setState(200);
                        callback.onSuccess(r);
                    }
                } catch (Exception e) {
                    // The exception's text is placed in front of the fixed message, so the caller
                    // sees the parse error itself.
                    callback.onFailure(null, 400, e.toString() + "网络获取版本信息出错A，请稍后再试");
                }
            }

            // This handler skips super.onFailure, and its fallback, used when the error body does
            // not parse, is a different fixed message from the other methods'.
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                try {
                    if (callback != null) {
                        ErrorDTO dto = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        callback.onFailure(null, 404, dto.getMessage());
                    }
                } catch (Exception e) {
                    callback.onFailure(null, 404, "网络获取用户数据出错，请重新登录");
                }
            }
        });
    }

    /**
     * Posts a received SMS code together with consultant_id for checking and reports the reply as
     * a TokenDTO.
     */
    public void verifysms(String verifyCode, String consultant_id, final AsyncCallBack<Response<TokenDTO>> callback) {
        JsonObject jo = new JsonObject();
        jo.addProperty("verifyCode", verifyCode);
        // The key consultant_id is sent exactly as written, next to the camel-case verifyCode.
        jo.addProperty("consultant_id", consultant_id);

        AscHttp.me().post(VERIFY_SMS, jo, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null) callback.onStart();
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                try {
                    if (callback != null) {
                        TokenDTO dto = Constants.GSON_SDF.fromJson(res, TokenDTO.class);
                        Response<TokenDTO> r = new Response<TokenDTO>();
                        r.setData(dto);
                        r.setState(200);
                        callback.onSuccess(r);
                    }
                } catch (Exception e) {
                    callback.onFailure(null, 400, "验证码网络获取数据出错，请与管理员联系");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    if (callback != null) {
                        ErrorDTO dto = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        callback.onFailure(null, 404, dto.getMessage());
                    }
                } catch (Exception e) {
                    callback.onFailure(null, 404, "请检查网络连接");
                }
            }
        });
    }
}
