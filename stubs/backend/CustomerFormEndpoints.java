package backend;

import static backend.BackendServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in (see BackendServer): the endpoints that the app's customerform screens and services call.
 *
 * A customer is a "customers" record shaped as the app reads it (dto.lead.CustomerDTO): its "_id"
 * is the customer id, with name, phone, status, willingLevel, consultant_id, consultant, creator,
 * saleEventId, dates as "yyyy-MM-dd HH:mm:ss" and the other fields the forms send. The contact
 * sent with a new customer is a "histories" record (customerId, saleEventId, reason, arriveOn,
 * leaveOn, description, ...). Dictionaries an office keeps are records made by tests: "configs"
 * (type 1 age groups, 2 create reasons, 3 willing levels, 9 professions), "cities",
 * "marketingCampaigns" and "sources".
 */
class CustomerFormEndpoints {

    /** Statuses of a customer still being followed; its phone can't be taken by a new one. */
    private static final List<String> FOLLOWED = List.of("有效客户", "订车客户", "申请战败", "订车申请战败");

    /** Fields of a contact history in the bodies of addall and addallfromdeal. */
    private static final List<String> HISTORY_FIELDS = List.of("reason", "description", "arriveOn", "leaveOn",
            "contactOn", "retouchOn", "shopVisitOn", "phase", "phaseTag", "photo", "userPhone", "duration",
            "callOn", "isManual", "isDeal", "isOrder", "color", "deposit", "payMode", "scheduleDeliveryOn",
            "buyPrice", "priceDiscount", "engineNo", "vinNumber", "isInsureIn", "gift", "decoration",
            "isDecorate", "loadPeriod", "expireOn", "drovenCarType", "voiceRecord");

    static void register(BackendServer b) {
        // 新建客户，同时提交跟进记录
        b.on("POST", "/mobile/160411/acard/addall", false, call -> create(b, call, true));
        // 新建客户 (the history forms send a customer saved offline): its "reason" is the customer's; answers _id and eventId
        b.on("POST", "/mobile/acard/add", false, call -> {
            JsonObject ids = create(b, call, false);
            JsonObject reply = new JsonObject();
            reply.add("_id", ids.get("customerId"));
            reply.add("eventId", ids.get("eventId"));
            return reply;
        });
        // 修改客户信息
        b.on("POST", "/mobile/acard/update/:id", false, call -> {
            JsonObject customer = b.find("customers", "_id", call.vars.get("id"));
            if (customer == null) throw new BackendServer.Failure(404, "客户不存在");
            checkPhone(b, call.field("phone"), customer);
            copyCustomer(b, call.body, customer, false);
            return new JsonObject();
        });
        // 已存在客户提交客户信息和跟进记录 (增换购, 转介绍); a customer without an id is created
        b.on("POST", "/mobile/acard/addallfromdeal", false, call -> {
            String id = call.field("customerId");
            JsonObject customer = id == null ? null : b.find("customers", "_id", id);
            JsonObject reply;
            if (customer == null) {
                reply = create(b, call, true);
            } else {
                checkPhone(b, call.field("phone"), customer);
                copyCustomer(b, call.body, customer, true);
                customer.addProperty("saleEventId", newId());
                customer.addProperty("status", status(call.body, "有效客户"));
                saveHistory(b, call, customer);
                reply = ids(customer);
            }
            reply.addProperty("toastMsg", "");
            return reply;
        });
        // 按手机号查询是否可从成交添加: not while a customer with the phone is being followed
        b.on("GET", "/back/data/moblie/canAddFromDeal", false, call -> {
            JsonObject customer = b.find("customers", "phone", call.query.get("phone"));
            JsonObject reply = new JsonObject();
            reply.addProperty("canAddFromDeal", customer == null || !FOLLOWED.contains(text(customer, "status")));
            return reply;
        });
        // 根据车牌查询: whether another sale event already has the plate
        b.on("GET", "/mobile/acard/querycarno", false, call -> {
            boolean exists = false;
            for (JsonObject customer : b.records("customers")) {
                exists |= call.query.get("carNo").equals(text(customer, "carNo"))
                        && !call.query.get("saleEventId").equals(text(customer, "saleEventId"));
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("isExist", String.valueOf(exists));
            return reply;
        });
        // 年龄组 (1), 客户来源 (2), 意向等级 (3), 职业 (9)
        b.on("GET", "/mobile/config/:type", false, call -> {
            JsonArray list = new JsonArray();
            for (JsonObject config : b.records("configs")) {
                if (call.vars.get("type").equals(text(config, "type"))) list.add(config);
            }
            return list;
        });
        b.on("GET", "/mobile/common/cities", false, call -> page(b.records("cities")));
        b.on("GET", "/mobile/marketingcampaigns", false, call -> {
            for (JsonObject campaign : b.records("marketingCampaigns")) {
                campaign.addProperty("id", text(campaign, "_id"));
            }
            return page(b.records("marketingCampaigns"));
        });
        b.on("GET", "/back/data/mobile/getSourceByCompanyId", false, call -> page(b.records("sources")));
    }

    /**
     * A new customer of the caller from the body, with a new sale event, and (withHistory) the
     * contact the body carries; answers its ids. The sale lead it was made from (saleLeadId) is
     * turned into it.
     */
    private static JsonObject create(BackendServer b, BackendServer.Call call, boolean withHistory) {
        checkPhone(b, call.field("phone"), null);
        JsonObject customer = new JsonObject();
        String user = call.user.getAsJsonObject("profile").get("name").getAsString();
        customer.addProperty("consultant_id", text(call.user, "_id"));
        customer.addProperty("consultant", user);
        customer.addProperty("creator", user);
        customer.addProperty("createdOn", date(System.currentTimeMillis()));
        customer.addProperty("saleEventId", newId());
        customer.addProperty("arriveCount", call.body.has("arriveOn") ? 1 : 0);
        copyCustomer(b, call.body, customer, withHistory);
        customer.addProperty("status", status(call.body, "有效客户"));
        b.save("customers", customer);
        if (withHistory) saveHistory(b, call, customer);
        JsonObject lead = call.field("saleLeadId") == null ? null : b.find("saleLeads", "_id", call.field("saleLeadId"));
        if (lead != null) lead.addProperty("status", "已转化");
        return ids(customer);
    }

    /**
     * Fails when another customer being followed has phone.
     */
    private static void checkPhone(BackendServer b, String phone, JsonObject self) {
        if (phone == null) return;
        for (JsonObject other : b.records("customers")) {
            if (other != self && phone.equals(text(other, "phone")) && FOLLOWED.contains(text(other, "status"))) {
                throw new BackendServer.Failure(409, "号码已被" + text(other, "consultant") + "录入");
            }
        }
    }

    /**
     * Copies the customer fields of a request body into customer, as CustomerDTO names them. A
     * body withHistory sends the customer's reason as buyReason and the contact's as reason.
     */
    private static void copyCustomer(BackendServer b, JsonObject body, JsonObject customer, boolean withHistory) {
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            String key = e.getKey();
            JsonElement value = e.getValue();
            if (HISTORY_FIELDS.contains(key) && !(key.equals("reason") && !withHistory)
                    || key.equals("customerId") || key.equals("saleLeadId") || key.equals("introducer")) {
                continue;
            }
            switch (key) {
                case "buyReason":
                    customer.add("reason", value);
                    break;
                case "birthday":
                case "purchasedOn":
                    customer.addProperty(key, date(value.getAsLong()));
                    break;
                case "replaceCarType":
                case "replaceBuyOn":
                case "replaceMileage":
                    if (!customer.has("replaceCar")) customer.add("replaceCar", new JsonObject());
                    String field = Character.toLowerCase(key.charAt(7)) + key.substring(8);
                    customer.getAsJsonObject("replaceCar").add(field,
                            key.equals("replaceBuyOn") ? new JsonPrimitive(date(value.getAsLong())) : value);
                    break;
                case "campaignId":
                    JsonObject campaign = b.find("marketingCampaigns", "_id", value.getAsString());
                    customer.remove("campaign");
                    customer.remove("marketingCampaignName");
                    if (campaign != null) {
                        JsonObject ref = new JsonObject();
                        ref.addProperty("id", text(campaign, "_id"));
                        ref.add("name", campaign.get("name"));
                        customer.add("campaign", ref);
                        customer.add("marketingCampaignName", campaign.get("name"));
                    }
                    break;
                case "serialId":
                    JsonObject serial = b.find("serials", "_id", value.getAsString());
                    customer.add(key, value);
                    if (serial != null) customer.add("serial", serial.get("serial"));
                    break;
                case "backupSerialId":
                case "backupCarType":
                    customer.add("backupCarTypeId", value);
                    break;
                case "source1":
                case "source2":
                    customer.add(key, value);
                    customer.addProperty("mergeSource", text(customer, "source1")
                            + (customer.has("source2") ? "-" + text(customer, "source2") : ""));
                    break;
                default:
                    customer.add(key, value);
            }
        }
        customer.addProperty("modifiedOn", date(System.currentTimeMillis()));
    }

