/*
 * Wraps the server's follow-up history endpoints. Each request method builds query parameters or a
 * JSON body, sends it asynchronously through AscHttp, and turns the raw string reply into a
 * Response for the caller's AsyncCallBack. Successful replies are marked with state 200 on the
 * client side. Failures become either an ErrorDTO parsed from the error text or a fixed
 * network-check message. add and edit copy a History into JSON field by field, and the sync
 * section chains those two calls to push locally unsynced records one at a time, saving results
 * through HistoryService and counting successes and failures.
 */
package cn.obrotec.sa.remote.service.contact;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.dto.contact.HistoryDTO;
import cn.obrotec.sa.dto.contact.SaleLeadHistoryDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class HistoryRemoteService {
    /**
     * VIEW carries a :customerId placeholder that view replaces with the customer's remote id
     * before sending the request.
     */
    public static final String ADD = "https://service.example/back/data/moblie/createCustomerHistory";
    public static final String EDIT = "https://service.example/mobile/history/edit/:id";
    public static final String CALLSTATUS = "https://service.example/mobile/ip/callstatus";
    public static final String QUERY_CALL = "https://service.example/mobile/151118/history/queryCall";
    public static final String VIEW = "https://service.example/mobile/160411/history/:customerId/view";
    public static final String SALELEAD_VIEW = "https://service.example/mobile/151203/saleLead/history/query";

    private static HistoryRemoteService instance;

    /**
     * Creates the single shared instance lazily on the first call. The class holds no fields
     * besides this static one, so every method works on the same stateless object.
     */
    public static HistoryRemoteService getInstance() {
        if (instance == null) {
            instance = new HistoryRemoteService();
        }
        return instance;
    }

    /**
     * Fetches one page of sale-lead history. start and limit select the page, and scope is passed
     * through unchanged; all four values go out as query text. The reply is deserialized into a
     * Page of SaleLeadHistoryDTO and handed to callback with state 200. A null callback still lets
     * the request run, but its results are dropped.
     */
    public void saleLeadView(int start, int limit, int scope, String saleLeadId, final AsyncCallBack<Response<Page<SaleLeadHistoryDTO>>> callback) {
        Params params = new Params();
        // Appending "" turns each value into text, so a null saleLeadId is sent as the literal
        // text null rather than being left out.
        params.put("saleLeadId", saleLeadId + "");
        params.put("start", start + "");
        params.put("limit", limit + "");
        params.put("scope", scope + "");

        // The inner AsyncCallBack<String> receives the raw reply text from AscHttp and adapts it
        // for the caller's typed callback.
        AscHttp.me().get(SALELEAD_VIEW, params, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                // Every relay to the caller is guarded like this, so passing null as callback
                // never causes a NullPointerException inside the network callback.
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                if (callback != null) {
                    try {
                        Response<Page<SaleLeadHistoryDTO>> response = new Response<>();
                        // The anonymous TypeToken subclass captures the full generic type
                        // Page<SaleLeadHistoryDTO>. Gson needs it because a plain class literal
                        // loses the element type to erasure and would produce untyped maps.
                        Page<SaleLeadHistoryDTO> page = Constants.GSON_SDF.fromJson(res, new TypeToken<Page<SaleLeadHistoryDTO>>() {}.getType());
                        response.setData(page);
                        // State 200 is set here by the client and not read from the reply, so it
                        // only means the reply text parsed.
                        response.setState(200);
                        callback.onSuccess(response);
                    } catch (Exception e) {
                        // Any parse error, including malformed JSON, is reported as a failure with
                        // code 400 and the fixed network-check text instead of escaping from the
                        // HTTP callback.
                        callback.onFailure(null, 400, "请检查网络连接");
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (callback != null) {
                    try {
                        // The failure text is expected to be a JSON ErrorDTO, and its message is
                        // forwarded with code 404 whatever the original errorNo was. If the text
                        // is not JSON, or parses to null so that getMessage throws, the catch
                        // sends 404 with the fixed text.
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
     * Fetches one page of follow-up history for a customer, substituting the customer's remote id
     * into VIEW. customer must be non-null. When its remote id is null, no request is sent and
     * callback gets no call at all, not even onStart.
     */
    public void view(int start, int limit, int scope, Customer customer, final AsyncCallBack<Response<Page<HistoryDTO>>> callback) {
        Params params = new Params();
        params.put("start", start + "");
        params.put("limit", limit + "");
        params.put("scope", scope + "");
        // Adds the current time in epoch milliseconds as ts, so two requests for the same page
        // never share an identical query string.
        params.put("ts", new Date().getTime() + "");

        String cusomerRemoteId = customer.getRemoteId();
        if (cusomerRemoteId != null) {
            AscHttp.me().get(VIEW.replace(":customerId", cusomerRemoteId), params, new AsyncCallBack<String>() {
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
                            Response<Page<HistoryDTO>> response = new Response<>();
                            // Uses the same typed deserialization as saleLeadView, here into
                            // Page<HistoryDTO>. The exception is logged before the fixed 400
                            // failure is reported.
                            Page<HistoryDTO> page = Constants.GSON_SDF.fromJson(res, new TypeToken<Page<HistoryDTO>>() {}.getType());
                            response.setData(page);
                            response.setState(200);
                            callback.onSuccess(response);
                        } catch (Exception e) {
                            XLog.d("MINGYU ~~~ HistoryRemoteService.view: exception e" + e.toString());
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
    }


    /**
     * Creates a follow-up record on the server from history and reports the new server-side
     * history id. Each optional field is copied into the JSON body only when it is non-null, so
     * absent values are left out instead of being sent as JSON null.
     */
    public void add(History history, final AsyncCallBack<Response<String>> callback) {
        JsonObject jo = new JsonObject();
        if (history.getReason() != null) {
            //跟进方式
            jo.addProperty("reason", history.getReason());
        }

        // customerId is the one property written unconditionally. Gson stores a null remote
        // customer id as JSON null instead of omitting the key.
        jo.addProperty("customerId", history.getRemoteCustomerId());

        if (history.getContactOn() != null) {
            //联系时间
            jo.addProperty("contactOn", history.getContactOn().getTime());
        }
        if (history.getCustomerPhone() != null) {
            //客户手机号
            jo.addProperty("customerPhone", history.getCustomerPhone());
        }
        // Stage labels arrive as one comma-separated string and are sent as the JSON array
        // phaseTag, so "A,B" becomes ["A","B"]. An empty string still gives the one-element array
        // [""], because split returns the whole input when no comma is found.
        JsonArray array = new JsonArray();
        if (history.getStageLabels() != null) {
            //商谈阶段标签
            String lb[] = history.getStageLabels().split(",");
            for (String lalbes : lb) {
                JsonElement element = new JsonPrimitive(lalbes);
                array.add(element);
            }
            jo.add("phaseTag", array);
        }
        JsonArray array1 = new JsonArray();
        // Image names follow the same comma-split rule and are sent as the photo array.
        if (history.getImages() != null) {
            String imgss[] = history.getImages().split(",");
            for (String imgs : imgss) {
                JsonElement element = new JsonPrimitive(imgs);
                array1.add(element);
            }
            jo.add("photo", array1);
        }
        // An empty description is sent as a single space rather than an empty string; a null
        // description is left out entirely.
        if (history.getDescription() != null) {
            //详细描述
            jo.addProperty("description", "".equals(history.getDescription()) ? " " : history.getDescription());
        }
        if (history.getSecondarySerialId() != null) {
            jo.addProperty("secondarySerialId", history.getSecondarySerialId());
        }
        if (history.getIntroducedName() != null) {
            jo.addProperty("introducedName", history.getIntroducedName());
        }
        if (history.getIntroducedPhone() != null) {
            jo.addProperty("introducedPhone", history.getIntroducedPhone());
        }
        if (history.getSaleEventId() != null) {
            jo.addProperty("saleEventId", history.getSaleEventId());
        }
        if (history.getIsThreadKill() != null) {
            jo.addProperty("isThreadKill", history.getIsThreadKill());
        }
        if (history.getWillingLevel() != null) {
            jo.addProperty("willingLevel", history.getWillingLevel());
        }
        if (history.getIsLost() != null) {
            jo.addProperty("isLost", history.getIsLost());
        }
        //战败原因
        JsonArray arrayLoseReason = new JsonArray();
        if (history.getLoseReasonArr() != null) {
            // Lose reasons are split on commas and passed through array_unique, so "2,5,2" is sent
            // as ["2","5"] with first-seen order kept.
            String loseReasonArr[] = array_unique(history.getLoseReasonArr().split(","));
            for (String loseReason : loseReasonArr) {
                JsonElement element = new JsonPrimitive(loseReason);
                arrayLoseReason.add(element);
            }
            jo.add("loseReasonArr", arrayLoseReason);
        }
        //战败细分原因
        if (history.getLoseSubreason() != null) {
            jo.addProperty("loseSubreason", history.getLoseSubreason());
        }
        if (StringUtil.isNotEmpty(history.getLoseReason())) {
            jo.addProperty("loseReason", history.getLoseReason());
        }

        // The remark goes out under the key loseRemark, and only when it is neither null nor the
        // empty string.
        if (history.getLoseReasonRemark() != null && !"".equals(history.getLoseReasonRemark())) {
            jo.addProperty("loseRemark", history.getLoseReasonRemark());
        }
        if (history.getRetouchOn() != null) {
            //约定回访时间
            jo.addProperty("retouchOn", history.getRetouchOn().getTime());
        }
        if (history.getShopVisitOn() != null) {
            //约定到店时间
            jo.addProperty("shopVisitOn", history.getShopVisitOn().getTime());
        }
        // The call time depends on the remote id check as well as on callOn. A History whose
        // remote id has been filled in stops sending callOn even though callOn is still set.
        if (StringUtil.isEmpty(history.getRemoteId()) && history.getCallOn() != null) {
            //拨打时间
            jo.addProperty("callOn", history.getCallOn().getTime());
        }

        if (history.getVoiceRecord() != null) {

            jo.addProperty("duration", history.getVoiceRecord().getDuration());
            jo.addProperty("voiceRecord", history.getVoiceRecord().getName());
        }

        // The voice record and callDuration both write the duration key. JsonObject.addProperty
        // replaces an existing member, so a non-null callDuration overrides the recording's
        // duration when both are present.
        if (history.getCallDuration() != null) {
            jo.addProperty("duration", history.getCallDuration());
        }
        // historyId carries the server id whenever it is known. uploadUnSync only calls add for
        // records whose remote id is null, so on that path this key is absent.
        if (history.getRemoteId() != null) {
            jo.addProperty("historyId", history.getRemoteId());
        }
        if (history.getIsManual() != null) {
            jo.addProperty("isManual", history.getIsManual());
        }
        if (history.getCustomerName() != null) {
            jo.addProperty("customerName", history.getCustomerName());
        }
        if (history.getHisSerialId() != null) {
            jo.addProperty("hisSerialId", history.getHisSerialId());
        }
        // createReason is expected as two parts joined by a hyphen: "web-ad" gives source1=web and
        // source2=ad. "web", "a-b-c" and "web-" send neither key; for "web-", split drops the
        // trailing empty part and leaves one element.
        if (history.getCreateReason() != null) {
            if (history.getCreateReason().split("-").length == 2) {
                jo.addProperty("source1", history.getCreateReason().split("-")[0]);
                jo.addProperty("source2", history.getCreateReason().split("-")[1]);
            }
        }
        if (history.getArriveOn() != null) {
            //到店时间
            jo.addProperty("arriveOn", history.getArriveOn().getTime());
        }
        if (history.getLeaveOn() != null) {
            //离店时间
            jo.addProperty("leaveOn", history.getLeaveOn().getTime());
        }
        if (history.getIsDeal() != null) {
            //试乘试驾成功
            jo.addProperty("isDeal", history.getIsDeal());
        }
        if (history.getOwnerName() != null) {
            //车主姓名
            jo.addProperty("ownerName", history.getOwnerName());
        }
        if (history.getOwnerPhone() != null) {
            //车主电话
            jo.addProperty("ownerPhone", history.getOwnerPhone());
        }
        if (history.getExpireOn() != null) {
            //车辆保险期限
            jo.addProperty("expireOn", history.getExpireOn().getTime());
        }
        // ownerType and replace are read from the linked Customer rather than from history, and
        // each is skipped when there is no customer.
        if (history.getCustomer() != null && history.getCustomer().getOwnerType() != null) {
            //是否是车主
            jo.addProperty("ownerType", history.getCustomer().getOwnerType());
        }
        if (history.getCustomer() != null && history.getCustomer().getReplace() != null) {
            //是否置换车
            jo.addProperty("replace", history.getCustomer().getReplace());
        }
        // The driven car type is sent under the key phase.
        if (history.getDrovenCarType() != null) {
            //试驾车型
            jo.addProperty("phase", history.getDrovenCarType());
        }
        if (history.getIsOrder() != null) {
            //是否签单
            jo.addProperty("isOrder", history.getIsOrder());
        }
        if (history.getDeposit() != null) {
            //定金
            jo.addProperty("deposit", history.getDeposit());
        }
        if (history.getScheduleDeliveryOn() != null) {
            //预计交车时间
            jo.addProperty("scheduleDeliveryOn", history.getScheduleDeliveryOn().getTime());
        }
        // serialId prefers the model id string and falls back to the deal serial's id. Any
        // exception while reading them is swallowed, and serialId is then simply missing from the
        // body.
        try {
            if (StringUtil.isNotEmpty(history.getDealSerialModelId())) {
                jo.addProperty("serialId", history.getDealSerialModelId());
            } else if (history.getDealSerial() != null) {
                //成交车型
                jo.addProperty("serialId", history.getDealSerial().getId());
            }
        } catch (Exception e) {

        }

        if (history.getColor() != null) {
            //颜色
            jo.addProperty("color", history.getColor());
        }
        if (history.getPayMode() != null) {
            //付款方式
            jo.addProperty("payMode", history.getPayMode());
        }
        if (history.getLoadPeriod() != null) {
            //提车时间
            jo.addProperty("loadPeriod", history.getLoadPeriod());
        }
        if (history.getBuyPriceD() != null) {
            //成交价
            jo.addProperty("buyPrice", history.getBuyPriceD());
        }
        if (history.getPriceDiscountD() != null) {
            //优惠金额
            jo.addProperty("priceDiscount", history.getPriceDiscountD());
        }
        if (history.getGift() != null) {
            //赠品
            jo.addProperty("gift", history.getGift());
        }
        if (history.getIsInsureIn() != null) {
            //是否在我行投保
            jo.addProperty("isInsureIn", history.getIsInsureIn());
        }
        if (history.getEngineNo() != null) {
            //发动机号
            jo.addProperty("engineNo", history.getEngineNo());
        }
        // The VIN is upper-cased before sending, so "abc123" goes out as "ABC123".
        if (history.getVinNumber() != null) {
            //车架号
            jo.addProperty("vinNumber", history.getVinNumber().toUpperCase());
        }
        if (history.getCarNo() != null) {
            //车牌号
            jo.addProperty("carNo", history.getCarNo());
        }
        if (history.getIsDecorate() != null) {
            //是否精品装潢
            jo.addProperty("isDecorate", history.getIsDecorate());
        }
        if (history.getDecoration() != null) {
            //装潢内容
            jo.addProperty("decoration", history.getDecoration());
        }


        // Posts the assembled body to ADD. The reply is expected to be a JSON object holding
        // historyId.
        AscHttp.me().post(ADD, jo, new AsyncCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String res) {
                XLog.d("WANGXIAOMING" + res);
                super.onSuccess(res);
                if (callback != null) {
                    try {
                        JsonParser parser = new JsonParser();
                        // The cast assumes the reply is a JSON object. An array or primitive reply
                        // throws ClassCastException, which the catch turns into the 400 failure.
                        JsonObject jo = (JsonObject) parser.parse(res);
                        Response<String> response = new Response<>();
                        // A reply without historyId makes get return null, and getAsString then
                        // throws, which also ends in the 400 failure. So a success here always
                        // carries a non-null id string.
                        response.setData(jo.get("historyId").getAsString());
                        // toastMsg is optional and becomes the response message when it is
                        // present.
                        if (jo.get("toastMsg") != null) {
                            response.setMessage(jo.get("toastMsg").getAsString());
                        }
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
                if (callback != null) {
                    // Unlike the other handlers, this one relays failures untouched: the caller
                    // gets the original errorNo and the raw error text. uploadUnSync compares that
                    // errorNo with its numeric codes.
                    callback.onFailure(null, errorNo, strMsg);
                }
            }
        });
    }

    /**
     * Removes duplicates while keeping the first occurrence of each value in order, so
     * ["a","b","a","c"] gives ["a","b","c"]. contains on a LinkedList is a linear scan, so the
     * work grows with the square of the input length. A null array throws NullPointerException,
     * while a null element is kept once.
     */
    public String[] array_unique(String[] a)  //数组去掉重复内容
    {
        List<String> list = new LinkedList<String>();
        for (int i = 0; i < a.length; i++) {
            if (!list.contains(a[i])) {
                list.add(a[i]);
            }
        }
        return list.toArray(new String[list.size()]);
    }


    /**
     * Sends an updated follow-up record, building the body with the same null-skipping rules as
     * add. Unlike add, it sends no ownerType, replace or phase. A successful reply carries no
     * parsed id: the raw reply text becomes the response message.
     */
    public void edit(History history, final AsyncCallBack<Response<String>> callback) {
        JsonObject jo = new JsonObject();
        if (history.getReason() != null) {
            //跟进方式
            jo.addProperty("reason", history.getReason());
        }

        jo.addProperty("customerId", history.getRemoteCustomerId());

        if (history.getContactOn() != null) {
            //联系时间
            jo.addProperty("contactOn", history.getContactOn().getTime());
        }
        if (history.getCustomerPhone() != null) {
            //客户手机号
            jo.addProperty("customerPhone", history.getCustomerPhone());
        }
        JsonArray array = new JsonArray();
        if (history.getStageLabels() != null) {
            String lb[] = history.getStageLabels().split(",");
            for (String lalbes : lb) {
                JsonElement element = new JsonPrimitive(lalbes);
                array.add(element);
            }
            //商谈阶段标签
            jo.add("phaseTag", array);
        }
        JsonArray array1 = new JsonArray();
        if (history.getImages() != null) {
            String imgss[] = history.getImages().split(",");
            for (String imgs : imgss) {
                JsonElement element = new JsonPrimitive(imgs);
                array1.add(element);
            }
            jo.add("photo", array1);
        }
        if (history.getDescription() != null) {
            //详细描述
            jo.addProperty("description", "".equals(history.getDescription()) ? " " : history.getDescription());
        }
        if (history.getSecondarySerialId() != null) {
            jo.addProperty("secondarySerialId", history.getSecondarySerialId());
        }
        if (history.getIntroducedName() != null) {
            jo.addProperty("introducedName", history.getIntroducedName());
        }
        if (history.getIntroducedPhone() != null) {
            jo.addProperty("introducedPhone", history.getIntroducedPhone());
        }
        if (history.getSaleEventId() != null) {
            jo.addProperty("saleEventId", history.getSaleEventId());
        }
        if (history.getIsThreadKill() != null) {
            jo.addProperty("isThreadKill", history.getIsThreadKill());
        }
        if (history.getWillingLevel() != null) {
            jo.addProperty("willingLevel", history.getWillingLevel());
        }
        if (history.getIsLost() != null) {
            jo.addProperty("isLost", history.getIsLost());
        }
        //战败原因
        JsonArray arrayLoseReason = new JsonArray();
        if (history.getLoseReasonArr() != null) {
            String loseReasonArr[] = array_unique(history.getLoseReasonArr().split(","));
            for (String loseReason : loseReasonArr) {
                // Each deduplicated lose reason is logged before it is added to the array.
                XLog.d("*** loseReason=" + loseReason);
                JsonElement element = new JsonPrimitive(loseReason);
                arrayLoseReason.add(element);
            }
            jo.add("loseReasonArr", arrayLoseReason);
        }
        //战败细分原因
        if (history.getLoseSubreason() != null) {
            jo.addProperty("loseSubreason", history.getLoseSubreason());
        }
        if (StringUtil.isNotEmpty(history.getLoseReason())) {
            jo.addProperty("loseReason", history.getLoseReason());
        }

        if (history.getLoseReasonRemark() != null && !"".equals(history.getLoseReasonRemark())) {
            jo.addProperty("loseRemark", history.getLoseReasonRemark());
        }
        if (history.getRetouchOn() != null) {
            //约定回访时间
            jo.addProperty("retouchOn", history.getRetouchOn().getTime());
        }
        if (history.getShopVisitOn() != null) {
            //约定到店时间
            jo.addProperty("shopVisitOn", history.getShopVisitOn().getTime());
        }
        if (StringUtil.isEmpty(history.getRemoteId()) && history.getCallOn() != null) {
            //拨打时间
            jo.addProperty("callOn", history.getCallOn().getTime());
        }

        if (history.getVoiceRecord() != null) {

            jo.addProperty("duration", history.getVoiceRecord().getDuration());
            jo.addProperty("voiceRecord", history.getVoiceRecord().getName());
        }

        if (history.getCallDuration() != null) {
            jo.addProperty("duration", history.getCallDuration());
        }
        if (history.getRemoteId() != null) {
            jo.addProperty("historyId", history.getRemoteId());
        }
        if (history.getIsManual() != null) {
            jo.addProperty("isManual", history.getIsManual());
        }
        if (history.getCustomerName() != null) {
            jo.addProperty("customerName", history.getCustomerName());
        }
        if (history.getHisSerialId() != null) {
            jo.addProperty("hisSerialId", history.getHisSerialId());
        }
        if (history.getCreateReason() != null) {
            if (history.getCreateReason().split("-").length == 2) {
                jo.addProperty("source1", history.getCreateReason().split("-")[0]);
                jo.addProperty("source2", history.getCreateReason().split("-")[1]);
            }
        }
        if (history.getArriveOn() != null) {
            //到店时间
            jo.addProperty("arriveOn", history.getArriveOn().getTime());
        }
        if (history.getLeaveOn() != null) {
            //离店时间
            jo.addProperty("leaveOn", history.getLeaveOn().getTime());
        }
        if (history.getIsDeal() != null) {
            //试乘试驾成功
            jo.addProperty("isDeal", history.getIsDeal());
        }
        if (history.getOwnerName() != null) {
            //车主姓名
            jo.addProperty("ownerName", history.getOwnerName());
        }
        if (history.getOwnerPhone() != null) {
            //车主电话
            jo.addProperty("ownerPhone", history.getOwnerPhone());
        }
        if (history.getExpireOn() != null) {
            //车辆保险期限
            jo.addProperty("expireOn", history.getExpireOn().getTime());
        }
        if (history.getIsOrder() != null) {
            //是否签单
            jo.addProperty("isOrder", history.getIsOrder());
        }
        if (history.getDeposit() != null) {
            //定金
            jo.addProperty("deposit", history.getDeposit());
        }
        if (history.getScheduleDeliveryOn() != null) {
            //预计交车时间
            jo.addProperty("scheduleDeliveryOn", history.getScheduleDeliveryOn().getTime());
        }
        try {
            if (StringUtil.isNotEmpty(history.getDealSerialModelId())) {
                jo.addProperty("serialId", history.getDealSerialModelId());
            } else if (history.getDealSerial() != null) {
                //成交车型
                jo.addProperty("serialId", history.getDealSerial().getId());
            }
        } catch (Exception e) {

        }

        if (history.getColor() != null) {
            //颜色
            jo.addProperty("color", history.getColor());
        }
        if (history.getPayMode() != null) {
            //付款方式
            jo.addProperty("payMode", history.getPayMode());
        }
        if (history.getLoadPeriod() != null) {
            //提车时间
            jo.addProperty("loadPeriod", history.getLoadPeriod());
        }
        if (history.getBuyPriceD() != null) {
            //成交价
            jo.addProperty("buyPrice", history.getBuyPriceD());
        }
        if (history.getPriceDiscountD() != null) {
            //优惠金额
            jo.addProperty("priceDiscount", history.getPriceDiscountD());
        }
        if (history.getGift() != null) {
            //赠品
            jo.addProperty("gift", history.getGift());
        }
        if (history.getIsInsureIn() != null) {
            //是否在我行投保
            jo.addProperty("isInsureIn", history.getIsInsureIn());
        }
        if (history.getEngineNo() != null) {
            //发动机号
            jo.addProperty("engineNo", history.getEngineNo());
        }
        if (history.getVinNumber() != null) {
            //车架号
            jo.addProperty("vinNumber", history.getVinNumber().toUpperCase());
        }
        if (history.getCarNo() != null) {
            //车牌号
            jo.addProperty("carNo", history.getCarNo());
        }
        if (history.getIsDecorate() != null) {
            //是否精品装潢
            jo.addProperty("isDecorate", history.getIsDecorate());
        }
        if (history.getDecoration() != null) {
            //装潢内容
            jo.addProperty("decoration", history.getDecoration());
        }

        // Uses the same endpoint constant and body shape as add; only the reply handling below
        // differs.
        AscHttp.me().post(ADD, jo, new AsyncCallBack<String>() {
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
                        Response<String> response = new Response<>();
                        response.setState(200);
                        // The raw reply goes into the message and data is left unset, so callers
                        // cannot get a history id from an edit.
                        response.setMessage(res);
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
                        // The status inside the ErrorDTO becomes the error code. A missing or
                        // non-numeric status makes parseInt throw, which falls back to 404 with
                        // the fixed text. uploadUnSync checks this mapped code for 103001 on the
                        // edit path.
                        callback.onFailure(null, Integer.parseInt(errorDTO.getStatus()), errorDTO.getMessage());
                    } catch (Exception e) {
                        callback.onFailure(null, 404, "请检查网络连接");
                    }
                }
            }
        });
    }


    /**
     * Asks the server for the call status of one history record. The raw reply text is returned as
     * data without parsing, so the caller must interpret it.
     */
    public void callstatus(String historyId, final AsyncCallBack<Response<String>> callback) {
        Params params = new Params();
        params.put("historyId", historyId);
        AscHttp.me().get(CALLSTATUS, params, new AsyncCallBack<String>() {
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
                        Response<String> response = new Response<>();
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
                if (callback != null) {
                    try {
                        ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        callback.onFailure(null, Integer.parseInt(errorDTO.getStatus()), errorDTO.getMessage());
                    } catch (Exception e) {
                        callback.onFailure(null, 404, "请检查网络连接");
                    }
                }
            }
        });
    }


    /**
     * Sends the same request as callstatus, adding the call time in epoch milliseconds when callOn
     * is non-null. With a null callOn only historyId is sent, exactly as in callstatus.
     */
    public void callstatusCallOn(String historyId, Date callOn, final AsyncCallBack<Response<String>> callback) {
        Params params = new Params();
        params.put("historyId", historyId);
        if (callOn != null) {
            params.put("callOn", callOn.getTime() + "");
        }
        AscHttp.me().get(CALLSTATUS, params, new AsyncCallBack<String>() {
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
                        Response<String> response = new Response<>();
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
                if (callback != null) {
                    try {
                        ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        callback.onFailure(null, Integer.parseInt(errorDTO.getStatus()), errorDTO.getMessage());
                    } catch (Exception e) {
                        callback.onFailure(null, 404, "请检查网络连接");
                    }
                }
            }
        });
    }

    /**
     * Queries call data for a customer, sending the token from App.getToken as auth and the
     * customer's remote id as id. customer must be non-null, and the raw reply is returned
     * unparsed as data.
     */
    public void queryCall(Customer customer, final AsyncCallBack<Response<String>> callback) {
        Params params = new Params();
        params.put("auth", App.getToken());
        params.put("id", customer.getRemoteId());
        AscHttp.me().get(QUERY_CALL, params, new AsyncCallBack<String>() {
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
                        Response<String> response = new Response<>();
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
                if (callback != null) {
                    try {
                        ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg, ErrorDTO.class);
                        callback.onFailure(null, Integer.parseInt(errorDTO.getStatus()), errorDTO.getMessage());
                    } catch (Exception e) {
                        callback.onFailure(null, 404, "请检查网络连接");
                    }
                }
            }
        });
    }

    //------ 以下是增量同步未同步的数据部分 ----------

    public void uploadUnSync(final AsyncCallBack<Response<Integer[]>> callBack) {
        // HistoryService.listUnSync supplies the records, and the result data is the two-element
        // array {successes, failures}. callBack is used without a null check, so it must be
        // non-null. With nothing to sync it gets {0, 0} at once.
        List<History> unSyncList = HistoryService.getInstance().listUnSync();
        if (unSyncList == null || unSyncList.size() == 0) {
            Response<Integer[]> response = new Response<>();
            response.setState(200);
            response.setMessage("无需要同步的数据");
            response.setData(new Integer[]{0, 0});
            callBack.onSuccess(response);
        } else {
            uploadUnSync(unSyncList, callBack, 0, 0);
        }
    }

    /**
     * Processes the list from the front, one record per step, and carries the running counts as
     * arguments. Each step removes element 0 and recurses only after the current request's
     * callback fires, so requests never overlap. The list must therefore be mutable. Example: with
     * three records where the first has no server customer, the second is added and the third's
     * edit fails, the run ends with {1, 2}.
     */
    private void uploadUnSync(final List<History> unSyncList, final AsyncCallBack<Response<Integer[]>> callBack, final int successQuantity, final int failQuantity) {
        // The base case is reached once all records have been removed; it reports the accumulated
        // counts under the message for a finished sync.
        if (unSyncList == null || unSyncList.size() == 0) {
            Response<Integer[]> response = new Response<>();
            response.setState(200);
            response.setMessage("同步结束");
            response.setData(new Integer[]{successQuantity, failQuantity});
            callBack.onSuccess(response);
        } else {
            final History history = unSyncList.get(0);
            // A record with a null remote id has never been created on the server and goes through
            // add; any other record goes through edit.
            if (history != null && history.getRemoteId() == null) {
                // Without a customer that has a remote id, the record cannot be linked on the
                // server. It is dropped from this run, counted as a failure and not marked synced
                // here.
                if (history.getCustomer() == null || history.getCustomer().getRemoteId() == null) {
                    // 本地有未同步的商谈，但商谈对应的客户在服务器端无法找到直接跳过
                    unSyncList.remove(0);
                    uploadUnSync(unSyncList, callBack, successQuantity, failQuantity + 1);
                } else {
                    // add reads the customer id from remoteCustomerId, so it is copied from the
                    // linked customer before the request.
                    history.setRemoteCustomerId(history.getCustomer().getRemoteId());
                    add(history, new AsyncCallBack<Response<String>>() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            super.onSuccess(response);
                            try {
                                // Marks the record synced and stores the server id returned by
                                // add. A failing save is only logged; the run moves on either way
                                // and counts this record as a success.
                                history.setIsSync(true);
                                history.setRemoteId(response.getData());
                                HistoryService.getInstance().save(history);
                            } catch (Exception e) {
                                XLog.d("新增商谈返回参数解析失败：" + e.getMessage());
                            }
                            unSyncList.remove(0);
                            uploadUnSync(unSyncList, callBack, successQuantity + 1, failQuantity);
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            unSyncList.remove(0);
                            try {
                                // errorNo here is the value AscHttp reported, because add relays
                                // failures unchanged. 103001 clears all local data for the
                                // record's customer, and 104002 marks the record synced without
                                // giving it a remote id. Either way the record counts as a
                                // failure.
                                if (errorNo == 103001) {
                                    // 返回远程客户不存在，删除相关数据
                                    CustomerService.getInstance().deleteAllCustomerData(history.getCustomerId());
                                } else if (errorNo == 104002) {
                                    history.setIsSync(true);
                                    HistoryService.getInstance().save(history);
                                }
                            } catch (Exception e) {
                                XLog.d("新增商谈异常后处理失败：" + e.getMessage());
                            }
                            uploadUnSync(unSyncList, callBack, successQuantity, failQuantity + 1);
                        }
                    });
                }
            } else {
                // Records that already have a remote id are resent through edit. On success they
                // are marked synced, saved and counted before the next record starts.
                edit(history, new AsyncCallBack<Response<String>>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        super.onSuccess(response);
                        history.setIsSync(true);
                        HistoryService.getInstance().save(history);
                        unSyncList.remove(0);
                        uploadUnSync(unSyncList, callBack, successQuantity + 1, failQuantity);
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        unSyncList.remove(0);
                        // On this path errorNo is the status parsed from the server's ErrorDTO.
                        // 103001 deletes the customer's local data. Any other code only adds a
                        // failure and leaves the record unsynced.
                        if (errorNo == 103001) {
                            // 返回远程客户不存在，删除相关数据
                            try {
                                CustomerService.getInstance().deleteAllCustomerData(history.getCustomerId());
                            } catch (Exception e) {
                                XLog.d("新增商谈返回远程客户不存在，删除相关数据异常：" + e.getMessage());
                            }
                        }
                        uploadUnSync(unSyncList, callBack, successQuantity, failQuantity + 1);
                    }
                });
            }
        }
    }
}
