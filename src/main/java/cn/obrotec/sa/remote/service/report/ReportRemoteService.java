/*
 * Fetches report statistics from the CRM server through the shared AscHttp GET helper and hands
 * the results to the caller's AsyncCallBack. Each public method builds a Params set with the
 * session token from App, issues one request, and adapts the raw String callback. onStart is
 * passed through. A successful body is parsed with Constants.GSON_SDF, except in list, and wrapped
 * in a Response with state 200. Any server error is turned into onFailure. Results arrive only
 * through the callback, never as return values; with a null callback the request still runs but
 * its outcome is dropped.
 */
package cn.obrotec.sa.remote.service.report;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.dto.report.CustomerReportDTO;
import cn.obrotec.sa.dto.report.HistoryReportDTO;
import cn.obrotec.sa.dto.report.MeCustomerHistoryReportDTO;
import cn.obrotec.sa.dto.report.RetouchReportDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;

public class ReportRemoteService {

    public static final String CUSTOMER = "https://crm.example/mobile/stat/customer";
    public static final String HISTORY = "https://crm.example/mobile/stat/history";
    public static final String RETOUCH = "https://crm.example/mobile/stat/retouch";
    public static final String ALLOTHISTORIES = "https://crm.example/mobile/acard/assignhistories";
    public static final String WILLINGLEVEL = "https://crm.example/mobile/stat/willinglevel";
    public static final String PHASE = "https://crm.example/mobile/stat/phase";


    /**
     * Single shared instance, created lazily by getInstance; the class keeps no other state, so
     * each call depends only on its arguments and App's token.
     */
    private static ReportRemoteService instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ReportRemoteService getInstance() {
        if (null == instance) {
            instance = new ReportRemoteService();
        }

        return instance;
    }

