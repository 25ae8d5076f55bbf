/*
 * Submits a new test-drive booking as a JSON POST and returns the server's reply parsed into
 * UrlDTO, wrapped in a Response with state 200. Parsing errors and exceptions from the caller's
 * onSuccess become onFailure 400 with a fixed network hint, while transport errors pass through
 * unchanged.
 */
package cn.obrotec.sa.remote.service.base;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.google.gson.JsonObject;

/**
 * 增加约驾
 */

public class AddTestDriveRemoteService {
    private static final AddTestDriveRemoteService upload = new AddTestDriveRemoteService();
    private String URL = "https://crm.example/back/data/tryCarPact/add";

    private AddTestDriveRemoteService() {
    }

    public static AddTestDriveRemoteService getInstance() {
        return upload;
    }

    /**
     * Each argument maps to one JSON property by position; the first of each photo pair goes to
     * the ...Url1 property and the second to ...Url2, so swapping arguments swaps the stored
     * photos.
     */
    public void addTestDrive(final String name, String phoneNum, String IDCard, String serialId,
                             String driveF, String driveB, String IDF, String IDB,
                             final AsyncCallBack<Response<UrlDTO>> callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("name", name);
        jsonObject.addProperty("phone", phoneNum);
        jsonObject.addProperty("cardId", IDCard);
        jsonObject.addProperty("serialId", serialId);
        jsonObject.addProperty("drivingPhotoUrl1", driveF);
        jsonObject.addProperty("drivingPhotoUrl2", driveB);
        jsonObject.addProperty("cardPhotoUrl1", IDF);
        jsonObject.addProperty("cardPhotoUrl2", IDB);
        AscHttp.me().post(URL, jsonObject, new AsyncCallBack<String>() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                if (callback != null) {
                    try {
                        Response<UrlDTO> res = new Response<UrlDTO>();
                        // State is set to 200 regardless of the status field in UrlDTO; callers
                        // must read that status from the data itself.
                        UrlDTO u = Constants.GSON_SDF.fromJson(response, UrlDTO.class);
                        res.setData(u);
                        res.setState(200);
                        callback.onSuccess(res);
                    } catch (Exception e) {
                        // The fixed network hint is shown even when a body arrived but failed to
                        // parse.
                        callback.onFailure(null, 400, "请检查网络连接");
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (callback != null) {
                    callback.onFailure(null, errorNo, strMsg);
                }
            }
        });
    }

    /**
     * Non-static inner class that Gson fills from the reply: status, url and tryCarPactId are
     * plain strings.
     */
    public class UrlDTO {
        String status;

        String url;

        String tryCarPactId;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getTryCarPactId() {
            return tryCarPactId;
        }

        public void setTryCarPactId(String tryCarPactId) {
            this.tryCarPactId = tryCarPactId;
        }

    }
}
