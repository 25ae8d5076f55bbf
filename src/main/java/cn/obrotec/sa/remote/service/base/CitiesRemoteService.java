/*
 * Fetches the city list with the auth token and caches it as JSON in preferences. list passes the
 * raw body on with state 200, or on failure an ErrorDTO message with code 404. sync parses that
 * body as a Page of CitiesDTO inside a SafeAsyncTask and stores it under "sp_cities_info_key".
 */
package cn.obrotec.sa.remote.service.base;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.dto.base.CitiesDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class CitiesRemoteService {
	public final static String LIST = "https://crm.example/mobile/common/cities";
	private static CitiesRemoteService instance;

	public static CitiesRemoteService getInstance() {
		if (instance == null) {
			instance = new CitiesRemoteService();
		}
		return instance;
	}
	
	public void list(final AsyncCallBack<Response<String>> callback) {
		Params params = new Params();
		params.put("auth", App.getToken());
		AscHttp.me().get(LIST, params, new AsyncCallBack<String>() {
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
						Response<String> response = new Response<String>();
						response.setData(res);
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
				try {
					if (callback != null) {
						// Non-JSON or null error text fails here and falls through to the fixed
						// network-check message, still with code 404.
						ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
						callback.onFailure(null, 404, errorDTO.getMessage());
					}
				} catch (Exception e) {
					callback.onFailure(null, 404, "请检查网络连接");
				}
			}
		});
	}
	
	public void sync() {
		this.list(new AsyncCallBack<Response<String>>() {
			@Override
			public void onSuccess(final Response<String> response) {
				super.onSuccess(response);
				SafeAsyncTask<String> task = new SafeAsyncTask<String>() {
					@Override
					public String call() throws Exception {
						// Parsing into the typed Page drops any JSON fields that Page and
						// CitiesDTO do not declare, so the stored string holds only those fields.
						Page<CitiesDTO> page = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<Page<CitiesDTO>>(){}.getType());
						// Serialized with a plain Gson rather than GSON_SDF; each successful sync
						// overwrites the previous value under this key.
						PreferencesUtil.putString("sp_cities_info_key", new Gson().toJson(page));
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
