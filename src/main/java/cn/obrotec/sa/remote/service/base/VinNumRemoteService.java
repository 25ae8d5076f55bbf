/*
 * Retrieves one page of stock entries by start and limit. Unlike the other services, it parses the
 * reply before returning it. The GET carries the token from App.getToken together with start and
 * limit. On success the body is decoded with Gson into a Page of
 * VINDetailInfoOfSerialListofCarTypeDTO and delivered with state 200. Transport failures become
 * 404 with the ErrorDTO message, and parse errors become 400 after the stack trace is logged.
 */
package cn.obrotec.sa.remote.service.base;

import android.util.Log;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.dto.base.VINDetailInfoOfSerialListofCarTypeDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class VinNumRemoteService {
	
	private static VinNumRemoteService instance ;
	
	public static VinNumRemoteService getInstance(){
		if ( instance == null ){
			instance = new VinNumRemoteService();
		}
		return instance ;
	}
	
	public static final String VinNumList = "https://crm.backend.example/back/stock/findList";


	public void viewVinNumList (int start, int limit,final AsyncCallBack<Response<Page<VINDetailInfoOfSerialListofCarTypeDTO>>> callback ) {
		
		Params params = new Params();
		params.put("auth", App.getToken());
		params.put("start", "" + start);
		params.put("limit", "" + limit);
		
		AscHttp.me().get(VinNumList, params, new AsyncCallBack<String>(){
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
						// As with the other lookups, the transport's errorNo is replaced by 404.
						callback.onFailure(null,404,result.getMessage());
					}
				} catch (Exception e) {
					callback.onFailure(null, 404, "请检查网络连接");

				}
			}

			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				XLog.d("VinNumRemoteService.viewVinNumList ->" + res);
				try {
					if(callback != null) {
						// The TypeToken keeps the generic element type, so Gson fills the page
						// with DTO objects rather than generic maps.
						Type type = new TypeToken<Page<VINDetailInfoOfSerialListofCarTypeDTO>>() {}.getType();;
						// An empty body makes page null, and that null is still delivered as a
						// successful response with state 200.
						Page<VINDetailInfoOfSerialListofCarTypeDTO> page = Constants.GSON_SDF.fromJson(res, type);
						Response<Page<VINDetailInfoOfSerialListofCarTypeDTO>> response = new Response<>();
						response.setData(page);
						response.setState(200);
						callback.onSuccess(response);
					}
				} catch (Exception e) {
					// The full stack trace is logged through XLog before the fallback 400 is sent.
					XLog.d("viewVinNumList exception="+Log.getStackTraceString(e));
					callback.onFailure(null, 400, "请检查网络连接");

				}
			}
			
		});
	}
}