    /**
     * Keeps the contact a body carries, if any, for customer's current sale event.
     */
    private static void saveHistory(BackendServer b, BackendServer.Call call, JsonObject customer) {
        JsonObject history = new JsonObject();
        for (String field : HISTORY_FIELDS) {
            if (call.body.has(field)) history.add(field, call.body.get(field));
        }
        if (history.size() == 0) return;
        history.addProperty("customerId", text(customer, "_id"));
        history.addProperty("saleEventId", text(customer, "saleEventId"));
        history.addProperty("customerName", text(customer, "name"));
        history.addProperty("customerPhone", text(customer, "phone"));
        history.addProperty("userId", text(call.user, "_id"));
        history.addProperty("createdOn", date(System.currentTimeMillis()));
        b.save("histories", history);
        customer.addProperty("latestContactOn", date(System.currentTimeMillis()));
    }

    /** 订车 and 成交 contacts give their status, other ones otherwise. */
    private static String status(JsonObject body, String otherwise) {
        if (body.has("isDeal") && body.get("isDeal").getAsBoolean()) return "成交客户";
        if (body.has("isOrder") && body.get("isOrder").getAsBoolean()) return "订车客户";
        return body.has("status") ? body.get("status").getAsString() : otherwise;
    }

    private static JsonObject ids(JsonObject customer) {
        JsonObject reply = new JsonObject();
        reply.addProperty("customerId", text(customer, "_id"));
        reply.addProperty("eventId", text(customer, "saleEventId"));
        return reply;
    }

    private static JsonObject page(List<JsonObject> records) {
        JsonObject page = new JsonObject();
        JsonArray data = new JsonArray();
        records.forEach(data::add);
        page.add("data", data);
        page.addProperty("total", records.size());
        return page;
    }


    private static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private static String newId() {
        return java.util.UUID.randomUUID().toString().replace("-", "");
    }
}
