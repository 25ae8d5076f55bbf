/*
 * Fetches one page of store-arrival records over HTTP GET and hands the raw response body back,
 * wrapped in a Response with state 200. The singleton is created eagerly. getData builds the
 * start, limit, period and time parameters, and failures from the HTTP layer are passed on with
 * their error number and message.
 */
package cn.obrotec.sa.remote.service.base;

import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.util.DateUtil;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import java.util.Date;

/**
 * 分页获取到店任务
 */

public class AddArriveTaskRemoteService {
    private static final AddArriveTaskRemoteService M_ADD_ARRIVE_TASK_REMOTE_SERVICE = new AddArriveTaskRemoteService();
    private String URL = "https://crm.example/back/data/mobile/arriveHistories";

    private AddArriveTaskRemoteService() {
    }

    public static AddArriveTaskRemoteService getInstance() {
        return M_ADD_ARRIVE_TASK_REMOTE_SERVICE;
    }

    /**
     * 分页获取到店任务
     * @param page
     * @param page_size
     * @param date  查询日期材料
     * @param time  2 按月，其他按日
     * @param asyncCallBack
     */
    public void getData(int page, int page_size, Date date, int time, final AsyncCallBack<Response<String>> asyncCallBack) {
        Params params = new Params();
        // page is sent as start unchanged, so the caller's value reaches the server as is.
        params.put("start", page + "");
        params.put("limit", page_size + "");
        // time 2 formats the date as yyyy-MM; any other value, such as 0 or 1, sends the full day
        // as yyyy-MM-dd, and time itself is sent as well.
        if(time == 2){
            params.put("period", DateUtil.dateToString(date, "yyyy-MM"));
        } else {
            params.put("period", DateUtil.dateToString(date, "yyyy-MM-dd"));
        }
        params.put("time", time + "");
        AscHttp.me().get(URL, params, new AsyncCallBack<String>() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                if (asyncCallBack != null) {
                    try {
                        Response<String> res = new Response<String>();
                        res.setData(response);
                        res.setState(200);
                        asyncCallBack.onSuccess(res);
                    } catch (Exception e) {
                        // An exception here, including one thrown by the caller's onSuccess, is
                        // reported as failure 400 with the raw body as message.
                        asyncCallBack.onFailure(null, 400, response);
                    }
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (asyncCallBack != null) {
                    // The throwable is dropped; only the error number and message reach the
                    // caller.
                    asyncCallBack.onFailure(null, errorNo, strMsg);
                }
            }
        });

    }
}
