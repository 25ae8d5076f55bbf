/*
 * Wraps the public-message endpoints in one lazily created shared instance. Each method builds
 * query params or a JSON body, sends an asynchronous GET or POST through AscHttp, and adapts the
 * raw String reply to the caller's typed AsyncCallBack. List and view replies are parsed with the
 * shared Constants.GSON_SDF into Page<PubMsgDTO> or PubMsgDTO and wrapped in a Response with state
 * 200; mark-read and delete replies carry only the state. Failure bodies are parsed as ErrorDTO so
 * the server's message reaches the caller, with a fixed network-check message when that parse
 * fails. Nothing is forwarded when the caller passes a null callback.
 */
package cn.obrotec.sa.remote.service.support;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.dto.support.PubMsgDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class PubMsgRemoteService {
	
	public static final String LISTNR = "https://service.example/mobile/pubMsg/pubMsgListNR";
	public static final String LIST = "https://service.example/back/data/mobile/getUserMsgByType";
	public static final String VIEW = "https://service.example/mobile/pubMsg/pubMsgOne";
	public static final String HASREAD = "https://service.example/mobile/pubMsg/hasRead";
	public static final String DEL_HAS_READED_PUBMSG = "https://service.example/back/data/pubUserMessage/deleteHasReadPubUserMessages";
	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static PubMsgRemoteService instance;
	
	public static PubMsgRemoteService getInstance(){
		if (instance == null) {
			instance = new PubMsgRemoteService();
		}
		return instance;
	}
	
	/**
	 * 消息列表
	 * @param start
	 * @param limit
	 * @param callback
	 */
	public void list(int start, int limit,final AsyncCallBack<Response<Page<PubMsgDTO>>> callback){
		Params params = new Params();
		// The type filter is the fixed value "1" on every call.
		params.put("msgType", "1");
		AscHttp.me().get(LIST, params, new AsyncCallBack<String>(){

			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				XLog.d("PubMsgRemoteService.list ->"+res);
				if (callback != null) {
					try {
						Gson gson=Constants.GSON_SDF;
						// The anonymous TypeToken subclass keeps the generic argument PubMsgDTO at
						// runtime; passing Page.class alone would leave Gson without the element
						// type, so list items would not be built as PubMsgDTO.
						Type type = new TypeToken<Page<PubMsgDTO>>() {}.getType();
						Page<PubMsgDTO> page = (Page<PubMsgDTO>)gson.fromJson(res, type);
						Response<Page<PubMsgDTO>> socialResponse = new Response<Page<PubMsgDTO>>();
						socialResponse.setData(page);
						// State 200 is set without reading any status from the body, because
						// reaching onSuccess already means the HTTP layer succeeded.
						socialResponse.setState(200);
						callback.onSuccess(socialResponse);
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
						Gson gson=Constants.GSON_SDF;
						// Gson returns null for a null strMsg, so getMessage then throws and the
						// catch below sends the fixed message instead.
						ErrorDTO ErrorDTO = gson.fromJson(strMsg, ErrorDTO.class);
						// The HTTP layer's errorNo is replaced by 404 whatever it was.
						callback.onFailure(null, 404, ErrorDTO.getMessage());
					} catch (Exception e) {
						callback.onFailure(null, 404, "请检查网络连接");
					}
				}
			}

		});
	}
	
	/**
	 * 消息列表
	 * @param start
	 * @param limit
	 * @param callback
	 */
	public void listNR(int start, int limit,final AsyncCallBack<Response<Page<PubMsgDTO>>> callback){
		// Same flow as list, but the GET is sent to LISTNR with no parameters.
		AscHttp.me().get(LISTNR, new AsyncCallBack<String>(){

			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				XLog.d("PubMsgRemoteService.list ->"+res);
				if (callback != null) {
					try {
						Gson gson=Constants.GSON_SDF;
						Type type = new TypeToken<Page<PubMsgDTO>>() {}.getType();
						Page<PubMsgDTO> page = (Page<PubMsgDTO>)gson.fromJson(res, type);
						Response<Page<PubMsgDTO>> socialResponse = new Response<Page<PubMsgDTO>>();
						socialResponse.setData(page);
						socialResponse.setState(200);
						callback.onSuccess(socialResponse);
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
						Gson gson=Constants.GSON_SDF;
						ErrorDTO ErrorDTO = gson.fromJson(strMsg, ErrorDTO.class);
						callback.onFailure(null, 404, ErrorDTO.getMessage());
					} catch (Exception e) {
						callback.onFailure(null, 404, "请检查网络连接");
					}
				}
			}

		});
	}
	
	/**
	 * 消息查看
	 * @param pubMessageId
	 * @param callback
	 */
	public void view(String pubMessageId,final AsyncCallBack<Response<PubMsgDTO>> callback){
		Params params = new Params();
		// Concatenating with "" turns a null id into the literal text "null" rather than dropping
		// the parameter.
		params.put("oid", "" + pubMessageId);
		AscHttp.me().get(VIEW, params, new AsyncCallBack<String>(){

			@Override
			public void onStart() {
				super.onStart();
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				XLog.d("PubMsgRemoteService.view ->" + res);
				if (callback != null) {
					try {
						Gson gson=Constants.GSON_SDF;
						// The reply is a single message object, not a Page, so the plain class is
						// enough for Gson.
						PubMsgDTO pubMsgDTO = gson.fromJson(res, PubMsgDTO.class);
						Response<PubMsgDTO> socialResponse = new Response<PubMsgDTO>();
						socialResponse.setData(pubMsgDTO);
						socialResponse.setState(200);
						callback.onSuccess(socialResponse);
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
						Gson gson=Constants.GSON_SDF;
						ErrorDTO ErrorDTO = gson.fromJson(strMsg, ErrorDTO.class);
						callback.onFailure(null, 404, ErrorDTO.getMessage());
					} catch (Exception e) {
						callback.onFailure(null, 404, "请检查网络连接");
					}
				}
			}

		});
	}
	
	/**
	 * 标记已读
	 * @param pubMessageId
	 * @param callback
	 */
	public void hasRead(String pubMessageId, final AsyncCallBack<Response<String>> callback){
		JsonObject jo = new JsonObject();
		// Sent as a JSON body {"oid": id}, not as query parameters as view does.
		jo.addProperty("oid", pubMessageId);
		AscHttp.me().post(HASREAD, jo,new AsyncCallBack<String>(){
			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				if (callback != null) {
					try {
						// The reply body is not parsed; the caller gets a Response with state 200
						// and no data.
						Response<String> socialResponse = new Response<String>();
						socialResponse.setState(200);
						callback.onSuccess(socialResponse);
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
						Gson gson=Constants.GSON_SDF;
						ErrorDTO ErrorDTO = gson.fromJson(strMsg, ErrorDTO.class);
						// Uses the server's status as the error code, e.g.
						// {"status":"500","message":"..."} gives 500; a null or non-numeric status
						// makes parseInt throw, so the 404 fallback below is used.
						callback.onFailure(null, Integer.parseInt(ErrorDTO.getStatus()), ErrorDTO.getMessage());
					} catch (Exception e) {
						callback.onFailure(null, 404, "请检查网络连接");
					}
				}
			}

		});
	}
	    /**
     * 删除已读公告
     * @param ids
     * @param callback
     */
	public void delHasReadedPubMsg(JsonArray ids,final AsyncCallBack<Response<String>> callback){
		JsonObject jo = new JsonObject();
		// The array is embedded as is, e.g. ["a","b"] gives the body {"msgIds":["a","b"]}.
		jo.add("msgIds", ids);
		AscHttp.me().post(DEL_HAS_READED_PUBMSG, jo,new AsyncCallBack<String>(){
			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				if (callback != null) {
					try {
						Response<String> socialResponse = new Response<String>();
						socialResponse.setState(200);
						callback.onSuccess(socialResponse);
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
						Gson gson=Constants.GSON_SDF;
						ErrorDTO ErrorDTO = gson.fromJson(strMsg, ErrorDTO.class);
						callback.onFailure(null, Integer.parseInt(ErrorDTO.getStatus()), ErrorDTO.getMessage());
					} catch (Exception e) {
						callback.onFailure(null, 404, "请检查网络连接");
					}
				}
			}

		});
	}
}
