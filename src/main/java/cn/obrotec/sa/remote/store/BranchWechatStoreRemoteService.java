/*
 * Wraps the dealer CRM's mobile endpoints for dealer stores, WeChat store messages, campaigns, the
 * store QR code and a message count, behind asynchronous calls. Each public method builds query
 * Params or a JSON body and sends one GET or POST through AscHttp.me(). It then adapts the raw
 * string callback to the caller's typed AsyncCallBack of Response. On success the body is
 * deserialized with Constants.GSON_SDF, or checked or passed through raw, and wrapped with state
 * 200; a body that cannot be converted becomes failure code 400. Transport failures reach the
 * caller as code 404 with either the message from an ErrorDTO body or a fixed "check your network
 * connection" text. The Throwable is always replaced by null.
 */
package cn.obrotec.sa.remote.store;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.dto.store.BookStoreRecordDTO;
import cn.obrotec.sa.dto.store.BranchStoreDTO;
import cn.obrotec.sa.dto.store.ShareCampaignDTO;
import cn.obrotec.sa.dto.store.WechatStoreDialogMsgDTO;
import cn.obrotec.sa.dto.store.WechatStoreMessageDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Every call returns at once and reports only through the supplied callback. A null callback is
 * accepted in each method: the request is still sent, and super.onSuccess or super.onFailure still
 * runs, but the outcome then goes nowhere.
 */
public class BranchWechatStoreRemoteService {

    /**
     * 经销商信息(以及经销商微店信息)
     */
    public static final String BRANCHES = "https://crm.dealer.example/back/data/mobile/store/branches";
    /**
     * 分享门店活动
     */
    public static final String SHARE_WECHAT_STORE_CAMPAIGN = "https://crm.dealer.example/back/data/mobile/store/share";

    /**
     * 微店对话(最近10条对话)
     */
    public static final String WECHAT_STORE_DIALOG_MESSAGE = "https://crm.dealer.example/back/data/mobile/wechat/msg/messages";

    /**
     * 微店主页
     */
    public static final String WECHAT_STORE_HOME = "https://crm.dealer.example/back/data/mobile/store/homepage";
    /**
     * 微店扫一扫
     */
    public static final String WECHAT_STORE_SCAN_CODE = "https://crm.dealer.example/back/data/mobile/store/qrcode";
    /**
     * 用户留言列表
     */
    public static final String WECHAT_STORE_USER_MESSAGE = "https://crm.dealer.example/back/data/mobile/wechat/msg/customers";

    /**
     * 留言给客户(留言发送给某个客户)
     */
    public static final String WECHAT_STORE_DIALOG_SEND_MESSAGE = "https://crm.dealer.example/back/data/mobile/wechat/msg/send";
    /**
     * 标记已读
     */
    public static final String WECHAT_STORE_MSG_HAVE_READ = "https://crm.dealer.example/back/data/mobile/wechat/msg/read";

    /**
     * Endpoint read by count(); its reply goes to the caller as raw text rather than as a DTO.
     */
    public static final String COUNT = "https://crm.dealer.example/back/data/mobile/wechat/msg/havenoread";

    /**
     * 看我车活动
     */
    public static final String BOOK_RECORD_LIST = "https://crm.dealer.example/back/data/mobile/campaign/list";

    /**
     * Holds the shared instance, created on the first getInstance call. The class has no instance
     * fields, so this one object can serve every caller.
     */
    private static BranchWechatStoreRemoteService branchStoreRemoteService;

    /**
     * Lazily creates the instance on first use and returns the same object on each later call.
     */
    public static BranchWechatStoreRemoteService getInstance() {
        if (branchStoreRemoteService == null) {
            branchStoreRemoteService = new BranchWechatStoreRemoteService();
        }
        return branchStoreRemoteService;
    }

