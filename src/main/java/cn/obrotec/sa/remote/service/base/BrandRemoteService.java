/*
 * Wraps GET requests to a brand and series listing endpoint as Response<String> callbacks, and
 * refreshes the local Brand and Serial tables from that listing. list and listSerialAndSerialMode
 * pass the raw body on with state 200. On failure they try to read an ErrorDTO from the error text
 * and report code 404. sync chains list with a SafeAsyncTask that parses the body as
 * PageBrandOrSerials and replaces the stored rows. The instance is built lazily on the first
 * getInstance call and reused afterwards.
 */
package cn.obrotec.sa.remote.service.base;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Brand;
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.dto.base.BrandDTO;
import cn.obrotec.sa.dto.base.SerialDTO;
import cn.obrotec.sa.remote.PageBrandOrSerials;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.service.base.BrandService;
import cn.obrotec.sa.service.base.SerialService;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class BrandRemoteService {
    /**
     * Shared by list and listSerialAndSerialMode; only the query parameters differ between the two
     * requests.
     */
    public final static String LIST = "https://crm.example/back/data/mobile/getBrandOrSerials";
    private static BrandRemoteService instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static BrandRemoteService getInstance() {
        if (instance == null) {
            instance = new BrandRemoteService();
        }
        return instance;
    }

    /**
     * 品牌车系车型列表
     * @param callback
     */
    public void list(int start, int limit, final AsyncCallBack<Response<String>> callback) {
        // The request carries the auth token from App and the limit as a decimal string, so a
        // limit of 2000 is sent as "2000".
        Params params = new Params();
        params.put("auth", App.getToken());
        params.put("limit", "" + limit);
        AscHttp.me().get(LIST, params, new AsyncCallBack<String>() {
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
                    // The body is passed on unparsed; an exception thrown from the caller's
                    // onSuccess lands in the catch and is reported back to that same callback as a
                    // 400 failure.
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
                        // If strMsg parses as an ErrorDTO, its message goes out with code 404
                        // whatever errorNo was; non-JSON text, or a null strMsg that makes Gson
                        // return null, ends in the catch with the fixed network-check message
                        // instead.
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
        // Requests up to 2000 entries in one call; failures only reach the base callback, so
        // nothing stored changes.
        this.list(0, 2000, new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(final Response<String> response) {
                super.onSuccess(response);
                SafeAsyncTask<String> task = new SafeAsyncTask<String>() {
                    @Override
                    public String call() throws Exception {
                        // A parse exception here stops the whole sync before any table is touched.
                        PageBrandOrSerials page = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<PageBrandOrSerials>() {
                        }.getType());
                        // Brands are replaced only when the response holds at least one; an empty
                        // or missing list keeps the rows already stored.
                        if (page.getBrandData() != null && page.getBrandData().size() > 0) {
                            XLog.d("page.getBrandData().size=" + page.getBrandData().size());
                            List<Brand> itemsBrand = new ArrayList<Brand>();
                            for (BrandDTO brandDTO : page.getBrandData()) {
                                itemsBrand.add(brandDTO.toBrand());
                            }
                            // Every DTO is converted before deleteAll, so an exception from
                            // toBrand leaves the old rows in place.
                            BrandService.getInstance().deleteAll();
                            BrandService.getInstance().saveLists(itemsBrand);
                        }
                        if (page.getSerialData() != null && page.getSerialData().size() > 0) {
                            XLog.d("page.getSerialData().size=" + page.getSerialData().size());
                            List<Serial> itemsSerial = new ArrayList<Serial>();
                            for (SerialDTO serialDTO : page.getSerialData()) {
                                itemsSerial.add(serialDTO.toSerial());
                            }
                            SerialService.getInstance().deleteAll();
                            SerialService.getInstance().saveLists(itemsSerial);
                            // The flag follows the serial list: true when at least one serial
                            // arrived, false when the list is empty or absent.
                            PreferencesUtil.putBoolean("hasOnlyOneBrand", true);
                        } else {
                            PreferencesUtil.putBoolean("hasOnlyOneBrand", false);
                        }
                        // Model data is only logged by size; no table is written for it.
                        if (page.getModelData() != null && page.getModelData().size() > 0) {
                            XLog.d("page.getModelData().size=" + page.getModelData().size());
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

    public void listSerialAndSerialMode(final AsyncCallBack<Response<String>> callback) {
        Params params = new Params();
        // Unlike list, this request sends isToModel=true and no auth token or limit.
        params.put("isToModel", "true");
        AscHttp.me().get(LIST, params, new AsyncCallBack<String>() {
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

}
