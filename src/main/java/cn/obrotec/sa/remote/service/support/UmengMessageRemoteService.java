/*
 * Registers this device and the logged-in user with the push-token endpoint. The single method
 * gathers the user's phone, telephony identifiers, brand and model, OS and app versions, the
 * stored push device token and the current time into one JSON body, POSTs it through AscHttp, and
 * relays the outcome to the caller's callback. Success carries only state 200; failure bodies are
 * parsed as ErrorDTO for their message, falling back to a fixed network-check message.
 */
package cn.obrotec.sa.remote.service.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Date;

/**
 *  umeng推送
 *
 */

public class UmengMessageRemoteService {
	private static UmengMessageRemoteService instance;
	public static final String UPLOAD_DEVICE_INFO = "https://service.example/mobile/notice/token";//上传设备信息
	
	/**
	 * 单例
	 * @return
	 */
	public static UmengMessageRemoteService getInstance(){
		if (instance == null) {
			instance = new UmengMessageRemoteService();
		}
		return instance;
	}
	
	/**
	 * 更新友盟推送device token
	 * @param context
	 * @param callback
	 */
	public void updateUmengDeviceToken(final Context context ,final AsyncCallBack<Response<String>> callback){
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = null;
		try {
			// Looks up this app's own package to read versionName for the body.
			packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		final JsonObject jo = new JsonObject();
		try {
			// A user without a phone is sent as "0000"; if reading the user throws (for example
			// getLoginUser returns null), the method returns without sending and without ever
			// calling the callback.
			jo.addProperty("number", App.getLoginUser().getPhone() != null ? App.getLoginUser().getPhone() : "0000");
		} catch (Exception e) {
			return;
		}
		// On Android these TelephonyManager reads require the phone-state permission and throw
		// SecurityException without it.
		jo.addProperty("imei", mTelephonyMgr.getDeviceId());
		jo.addProperty("imsi", mTelephonyMgr.getSubscriberId());
		jo.addProperty("phoneOS", "Android");
		// Brand and model are joined with no separator, e.g. "Foo" and "X1" give "FooX1".
		jo.addProperty("phoneType", Build.BRAND+Build.MODEL);
		jo.addProperty("OSVersion", Build.VERSION.RELEASE);
		jo.addProperty("appVersion", packInfo.versionName);
		// The token is read from preferences and the field is left out of the body when it is null
		// or empty.
		String umengToken = PreferencesUtil.getString("sp_umeng_message_device_token");
		if (umengToken != null && !"".equals(umengToken)) {
			jo.addProperty("umengToken", umengToken);
		}
		// Current time as milliseconds since the epoch.
		jo.addProperty("latestLoginTime", new Date().getTime());
		AscHttp.me().post(UPLOAD_DEVICE_INFO, jo, new AsyncCallBack<String>() {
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
						Response<String> socialResponse = new Response<String>();
						socialResponse.setState(200);
						callback.onSuccess(socialResponse);
					} catch (Exception e) {
						callback.onFailure(null, 400, "请检查网络连接");
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo,String strMsg) {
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
}
