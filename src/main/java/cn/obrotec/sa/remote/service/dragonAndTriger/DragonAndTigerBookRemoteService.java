/*
 * Wraps three HTTP endpoints of the ranking feature: fetching a ranking page, giving a like, and
 * sending a reward. Each public method builds its request, either query Params for the list or a
 * JSON body for the two posts, and hands it to AscHttp.me(). It then adapts the String-based
 * AsyncCallBack into the caller's typed callback. On success the body is parsed with
 * Constants.GSON_SDF and wrapped in a Response with state 200. Parse failures are reported as 400,
 * and transport failures as 404 with the server's ErrorDTO message when it can be read.
 */
package cn.obrotec.sa.remote.service.dragonAndTriger;

import android.util.Log;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.dto.dragonAndTigerBook.DragonAndTigerBookDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.util.DateUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.Date;

/**
 * 接口说明类
 * 龙虎榜
 */
public class DragonAndTigerBookRemoteService {

    /**
     * 获取龙虎榜列表
     */
    public final static String GET_REAL_RANGE = "https://crmadmin.dealer.example/back/data/dealRange/getDealRange";

    /**
     * 点赞
     */
    public final static String GIVE_THUMP_UP = "https://crmadmin.dealer.example/back/data/dealRange/giveThumpUp";

    /**
     * 打赏
     */
    public final static String REWARD_MONEY = "https://crmadmin.dealer.example/back/data/dealRange/rewardMoney";

    /**
     * Built by getInstance on its first call and reused afterwards; the class keeps no instance
     * fields, so one request leaves nothing behind for the next.
     */
    private static DragonAndTigerBookRemoteService instance;

    public static DragonAndTigerBookRemoteService getInstance() {
        if (null == instance)
            instance = new DragonAndTigerBookRemoteService();
        return instance;
    }

    /**
     * 获取龙虎榜列表
     * @param date 日期
     * @param name 搜索名称
     */
    public void getDealRangeList(String date, String name, final AsyncCallBack<Response<Page<DragonAndTigerBookDTO>>> callBack) {
        // The token from App.getToken() travels as the auth query parameter, and date and name are
        // passed through unchanged.
        Params params = new Params();
        params.put("auth", App.getToken());
        params.put("date", date);
        params.put("name", name);
        AscHttp.me().get(GET_REAL_RANGE, params, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                // The start notification is forwarded only when a callback was supplied; the
                // normal paths of the success and failure hooks check callBack the same way.
                if (null != callBack) {
                    callBack.onStart();
                }
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    if (null != callBack) {
                        // A TypeToken is needed because Page is generic: with Page.class alone
                        // Gson would not know the element type, and the entries would not become
                        // DragonAndTigerBookDTO objects.
                        Page<DragonAndTigerBookDTO> page = Constants.GSON_SDF.fromJson(response, new TypeToken<Page<DragonAndTigerBookDTO>>() {
                        }.getType());
                        Response<Page<DragonAndTigerBookDTO>> res = new Response<>();
                        res.setData(page);
                        // State is set to 200 for every reply that parses; the HTTP status itself
                        // is not read here.
                        res.setState(200);
                        callBack.onSuccess(res);
                    }
                } catch (Exception e) {
                    Log.getStackTraceString(e);
                    // A body that cannot be parsed into a page is reported as code 400 with the
                    // generic network message, even though a reply did arrive.
                    callBack.onFailure(null, 400, "请检查网络连接");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    if (null != callBack) {
                        // The failure text is read as an ErrorDTO so the server's own message
                        // reaches the caller; the incoming errorNo and throwable are not passed
                        // on, and the code is always 404.
                        ErrorDTO e = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        callBack.onFailure(null, 404, e.getMessage());
                    }
                } catch (Exception exp) {
                    // Reached when strMsg is not ErrorDTO JSON or parses to null so that
                    // getMessage throws; the fixed network message is sent instead.
                    callBack.onFailure(null, 404, "请检查网络连接");
                }
            }

        });
    }

    /**
     * 点赞
     * @param date 日期
     */
    public void addThumpUp(String toUserId, String date, final AsyncCallBack<Response<?>> callBack) {
        // The like is sent as a JSON body holding the receiving user id and a date string chosen
        // by the caller; no auth field is added here, unlike the list request.
        JsonObject jo = new JsonObject();
        jo.addProperty("toUserId", toUserId);
        jo.addProperty("date", date);
        AscHttp.me().post(GIVE_THUMP_UP, jo, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (null != callBack) {
                    callBack.onStart();
                }
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    if (null != callBack) {
                        Response<String> res = new Response<>();
                        // The reply is parsed as an ErrorDTO only to copy its message into the
                        // Response; a reply that parses to null leaves the message unset. No data
                        // is set and the state is still 200, so the message is the only outcome
                        // detail the caller gets.
                        ErrorDTO error = Constants.GSON_SDF.fromJson(response, ErrorDTO.class);
                        if (null != error) {
                            res.setMessage(error.getMessage());
                        }
                        res.setState(200);
                        callBack.onSuccess(res);
                    }
                } catch (Exception e) {
                    callBack.onFailure(null, 400, "请检查网络连接");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    if (null != callBack) {
                        ErrorDTO e = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        callBack.onFailure(null, 404, e.getMessage());
                    }
                } catch (Exception exp) {
                    callBack.onFailure(null, 404, "请检查网络连接");
                }
            }

        });
    }

    /**
     * 打赏
     * @param praise 感谢语
     */
    public void rewardMoney(String toUserId, String money, String praise, final AsyncCallBack<Response<?>> callBack) {
        JsonObject jo = new JsonObject();
        jo.addProperty("toUserId", toUserId);
        // praise is added only when StringUtil.isNotEmpty accepts it, so an empty thank-you note
        // is left out of the body rather than sent blank.
        if (StringUtil.isNotEmpty(praise)) {
            jo.addProperty("praise", praise);
        }
        jo.addProperty("money", money);
        // Unlike addThumpUp, the date is not a parameter: the device's current date is formatted
        // as yyyy-MM, a four-digit year, a dash and a two-digit month, so the reward always
        // targets the current month.
        jo.addProperty("date", DateUtil.dateToStr("yyyy-MM", new Date()));
        AscHttp.me().post(REWARD_MONEY, jo, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (null != callBack) {
                    callBack.onStart();
                }
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    if (null != callBack) {
                        Response<String> res = new Response<>();
                        // Same handling as the like reply: the message is copied from an ErrorDTO
                        // reading of the body, and the state is 200 with no data.
                        ErrorDTO error = Constants.GSON_SDF.fromJson(response, ErrorDTO.class);
                        if (null != error) {
                            res.setMessage(error.getMessage());
                        }
                        res.setState(200);
                        callBack.onSuccess(res);
                    }
                } catch (Exception e) {
                    callBack.onFailure(null, 400, "请检查网络连接");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    if (null != callBack) {
                        ErrorDTO e = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        callBack.onFailure(null, 404, e.getMessage());
                    }
                } catch (Exception exp) {
                    callBack.onFailure(null, 404, "请检查网络连接");
                }
            }

        });
    }

}
