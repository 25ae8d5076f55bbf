/*
 * Fetches the score record of the logged-in user from one endpoint. queryById puts the user's id
 * into the URL, sends a GET through AscHttp.me(), parses the reply into a ScoreDTO with
 * Constants.GSON_SDF and wraps it in a Response with state 200. Parse failures become 400, and
 * transport failures 404 with the server's ErrorDTO message when it is readable.
 * App.getLoginUser() must return a user before the call, because its id is read while the URL is
 * built.
 */
package cn.obrotec.sa.remote.service.lead;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.dto.lead.ScoreDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;

public class ScoreRemoteService {

    /**
     * 根据ID查询积分
     *
     */
    public final static String QUERY_BY_ID = "https://crmadmin.dealer.example/mobile/score/querybyid/:id";

    /**
     * Created lazily by getInstance and reused for every later call.
     */
    private static ScoreRemoteService instance;

    public static ScoreRemoteService getInstance() {
        if (null == instance) instance = new ScoreRemoteService();
        return instance;
    }

    /**
     * 根据ID获取积分详细信息
     */
    public void queryById(final AsyncCallBack<Response<ScoreDTO>> callBack) {
        // The :id placeholder in the path is replaced with the id from App.getLoginUser(), so the
        // score is always for that user. No parameter selects another user.
        AscHttp.me().get(QUERY_BY_ID.replace(":id", App.getLoginUser().getId()), new AsyncCallBack<String>() {
            // The start notification is forwarded only when a callback was given.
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
                        // The whole body is mapped onto ScoreDTO; a body that does not parse falls
                        // to the catch and is reported as 400.
                        ScoreDTO data = Constants.GSON_SDF.fromJson(response, ScoreDTO.class);
                        Response<ScoreDTO> res = new Response<>();
                        res.setData(data);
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
                        // The server's ErrorDTO message is passed on with code 404; if strMsg
                        // cannot be read that way, the catch sends the generic network message.
                        ErrorDTO e = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        callBack.onFailure(null, 404, e.getMessage());
                    }
                } catch (Exception e) {
                    callBack.onFailure(null, 404, "请检查网络连接");
                }
            }
        });
    }
}
