/*
 * Downloads the profession list from a config endpoint and stores it locally. queryAll sends the
 * App token and wraps the raw reply in a Response with state 200. It maps failures to code 404,
 * using the ErrorDTO message or a fallback text when that cannot be parsed. sync runs queryAll,
 * then in a SafeAsyncTask parses the text as a list of ProfessionDTO and saves each converted
 * entry through ProfessionService.
 */
package cn.obrotec.sa.remote.service.base;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.dto.base.ProfessionDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.service.base.ProfessionService;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * <strong>实现功能:</strong>职位管理<br>
 */
public class ProfessionRemoteService {

	// 查找所有
	public static final String QUERY_ALL = "https://api.example/mobile/config/9";

	// 单例模式
	private static ProfessionRemoteService instance = null;

	/**
	 * Creates the instance on the first call, and every later call returns that same object.
	 */
	public static ProfessionRemoteService getInstance() {
		if (instance == null) {
			instance = new ProfessionRemoteService();
		}
		return instance;
	}

	public void queryAll(final AsyncCallBack<Response<String>> callback) {
		Params params = new Params();
		params.put("auth", App.getToken());
		String url = QUERY_ALL;
		AscHttp.me().get(url, params, new AsyncCallBack<String>() {

			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				XLog.d("DDDDDDDDDDDD :queryAll" + res);
				if (callback != null) {
					// An exception here, including one from the caller's onSuccess, is reported as
					// code 400.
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
				if (callback != null) {
					// When strMsg is null or not ErrorDTO JSON, the fallback message is sent
					// instead, still with code 404.
					try {
						Gson gson = Constants.GSON_SDF;
						ErrorDTO errorDTO = gson.fromJson(strMsg, ErrorDTO.class);
						callback.onFailure(null, 404, errorDTO.getMessage());
					} catch (Exception e) {
						callback.onFailure(null, 404, "请检查网络连接");
					}

				}
			}

		});
	}

	public void sync() {
		this.queryAll(new AsyncCallBack<Response<String>>() {
			@Override
			public void onSuccess(final Response<String> response) {
				super.onSuccess(response);
				SafeAsyncTask<String> task = new SafeAsyncTask<String>() {
					@Override
					public String call() throws Exception {
						Gson gson = Constants.GSON_SDF;
						// The TypeToken keeps the generic element type, so that Gson builds
						// ProfessionDTO objects rather than plain maps.
						Type type = new TypeToken<List<ProfessionDTO>>() {
						}.getType();
						List<ProfessionDTO> list = gson.fromJson(response.getData(), type);

						// A null or empty list saves nothing. Otherwise each entry is saved on its
						// own, and no delete of existing rows is run first.
						if (list != null && list.size() > 0) {
							for (ProfessionDTO professionDTO : list) {
								ProfessionService.getInstance().save(professionDTO.toProfession());
							}
						}

						return "";
					}
				};
				task.execute();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// On failure only the base handler runs, and local data stays as it was.
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

}
