/*
 * Asks the server for the test-drive reward toast of one booking id. It parses the JSON reply into
 * a Response whose data is the toast message and whose state is the status parsed as an integer.
 * Unparsable JSON, a missing or non-numeric status, or an exception in the caller's onSuccess each
 * turn into onFailure with 400 and the raw body. Transport failures pass their number and message
 * through unchanged.
 */
package cn.obrotec.sa.remote.service.base;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.base.EnterpriseIncentiveHintDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

/**
 * 试驾奖励提示
 */

public class AddTestDriveHintRemoteService {
    private static final AddTestDriveHintRemoteService mAddTestDriveHintRemoteService = new AddTestDriveHintRemoteService();
    private String URL = "https://crm.example/back/data/tryCarToast";

    private AddTestDriveHintRemoteService() {
    }

    public static AddTestDriveHintRemoteService getInstance() {
        return mAddTestDriveHintRemoteService;
    }

    /**
     * 试驾奖励提示
     *
     * @param tryCarPactId  约驾 id
     * @param asyncCallBack
     */
    public void getData(String tryCarPactId, final AsyncCallBack<Response<String>> asyncCallBack) {
        Params params = new Params();
        params.put("tryCarPactId", tryCarPactId);
        AscHttp.me().get(URL, params, new AsyncCallBack<String>() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                if (asyncCallBack != null) {
                    try {
                        Response<String> res = new Response<String>();
                        EnterpriseIncentiveHintDTO eihd = Constants.GSON_SDF.fromJson(response, EnterpriseIncentiveHintDTO.class);
                        // If the body parses to null, the getters here throw and the catch reports
                        // 400.
                        XLog.e("增加试驾奖励信息" + eihd.getToastMsg() + eihd.getStatus());
                        res.setData(eihd.getToastMsg());
                        // Example: status "1" gives state 1; status "ok" makes parseInt throw, and
                        // the caller gets onFailure 400 instead.
                        res.setState(Integer.parseInt(eihd.getStatus()));
                        asyncCallBack.onSuccess(res);
                    } catch (Exception e) {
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
