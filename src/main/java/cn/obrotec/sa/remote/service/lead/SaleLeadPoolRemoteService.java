/*
 * Fetches lead pool detail data and hands the raw response text to the caller without parsing it.
 * loadAllData sends statType as a query parameter through AscHttp.me(). On success the body string
 * becomes the data of a state-200 Response. On failure the error number and message are forwarded
 * unchanged, unlike the other remote services here, which rewrite them to 404.
 */
package cn.obrotec.sa.remote.service.lead;

import android.util.Log;

import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

public class SaleLeadPoolRemoteService {

    /**
     * Instance field rather than a constant; with the single instance every request uses this same
     * value.
     */
    private String URL = "https://crmadmin.dealer.example/back/data/mobile/leadPoolDetail";

    /**
     * Created eagerly when the class loads, so getInstance needs no null check.
     */
    private static final SaleLeadPoolRemoteService instance = new SaleLeadPoolRemoteService();

    public static SaleLeadPoolRemoteService getInstance() {
        return instance;
    }

    public void loadAllData(String statType, String group, final AsyncCallBack<Response<String>> callBack) {
        Params params = new Params();
        params.put("statType", statType);
        AscHttp.me().get(URL, params, new AsyncCallBack<String>() {

            // onStart is not overridden in this wrapper, so it never calls the caller's onStart.
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                if (null != callBack) {
                    try {

                        Response<String> res = new Response<>();
                        res.setData(response);
                        res.setState(200);
                        callBack.onSuccess(res);
                    } catch (Exception e) {
                        XLog.e(Log.getStackTraceString(e));
                        callBack.onFailure(null, 400, "请检查网络连接");
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (null != callBack) {
                    callBack.onFailure(null, errorNo, strMsg);
                }
            }

        });
    }

}
