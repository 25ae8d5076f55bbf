/*
 * Requests today's test-drive details with no parameters and passes the result to the caller. The
 * single instance is created when the class loads, and the constructor is private. On success the
 * raw body is wrapped in a Response with state 200; on failure the original error number and
 * message go out unchanged. The caller's onStart is not called.
 */
package cn.obrotec.sa.remote.service.base;

import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

/**
 * 今日试驾明细远程业务类
 */

public class DashBoardTestDriveCountRemoteService {
	private final static DashBoardTestDriveCountRemoteService mDashBoardTestDriveCountRemoteService = new DashBoardTestDriveCountRemoteService();
	
	public static DashBoardTestDriveCountRemoteService getInstance() {
		return mDashBoardTestDriveCountRemoteService;
	}
	
	private DashBoardTestDriveCountRemoteService() {}
	
	private String URL = "https://crm.example/back/data/tryCar/todayDetail";
	
	public void getData(final AsyncCallBack<Response<String>> callBack) {
		
		Params params = new Params();
		
		AscHttp.me().get(URL, params, new AsyncCallBack<String>() {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				if (callBack != null) {
					try {
						Response<String> res = new Response<String>();
						res.setData(response);
						res.setState(200);
						callBack.onSuccess(res);
					} catch (Exception e) {
						// An exception thrown from the caller's onSuccess is reported back to it
						// as a 400 failure.
						callBack.onFailure(null, 400, "请检查网络连接");
					}
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo,
					String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (callBack != null) {
					// errorNo and strMsg pass through without ErrorDTO parsing, and the Throwable
					// is replaced by null.
					callBack.onFailure(null, errorNo, strMsg);
				}
			}
		});
	}
}
