/*
 * Loads two reference lists from the server: creation reasons, and customer sources grouped by
 * first-level source. queryAll and queryAllSource wrap raw bodies into Response<String>, with
 * state 200 on success or 404 with an ErrorDTO message on failure. list hands the sources on
 * already parsed into a Page of Source1DTO. sync writes creation reasons through
 * CreateReasonService, and syncNew flattens source groups into Source rows through SourceService.
 * Each sync does its storage work in a SafeAsyncTask started from the success callback.
 */
package cn.obrotec.sa.remote.service.base;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Source;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.dto.base.CreateReasonDTO;
import cn.obrotec.sa.dto.base.Source1DTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.service.base.CreateReasonService;
import cn.obrotec.sa.service.base.SourceService;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CreateReasonRemoteService {

	public final static String QUERY_ALL = "https://crm.example/mobile/config/2";
	public final static String QUERY_ALL_SOURCE = "https://crm.example/back/data/mobile/getSourceByCompanyId";
	private static CreateReasonRemoteService instance;

	/**
	 * Lazily created on the first call and shared afterwards.
	 */
	public static CreateReasonRemoteService getInstance() {
		if (instance == null) {
			instance = new CreateReasonRemoteService();
		}
		return instance;
	}

	public void queryAll(final AsyncCallBack<Response<String>> callback) {
		Params params = new Params();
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
		this.queryAll(new AsyncCallBack<Response<String>>() {
			@Override
			public void onSuccess(final Response<String> response) {
				super.onSuccess(response);
				SafeAsyncTask<String> task = new SafeAsyncTask<String>() {
					@Override
					public String call() throws Exception {
						// Gson returns null for a null body, which the check below treats like an
						// empty list.
						List<CreateReasonDTO> list = Constants.GSON_SDF.fromJson(response.getData(),
								new TypeToken<List<CreateReasonDTO>>() {
								}.getType());
						// The table is cleared before the size check, so an empty or null list
						// leaves no creation reasons stored; only a parse exception above keeps
						// the old rows.
						CreateReasonService.getInstance().deleteAll();
						if (list != null && list.size() > 0) {
							for (CreateReasonDTO createReasonDTO : list) {
								// Rows are saved one at a time, unlike the batch saveLists used
								// for sources.
								CreateReasonService.getInstance().save(createReasonDTO.toCreateReason());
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
	public void syncNew() {
		this.queryAllSource(new AsyncCallBack<Response<String>>() {
			@Override
			public void onSuccess(final Response<String> response) {
				super.onSuccess(response);
				SafeAsyncTask<String> task = new SafeAsyncTask<String>() {
					@Override
					public String call() throws Exception {
						
						// Any exception from parsing through saving is caught and logged, so the
						// task itself never fails, and a failure before deleteAll keeps the
						// existing source rows.
						try {
							Page<Source1DTO> page = Constants.GSON_SDF.fromJson(response.getData(),
									new TypeToken<Page<Source1DTO>>(){}.getType());
							// A null data list throws here and is handled by the catch, which
							// skips the update.
							XLog.d(page.getData().toString());
							List<Source1DTO> dataList=page.getData();
							if(dataList!=null&&dataList.size()>0){
								List<Source> itemsSource = new ArrayList<Source>();
								List<String> orderLoseReasonsNames = new ArrayList<String>();
								// Each group yields one Source per second-level entry; for example
								// source1 "A" with source2 ["x","y"] becomes rows (A,x) and (A,y),
								// and a group with an empty array adds no row.
								for (Source1DTO source : dataList) {
									String[] sourcereason =  source.getSource2();
									orderLoseReasonsNames.add(source.getSource1());
									for (int j = 0; j < sourcereason.length; j++) {
										Source orderLoseReason = new Source();
										orderLoseReason.setSource1(source.getSource1());
										orderLoseReason.setSource2(sourcereason[j]);
										itemsSource.add(orderLoseReason);
									}
								}
								// Replacement happens only after every group has been flattened,
								// and only when at least one group arrived.
								SourceService.getInstance().deleteAll();
								SourceService.getInstance().saveLists(itemsSource);
							}
						} catch (Exception e) {
							XLog.d("客户来源数据同步失败："+e.getMessage());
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
	public void queryAllSource(final AsyncCallBack<Response<String>> callback) {
		Params params = new Params();
		params.put("auth", App.getToken());
		// Current time in milliseconds, so each request carries different parameters.
		params.put("ts", ""+new Date().getTime());
		AscHttp.me().get(QUERY_ALL_SOURCE, params, new AsyncCallBack<String>() {

			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}

			
			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				// The raw body is logged before the callback sees it.
				XLog.d("GGGGHHHHHHHHHHHHHHHHHHHHHHHHH"+res);
				if (callback != null) {
					try {
						Response<String> response = new Response<String>();
						response.setData(res);
						response.setState(200);
						callback.onSuccess(response);
					} catch (Exception e) {
						e.printStackTrace();
						callback.onFailure(null, 400, "请检查网络连接");
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				try {
					if (callback != null) {
						ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
						callback.onFailure(null, 404, errorDTO.getMessage());
					}
				} catch (Exception e) {
					callback.onFailure(null, 404, "请检查网络连接");
				}
			}
		});
	}

	/**
	 * Sends a limit of 500 without the auth token, and parses the body before handing it on.
	 */
	public void list(final AsyncCallBack<Response<Page<Source1DTO>>> callback) {
		Params params = new Params();
		params.put("limit", "500");
		AscHttp.me().get(QUERY_ALL_SOURCE, params, new AsyncCallBack<String>() {

			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
	            XLog.d(".list ->" + res);
				try {
					if (callback != null) {
						// Nothing is parsed when callback is null; a parse failure is reported as
						// 400, the same code as an exception thrown from the caller's onSuccess.
						Page<Source1DTO> page = Constants.GSON_SDF.fromJson(res, new TypeToken<Page<Source1DTO>>(){}.getType());
						Response<Page<Source1DTO>> response = new Response<Page<Source1DTO>>();
						response.setData(page);
						response.setState(200);
						callback.onSuccess(response);
					}
				} catch (Exception e) {
					callback.onFailure(null, 400, "请检查网络连接");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				try {
					if (callback != null) {
						ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
						callback.onFailure(null, 404, errorDTO.getMessage());
					}
				} catch (Exception e) {
					callback.onFailure(null, 404, "请检查网络连接");
				}
			}
		});
	}
}
