/*
 * Reads marketing campaigns from the server and copies them into local storage. getDefault and
 * list each send a GET to the same list endpoint and hand the raw reply to the caller in a
 * Response with state 200. Failures become code 404 with the server's ErrorDTO message, or a
 * fallback text when that cannot be parsed. sync calls list with a limit of 2000, then parses the
 * body as a Page of MarketingCampaignDTO in a SafeAsyncTask and saves the converted rows through
 * MarketingCampaignService.
 */
package cn.obrotec.sa.remote.service.base;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.MarketingCampaign;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.dto.base.MarketingCampaignDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.service.base.MarketingCampaignService;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <strong>实现功能:</strong>营销活动<br>
 */
public class MarketingCampaignRemoteService {

	// URL 地址
	public static final String LIST = "https://api.example/mobile/marketingcampaigns";

	// 单例模式
	private static MarketingCampaignRemoteService instance = null;

	/**
	 * Creates the instance on the first call, and every later call returns that same object.
	 */
	public static MarketingCampaignRemoteService getInstance() {
		if (instance == null) {
			instance = new MarketingCampaignRemoteService();
		}
		return instance;
	}

	/**
	 * 获取默认营销活动
	 *
	 * @param callback
	 */
	public void getDefault(final AsyncCallBack<Response<String>> callback) {
		// Sends the auth token and a millisecond timestamp, with no limit parameter.
		Params params = new Params();
		params.put("auth", App.getToken());
		params.put("ts", "" + new Date().getTime());
		String url = LIST;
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
				if (callback != null) {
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

	/**
	 * 获取营销活动列表
	 *
	 * @param start
	 * @param limit
	 * @param callback
	 */
	public void list(int start, int limit, final AsyncCallBack<Response<String>> callback) {
		Params params = new Params();
		// limit becomes a string by concatenation, so for example 2000 is sent as "2000".
		params.put("limit", "" + limit);
		params.put("ts", "" + new Date().getTime());
		String url = LIST;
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
				XLog.d("MarketingCampaignRemoteService devuser  list  " + res);
				if (callback != null) {
					// Any exception in this block, including one from the caller's onSuccess, is
					// reported as code 400.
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
					try {
						// A null or non-JSON error text makes this block throw, and the catch
						// sends the fallback message with the same code 404.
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

	/**
	 * 同步数据
	 */
	public void sync() {
		// Failures are handled only by the base AsyncCallBack, and nothing is written locally in
		// that case.
		this.list(0, 2000, new AsyncCallBack<Response<String>>() {

			@Override
			public void onSuccess(final Response<String> response) {
				super.onSuccess(response);
				SafeAsyncTask<String> task = new SafeAsyncTask<String>() {
					@Override
					public String call() throws Exception {
						Gson gson = Constants.GSON_SDF;
						Type type = new TypeToken<Page<MarketingCampaignDTO>>() {
						}.getType();
						// The reply is a Page wrapper, and the campaigns themselves are read from
						// its data list.
						Page<MarketingCampaignDTO> page = gson.fromJson(response.getData(), type);
						List<MarketingCampaign> dataList = new ArrayList<>();
						// A null page or empty data leaves dataList empty, but saveLists below is
						// still called, with that empty list.
						if (page != null && page.getData() != null && page.getData().size() > 0) {
							for (MarketingCampaignDTO marketingCampaignDTO : page.getData()) {
								dataList.add(marketingCampaignDTO.toMarketingCampaign());
							}
						}
						MarketingCampaignService.getInstance().saveLists(dataList);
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
