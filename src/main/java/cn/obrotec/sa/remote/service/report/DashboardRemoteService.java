/*
 * Wraps each dashboard, report and user-message endpoint in one method that sends a GET or POST
 * through AscHttp and hands the raw string reply to an inner AsyncCallBack<String>. Each inner
 * callback forwards onStart to the caller and turns the reply into a Response whose state it sets
 * to 200 itself. Each inner callback turns a failure into the caller's onFailure, using the
 * message from an ErrorDTO when the error text parses and a fixed network-check message when it
 * does not. Parsing and error handling happen inside the inner callbacks, so callers only ever see
 * typed Response objects or an error code with a message. The class keeps no state besides the
 * shared instance, apart from the two home-page methods, which also store the raw reply in
 * preferences.
 */
package cn.obrotec.sa.remote.service.report;

import android.util.Log;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.dto.base.DashBoardCustomerDTO;
import cn.obrotec.sa.dto.base.DashBoardCustomerSaleLeadDTO;
import cn.obrotec.sa.dto.report.DashboardCustomerHistoryDTO;
import cn.obrotec.sa.dto.report.DashboardDTO;
import cn.obrotec.sa.dto.report.DashboardDayDcussionHistoryDTO;
import cn.obrotec.sa.dto.report.DashboardDaySaleleadCustomerStatDTO;
import cn.obrotec.sa.dto.report.DashboardDayTelTaskFinishRateDTO;
import cn.obrotec.sa.dto.report.DashboardMonthSaleleadCustomerStatDTO;
import cn.obrotec.sa.dto.report.DashboardNoticeDTO;
import cn.obrotec.sa.dto.support.PubMsgDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页数据远程服务
 **/
public class DashboardRemoteService {

    /**
     * Creates the shared instance on the first call and returns that same object on later calls.
     * Since the class keeps no per-instance fields, every method behaves the same whichever
     * instance it is called on.
     */
    public static DashboardRemoteService getInstance(){
        if (instance == null) instance = new DashboardRemoteService();
        return instance;
    }
    /**
     * 首页URL
     */
    public static final String HOME_PAGE = "https://crm.example/back/data/mobile/homepage";
    /**
     * Home-page statistics endpoint that dashboard0300 calls; its reply is parsed into the same
     * DashboardDTO type as HOME_PAGE, but it is cached under its own preferences key.
     */
    public static final String HOME_PAGE_0300 = "https://crm.example/back/data/mobile/assistantHomeStat";

    /**
     * 未接受历史记录数量
     */
    public static final String NEW_HISTORY = "https://crm.example/back/data/moblie/160411/customerhistories";
    /**
     * 未接受新增线索数量
     */
    public static final String NEW_CUSTOMER = "https://crm.example/back/data/moblie/usermessage/receivecustomer";
    /**
     * 公告
     */
    public static final String PUB_MESSAGE = "https://crm.example/back/data/moblie/usermessage/pubmessage/:mid";
    /**
     * 已读信息
     */
    public static final String HAS = "https://crm.example/back/data/moblie/usermessages/hasRead";

    /**
     * 删除
     */
    public static final String DELETE = "https://crm.example/back/data/mobile/usermessage/delete/:mid";

    /**
     * 生日祝福
     */
    public static final String BIRTHDAY = "https://crm.example/back/data/moblie/usermessage/birthday/:mid";
    /**
     * 新消息列表
     */
    public static final String USER_MESSAGE = "https://crm.example/back/data/moblie/usermessages";

    /**
     * 根据消息获取线索或客户信息。
     */

    public static final String GET_LEAD_OR_CUSTOMER_BY_MSGID = "https://crm.example/back/data/mobile/getLeadOrCustInfoByMsgId";

    /**
     * 日新增历史记录
     */
    public static final String NEW_DAY_HISTORY = "https://crm.example/back/data/mobile/dayNewHisoryCount" ;

    /**
     * 根据消息获取历史记录及评论
     */
    public static final String COMMENT_INFO_BY_MSG_ID = "https://crm.example/back/data/mobile/getHistoryAndCommentsByMsgId";

    /**
     * Endpoint that the two-argument dashboardNoticeMessage uses, with the message type sent as
     * the msgType query parameter.
     */
    public static final String USER_MESSAGE_BY_TYPE = "https://crm.example/back/data/mobile/getUserMsgByType";

    /**
     * 删除指定类型的消息
     */
    public static final String DELETE_BY_TYPE = "https://crm.example/back/data/mobile/deleteUserMessages";
    /**
     * 按消息类型获取未读消息数量。
     */
    public static final String GET_NO_READ_MSG_TYPE =  "https://crm.example/back/data/mobile/getUserMsgCountByType";

    /**
     * 月新增线索统计
     */
    public static final String MONTH_ADD_SALELEAD_STAT =  "https://crm.example/back/data/mobile/monthNewLeadStat";

    /**
     * 月新增客户统计
     */
    public static final String MONTH_ADD_CUSTOMER_STAT =  "https://crm.example/back/data/mobile/monthNewCustomerStat";

    /**
     * 日新增线索统计
     */
    public static final String DAY_ADD_SALELEAD_DETAIL =  "https://crm.example/back/data/mobile/dayNewLeadDetail";
    /**
     * 日新增客户统计
     */
    public static final String DAY_ADD_CUSTOMER_DETAIL =  "https://crm.example/back/data/mobile/dayNewCustomerDetail";
    /**
     * 日电话完成率统计
     */
    public static final String DAY_ADD_TEL_TASK_FINISH_RATE =  "https://crm.example/back/data/mobile/dayRetouchRateDetail";


