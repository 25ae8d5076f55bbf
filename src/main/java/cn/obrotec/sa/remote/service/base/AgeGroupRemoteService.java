/*
 * Downloads the age-group configuration and stores it locally. queryAll sends a GET carrying the
 * current token and reports the raw body as a Response with state 200. sync chains queryAll with a
 * background task that parses that body as a list of AgeGroupDTO and saves each converted entry
 * through AgeGroupService. Request failures reach the caller as 404, carrying the server's message
 * when the body parses as ErrorDTO and a network hint otherwise.
 */
package cn.obrotec.sa.remote.service.base;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.dto.base.AgeGroupDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.service.base.AgeGroupService;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class AgeGroupRemoteService {

    /**
     * Created lazily by the first getInstance call.
     */
    private static AgeGroupRemoteService instance;

    //API endpoint
    public static final String QUERY_ALL = "https://crm.example/mobile/config/1";

    public static AgeGroupRemoteService getInstance() {
        if (instance == null) {
            instance = new AgeGroupRemoteService();
        }

        return instance;
    }

    /**
     * Query all age group
     */
    public void queryAll(final AsyncCallBack<Response<String>> callback) {
        Params params = new Params();
        // The token is read at call time, so each query carries whichever token App holds then.
        params.put("auth", App.getToken());
        AscHttp.me().get(QUERY_ALL, params, new AsyncCallBack<String>() {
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
                    try {
                        Response<String> response =
                                new Response<String>();
                        response.setData(res);
                        response.setState(200);
                        callback.onSuccess(response);


                    } catch (Exception e) {
                        // An exception here, including one thrown by the caller's onSuccess,
                        // becomes onFailure 400.
                        callback.onFailure(null, 400, "请检查网络连接");
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (callback != null) {
                    try {

                        // The original errorNo is replaced by 404 on both paths; for example, a
                        // server error whose body Gson maps to ErrorDTO reaches the caller as 404
                        // with that DTO's message.
                        ErrorDTO res = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        callback.onFailure(null, 404, res.getMessage());


                    } catch (Exception e) {
                        // Bodies that fail to parse, or a null result whose getMessage throws,
                        // fall back to the network hint.
                        callback.onFailure(null, 404, "请检查网络连接");
                    }
                }
            }
        });
    }

    /**
     * Nothing is returned to the caller of sync, and a failed query only reaches the base
     * onFailure.
     */
    public void sync() {
        queryAll(new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(final Response<String> response) {
                super.onSuccess(response);
                // Parsing and saving run inside SafeAsyncTask rather than in the callback; a null
                // or empty list saves nothing, otherwise each DTO is converted and saved one at a
                // time.
                SafeAsyncTask<String> task = new SafeAsyncTask<String>() {
                    @Override
                    public String call() throws Exception {

                        List<AgeGroupDTO> list =
                                Constants.GSON_SDF.fromJson(
                                        response.getData(),
                                        new TypeToken<List<AgeGroupDTO>>() {
                                        }.getType());

                        //save
                        if (list != null && list.size() > 0) {
                            for (AgeGroupDTO dto : list) {
                                AgeGroupService.getInstance().save(dto.toAgeGroup());
                            }
                        }

                        // The returned empty string carries no data.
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