    /**
     * Requests the customer statistics; the callback receives a Response whose data is the parsed
     * CustomerReportDTO.
     */
    public void customer(final AsyncCallBack<Response<CustomerReportDTO>> callback) {
        Params params = new Params();
        params.put("auth", App.getToken());
        // ts is the current time in milliseconds as a decimal string, so calls made at different
        // moments send different query values.
        params.put("ts", "" + (new Date()).getTime());

        AscHttp.me().get(CUSTOMER, params, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (null != callback) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);

                // 正确返回结果
                if (null != callback) {
                    // A parse error lands in the catch and is reported as code 400 with a fixed
                    // message. Because callback.onSuccess is called inside the same try, an
                    // exception thrown by the caller's own handler is also reported back to that
                    // caller as a 400 failure.
                    try {
                        CustomerReportDTO dto = Constants.GSON_SDF.fromJson(res, CustomerReportDTO.class);
                        Response<CustomerReportDTO> response = new Response<CustomerReportDTO>();
                        response.setData(dto);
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

                if (null != callback) {
                    // strMsg is treated as a JSON error body, and the server's message is
                    // forwarded with code 404 whatever errorNo was; the Throwable is not passed
                    // on. If strMsg is not JSON, or is null so that Gson returns null and
                    // getMessage throws, the fixed fallback message is sent instead.
                    try {
                        ErrorDTO error = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        callback.onFailure(null, 404, error.getMessage());
                    } catch (Exception e) {
                        callback.onFailure(null, 404, "请检查网络连接");
                    }
                }
            }
        });
    }

    /**
     * Same flow as customer, against the HISTORY endpoint, with the body parsed into
     * HistoryReportDTO.
     */
    public void history(final AsyncCallBack<Response<HistoryReportDTO>> callback) {
        Params params = new Params();
        params.put("auth", App.getToken());
        params.put("ts", "" + (new Date()).getTime());

        AscHttp.me().get(HISTORY, params, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (null != callback) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);

                // 正确返回结果
                if (null != callback) {
                    try {
                        HistoryReportDTO dto = Constants.GSON_SDF.fromJson(res, HistoryReportDTO.class);
                        Response<HistoryReportDTO> response = new Response<HistoryReportDTO>();
                        response.setData(dto);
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

                if (null != callback) {
                    try {
                        ErrorDTO error = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        callback.onFailure(null, 404, error.getMessage());
                    } catch (Exception e) {
                        callback.onFailure(null, 404, "请检查网络连接");
                    }
                }
            }
        });
    }

    /**
     * Same flow as customer for the RETOUCH endpoint; it also logs the raw body before parsing it
     * into RetouchReportDTO.
     */
    public void retouch(final AsyncCallBack<Response<RetouchReportDTO>> callback) {
        Params params = new Params();
        params.put("auth", App.getToken());
        params.put("ts", "" + (new Date()).getTime());

        AscHttp.me().get(RETOUCH, params, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (null != callback) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                XLog.d("retouch   :retouch  " + res);
                // 正确返回结果
                if (null != callback) {
                    try {
                        RetouchReportDTO dto = Constants.GSON_SDF.fromJson(res, RetouchReportDTO.class);
                        Response<RetouchReportDTO> response = new Response<RetouchReportDTO>();
                        response.setData(dto);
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

                if (null != callback) {
                    try {
                        ErrorDTO error = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        callback.onFailure(null, 404, error.getMessage());
                    } catch (Exception e) {
                        callback.onFailure(null, 404, "请检查网络连接");
                    }
                }
            }
        });
    }

    /**
     * Fetches assignment history as one page: start is fixed at 1 and limit at 2000, and no ts
     * value is sent, so records beyond the first 2000 are not requested by this call.
     */
    public void allothistories(final AsyncCallBack<Response<Page<MeCustomerHistoryReportDTO>>> callback) {
        Params params = new Params();
        params.put("auth", App.getToken());
        params.put("start", 1 + "");
        params.put("limit", 2000 + "");

        AscHttp.me().get(ALLOTHISTORIES, params, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (null != callback) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                XLog.d("RRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRR" + res);
                // 正确返回结果
                if (null != callback) {
                    try {
                        // A TypeToken is used because Page is generic; with Page.class alone, Gson
                        // would build the elements as generic maps rather than
                        // MeCustomerHistoryReportDTO objects.
                        Type type = new TypeToken<Page<MeCustomerHistoryReportDTO>>() {
                        }.getType();
                        Page<MeCustomerHistoryReportDTO> dto = Constants.GSON_SDF.fromJson(res, type);
                        Response<Page<MeCustomerHistoryReportDTO>> response = new Response<Page<MeCustomerHistoryReportDTO>>();
                        response.setData(dto);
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

                if (null != callback) {
                    try {
                        ErrorDTO error = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        callback.onFailure(null, 404, error.getMessage());
                    } catch (Exception e) {
                        callback.onFailure(null, 404, "请检查网络连接");
                    }
                }
            }
        });
    }

    /**
     * Fetches one of two statistics as raw JSON text: report 0 selects WILLINGLEVEL, and any other
     * value, for example 1 or -1, selects PHASE. The body is not parsed here, so the caller
     * receives it unchanged as the Response data.
     */
    public void list(int report, int start, int limit, final AsyncCallBack<Response<String>> callback) {
        Params params = new Params();
        params.put("auth", App.getToken());
        params.put("limit", limit + "");
        params.put("ts", "" + (new Date()).getTime());
        String url = "";
        if (report == 0) {
            url = WILLINGLEVEL;
        } else {
            url = PHASE;
        }
        AscHttp.me().get(url, params, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (null != callback) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                XLog.d("GGGGGGGGGGGGGGGGGGGG   " + res);
                // 正确返回结果
                if (null != callback) {
                    // With no parsing step, this failure branch is reached only by an exception
                    // from building the Response or from the caller's own onSuccess.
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

                if (null != callback) {
                    try {
                        ErrorDTO error = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        callback.onFailure(null, 404, error.getMessage());
                    } catch (Exception e) {
                        callback.onFailure(null, 404, "请检查网络连接");
                    }
                }
            }
        });
    }
}
