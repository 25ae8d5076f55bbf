/*
 * Wraps the lucky-money endpoints: account views, a user check, sending to an account, sign-in and
 * opening. Each is one asynchronous AscHttp call whose string result is turned into a Response for
 * the caller's AsyncCallBack. The GET calls put App.getToken() in the auth parameter, while send
 * and open post a JsonObject body built from their arguments. Results are read in three ways: view
 * and signin map the body onto a DTO with state 200, valUser and send pick status and message out
 * of a JSON object, and open returns the raw body. Every transport failure reaches the caller as
 * 404 with the ErrorDTO message or the fixed network-check text.
 */
package cn.obrotec.sa.remote.service.support;

import android.util.Log;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.dto.signin.SignInDTO;
import cn.obrotec.sa.dto.support.LuckMoneyDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Date;

public class LuckMoneyRemoteService {

	/**
	 * Shared instance, created by the first getInstance call and returned unchanged afterwards.
	 */
	private static LuckMoneyRemoteService instance = null;

	public static LuckMoneyRemoteService getInstance() {
		if (instance == null) {
			instance = new LuckMoneyRemoteService();
		}
		return instance;
	}


	public static final String LUCKMONEY = "https://api.example/mobile/151118/luckmoney/account";

	/**
	 * Paged account view that sends auth, listType, start and limit as decimal strings; e.g.
	 * listType 1, start 0 and limit 20 give "1", "0" and "20".
	 */
	public void view(int start, int limit , int listType , final AsyncCallBack<Response<LuckMoneyDTO>> callback) {
		Params params = new Params();
		params.put("auth", App.getToken());
		params.put("listType", listType + "");
		params.put("start", start + "");
		params.put("limit", limit + "");
		// The inner AsyncCallBack<String> adapts AscHttp's raw-text result to the caller's typed
		// callback; onStart is forwarded unchanged.
		AscHttp.me().get(LUCKMONEY, params, new AsyncCallBack<String>() {
			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				XLog.d("LuckMoneyRemoteService.view ->" + res);
				if (callback != null) {
					Response<LuckMoneyDTO> response = null;
					try {
						LuckMoneyDTO notices = Constants.GSON_SDF.fromJson(res, LuckMoneyDTO.class);
						response = new Response<LuckMoneyDTO>();
						response.setData(notices);
						response.setState(200);
						callback.onSuccess(response);
					} catch (Exception e) {
						// Only this overload logs the stack trace of a parse failure before
						// reporting it to the caller as 400.
						XLog.e(Log.getStackTraceString(e));
						callback.onFailure(null, 400, "请检查网络连接");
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

	/**
	 * Unpaged account view that sends auth alone and handles the reply like the paged overload,
	 * except that parse failures are not logged.
	 */
	public void view(final AsyncCallBack<Response<LuckMoneyDTO>> callback) {
		Params params = new Params();
		params.put("auth", App.getToken());
		AscHttp.me().get(LUCKMONEY, params, new AsyncCallBack<String>(){
			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				XLog.d("LuckMoneyRemoteService.view ->" + res);
				if (callback != null) {
					Response<LuckMoneyDTO> response = null;
					try {
						LuckMoneyDTO notices = Constants.GSON_SDF.fromJson(res, LuckMoneyDTO.class);
						response = new Response<LuckMoneyDTO>();
						response.setData(notices);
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
						// As in every onFailure here, the incoming errorNo is replaced by 404.
						callback.onFailure(null, 404, errorDTO.getMessage());
					} catch (Exception e) {
						callback.onFailure(null, 404, "请检查网络连接");
					}
				}
			}
		});
	}

	public static final String VALUSER = "https://api.example/mobile/sendRedPack/valUser";

	public void valUser(final AsyncCallBack<Response<String>> callback) {
		Params params = new Params();
		params.put("auth", App.getToken());
		// ts is the current time in epoch milliseconds as text, so calls made in different
		// milliseconds carry different query strings.
		params.put("ts" , (new Date().getTime()) + "");
		AscHttp.me().get(VALUSER, params, new AsyncCallBack<String>() {
			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				XLog.d("LuckMoneyRemoteService.valUser ->" + res);
				if (callback != null) {
					try {
						JsonParser jsonParser = new JsonParser();
						// The cast throws ClassCastException when the body is a JSON array or
						// primitive, and the catch turns that into a 400 failure.
						JsonObject jo = (JsonObject) jsonParser.parse(res);
						Response<String> response = new Response<String>();
						// Both message and status must be present, because a missing member makes
						// get return null and the chained call throw. The state is the server's
						// own status, not a fixed 200, so callers must check getState to tell
						// acceptance from refusal.
						response.setData(jo.get("message").getAsString());
						response.setState(jo.get("status").getAsInt());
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
						ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
						callback.onFailure(null, 404, errorDTO.getMessage());
					} catch (Exception e) {
						callback.onFailure(null, 404, "请检查网络连接");
					}
				}
			}
		});
	}

	public static final String SEND = "https://api.example/mobile/sendRedPack/send";

	public void send(int account,final AsyncCallBack<Response<String>> callback) {
		JsonObject jo = new JsonObject();
		// Posts a one-member JSON object, e.g. account 5 becomes {"account":5}.
		jo.addProperty("account",account);
		AscHttp.me().post(SEND, jo, new AsyncCallBack<String>() {
			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}

			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				XLog.d("LuckMoneyRemoteService.send ->" + res);
				// A body that is not a JSON object, that lacks status, or that lacks message when
				// status is not 200, throws and becomes a 400 failure.
				if (callback != null) {
					try {
					Response<String> response = new Response<String>();
                    JsonParser jsonParser = new JsonParser();
                    JsonObject jo = (JsonObject) jsonParser.parse(res);
                    int status = jo.get("status").getAsInt();
                    // Status 200 is replaced by a fixed instruction text for the user; any other
                    // status forwards the server's message with state 400. Both paths go through
                    // onSuccess, so callers branch on getState.
                    if(status == 200){
                        response.setData("请在24小时内打开微信领取【示例服务号】给您发送的红包");
                        response.setState(200);
                    }else{
                        response.setData(jo.get("message").getAsString());
                        response.setState(400);
                    }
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
						ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
						callback.onFailure(null, 404, errorDTO.getMessage());
					} catch (Exception e) {
						callback.onFailure(null, 404, "请检查网络连接");
					}
				}
			}
		});
	}

    public static final String SIGNIN = "https://api.example/mobile/luckmoney/signin";

    /**
     * Sign-in request that sends auth plus the same millisecond ts as valUser and maps the body
     * onto SignInDTO with state 200.
     */
    public void signin(final AsyncCallBack<Response<SignInDTO>> callback) {
        Params params = new Params();
        params.put("auth", App.getToken());
		params.put("ts", (new Date().getTime()) + "");
		AscHttp.me().get(SIGNIN, params, new AsyncCallBack<String>(){
            @Override
            public void onStart() {
                if (callback != null) {
					callback.onStart();
				}
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                XLog.d("LuckMoneyRemoteService.SignInDTO ->" + res);
                if (callback != null) {
                    Response<SignInDTO> response = null;
                    try {
                        SignInDTO notices = Constants.GSON_SDF.fromJson(res, SignInDTO.class);
                        response = new Response<SignInDTO>();
                        response.setData(notices);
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


    public static final String OPEN = "https://api.example/mobile/luckmoney/open";

    public void open(int position,long signOn,final AsyncCallBack<Response<String>> callback) {
        JsonObject jo = new JsonObject();
        jo.addProperty("position",position);
        // position and signOn are sent as JSON numbers, e.g. position 2 and signOn 1000 become
        // {"position":2,"signOn":1000}.
        jo.addProperty("signOn",signOn);
        AscHttp.me().post(OPEN, jo, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                XLog.d("LuckMoneyRemoteService.open ->" + res);
                if (callback != null) {
                    // The body is not parsed but returned raw with state 200, so this path has no
                    // 400 case and the caller must interpret the text. There is no try here, so an
                    // exception from callback.onSuccess leaves this method uncaught.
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
