/*
 * Loads a page of pacts for one day or one month. The page number, page size, a formatted period
 * and the time mode are sent as a GET through AscHttp. The raw reply is handed to the caller with
 * state 200, and transport failures are forwarded with their original error number and message.
 */
package cn.obrotec.sa.remote.service.base;

import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.util.DateUtil;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import java.util.Date;

public class TestDriveAgreementRemoteService {
    private String URL = "https://crm.backend.example/back/data/mobile/getTryCarPacts";
    private static final TestDriveAgreementRemoteService mTestDriveAgreementRemoteService = new TestDriveAgreementRemoteService();
    private TestDriveAgreementRemoteService(){};

    public static TestDriveAgreementRemoteService getInstance() {
        return mTestDriveAgreementRemoteService;
    }

    // time 为 2 时按月查询，否则按日查询
    public void getData(int page, int page_size, Date date,int time,final AsyncCallBack<Response<String>> asyncCallBack) {
        Params params = new Params();
        // page is sent as start without being scaled by page_size.
        params.put("start", ""+page);
        params.put("limit", "" + page_size);
        // With time 2 only year and month are sent (pattern yyyy-MM), and any other value,
        // including 0 or 1, sends the full day (yyyy-MM-dd). Besides choosing the pattern, time is
        // also sent unchanged as its own parameter below.
        if(time == 2) {
            params.put("period", DateUtil.dateToString(date, "yyyy-MM"));
        } else {
            params.put("period", DateUtil.dateToString(date, "yyyy-MM-dd"));
        }
        params.put("time",""+time);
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
                        // If building or delivering the Response throws, the caller gets 400 with
                        // the raw response body as its message.
                        asyncCallBack.onFailure(null, 400, response);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (asyncCallBack != null) {
                    asyncCallBack.onFailure(null, errorNo, strMsg);
                }
            }
        });
    }
}
