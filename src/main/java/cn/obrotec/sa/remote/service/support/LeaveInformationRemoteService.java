/*
 * Fetches leave-information pages and per-phone detail pages over HTTP GET and hands them to the
 * caller as Response objects. Callers get the shared instance through getInstance, then call
 * listNR or DETAIL with their own AsyncCallBack. Each method builds Params and gives AscHttp an
 * inner string callback. That inner callback forwards onStart, converts the body into a Page with
 * Constants.GSON_SDF, and wraps it with state 200. Transport failures are re-reported with code
 * 404 and the message from an ErrorDTO body, or a fixed network-check text when that body cannot
 * be read. A null callback still sends the request but drops every result.
 */
package cn.obrotec.sa.remote.service.support;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.dto.support.LeaveDetailDTO;
import cn.obrotec.sa.dto.support.LeaveInformationDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.reflect.TypeToken;

public class LeaveInformationRemoteService {

	/**
	 * Created on the first getInstance call; every later call returns that same object.
	 */
	private static LeaveInformationRemoteService instance = null;

	public static LeaveInformationRemoteService getInstance() {
		if (instance == null) {
			instance = new LeaveInformationRemoteService();
		}
		return instance;
	}


    public static final String LISTNR = "https://api.example/back/data/leadSameLogs";
    public static final String DETAIL = "https://api.example/back/data/leadSameLogContent";

    /**
     * Sends plat=backend with start and limit. The body is read as a JSON Page of LeaveInformationDTO.
     */
    public void listNR(final int start,final int limit,final AsyncCallBack<Response<Page<LeaveInformationDTO>>> callback) {
        Params params = new Params();
		params.put("plat", "backend");
        // Numbers are sent as decimal strings, e.g. start 20 and limit 10 become "20" and "10".
        params.put("start", "" + start);
        params.put("limit", "" + limit);
        AscHttp.me().get(LISTNR, params, new AsyncCallBack<String>(){
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                XLog.d("LeaveInformationRemoteService.list ->" + res);
                if (callback != null) {
                    Response<Page<LeaveInformationDTO>> response = null;
                    try {
                        // The anonymous TypeToken subclass keeps the generic type
                        // Page<LeaveInformationDTO> at runtime, so Gson builds LeaveInformationDTO
                        // elements rather than generic maps, which Page.class alone could not tell
                        // it.
                        Page<LeaveInformationDTO> LeaveInformationList = Constants.GSON_SDF.fromJson(res,new TypeToken<Page<LeaveInformationDTO>>() {}.getType());
                        response = new Response<Page<LeaveInformationDTO>>();
                        response.setData(LeaveInformationList);
                        // The state is set to 200 for any body Gson can read, without checking its
                        // contents.
                        response.setState(200);
                        // callback.onSuccess runs inside the try, so an exception thrown by the
                        // caller's own handler is also caught and turned into a 400 failure.
                        callback.onSuccess(response);
                    } catch (Exception e) {
                        callback.onFailure(null,400, "请检查网络连接");
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (callback != null) {
                    try {
                        // The server's errorNo is dropped and the caller always gets 404. A null
                        // strMsg makes fromJson return null and a non-JSON one makes it throw;
                        // either way the catch below supplies the fixed network-check message.
                        ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        callback.onFailure(null, 404, errorDTO.getMessage());
                    } catch (Exception e) {
                        callback.onFailure(null, 404, "请检查网络连接");
                    }
                }
            }
        });
    }


    /**
     * Requests the detail page for one phone number. Apart from the single phone parameter, the
     * endpoint and the element type LeaveDetailDTO, its callback handling matches listNR step for
     * step.
     */
    public void DETAIL(final String phone,final AsyncCallBack<Response<Page<LeaveDetailDTO>>> callback) {
        Params params = new Params();
        params.put("phone", phone);
        AscHttp.me().get(DETAIL, params, new AsyncCallBack<String>(){
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                XLog.d("LeaveDetailDTO.list ->" + res);
                if (callback != null) {
                    Response<Page<LeaveDetailDTO>> response = null;
                    try {
                        // Same TypeToken technique as in listNR, here capturing
                        // Page<LeaveDetailDTO>.
                        Page<LeaveDetailDTO> LeaveDetailList = Constants.GSON_SDF.fromJson(res,new TypeToken<Page<LeaveDetailDTO>>() {}.getType());
                        response = new Response<Page<LeaveDetailDTO>>();
                        response.setData(LeaveDetailList);
                        response.setState(200);
                        callback.onSuccess(response);
                    } catch (Exception e) {
                        callback.onFailure(null,400, "请检查网络连接");
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (callback != null) {
                    try {
                        ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        callback.onFailure(null, 404, errorDTO.getMessage());
                    } catch (Exception e) {
                        callback.onFailure(null, 404, "请检查网络连接");
                    }
                }
            }
        });
    }

}
