/*
 * Fetches lose-reason configuration from three endpoints and stores it locally. Each query sends a
 * GET with the App token as auth; two of them also add the current time in milliseconds as ts. On
 * success the caller gets a Response with state 200 holding either the raw text or a parsed
 * LoseReasonLabelDTO. On failure the caller gets code 404 with an ErrorDTO message read from the
 * error text. sync starts queryAll and queryAllOrderLoseReason one after the other without
 * waiting, so they may finish in either order. Each reply is parsed and saved inside its own
 * SafeAsyncTask.
 */
package cn.obrotec.sa.remote.service.base;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.OrderLoseReason;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.dto.base.LoseReasonDTO;
import cn.obrotec.sa.dto.base.LoseReasonLabelDTO;
import cn.obrotec.sa.dto.base.OrderLoseReasonDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.service.base.LoseReasonService;
import cn.obrotec.sa.service.base.OrderLoseReasonService;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <strong>实现功能:</strong>流失原因管理<br>
 */
public class LoseReasonRemoteService {

    // 查找所有
    public static final String QUERY_ALL = "https://api.example/mobile/config/4";

    public static final String QUERY_LOSE_REASONS = "https://api.example/back/data/moblie/loseReasons";
    public static final String QUERY_ALL_ORDER_LOSEREASON = "https://api.example/mobile/company/config/orderlosereason";
    // 单例模式
    private static LoseReasonRemoteService instance = null;

    /**
     * Creates the instance on the first call, and every later call returns that same object.
     */
    public static LoseReasonRemoteService getInstance() {
        if (instance == null) {
            instance = new LoseReasonRemoteService();
        }
        return instance;
    }

