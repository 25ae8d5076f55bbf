/*
 * Requests one page of arrive tasks for the current token and hands the raw body to the caller,
 * wrapped in a Response with state 200. start, limit and flag are sent as decimal strings, so
 * start 20 and limit 10 go out as "20" and "10". Failures reach the caller with code 404 and the
 * server's ErrorDTO message when the body parses.
 */
package cn.obrotec.sa.remote.service.contact;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

public class ArriveTaskRemoteService {

  private static ArriveTaskRemoteService instance;

  public static ArriveTaskRemoteService getInstance() {
    if (instance == null) {
      instance = new ArriveTaskRemoteService();
    }
    return instance;
  }

  public final static String ARRIVE_TASKS = "https://crm.example/mobile/arrivetasks";

  /**
   * If callback is null, the request is still sent and its outcome is ignored.
   */
  public void arriveTasks(int start, int limit, int flag, final AsyncCallBack<Response<String>> callback) {
    Params param = new Params();
    param.put("auth", App.getToken());
    param.put("start", "" + start);
    param.put("limit", "" + limit);
    param.put("flag", "" + flag);
    AscHttp.me().get(ARRIVE_TASKS, param, new AsyncCallBack<String>() {
      @Override
      public void onStart() {
        if (callback != null) {
          callback.onStart();
        }
      }

      @Override
      public void onSuccess(String s) {
        super.onSuccess(s);
        // Every successful body is printed in full to standard output before the caller sees it.
        System.out.println("zhangxi ArriveTaskRemoteService.arriveTasks()->" + s);
        if (callback != null) {
          // If the caller's onSuccess throws, that caller then receives onFailure with code 400
          // and a fixed message.
          try {
            Response<String> response = new Response<>();
            response.setData(s);
            response.setState(200);
            callback.onSuccess(response);
          } catch (Exception ex) {
            callback.onFailure(null, 400, "请检查网络连接");
          }
        }
      }

      @Override
      public void onFailure(Throwable t, int errorNo, String strMsg) {
        super.onFailure(t, errorNo, strMsg);
        if (callback != null) {
          // If strMsg does not parse as an ErrorDTO, callback receives the original failure and the
          // stack trace is printed.
          try {
            ErrorDTO error = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
            callback.onFailure(null, 404, error.getMessage());
          } catch (Exception ex) {
            ex.printStackTrace();
            callback.onFailure(t, errorNo, strMsg);
          }
        }
      }
    });
  }
}
