/*
 * Wraps three backend lookups for serials and models, plus a sync that stores serials locally.
 * list, listModelBySerial and listModelByBrand each send a GET through AscHttp and forward
 * onStart. Each wraps the raw body in a Response with state 200 and turns a failure into a 404
 * carrying the message of an ErrorDTO parsed from the error text. sync calls list and, in a
 * SafeAsyncTask, parses the body as a Page of SerialDTO, then saves the converted Serial objects
 * through SerialService. Failures during sync are dropped after the base handler runs.
 */
package cn.obrotec.sa.remote.service.base;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.dto.base.SerialDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.service.base.SerialService;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SerialRemoteService {
	
	/**
	 * Created lazily on the first getInstance call and reused for every later call.
	 */
	private static SerialRemoteService instance ;
	
	public static SerialRemoteService getInstance(){
		if ( instance == null ){
			instance = new SerialRemoteService();
		}
		return instance ;
	}
	
	
	public static final String LIST = "https://crm.backend.example/mobile/serials";

	//查询系列编码（动态获取）
	public static final String LIST_SERIAL_BY_BRAND = "https://crm.backend.example/back/data/mobile/getSerialsByBrand";

	//查询车型编码（动态获取）
	public static final String GET_MODEL_BY_BRAND = "https://crm.backend.example/back/data/mobile/getModelByBrand";

	//查询车型编码（动态获取）
	public static final String GET_MODEL_BY_SERIAL = "https://crm.backend.example/back/data/mobile/getModelBySerial";

	public void list(String brandName, int start, int limit, final AsyncCallBack<Response<String>> callback) {
		Params params = new Params();
		params.put("limit", "" + limit);
		params.put("brand", brandName);
		AscHttp.me().get(LIST_SERIAL_BY_BRAND, params, new AsyncCallBack<String>() {
			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				try {
					if (callback != null) {
						// The failure text is expected to be ErrorDTO JSON, whose message replaces
						// the transport message. The reported error number is 404 whatever errorNo
						// was.
						ErrorDTO result = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
						callback.onFailure(null, 404, result.getMessage());
					}
				} catch (Exception e) {
					// Reached when strMsg is not JSON of that shape or parses to null; the generic
					// network-check text is then sent, still as 404.
					callback.onFailure(null, 404, "请检查网络连接");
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
		});
	}


	public void sync() {
		// Passes an empty brand and a limit of 2000, so the whole sync is one request and no
		// further pages are fetched.
		list("", 0, 2000, new AsyncCallBack<Response<String>>() {
			@Override
			public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				// Parsing and saving are moved into the call method of a SafeAsyncTask, which runs
				// once task.execute is invoked below.
				SafeAsyncTask<String> task = new SafeAsyncTask<String>() {

					@Override
					public String call() throws Exception {
						Type type = new TypeToken<Page<SerialDTO>>() {
						}.getType();
						Page<SerialDTO> page = Constants.GSON_SDF.fromJson(response.getData(), type);
						List<Serial> list = new ArrayList<Serial>();
						// When the body yields no page or an empty data list, saveLists is not
						// called, so this sync leaves local serials untouched.
						if ( page != null && page.getData() != null && page.getData().size() > 0 ){
							for ( SerialDTO serialDTO : page.getData() ){
								list.add(serialDTO.toSerial());
							}
							// All converted serials are handed to SerialService in a single
							// saveLists call after the loop.
							SerialService.getInstance().saveLists(list);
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
	public void listModelBySerial(String serial, final AsyncCallBack<Response<String>> callback){
		Params params = new Params();
		// When StringUtil.isNotEmpty rejects serial, the parameter is left out of the request
		// entirely instead of being sent empty.
		if(StringUtil.isNotEmpty(serial)){
			params.put("serial", serial);
		}

			AscHttp.me().get(GET_MODEL_BY_SERIAL, params, new AsyncCallBack<String>(){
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


	public void listModelByBrand(String brand, final AsyncCallBack<Response<String>> callback){
		Params params = new Params();
		// Same rule as for serial: a brand rejected by StringUtil.isNotEmpty is simply not sent.
		if(StringUtil.isNotEmpty(brand)){
			params.put("brand", brand);
		}

		AscHttp.me().get(GET_MODEL_BY_BRAND, params, new AsyncCallBack<String>(){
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
}
