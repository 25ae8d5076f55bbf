/*
 * Fetches a hint message for one retouch task. The task id is sent as a GET through AscHttp, and
 * the JSON reply is parsed into an EnterpriseIncentiveHintDTO. The caller then gets a Response
 * whose data is the toast message and whose state is the parsed status. Transport failures are
 * passed on with their original error number and message.
 */
package cn.obrotec.sa.remote.service.base;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.base.EnterpriseIncentiveHintDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

public class RetouchTaskHintRemoteService {
    /**
     * Created eagerly as the only instance; the private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static final RetouchTaskHintRemoteService mAddTestDriveHintRemoteService = new RetouchTaskHintRemoteService();
    private String URL = "https://crm.backend.example/mobile/ip/retouchToast";
    private RetouchTaskHintRemoteService(){}

    public static RetouchTaskHintRemoteService getInstance(){
        return mAddTestDriveHintRemoteService;
    }
    public void getData(String retouchTaskId,final AsyncCallBack<Response<String>> asyncCallBack){
        Params params = new Params();
        params.put("retouchTaskId",retouchTaskId);
        AscHttp.me().get(URL,params,new AsyncCallBack<String>(){

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    if(asyncCallBack != null){
                        Response<String> res = new Response<String>();
                        EnterpriseIncentiveHintDTO hintDTO = Constants.GSON_SDF.fromJson(response,EnterpriseIncentiveHintDTO.class);
                        res.setData(hintDTO.getToastMsg());
                        // status arrives as text and becomes the state through Integer.parseInt,
                        // so a non-numeric status such as "ok" throws and is handled by the catch
                        // below.
                        res.setState(Integer.parseInt(hintDTO.getStatus()));
                        asyncCallBack.onSuccess(res);
                    }
                } catch (Exception e) {
                    // Any parse problem, including a null DTO from an empty body, reaches the
                    // caller as error 400 with the raw response body as its message.
                    asyncCallBack.onFailure(null, 400, response);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if(asyncCallBack != null){
                    asyncCallBack.onFailure(null,errorNo,strMsg);
                }
            }
        });
    }
}
