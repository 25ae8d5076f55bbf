/*
 * Fetches company stage configuration and sale labels from the backend and caches stage labels
 * locally. queryAll and queryAllSaleLabel send the token from App.getToken as auth and forward
 * onStart. On failure they report 404 with the message parsed from an ErrorDTO. queryAll hands on
 * the raw body with state 200, while queryAllSaleLabel delivers only the first bracketed array cut
 * out of the body. sync runs queryAll and, in a SafeAsyncTask, parses the body as a list of
 * StageLabelsDTO, saving each converted entry through StageLabelsService.
 */
package cn.obrotec.sa.remote.service.base;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.dto.base.StageLabelsDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.service.base.StageLabelsService;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

public class StageLabelsRemoteService {
	
	private static StageLabelsRemoteService instance;
	
	
	public static final String QUERY_ALL = "https://crm.backend.example/mobile/company/config/phase";

	// 战败原因
	public static final String QUERY_LOSE_REASONS = "https://crm.backend.example/back/data/moblie/loseReasons";

	//销售标签
	public static final String QUERY_ALL_SALE_LABEL = "https://crm.backend.example/back/data/mobile/stat/tag";

	public static StageLabelsRemoteService getInstance(){
		if ( instance == null ){
			instance = new StageLabelsRemoteService();
		}
		return instance ;
	}
	
	public void queryAll(final AsyncCallBack<Response<String>> callback){
		Params params = new Params();
		params.put("auth", App.getToken());
		// ts adds the current time in milliseconds, so queries made at different moments have
		// different query strings; queryAllSaleLabel sends no such value.
		params.put("ts", "" + new Date().getTime() );
		AscHttp.me().get(QUERY_ALL, params, new AsyncCallBack<String>(){
			@Override
			public void onStart() {
				if(callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				try {
					if(callback != null) {
						ErrorDTO result = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
						// errorNo is dropped: every failure reaches the caller as 404, carrying
						// the server's message when strMsg parses as an ErrorDTO.
						callback.onFailure(null,404,result.getMessage());
					}
				} catch (Exception e) {
					// Reached when strMsg is not such JSON or parses to null; the fallback text is
					// then sent, still as 404.
					callback.onFailure(null, 404, "请检查网络连接");

				}
			}

			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				XLog.d("StageLabelsRemoteService.queryAll~~:" + res);
				if(callback != null) {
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
		});
	}

	public void sync(){
		// Failures during sync are swallowed after the base handler runs; nothing is retried and
		// nothing local changes.
		queryAll(new AsyncCallBack<Response<String>>(){
			@Override
			public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				SafeAsyncTask<String> task = new SafeAsyncTask<String>() {

					@Override
					public String call() throws Exception {
						Type type = new TypeToken<List<StageLabelsDTO>>() {
						}.getType();
						// The body is expected to be a bare JSON array of labels, not a Page
						// wrapper as in the serial sync.
						List<StageLabelsDTO> refrashables = Constants.GSON_SDF.fromJson(response.getData(), type);
						if ( refrashables != null && refrashables.size() > 0 ){
							for ( StageLabelsDTO stageLabelsDTO : refrashables ){
								// Each label is saved with its own save call, one per element, in
								// list order.
								StageLabelsService.getInstance().save(stageLabelsDTO.toStageLabels());
							}
						}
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

	public void queryAllSaleLabel(final AsyncCallBack<Response<String>> callback){
		Params params = new Params();
		params.put("auth", App.getToken());
		AscHttp.me().get(QUERY_ALL_SALE_LABEL, params, new AsyncCallBack<String>(){
			@Override
			public void onStart() {
				if(callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				try {
					if(callback != null) {
						ErrorDTO result = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
						callback.onFailure(null,404,result.getMessage());
					}
				} catch (Exception e) {
					callback.onFailure(null, 404, "请检查网络连接");

				}
			}

			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				XLog.d("StageLabelsRemoteService.queryAllSaleLabel:" + res);
				// 只取响应中第一个 [ 到第一个 ] 之间的数组部分
				int pos1 = res.indexOf("[");
				int pos2 = res.indexOf("]");
				// For {"data":[{"id":1}],"n":2} the delivered data is [{"id":1}]. Because the cut
				// stops at the first ], array elements must not contain ] themselves. If either
				// bracket is missing, a 400 is reported. If ]
				// comes before [, substring throws and a 400 is reported.
				if(pos1 != -1 && pos2 != -1 &&callback != null) {
					try {
						Response<String> response = new Response<String>();
						// The cut is computed twice, once for the log and once for the data; both
						// use pos2 + 1 so that the closing bracket is kept.
						XLog.d("StageLabelsRemoteService.queryAllSaleLabel2:" + res.substring(pos1, pos2 + 1));
						response.setData(res.substring(pos1, pos2 + 1));
						response.setState(200);
						callback.onSuccess(response);
					} catch (Exception e) {
						XLog.d("StageLabelsRemoteService.queryAllSaleLabel e:" + e.toString());
						e.printStackTrace();
						callback.onFailure(null, 400, "请检查网络连接");
					}
				} else if (callback != null) {
					callback.onFailure(null, 400, "请检查网络连接");
				}
			}
		});
	}
}
