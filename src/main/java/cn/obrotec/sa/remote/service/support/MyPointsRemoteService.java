/*
 * Reads a paged points list and posts points exchanges for the signed-in user. query sends auth,
 * start and limit by GET and maps the body onto MyPointsDTO with state 200. exchange posts
 * {"exchangeOn": n} and hands back the raw body with state 200. Both forward onStart and report
 * transport failures as 404 with the ErrorDTO message, or with the fixed network-check text when
 * the error body cannot be read.
 */
package cn.obrotec.sa.remote.service.support;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.dto.support.MyPointsDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.JsonObject;

public class MyPointsRemoteService {

	/**
	 * Created on the first getInstance call; later calls return the same object.
	 */
	private static MyPointsRemoteService instance = null;

	public static MyPointsRemoteService getInstance() {
		if (instance == null) {
			instance = new MyPointsRemoteService();
		}
		return instance;
	}

	public static final String QUERY = "https://api.example/mobile/151203/points/query";

	public void query(int start, int limit , final AsyncCallBack<Response<MyPointsDTO>> callback) {
		Params params = new Params();
		params.put("auth", App.getToken());
		params.put("start", start + "");
		// start and limit go out as decimal strings, e.g. 40 and 20 become "40" and "20".
		params.put("limit", limit + "");
		AscHttp.me().get(QUERY, params, new AsyncCallBack<String>() {
			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				XLog.d("MyPointsDTO.view ->" + res);
				if (callback != null) {
					Response<MyPointsDTO> response = null;
					try {
						MyPointsDTO notices = Constants.GSON_SDF.fromJson(res, MyPointsDTO.class);
						response = new Response<MyPointsDTO>();
						response.setData(notices);
						response.setState(200);
						// Called inside the try, so a parse error and an exception from the
						// caller's handler both end as a 400 failure with the network-check text.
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

	public static final String EXCHANGE = "https://api.example/mobile/151203/points/exchange";

	public void exchange(long exchangeOn,final AsyncCallBack<Response<String>> callback) {
		JsonObject jo = new JsonObject();
		// exchangeOn is sent as a JSON number, e.g. 1000 gives {"exchangeOn":1000}.
		jo.addProperty("exchangeOn",exchangeOn);
		AscHttp.me().post(EXCHANGE, jo, new AsyncCallBack<String>() {
			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				XLog.d("MyPointsRemoteService.open ->" + res);
				if (callback != null) {
					// Nothing is parsed: the raw body is returned with state 200, so the caller
					// must read any server-side status from the text itself.
					Response<String> response = new Response<String>();
					response.setState(200);
					response.setData(res);
					callback.onSuccess(response);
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