    /**
     * Starts as null and is filled by getInstance on first use.
     */
    private static DashboardRemoteService instance = null;

    /**
     * 获取电话完成率 日统计
     * @param asyncCallBack
     */
    public void getDayRetouchRateDetail(final AsyncCallBack<Response<DashboardDayTelTaskFinishRateDTO>> asyncCallBack){
        // Plain GET with no query parameters; the caller's callback is held by the anonymous
        // adapter and only reached through its onStart, onFailure and onSuccess overrides.
        AscHttp.me().get(DAY_ADD_TEL_TASK_FINISH_RATE, new AsyncCallBack<String>() {

            // Calls the base onStart first, then tells the caller the request started; a null
            // caller callback is tolerated here, so the request still runs with nobody listening.
            @Override
            public void onStart() {
                super.onStart();
                if (asyncCallBack != null) {
                    asyncCallBack.onStart();
                }
            }

            // The failure text is expected to be a JSON ErrorDTO, and its message is forwarded
            // with the code fixed at 404 whatever errorNo was. If strMsg is null, Gson returns
            // null, so getMessage throws, and that case, like malformed JSON, lands in the catch
            // with the fixed network-check message.
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    if (asyncCallBack != null) {
                        ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        asyncCallBack.onFailure(null, HttpURLConnection.HTTP_NOT_FOUND, errorDTO.getMessage());
                    }
                } catch (Exception e) {
                    asyncCallBack.onFailure(null, HttpURLConnection.HTTP_NOT_FOUND, "请检查网络连接");
                }
            }

            // The whole body is parsed directly as the DTO, with no outer envelope to unwrap. The
            // state of 200 is set here rather than read from the reply.
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    // Both the inner and outer handlers report the same 400 message. Any
                    // exception, whether from Gson or thrown by the caller's own onSuccess, ends
                    // in a single failure report, so a caller whose onSuccess throws will also
                    // receive onFailure afterwards.
                    try {
                        DashboardDayTelTaskFinishRateDTO dashboardDayTelTaskFinishRateDTO = Constants.GSON_SDF.fromJson(response,DashboardDayTelTaskFinishRateDTO.class);
                        Response<DashboardDayTelTaskFinishRateDTO> _response = new Response<>();
                        _response.setData(dashboardDayTelTaskFinishRateDTO);
                        _response.setState(200);
                        asyncCallBack.onSuccess(_response);
                    } catch (Exception e) {
                        asyncCallBack.onFailure(null, HttpURLConnection.HTTP_BAD_REQUEST, "看板日电话完成率解析异常，请稍后再试");
                    }
                } catch (Exception e) {
                    asyncCallBack.onFailure(null, HttpURLConnection.HTTP_BAD_REQUEST, "看板日电话完成率解析异常，请稍后再试");
                }
            }
        });
    }

    /**
     * 获取日新增客户、线索 统计
     * @param flag 1:客户  0:线索
     * @param asyncCallBack
     */
    public void getDayNewSaleLeadCustomerStat(final int flag,final AsyncCallBack<Response<DashboardDaySaleleadCustomerStatDTO>> asyncCallBack){
        // A flag of 0 selects the lead endpoint, and any other value selects the customer one. For
        // example, 1 and 2 both request customer statistics.
        String url;
        if (flag == 0) {
            url = DAY_ADD_SALELEAD_DETAIL;
        } else {
            url = DAY_ADD_CUSTOMER_DETAIL;
        }
        // Both endpoints return the same shape, so one DTO type and one adapter serve either
        // choice of url.
        AscHttp.me().get(url, new AsyncCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                if (asyncCallBack != null) {
                    asyncCallBack.onStart();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    if (asyncCallBack != null) {
                        ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        asyncCallBack.onFailure(null, HttpURLConnection.HTTP_NOT_FOUND, errorDTO.getMessage());
                    }
                } catch (Exception e) {
                    asyncCallBack.onFailure(null, HttpURLConnection.HTTP_NOT_FOUND, "请检查网络连接");
                }
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    try {
                        // Parsed into DashboardDaySaleleadCustomerStatDTO no matter which endpoint
                        // flag picked.
                        DashboardDaySaleleadCustomerStatDTO dashboardDaySaleleadCustomerStatDTO = Constants.GSON_SDF.fromJson(response, DashboardDaySaleleadCustomerStatDTO.class);
                        Response<DashboardDaySaleleadCustomerStatDTO> _response = new Response<>();
                        _response.setData(dashboardDaySaleleadCustomerStatDTO);
                        _response.setState(200);
                        asyncCallBack.onSuccess(_response);
                    } catch (Exception e) {
                        // The error text follows the same flag test as the url, so flag 0 reports
                        // a lead parse problem and every other value reports a customer parse
                        // problem.
                        if (flag == 0) {
                            asyncCallBack.onFailure(null, HttpURLConnection.HTTP_BAD_REQUEST, "看板日新增线索解析异常，请稍后再试");
                        } else {
                            asyncCallBack.onFailure(null, HttpURLConnection.HTTP_BAD_REQUEST, "看板日新增客户解析异常，请稍后再试");
                        }
                    }
                } catch (Exception e) {
                    if (flag == 0) {
                        asyncCallBack.onFailure(null, HttpURLConnection.HTTP_BAD_REQUEST, "看板日新增线索解析异常，请稍后再试");
                    } else {
                        asyncCallBack.onFailure(null, HttpURLConnection.HTTP_BAD_REQUEST, "看板日新增客户解析异常，请稍后再试");
                    }
                }
            }
        });
    }

    /**
     * 获取月新增客户统计
     * @param asyncCallBack
     */
    public void getMonthNewCustomerStat(final AsyncCallBack<Response<DashboardMonthSaleleadCustomerStatDTO>> asyncCallBack){
        // GET without parameters; the reply is parsed into DashboardMonthSaleleadCustomerStatDTO,
        // the same type getMonthNewSaleLeadStat uses.
        AscHttp.me().get(MONTH_ADD_CUSTOMER_STAT, new AsyncCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                if (asyncCallBack != null) {
                    asyncCallBack.onStart();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    if (asyncCallBack != null) {
                        ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        asyncCallBack.onFailure(null, HttpURLConnection.HTTP_NOT_FOUND, errorDTO.getMessage());
                    }
                } catch (Exception e) {
                    asyncCallBack.onFailure(null, HttpURLConnection.HTTP_NOT_FOUND, "请检查网络连接");
                }
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    DashboardMonthSaleleadCustomerStatDTO dashboardSaleleadCustomerStatDTO = Constants.GSON_SDF.fromJson(response,DashboardMonthSaleleadCustomerStatDTO.class);
                    Response<DashboardMonthSaleleadCustomerStatDTO> _response = new Response<>();
                    _response.setData(dashboardSaleleadCustomerStatDTO);
                    _response.setState(200);
                    asyncCallBack.onSuccess(_response);
                } catch (Exception e) {
                    // Writes the full stack trace to the debug log before reporting a 400 to the
                    // caller, which is the only trace left of why parsing failed.
                    XLog.d("9999999 getMonthNewCustomerStat 99999999 E:"+ Log.getStackTraceString(e));
                    asyncCallBack.onFailure(null, HttpURLConnection.HTTP_BAD_REQUEST, "看板月新增线索解析异常，请稍后再试");
                }
            }
        });
    }

    /**
     * 获取月新增 意向 已解除跟踪
     *
     * @param asyncCallBack
     */
    public void getMonthNewSaleLeadStat(final AsyncCallBack<Response<DashboardMonthSaleleadCustomerStatDTO>> asyncCallBack){
        // Same flow as getMonthNewCustomerStat, but against the monthly lead endpoint and without
        // logging the parse exception.
        AscHttp.me().get(MONTH_ADD_SALELEAD_STAT, new AsyncCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                if (asyncCallBack != null) {
                    asyncCallBack.onStart();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    if (asyncCallBack != null) {
                        ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        asyncCallBack.onFailure(null, HttpURLConnection.HTTP_NOT_FOUND, errorDTO.getMessage());
                    }
                } catch (Exception e) {
                    asyncCallBack.onFailure(null, HttpURLConnection.HTTP_NOT_FOUND, "请检查网络连接");
                }
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    DashboardMonthSaleleadCustomerStatDTO dashboardSaleleadCustomerStatDTO = Constants.GSON_SDF.fromJson(response,DashboardMonthSaleleadCustomerStatDTO.class);
                    Response<DashboardMonthSaleleadCustomerStatDTO> _response = new Response<>();
                    _response.setData(dashboardSaleleadCustomerStatDTO);
                    _response.setState(200);
                    asyncCallBack.onSuccess(_response);
                } catch (Exception e) {
                    asyncCallBack.onFailure(null, HttpURLConnection.HTTP_BAD_REQUEST, "看板月新增线索解析异常，请稍后再试");
                }
            }
        });
    }
    /**
     * 获取没有读取的消息类型
     */
    public void getNoReadMsgTyped(final AsyncCallBack<Response<List<String>>> asyncCallBack){
        // Unlike the DTO methods, this one reads the reply by hand as a JSON tree and returns only
        // the elements of its data array.
        AscHttp.me().get(GET_NO_READ_MSG_TYPE, new AsyncCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                if (asyncCallBack != null) {
                    asyncCallBack.onStart();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    if (asyncCallBack != null) {
                        ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        asyncCallBack.onFailure(null, HttpURLConnection.HTTP_NOT_FOUND, errorDTO.getMessage());
                    }
                } catch (Exception e) {
                    asyncCallBack.onFailure(null, HttpURLConnection.HTTP_NOT_FOUND, "请检查网络连接");
                }
            }

            // Nothing is parsed or returned when the caller passed no callback. Any exception from
            // parsing or from the caller's onSuccess is logged with its stack trace and then
            // reported as 400.
            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                try {
                    if (asyncCallBack != null) {
                        XLog.d("getNoReadMsgTyped res=" + res );
                        List<String> noReadMsgTypeArry = null;
                        // The root must be a JSON object; if the reply is an array or a bare
                        // value, the cast throws ClassCastException, which goes to the catch
                        // below.
                        JsonObject application = (JsonObject) new JsonParser().parse(res);
                        // getAsJsonArray gives null when there is no data key and throws when data
                        // is not an array, so a missing key and a wrong type end up on different
                        // paths.
                        JsonArray jsonArray = application.getAsJsonArray("data");
                        // A data array that is empty or missing leaves the list null rather than
                        // empty, so callers have to check getData() for null before iterating.
                        if (jsonArray != null && jsonArray.size() > 0) {
                            noReadMsgTypeArry = new ArrayList<>();
                            for (JsonElement app : jsonArray) {
                                // Each element is stored as its JSON text. A number keeps its
                                // plain digits, while a string keeps its quotes: data [3,"3"]
                                // gives the entries 3 and "3" with the quotes included.
                                noReadMsgTypeArry.add(app.toString());
                            }
                        }

                        Response<List<String>>  response =  new Response<List<String>>() ;
                        response.setData(noReadMsgTypeArry);
                        response.setState(200);
                        asyncCallBack.onSuccess(response);
                    }
                } catch (Exception e) {
                    XLog.d("DashboardRemoteService  getNoReadMsgTyped e=" + Log.getStackTraceString(e));
                    asyncCallBack.onFailure(null, HttpURLConnection.HTTP_BAD_REQUEST, "请检查网络连接");
                }

            }
        });

    }

    /**
     * 首页数据
     * @param asyncCallBack
     */
    public void dashboard(final AsyncCallBack<Response<DashboardDTO>> asyncCallBack){
        // Fetches the home-page summary; the raw reply is stored in preferences as well as being
        // parsed for the caller.
        AscHttp.me().get(HOME_PAGE, new AsyncCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                if(asyncCallBack != null){
                    asyncCallBack.onStart();
                }
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                try {
                    if(asyncCallBack != null){
                        // The old entry is removed before the new one is written. The raw reply is
                        // saved before parsing, so the stored copy is replaced even when the parse
                        // below fails and the caller gets a 400.
                        PreferencesUtil.removeString("dashboard_data");
                        PreferencesUtil.putString("dashboard_data", res);
                        // The same text that was just stored is parsed, so later reads of the
                        // stored copy can rebuild this DashboardDTO without a network call.
                        DashboardDTO dashboardDTO =  Constants.GSON_SDF.fromJson(res, DashboardDTO.class);
                        Response<DashboardDTO> response = new Response<DashboardDTO>();
                        response.setData(dashboardDTO);
                        response.setState(200);
                        asyncCallBack.onSuccess(response);
                    }
                } catch (Exception e) {
                    asyncCallBack.onFailure(null, HttpURLConnection.HTTP_BAD_REQUEST, "请检查网络连接");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    if (asyncCallBack != null) {
                        ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        asyncCallBack.onFailure(null, HttpURLConnection.HTTP_NOT_FOUND, errorDTO.getMessage());
                    }
                } catch (Exception e) {
                    asyncCallBack.onFailure(null, HttpURLConnection.HTTP_NOT_FOUND, "请检查网络连接");
                }
            }
        });
    }

    /**
     * 0300首页数据
     * @param asyncCallBack
     */
    public void dashboard0300(final AsyncCallBack<Response<DashboardDTO>> asyncCallBack){
        // Same flow as dashboard but against the 0300 endpoint; it shares DashboardDTO, but not
        // the preferences entry.
        AscHttp.me().get(HOME_PAGE_0300, new AsyncCallBack<String>() {


            @Override
            public void onStart() {
                super.onStart();
                if(asyncCallBack != null){
                    asyncCallBack.onStart();
                }
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                try {
                    if(asyncCallBack != null){
                        // Kept under its own key, so the two home-page variants never overwrite
                        // each other's stored reply.
                        PreferencesUtil.removeString("dashboard_data_0300");
                        PreferencesUtil.putString("dashboard_data_0300", res);
                        DashboardDTO dashboardDTO =  Constants.GSON_SDF.fromJson(res, DashboardDTO.class);
                        Response<DashboardDTO> response = new Response<DashboardDTO>();
                        response.setData(dashboardDTO);
                        response.setState(200);
                        asyncCallBack.onSuccess(response);
                    }
                } catch (Exception e) {
                    asyncCallBack.onFailure(null, HttpURLConnection.HTTP_BAD_REQUEST, "请检查网络连接");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    if (asyncCallBack != null) {
                        ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        asyncCallBack.onFailure(null, HttpURLConnection.HTTP_NOT_FOUND, errorDTO.getMessage());
                    }
                } catch (Exception e) {
                    asyncCallBack.onFailure(null, HttpURLConnection.HTTP_NOT_FOUND, "请检查网络连接");
                }
            }
        });
    }

    /**
     * 历史记录
     * @param asyncCallBack
     */
   public void dashboardHistory(final AsyncCallBack<Response<Page<DashboardCustomerHistoryDTO>>> asyncCallBack) {
        // The reply is read as a paged list of customer history entries, with no query parameters
        // sent.
        AscHttp.me().get(NEW_HISTORY, new AsyncCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                if (asyncCallBack != null) {
                    asyncCallBack.onStart();
                }
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                // The raw reply is logged before parsing, so the log still holds it when parsing
                // fails.
                XLog.d("ZZZZZZZZZZZZZZZZZZZZZZZZZZ" + res);
                try {
                    if (asyncCallBack != null) {
                        // The anonymous TypeToken subclass keeps the generic argument of Page; a
                        // plain Page.class would lose the element type and leave the items
                        // untyped.
                        Page<DashboardCustomerHistoryDTO> customerHistoryDTOs = Constants.GSON_SDF.fromJson(res, new TypeToken<Page<DashboardCustomerHistoryDTO>>() {}.getType());
                        Response<Page<DashboardCustomerHistoryDTO>> response = new Response<Page<DashboardCustomerHistoryDTO>>();
                        response.setData(customerHistoryDTOs);
                        response.setState(200);
                        asyncCallBack.onSuccess(response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    asyncCallBack.onFailure(null, HttpURLConnection.HTTP_BAD_REQUEST, "请检查网络连接");
                }
            }

            // Unlike the fixed-404 methods above, this one passes the original errorNo through
            // with the server's message. It only falls back to 404 when the error text cannot be
            // parsed.
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    if (asyncCallBack != null) {
                        ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        asyncCallBack.onFailure(null, errorNo, errorDTO.getMessage());
                    }
                } catch (Exception e) {
                    asyncCallBack.onFailure(null, HttpURLConnection.HTTP_NOT_FOUND, "请检查网络连接");
                }
            }
        });
    }


    /**
     * 新增日新增历史记录
     * @param asyncCallBack
     */
    public void dashboardDayHistory(final AsyncCallBack<Response<Page<DashboardDayDcussionHistoryDTO>>> asyncCallBack) {
        // Same paging and error flow as dashboardHistory, but the items are
        // DashboardDayDcussionHistoryDTO and the endpoint counts one day's new history.
        AscHttp.me().get(NEW_DAY_HISTORY, new AsyncCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                if (asyncCallBack != null) {
                    asyncCallBack.onStart();
                }
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                XLog.d("ZZZZZZZZZZZZZZZZZZZZZZZZZZ" + res);
                try {
                    if (asyncCallBack != null) {
                        // Reuses the generic-type pattern so each page item becomes a
                        // DashboardDayDcussionHistoryDTO.
                        Page<DashboardDayDcussionHistoryDTO> customerHistoryDTOs = Constants.GSON_SDF.fromJson(res, new TypeToken<Page<DashboardDayDcussionHistoryDTO>>() {}.getType());
                        Response<Page<DashboardDayDcussionHistoryDTO>> response = new Response<Page<DashboardDayDcussionHistoryDTO>>();
                        response.setData(customerHistoryDTOs);
                        response.setState(200);
                        asyncCallBack.onSuccess(response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    asyncCallBack.onFailure(null, HttpURLConnection.HTTP_BAD_REQUEST, "请检查网络连接");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    if (asyncCallBack != null) {
                        ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        asyncCallBack.onFailure(null, errorNo, errorDTO.getMessage());
                    }
                } catch (Exception e) {
                    asyncCallBack.onFailure(null, HttpURLConnection.HTTP_NOT_FOUND, "请检查网络连接");
                }
            }
        });
    }

    /**
     * 公告通知入口
     * @param asyncCallBack
     */
    public void dashboardNoticeMessage(final AsyncCallBack<Response<Page<DashboardNoticeDTO>>> asyncCallBack) {
        // Lists the user's messages of every type as a page of DashboardNoticeDTO. showBadgeView
        // reads the same endpoint as a single object.
        AscHttp.me().get(USER_MESSAGE, new AsyncCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (asyncCallBack != null) {
                            asyncCallBack.onStart();
                        }
                    }

                    @Override
                    public void onSuccess(String res) {
                        super.onSuccess(res);
                        XLog.d("ZZZZZZZZZZZZZZZZZZZZZ " + res);
                        try {
                            if (asyncCallBack != null) {
                                // The state is set before the data here, which makes no difference
                                // because neither is read until the caller's onSuccess.
                                Page<DashboardNoticeDTO> dashboardNoticeDTOs = Constants.GSON_SDF.fromJson(res, new TypeToken<Page<DashboardNoticeDTO>>() {}.getType());
                                Response<Page<DashboardNoticeDTO>> response = new Response<Page<DashboardNoticeDTO>>();
                                response.setState(200);
                                response.setData(dashboardNoticeDTOs);
                                asyncCallBack.onSuccess(response);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            asyncCallBack.onFailure(null, HttpURLConnection.HTTP_BAD_REQUEST, "请检查网络连接");
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        try {
                            if (asyncCallBack != null) {
                                ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                                // Keeps the transport's errorNo, so callers of this method can
                                // tell apart failures that the fixed-404 methods merge together.
                                asyncCallBack.onFailure(null, errorNo, errorDTO.getMessage());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            asyncCallBack.onFailure(null, HttpURLConnection.HTTP_NOT_FOUND, "请检查网络连接");

                        }
                    }
                }

        );
    }

    /**
     * 公告通知入口
     * @param asyncCallBack
     * @param msgType 需要查询的消息类型
     */
    public void dashboardNoticeMessage(String msgType ,final AsyncCallBack<Response<Page<DashboardNoticeDTO>>> asyncCallBack) {
        // Overload that narrows the list to one message type; it uses a different endpoint from
        // the no-argument form, but the same page type and error handling.
        Params params =  new Params();
        // msgType is sent as it was given, as a query parameter; no check is made on its value or
        // format here.
        params.put("msgType",msgType);
        AscHttp.me().get(USER_MESSAGE_BY_TYPE, params,new AsyncCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (asyncCallBack != null) {
                            asyncCallBack.onStart();
                        }
                    }

                    @Override
                    public void onSuccess(String res) {
                        super.onSuccess(res);
                        XLog.d("ZZZZZZZZZZZZZZZZZZZZZ " + res);
                        try {
                            if (asyncCallBack != null) {
                                Page<DashboardNoticeDTO> dashboardNoticeDTOs = Constants.GSON_SDF.fromJson(res, new TypeToken<Page<DashboardNoticeDTO>>() {}.getType());
                                Response<Page<DashboardNoticeDTO>> response = new Response<Page<DashboardNoticeDTO>>();
                                response.setState(200);
                                response.setData(dashboardNoticeDTOs);
                                asyncCallBack.onSuccess(response);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            asyncCallBack.onFailure(null, HttpURLConnection.HTTP_BAD_REQUEST, "请检查网络连接");
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        try {
                            if (asyncCallBack != null) {
                                ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                                asyncCallBack.onFailure(null, errorNo, errorDTO.getMessage());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            asyncCallBack.onFailure(null, HttpURLConnection.HTTP_NOT_FOUND, "请检查网络连接");

                        }
                    }
                }

        );
    }

    /**
     * 读取公告
     * @param mid
     * @param asyncCallBack
     */
    public void dashboardPubMessage(String mid ,final AsyncCallBack<Response<PubMsgDTO>> asyncCallBack) {
        // The message id is put into the path in place of the :mid placeholder. A null mid makes
        // String.replace throw NullPointerException right away, before any request or callback.
        AscHttp.me().get(PUB_MESSAGE.replace(":mid", mid), new AsyncCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                if (asyncCallBack != null) {
                    asyncCallBack.onStart();
                }
            }


            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                try {
                    if (asyncCallBack != null) {
                        // The reply is parsed as a single PubMsgDTO, not a page, since one notice
                        // is fetched by id.
                        PubMsgDTO dto = Constants.GSON_SDF.fromJson(res, PubMsgDTO.class);
                        Response<PubMsgDTO> response = new Response<>();
                        response.setData(dto);
                        response.setState(200);
                        asyncCallBack.onSuccess(response);
                    }
                } catch (Exception e) {
                    asyncCallBack.onFailure(null, HttpURLConnection.HTTP_BAD_REQUEST, "请检查网络连接");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    if (asyncCallBack != null) {
                        ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        asyncCallBack.onFailure(null, errorNo, errorDTO.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    asyncCallBack.onFailure(null, HttpURLConnection.HTTP_NOT_FOUND, "请检查网络连接");
                }
            }
        });
    }

    /**
     * @param mid         上级消息id
     *                    根据线索或其他信息获取线索或客户数据
     * @param asyncCallBack
     */
    public void dashboardGetLeadOrCustInfoByMsgId(String mid, final AsyncCallBack<Response<Page<DashBoardCustomerSaleLeadDTO>>> asyncCallBack) {
        // Unlike dashboardPubMessage, the id is sent as a query parameter rather than put into the
        // path.
        Params params = new Params();
        // Joining with an empty string turns a null mid into the four-letter text null instead of
        // failing, so the request is still sent.
        params.put("mid", ""+mid);
        AscHttp.me().get(GET_LEAD_OR_CUSTOMER_BY_MSGID, params, new AsyncCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                if (asyncCallBack != null) {
                    asyncCallBack.onStart();
                }
            }


            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                XLog.d("DashboardRemoteService getLeadOrCustInfoByMsgId  "+res);
                try {
                    if (asyncCallBack != null) {
                        // Each page item is a DashBoardCustomerSaleLeadDTO; dashboardNewCustomer
                        // reads the same endpoint into a different item type.
                        Page<DashBoardCustomerSaleLeadDTO> dto = Constants.GSON_SDF.fromJson(res, new TypeToken<Page<DashBoardCustomerSaleLeadDTO>>() {}.getType());
                        Response<Page<DashBoardCustomerSaleLeadDTO>> response = new Response<>();
                        response.setData(dto);
                        response.setState(200);
                        asyncCallBack.onSuccess(response);
                    }
                } catch (Exception e) {
                    // The stack trace goes to the error log, so parse failures are kept even
                    // though the caller only gets the generic message.
                    XLog.e(Log.getStackTraceString(e));
                    asyncCallBack.onFailure(null, HttpURLConnection.HTTP_BAD_REQUEST, "请检查网络连接");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    if (asyncCallBack != null) {
                        ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        asyncCallBack.onFailure(null, errorNo, errorDTO.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    asyncCallBack.onFailure(null, HttpURLConnection.HTTP_NOT_FOUND, "请检查网络连接");
                }
            }
        });
    }

    /**
     * @param mid         上级消息id
     *                    根据线索或其他信息获取线索或客户数据
     * @param asyncCallBack
     */
    public void dashboardNewCustomer(String mid,final AsyncCallBack<Response<Page<DashBoardCustomerDTO>>> asyncCallBack) {
        // Calls the same by-message endpoint as dashboardGetLeadOrCustInfoByMsgId with the same
        // mid parameter, but binds the items to DashBoardCustomerDTO. Which method to call depends
        // on what kind of record the caller expects behind the message.
        Params params = new Params();
        params.put("mid", ""+mid);
        AscHttp.me().get(GET_LEAD_OR_CUSTOMER_BY_MSGID, params,new AsyncCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                if (asyncCallBack != null) {
                    asyncCallBack.onStart();
                }
            }


            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                XLog.d("DashboardRemoteService dashboardNewCustomer  "+res);
                try {
                    if (asyncCallBack != null) {
                        // Gson fills only the fields that DashBoardCustomerDTO declares, so the
                        // same reply can serve both item types.
                        Page<DashBoardCustomerDTO> dto = Constants.GSON_SDF.fromJson(res, new TypeToken<Page<DashBoardCustomerDTO>>() {}.getType());
                        Response<Page<DashBoardCustomerDTO>> response = new Response<>();
                        response.setData(dto);
                        response.setState(200);
                        asyncCallBack.onSuccess(response);
                    }
                } catch (Exception e) {
                    XLog.e(Log.getStackTraceString(e));
                    asyncCallBack.onFailure(null, HttpURLConnection.HTTP_BAD_REQUEST, "请检查网络连接");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    if (asyncCallBack != null) {
                        ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        asyncCallBack.onFailure(null, errorNo, errorDTO.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    asyncCallBack.onFailure(null, HttpURLConnection.HTTP_NOT_FOUND, "请检查网络连接");
                }
            }
        });
    }

    /**
     * @param mid         上级消息id
     *                    根据消息获取历史记录或评论信息。
     * @param asyncCallBack
     */
    public void dashboardCommentByMid(String mid,final AsyncCallBack<Response<DashboardDayDcussionHistoryDTO>> asyncCallBack) {
        // The id is sent under the key msgId here, while the two methods above send theirs as mid.
        Params params = new Params();
        params.put("msgId", ""+mid);
        AscHttp.me().get(COMMENT_INFO_BY_MSG_ID, params,new AsyncCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                if (asyncCallBack != null) {
                    asyncCallBack.onStart();
                }
            }


            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                XLog.d("COMMENT_INFO_BY_MSG_ID OOOOOOOOOOOOOOO  "+res);
                try {
                    if (asyncCallBack != null) {
                        // Wrapping a plain class in a TypeToken gives the same result as passing
                        // the class; the reply is one history record with its comments, not a
                        // page.
                        DashboardDayDcussionHistoryDTO dto = Constants.GSON_SDF.fromJson(res, new TypeToken<DashboardDayDcussionHistoryDTO>() {}.getType());
                        Response<DashboardDayDcussionHistoryDTO> response = new Response<>();
                        response.setData(dto);
                        response.setState(200);
                        asyncCallBack.onSuccess(response);
                    }
                } catch (Exception e) {
                    XLog.e(Log.getStackTraceString(e));
                    asyncCallBack.onFailure(null, HttpURLConnection.HTTP_BAD_REQUEST, "请检查网络连接");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    if (asyncCallBack != null) {
                        ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        asyncCallBack.onFailure(null, errorNo, errorDTO.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    asyncCallBack.onFailure(null, HttpURLConnection.HTTP_NOT_FOUND, "请检查网络连接");
                }
            }
        });
    }

    /**
     * @param remoteId      消息id
     *                      删除
     * @param asyncCallBack
     */
    public void delete(String remoteId, final AsyncCallBack<Response<String>> asyncCallBack) {
        // The id travels in the path, so the POST body is an empty JSON object.
        JsonObject jo = new JsonObject();
        // The :mid placeholder is replaced as in dashboardPubMessage, so a null remoteId throws
        // here before the request is sent.
        AscHttp.me().post(DELETE.replace(":mid", remoteId), jo, new AsyncCallBack<String>() {

            // Only forwards the start event to the caller; the base onStart is not called here.
            @Override
            public void onStart() {
                if (asyncCallBack != null) {
                    asyncCallBack.onStart();
                }
            }

            // The reply body is never read, so the Response carries state 200 with null data, and
            // reaching onSuccess is the only sign that the delete worked.
            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                if (asyncCallBack != null) {
                    Response<String> response = new Response<>();
                    response.setState(200);
                    asyncCallBack.onSuccess(response);
                }
            }

            // As with the other POST methods, every failure reaches the caller as 404, with the
            // server's message when one can be parsed.
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    if (asyncCallBack != null) {
                        ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        asyncCallBack.onFailure(null, HttpURLConnection.HTTP_NOT_FOUND, errorDTO.getMessage());
                    }
                } catch (Exception e) {
                    asyncCallBack.onFailure(null, HttpURLConnection.HTTP_NOT_FOUND, "请检查网络连接");
                }
            }
        });
    }


    /**
     * @param msgType      消息类型
     * @param msgIds       要删除的消息id
     * @param asyncCallBack
     */
    public void deleteMsgType(String msgType, JsonArray msgIds, final AsyncCallBack<Response<String>> asyncCallBack) {
        // Builds a body of the form {"msgType":3,"msgIds":[...]} for msgType "3", with the ids
        // array attached as the caller passed it.
        JsonObject jo = new JsonObject();
        // The type is sent as a JSON number, so msgType must be decimal digits. A null or
        // non-numeric value makes parseInt throw NumberFormatException before any request.
        jo.addProperty("msgType" ,Integer.parseInt(msgType));
        // The array object itself is attached, not a copy, so changes the caller makes before the
        // body is written would be sent too.
        jo.add("msgIds",msgIds);
        AscHttp.me().post(DELETE_BY_TYPE, jo, new AsyncCallBack<String>() {

            @Override
            public void onStart() {
                if (asyncCallBack != null) {
                    asyncCallBack.onStart();
                }
            }

            // The reply is ignored, as in delete, and success is reported with empty data.
            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                if (asyncCallBack != null) {
                    Response<String> response = new Response<>();
                    response.setState(200);
                    asyncCallBack.onSuccess(response);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    if (asyncCallBack != null) {
                        ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        asyncCallBack.onFailure(null, HttpURLConnection.HTTP_NOT_FOUND, errorDTO.getMessage());
                    }
                } catch (Exception e) {
                    asyncCallBack.onFailure(null, HttpURLConnection.HTTP_NOT_FOUND, "请检查网络连接");
                }
            }
        });
    }

    /**
     * @param remoteId      消息id
     *                      已读信息
     * @param asyncCallBack
     */
    public void hasRead(String remoteId, final AsyncCallBack<Response<String>> asyncCallBack) {
        // The message id goes in the body under the key id, not in the path as for delete and
        // birthday.
        JsonObject jo = new JsonObject();
        jo.addProperty("id", remoteId);
        AscHttp.me().post(HAS, jo, new AsyncCallBack<String>() {

            @Override
            public void onStart() {
                if (asyncCallBack != null) {
                    asyncCallBack.onStart();
                }
            }

            // The reply is logged and then discarded, so callers get only the state of 200 as
            // confirmation.
            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                XLog.d("GGGGGGGGGGGGGGGGGGGGG" + res);
                if (asyncCallBack != null) {
                    Response<String> response = new Response<>();
                    response.setState(200);
                    asyncCallBack.onSuccess(response);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // The raw error text is logged before being parsed, so it is kept even when it is
                // not valid ErrorDTO JSON.
                XLog.d("GGGGGGGGGGGGGGGGGGGGGJJ" + strMsg);
                try {
                    if (asyncCallBack != null) {
                        ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        asyncCallBack.onFailure(null, HttpURLConnection.HTTP_NOT_FOUND, errorDTO.getMessage());
                    }
                } catch (Exception e) {
                    asyncCallBack.onFailure(null, HttpURLConnection.HTTP_NOT_FOUND, "请检查网络连接");
                }
            }
        });
    }


    /**
     * 生日祝福
     *
     * @param remoteId
     * @param asyncCallBack
     */
    public void birthday(String remoteId, final AsyncCallBack<Response<String>> asyncCallBack) {
        // A GET with the id put into the path; like the other path-based methods, it throws
        // straight away if remoteId is null.
        AscHttp.me().get(BIRTHDAY.replace(":mid", remoteId), new AsyncCallBack<String>() {

            @Override
            public void onStart() {
                if (asyncCallBack != null) {
                    asyncCallBack.onStart();
                }
            }

            // Nothing is parsed, so the only thing in the try that could throw is the caller's own
            // onSuccess, which then also receives the 400 report.
            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                XLog.d("birthday:" + res);
                if (asyncCallBack != null) {
                    try {
                        Response<String> response = new Response<>();
                        // The raw reply string is passed on unchanged as the data, leaving any
                        // interpretation to the caller.
                        response.setData(res);
                        response.setState(200);
                        asyncCallBack.onSuccess(response);
                    } catch (Exception e) {
                        asyncCallBack.onFailure(null, HttpURLConnection.HTTP_BAD_REQUEST, "请检查网络连接");
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);

                try {
                    if (asyncCallBack != null) {
                        ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        asyncCallBack.onFailure(null, HttpURLConnection.HTTP_NOT_FOUND, errorDTO.getMessage());
                    }
                } catch (Exception e) {
                    asyncCallBack.onFailure(null, HttpURLConnection.HTTP_NOT_FOUND, "请检查网络连接");

                }
            }
        });
    }

    /**
     * 显示消息栏
     * @param asyncCallBack
     */
    public void showBadgeView(final AsyncCallBack<Response<DashboardNoticeDTO>> asyncCallBack) {
        // Reads the same message-list endpoint as the no-argument dashboardNoticeMessage, but
        // binds the reply to one DashboardNoticeDTO instead of a page. This adapter does not
        // override onStart, so the caller's onStart is never called for this request.
        AscHttp.me().get(USER_MESSAGE, new AsyncCallBack<String>() {

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    if (asyncCallBack != null) {
                        Response<DashboardNoticeDTO> res = new Response<>();
                        // Gson fills only the fields that DashboardNoticeDTO declares, so this
                        // reads one object from the top level of the message-list reply rather
                        // than its page of items.
                        DashboardNoticeDTO dashboardNoticeDTO = Constants.GSON_SDF.fromJson(response, DashboardNoticeDTO.class);
                        res.setData(dashboardNoticeDTO);
                        res.setState(200);
                        asyncCallBack.onSuccess(res);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    asyncCallBack.onFailure(null, HttpURLConnection.HTTP_BAD_REQUEST, "请检查网络连接");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    if (asyncCallBack != null) {
                        ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        // Passes errorNo through like the notice-list methods, and falls back to
                        // 404 only when the error text cannot be parsed.
                        asyncCallBack.onFailure(null, errorNo, errorDTO.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    asyncCallBack.onFailure(null, HttpURLConnection.HTTP_NOT_FOUND, "请检查网络连接");
                }
            }

        });
    }

}
