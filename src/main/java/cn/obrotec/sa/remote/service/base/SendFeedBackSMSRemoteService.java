/*
 * Asks the backend to send a question message for the given pactId to the given phone number,
 * posting both as a JSON object through AscHttp. On success the raw reply text is handed on
 * unchanged with state 200. On failure the transport's error number and message are forwarded as
 * they are.
 */
package cn.obrotec.sa.remote.service.base;

import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.google.gson.JsonObject;

public class SendFeedBackSMSRemoteService {
    private static final SendFeedBackSMSRemoteService  mSendFeedBackSMSRemoteService = new SendFeedBackSMSRemoteService();
    private String URL = "https://crm.backend.example/back/data/tryCarPact/sendQuestionMsg";

    private SendFeedBackSMSRemoteService(){}
    public static SendFeedBackSMSRemoteService getInstance(){return mSendFeedBackSMSRemoteService;}
    public void  getData(String pactId, String phone, final AsyncCallBack<Response<String>> callback){
        // Unlike the GET-based services, the parameters travel as a JSON body with the keys pactId
        // and phone.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("pactId",pactId);
        jsonObject.addProperty("phone",phone);
        AscHttp.me().post(URL,jsonObject,new AsyncCallBack<String>(){
            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                if(callback != null){
                    try {
                        Response<String> response = new Response<String>();
                        response.setData(res);
                        // The state is fixed at 200 whatever the body says, so callers must read
                        // the data text to learn the outcome.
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
                    callback.onFailure(null, errorNo, strMsg);
                }
            }

        });

    }
}