    /**
     * Sends a GET with empty Params, so start and limit never reach the server. The reply is read
     * as a Page of BranchStoreDTO, and the raw body is logged before parsing.
     */
    public void listAll(final int start, int limit, final AsyncCallBack<Response<Page<BranchStoreDTO>>> callback) {
        Params params = new Params();
        AscHttp.me().get(BRANCHES, params, new AsyncCallBack<String>() {

            // onStart is forwarded only when a callback exists; every method below uses this same
            // guard.
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(final String res) {
                // super.onSuccess runs before the null check, so the base callback sees each reply
                // even when no caller callback was given.
                super.onSuccess(res);
                XLog.d("BranchStoreRemoteService.list ->" + res);
                if (callback == null) {
                    return;
                }
                // The try also encloses callback.onSuccess. An exception thrown inside the
                // caller's handler is therefore caught here and reported to that same callback
                // through onFailure with 400, after onSuccess has already started.
                try {
                    // The TypeToken keeps the generic element type, so Gson builds BranchStoreDTO
                    // items instead of plain maps inside the Page.
                    Type type = new TypeToken<Page<BranchStoreDTO>>() {
                    }.getType();
                    Page<BranchStoreDTO> result = Constants.GSON_SDF.fromJson(res, type);

                    Response<Page<BranchStoreDTO>> response = new Response<>();
                    response.setData(result);
                    // State 200 is set locally for every reply that parsed; it is not read from
                    // the HTTP response.
                    response.setState(200);
                    callback.onSuccess(response);
                } catch (Exception e) {
                    // Here 400 means the body could not be turned into the expected type. It is
                    // not an HTTP status from the server.
                    callback.onFailure(null, 400, "请检查网络连接");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (callback == null) {
                    return;
                }
                // strMsg is tried as an ErrorDTO body. If it does not parse, or parses to null so
                // that getMessage throws, the catch sends the fixed text instead. Either way the
                // caller gets 404 whatever errorNo was.
                try {
                    ErrorDTO error = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                    callback.onFailure(null, 404, error.getMessage());
                } catch (Exception e) {
                    callback.onFailure(null, 404, "请检查网络连接");
                }
            }
        });
    }

    /**
     * Fetches customer message entries as a Page of WechatStoreMessageDTO. The start and limit
     * arguments are not sent.
     */
    public void listAllWechatStoreUserMessage(final int start, int limit, final AsyncCallBack<Response<Page<WechatStoreMessageDTO>>> callback) {
        Params params = new Params();
        // The page size sent is fixed at 100 regardless of the limit argument.
        params.put("limit", "100");
        AscHttp.me().get(WECHAT_STORE_USER_MESSAGE, params, new AsyncCallBack<String>() {

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(final String res) {
                super.onSuccess(res);
                XLog.d("BranchStoreRemoteService.listAllWechatStoreUserMessage ->" + res);
                if (callback == null) {
                    return;
                }
                try {
                    Type type = new TypeToken<Page<WechatStoreMessageDTO>>() {
                    }.getType();
                    Page<WechatStoreMessageDTO> result = Constants.GSON_SDF.fromJson(res, type);

                    Response<Page<WechatStoreMessageDTO>> response = new Response<>();
                    response.setData(result);
                    response.setState(200);
                    callback.onSuccess(response);
                } catch (Exception e) {
                    callback.onFailure(null, 400, "请检查网络连接");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (callback == null) {
                    return;
                }
                try {
                    ErrorDTO error = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                    callback.onFailure(null, 404, error.getMessage());
                } catch (Exception e) {
                    callback.onFailure(null, 404, "请检查网络连接");
                }
            }
        });
    }

    /**
     * Fetches dialog messages for one store as a Page of WechatStoreDialogMsgDTO. Only limit and
     * storeId are sent; start is not.
     */
    public void listAllWechatStoreDialogMsg(final int start, int limit, String storeId, final AsyncCallBack<Response<Page<WechatStoreDialogMsgDTO>>> callback) {
        Params params = new Params();
        // A limit of 0 selects the default of 10. Any other value is sent as its decimal string,
        // so 25 becomes "25"; negative values pass through the same way.
        if (limit == 0) {
            params.put("limit", "10");
        } else {
            params.put("limit", limit + "");
        }

        // storeId is sent unchanged, with no blank check, unlike cid in getCarWeStoreCampinInfo.
        params.put("storeId", storeId);
        AscHttp.me().get(WECHAT_STORE_DIALOG_MESSAGE, params, new AsyncCallBack<String>() {

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(final String res) {
                super.onSuccess(res);
                XLog.d("BranchStoreRemoteService.listAllWechatStoreDialogMsg ->" + res);
                if (callback == null) {
                    return;
                }
                try {
                    Type type = new TypeToken<Page<WechatStoreDialogMsgDTO>>() {
                    }.getType();
                    Page<WechatStoreDialogMsgDTO> result = Constants.GSON_SDF.fromJson(res, type);

                    Response<Page<WechatStoreDialogMsgDTO>> response = new Response<>();
                    response.setData(result);
                    response.setState(200);
                    callback.onSuccess(response);
                } catch (Exception e) {
                    callback.onFailure(null, 400, "请检查网络连接");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (callback == null) {
                    return;
                }
                try {
                    ErrorDTO error = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                    callback.onFailure(null, 404, error.getMessage());
                } catch (Exception e) {
                    callback.onFailure(null, 404, "请检查网络连接");
                }
            }
        });
    }

    /**
     * Posts a JSON body instead of query Params. storeId is always included, while content is
     * added only when it is non-null, so a null content leaves the key out entirely.
     */
    public void addWechatStoreDialogMsg(String storeId, String content, Date postOn, final AsyncCallBack<Response<String>> callback) {
        JsonObject jo = new JsonObject();
        jo.addProperty("storeId", storeId);
        if (content != null) {
            jo.addProperty("content", content);
        }
        // postOn is sent as epoch milliseconds, and a null date falls back to the current time.
        // For example, a Date one second after the epoch is sent as 1000.
        if (postOn != null) {
            jo.addProperty("postOn", postOn.getTime());
        } else {
            jo.addProperty("postOn", new Date().getTime());
        }
        String param = jo.toString();
        AscHttp.me().post(WECHAT_STORE_DIALOG_SEND_MESSAGE, jo, new AsyncCallBack<String>() {

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(final String res) {
                super.onSuccess(res);
                if (callback == null) {
                    return;
                }
                try {
                    // Parsing and casting only check that the reply is a JSON object. An array or
                    // primitive makes the cast throw, and the caller receives 400. The parsed
                    // object is not read, and the Response carries state 200 with no data.
                    JsonObject object = (JsonObject) new JsonParser().parse(res);

                    Response<String> response = new Response<>();
                    response.setState(200);
                    callback.onSuccess(response);
                } catch (Exception e) {
                    callback.onFailure(null, 400, "请检查网络连接");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (callback == null) {
                    return;
                }
                try {
                    // Same error mapping as the other methods: ErrorDTO message or the fixed text,
                    // always with code 404.
                    ErrorDTO error = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                    callback.onFailure(null, 404, error.getMessage());
                } catch (Exception e) {
                    callback.onFailure(null, 404, "请检查网络连接");
                }
            }
        });
    }

    /**
     * status and limit are sent as decimal strings, so status 2 and limit 20 become "2" and "20".
     * The reply is read as a Page of BookStoreRecordDTO.
     */
    public void getBookWechatList(final int status, int limit, final AsyncCallBack<Response<Page<BookStoreRecordDTO>>> callback) {
        Params params = new Params();
        params.put("status", status + "");
        params.put("limit", limit + "");
        AscHttp.me().get(BOOK_RECORD_LIST, params, new AsyncCallBack<String>() {

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(final String res) {
                super.onSuccess(res);
                if (callback == null) {
                    return;
                }
                try {
                    Type type = new TypeToken<Page<BookStoreRecordDTO>>() {
                    }.getType();
                    Page<BookStoreRecordDTO> result = Constants.GSON_SDF.fromJson(res, type);


                    Response<Page<BookStoreRecordDTO>> response = new Response<>();
                    response.setData(result);
                    response.setState(200);
                    callback.onSuccess(response);
                } catch (Exception e) {
                    callback.onFailure(null, 400, "请检查网络连接");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (callback == null) {
                    return;
                }
                try {
                    ErrorDTO error = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                    callback.onFailure(null, 404, error.getMessage());
                } catch (Exception e) {
                    callback.onFailure(null, 404, "请检查网络连接");
                }
            }
        });
    }

    /**
     * Sends the same request to the same endpoint with the same parameters and parsing as
     * getBookWechatList, so both deliver identical results for identical arguments.
     */
    public void getBookWechatList2(final int status, int limit, final AsyncCallBack<Response<Page<BookStoreRecordDTO>>> callback) {
        Params params = new Params();
        params.put("status", status + "");
        params.put("limit", limit + "");
        AscHttp.me().get(BOOK_RECORD_LIST, params, new AsyncCallBack<String>() {

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(final String res) {
                super.onSuccess(res);
                if (callback == null) {
                    return;
                }
                try {
                    Type type = new TypeToken<Page<BookStoreRecordDTO>>() {
                    }.getType();
                    Page<BookStoreRecordDTO> result = Constants.GSON_SDF.fromJson(res, type);


                    Response<Page<BookStoreRecordDTO>> response = new Response<>();
                    response.setData(result);
                    response.setState(200);
                    callback.onSuccess(response);
                } catch (Exception e) {
                    callback.onFailure(null, 400, "请检查网络连接");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (callback == null) {
                    return;
                }
                try {
                    ErrorDTO error = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                    callback.onFailure(null, 404, error.getMessage());
                } catch (Exception e) {
                    callback.onFailure(null, 404, "请检查网络连接");
                }
            }
        });
    }


    /**
     * Fetches one share campaign; the reply is parsed as a single ShareCampaignDTO rather than as
     * a Page.
     */
    public void getCarWeStoreCampinInfo(String cid, final AsyncCallBack<Response<ShareCampaignDTO>> asyncCallBack) {
        Params params = new Params();
        // cid is added only when StringUtil.isNotBlank accepts it. Otherwise the request goes out
        // with no cid parameter at all, rather than an empty one.
        if (StringUtil.isNotBlank(cid)) {
            params.put("cid", cid);
        }
        AscHttp.me().get(SHARE_WECHAT_STORE_CAMPAIGN, params, new AsyncCallBack<String>() {

            @Override
            public void onStart() {
                if (asyncCallBack != null) {
                    asyncCallBack.onStart();
                }
            }

            @Override
            public void onSuccess(final String res) {
                super.onSuccess(res);
                if (asyncCallBack == null) {
                    return;
                }
                try {
                    ShareCampaignDTO result = Constants.GSON_SDF.fromJson(res, ShareCampaignDTO.class);

                    Response<ShareCampaignDTO> response = new Response<>();
                    response.setData(result);
                    response.setState(200);
                    asyncCallBack.onSuccess(response);
                } catch (Exception e) {
                    asyncCallBack.onFailure(null, 400, "请检查网络连接");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (asyncCallBack == null) {
                    return;
                }
                try {
                    ErrorDTO error = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                    asyncCallBack.onFailure(null, 404, error.getMessage());
                } catch (Exception e) {
                    asyncCallBack.onFailure(null, 404, "请检查网络连接");
                }
            }
        });
    }

    /**
     * 获取门店链接的二维码 url
     */
    public void getWechatStoreScanCode(final AsyncCallBack<Response<String>> callback) {//string，类型为二维码图片地址
        // The token from App.getToken() is concatenated onto the URL as the auth query parameter.
        // This get overload takes no Params object.
        AscHttp.me().get(WECHAT_STORE_SCAN_CODE + "?auth=" + App.getToken(), new AsyncCallBack<String>() {

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(final String res) {
                super.onSuccess(res);
                if (callback == null) {
                    return;
                }
                try {
                    // The body is stored as the data string without any parsing. Only the Response
                    // setup or the caller's own onSuccess can reach the catch.
                    Response<String> response = new Response<>();
                    response.setData(res);
                    response.setState(200);
                    callback.onSuccess(response);
                } catch (Exception e) {
                    callback.onFailure(null, 400, "请检查网络连接");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (callback == null) {
                    return;
                }
                try {
                    // A failure here is mapped exactly like the parsed endpoints, even though
                    // success skips parsing.
                    ErrorDTO error = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                    callback.onFailure(null, 404, error.getMessage());
                } catch (Exception e) {
                    callback.onFailure(null, 404, "请检查网络连接");
                }
            }
        });
    }

    /**
     * Posts storeId together with the current time in epoch milliseconds as postOn; unlike
     * addWechatStoreDialogMsg, the caller cannot choose the time.
     */
    public void setMessageHavRead(String storeId, final AsyncCallBack<Response<String>> callback) {
        JsonObject params = new JsonObject();
        params.addProperty("storeId", storeId);
        params.addProperty("postOn", new Date().getTime());

        AscHttp.me().post(WECHAT_STORE_MSG_HAVE_READ, params, new AsyncCallBack<String>() {

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(final String res) {
                super.onSuccess(res);
                if (callback == null) {
                    return;
                }
                // The reply body is not inspected and there is no try here. Any response the
                // transport treats as success yields state 200, and an exception from the caller's
                // onSuccess propagates out of this handler instead of becoming onFailure.
                Response<String> response = new Response<>();
                response.setState(200);
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (callback == null) {
                    return;
                }
                try {
                    // Failures still pass through the ErrorDTO mapping and arrive as 404.
                    ErrorDTO error = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                    callback.onFailure(null, 404, error.getMessage());
                } catch (Exception e) {
                    callback.onFailure(null, 404, "请检查网络连接");
                }
            }
        });
    }

    /**
     * Sends a GET with empty Params and returns the reply body as a string.
     */
    public void count(final AsyncCallBack<Response<String>> callback) {

        Params params = new Params();
        AscHttp.me().get(COUNT, params, new AsyncCallBack<String>() {

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(final String res) {
                super.onSuccess(res);
                if (callback == null) {
                    return;
                }
                try {
                    // Parsing only confirms that the reply is a JSON object; anything else ends in
                    // 400. The caller receives the unparsed string in data and must parse it again
                    // to read any values.
                    JsonObject object = (JsonObject) new JsonParser().parse(res);
                    Response<String> response = new Response<>();
                    response.setData(res);
                    response.setState(200);
                    callback.onSuccess(response);
                } catch (Exception e) {
                    callback.onFailure(null, 400, "请检查网络连接");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (callback == null) {
                    return;
                }
                try {
                    // Error handling matches every other method: parsed message or the fixed text,
                    // always with code 404 and no Throwable.
                    ErrorDTO error = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                    callback.onFailure(null, 404, error.getMessage());
                } catch (Exception e) {
                    callback.onFailure(null, 404, "请检查网络连接");
                }
            }
        });
    }
}