    /**
     * Delivers the reply as raw JSON text without parsing it; sync does the parsing.
     */
    public void queryAll(final AsyncCallBack<Response<String>> callback) {
        Params params = new Params();
        params.put("auth", App.getToken());
        String url = QUERY_ALL;
        AscHttp.me().get(url, params, new AsyncCallBack<String>() {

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
                    // Any exception in this block, including one thrown by the caller's own
                    // onSuccess, becomes onFailure with code 400 and a network-check message.
                    try {
                        Response<String> response = new Response<String>();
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
                        // The error text is read as ErrorDTO JSON, and its message goes out with
                        // code 404 whatever errorNo was. If strMsg is null, fromJson returns null
                        // and getMessage throws. If strMsg is not JSON, Gson throws. Either way
                        // the catch sends the fallback text instead.
                        Gson gson = Constants.GSON_SDF;
                        ErrorDTO errorDTO = gson.fromJson(strMsg, ErrorDTO.class);
                        callback.onFailure(null, 404, errorDTO.getMessage());
                    } catch (Exception e) {
                        callback.onFailure(null, 404, "请检查网络连接");
                    }

                }
            }

        });
    }

    /**
     * Unlike the other two queries, this one parses the body into a LoseReasonLabelDTO before
     * calling back.
     */
    public void queryLoseReasonLabel(final AsyncCallBack<Response<LoseReasonLabelDTO>> callback) {
        Params params = new Params();
        params.put("auth", App.getToken());
        // The current time in milliseconds, turned into a string by concatenation, so each request
        // carries a different ts value.
        params.put("ts", "" + new Date().getTime());
        String url = QUERY_LOSE_REASONS;
        AscHttp.me().get(url, params, new AsyncCallBack<String>() {

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                XLog.d("LoseReasonRemoteService.queryLoseReasonLabel~~:" + res);
                if (callback != null) {
                    try {
                        Response<LoseReasonLabelDTO> response = new Response<LoseReasonLabelDTO>();
                        Gson gson = Constants.GSON_SDF;
                        // A malformed body makes Gson throw here, and the catch below reports it
                        // as code 400.
                        LoseReasonLabelDTO loseReasonsLabelDTO = gson.fromJson(res, LoseReasonLabelDTO.class);
                        response.setData(loseReasonsLabelDTO);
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
                        Gson gson = Constants.GSON_SDF;
                        ErrorDTO errorDTO = gson.fromJson(strMsg, ErrorDTO.class);
                        callback.onFailure(null, 404, errorDTO.getMessage());
                    } catch (Exception e) {
                        callback.onFailure(null, 404, "请检查网络连接");
                    }

                }
            }

        });
    }

    /**
     * Works like queryAll but adds ts and hits the order lose-reason endpoint. The raw text is
     * passed on and parsed in sync.
     */
    public void queryAllOrderLoseReason(final AsyncCallBack<Response<String>> callback) {
        Params params = new Params();
        params.put("auth", App.getToken());
        params.put("ts", "" + new Date().getTime());
        String url = QUERY_ALL_ORDER_LOSEREASON;
        AscHttp.me().get(url, params, new AsyncCallBack<String>() {

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                XLog.d("GGGGHHHHHHHHHHHHHHHHHHHHHHHHH"+res);
                if (callback != null) {
                    try {
                        Response<String> response = new Response<String>();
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
                        Gson gson = Constants.GSON_SDF;
                        ErrorDTO errorDTO = gson.fromJson(strMsg, ErrorDTO.class);
                        callback.onFailure(null, 404, errorDTO.getMessage());
                    } catch (Exception e) {
                        callback.onFailure(null, 404, "请检查网络连接");
                    }

                }
            }

        });
    }
    /**
     * Refreshes both local lose-reason stores. Each query has its own success handler, and
     * failures go only to the base AsyncCallBack implementation.
     */
    public void sync() {
        this.queryAll(new AsyncCallBack<Response<String>>(){
            @Override
            public void onSuccess(final Response<String> response) {
                super.onSuccess(response);
                SafeAsyncTask<String> task = new SafeAsyncTask<String>() {
                    @Override
                    public String call() throws Exception {
                        Gson gson = Constants.GSON_SDF;
                        // The TypeToken keeps the List element type, which List.class alone would
                        // lose to erasure, so that Gson builds LoseReasonDTO objects.
                        Type type = new TypeToken<List<LoseReasonDTO>>(){}.getType();
                        List<LoseReasonDTO> list
                            = gson.fromJson(response.getData(), type);

                        // A null or empty list saves nothing and leaves existing local rows as
                        // they are. Otherwise each entry is converted and saved one at a time.
                        if(list != null && list.size() > 0) {
                            for(LoseReasonDTO t: list) {
                                LoseReasonService.getInstance().save(t.toLoseReason());
                            }
                        }

                        return "";
                    }
                };
                task.execute();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });

        this.queryAllOrderLoseReason(new AsyncCallBack<Response<String>>(){
            @Override
            public void onSuccess(final Response<String> response) {
                super.onSuccess(response);
                SafeAsyncTask<String> task = new SafeAsyncTask<String>() {
                    @Override
                    public String call() throws Exception {
                        Gson gson = Constants.GSON_SDF;
                        Type type = new TypeToken<List<OrderLoseReasonDTO>>(){}.getType();
                        List<OrderLoseReasonDTO> list
                                = gson.fromJson(response.getData(), type);

                        // Flattens the tree so that each sub-reason becomes one row carrying its
                        // parent's name. For example, parent A with 2 sub-reasons and parent B
                        // with 3 give 5 rows, and a parent with no sub-reasons gives no row.
                        if(list != null && list.size() > 0) {
                            List<OrderLoseReason> loseReasonList = new ArrayList<OrderLoseReason>();
                            for(OrderLoseReasonDTO o: list) {
                                List<LoseReasonDTO> losereason = o.getSubreason();
                                for(int i = 0;i<losereason.size();i++){
                                    OrderLoseReason orderLoseReason = new OrderLoseReason();
                                    orderLoseReason.setName(o.getName());
                                    orderLoseReason.setSubName(losereason.get(i).getName());
                                    orderLoseReason.setSubDescription(losereason.get(i).getDescription());
                                    loseReasonList.add(orderLoseReason);
                                }
                            }
                            // The table is cleared and then refilled with the full list, so old
                            // and new rows never mix. This only happens for a non-empty reply, so
                            // an empty reply keeps the previous data.
                            OrderLoseReasonService.getInstance().deleteAll();
                            OrderLoseReasonService.getInstance().saveLists(loseReasonList);
                        }
                        return "";
                    }
                };
                task.execute();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

}
