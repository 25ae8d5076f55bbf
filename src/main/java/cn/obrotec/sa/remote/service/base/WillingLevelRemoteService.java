/*
 * Fetches the willing-level configuration list from a fixed endpoint and stores it locally.
 * queryAll sends an authenticated GET and wraps the raw body in a Response for the caller. sync
 * runs queryAll and, on success, parses the body into WillingLevelDTO objects on a SafeAsyncTask,
 * trims decimal suffixes, and saves each entry through WillingLevelService.
 */
package cn.obrotec.sa.remote.service.base;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.dto.base.WillingLevelDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.service.base.WillingLevelService;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class WillingLevelRemoteService {

  private static WillingLevelRemoteService instance;

  public static WillingLevelRemoteService getInstance() {
    if (instance == null) {
      instance = new WillingLevelRemoteService();
    }
    return instance;
  }

  public final static String QUERY_ALL = "https://crm.example/mobile/config/3";

  /**
   * The current token is sent as the auth parameter. If callback is null, the request still runs
   * and its result is dropped.
   */
  public void queryAll(final AsyncCallBack<Response<String>> callback) {
    Params param = new Params();
    param.put("auth", App.getToken());
    AscHttp.me().get(QUERY_ALL, param, new AsyncCallBack<String>() {
      @Override
      public void onStart() {
        if (callback != null) {
          callback.onStart();
        }
      }

      @Override
      public void onSuccess(String s) {
        super.onSuccess(s);
        if (callback != null) {
          // If the caller's onSuccess throws, that caller then also gets onFailure with code 400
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
          // Failures always reach the caller with code 404. If strMsg is null or does not parse as
          // an ErrorDTO, the exception is caught and the fixed message is used instead.
          try {
            ErrorDTO error = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
            callback.onFailure(null, 404, error.getMessage());
          } catch (Exception ex) {
            callback.onFailure(null, 404, "请检查网络连接");
          }
        }
      }
    });
  }

  public void sync() {
    queryAll(new AsyncCallBack<Response<String>>() {
      @Override
      public void onSuccess(Response<String> response) {
        super.onSuccess(response);
        // Parsing and saving run in call() rather than in this callback. The returned empty string
        // carries no result.
        SafeAsyncTask task = new SafeAsyncTask<String>() {
          @Override
          public String call() throws Exception {
            List<WillingLevelDTO> dtoList = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<List<WillingLevelDTO>>() {
            }.getType());
            if (dtoList != null && dtoList.size() > 0) {
              for (WillingLevelDTO dto : dtoList) {
                if (StringUtil.isNotEmpty(dto.getGapDay())) {
                  // strip the fractional part, e.g. "3.0" -> "3"
                  int index = dto.getGapDay().lastIndexOf(".");
                  if (index != -1) {
                    dto.setGapDay(dto.getGapDay().substring(0, index));
                  }
                  // Times is normalized only when gapDay is non-empty. A missing times becomes "",
                  // and "2.5" becomes "2" because everything from the last dot is cut.
                  if (StringUtil.isNotEmpty(dto.getTimes())) {
                    int i = dto.getTimes().lastIndexOf(".");
                    if (i != -1) {
                      dto.setTimes(dto.getTimes().substring(0, i));
                    }
                  } else {
                    dto.setTimes("");
                  }
                }
                WillingLevelService.getInstance().save(dto.toWillingLevel());
              }
            }
            return "";
          }
        };
        task.execute();
      }

      // When the sync request fails, nothing is saved and the failure goes no further.
      @Override
      public void onFailure(Throwable t, int errorNo, String strMsg) {
        super.onFailure(t, errorNo, strMsg);
      }
    });
  }
}
