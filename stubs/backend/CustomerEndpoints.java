package backend;

import static backend.DashboardEndpoints.time;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Part of the backend stand-in (see BackendServer): the endpoints that the app's customer screens and services call.
 * Customers are records of kind "customers" in the shape the app reads (CustomerDTO): "id" (the record's "_id" when
 * not given), "saleEventId", "consultant_id" (the user "_id" of the consultant), "consultant", "status", "name",
 * "phone", "attention", ... A consultant sees the customers of his company. Customers removed in the office are
 * records of kind "deletedCustomers" ({"consultant_id", "saleEventId"}). A customer's contacts are records of kind
 * "histories" ({"customerId", "userId", "reason", "description", "contactOn", ...}; dates as text or milliseconds).
 * Customers the office assigned to a consultant are records of kind "assignHistories" ({"userId", "customerId",
 * "customerName", "createdOn", "assignReason", "operatorName", "carType": [...]}).
 */
class CustomerEndpoints {

    /**
     * The lists the app asks for (queryAll's status) and the customer statuses each one takes in.
     */
    private static final Map<String, List<String>> LISTS = new HashMap<>();

    static {
        LISTS.put("意向客户", Arrays.asList("有效客户", "申请战败", "意向客户"));
        LISTS.put("订车客户", Arrays.asList("订车客户", "订车申请战败"));
        LISTS.put("成交客户", Arrays.asList("成交客户"));
        LISTS.put("保有客户", Arrays.asList("保有客户"));
        LISTS.put("流失客户", Arrays.asList("战败客户"));
    }

    static void register(BackendServer b) {
        // 分页查询客户列表: the user's own customers of one list (scope 0, the only one the app sends), with fromTime
        // (epoch ms, the "time" of the list's last answer) those changed since: created, modified or moved on by a
        // contact; at most limit of them. totalCount counts the whole list.
        b.on("GET", "/mobile/160523/acard/queryAll", false, call -> {
            String status = call.query.get("status");
            List<String> statuses = status == null ? null : LISTS.getOrDefault(status, Arrays.asList(status));
            String q = call.query.get("q");
            int limit = call.query.get("limit") == null ? Integer.MAX_VALUE : Integer.parseInt(call.query.get("limit"));
            long from = call.query.get("fromTime") == null ? 0 : Long.parseLong(call.query.get("fromTime"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject c : b.records("customers")) {
                if (own(c, call.user) && (statuses == null || statuses.contains(text(c, "status")))
                        && (q == null || text(c, "name").contains(q) || text(c, "phone").contains(q))) {
                    found.add(dto(c));
                }
            }
            List<JsonObject> changed = new ArrayList<>(found);
            changed.removeIf(c -> Stream.of("createdOn", "modifiedOn", "latestContactOn").allMatch(f -> time(c, f) < from));
            JsonObject page = page(changed.subList(0, Math.min(limit, changed.size())));
            page.addProperty("totalCount", found.size());
            return page;
        });
        // 手机号查询: the company's customer with this phone, the user's own first, else its sale lead as type 线索;
        // with mult=true all of its customers as a page
        b.on("GET", "/mobile/160411/acard/query/:phone", false, call -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject c : b.records("customers")) {
                if (sameCompany(b, c, call.user) && call.vars.get("phone").equals(text(c, "phone"))) {
                    found.add(own(c, call.user) ? 0 : found.size(), dto(c));
                }
            }
            if ("true".equals(call.query.get("mult"))) return page(found);
            for (JsonObject lead : b.records("saleLeads")) {
                if (TestDriveEndpoints.sameCompany(b, lead, call.user) && call.vars.get("phone").equals(text(lead, "phone"))) {
                    JsonObject row = lead.deepCopy();
                    row.addProperty("type", "线索");
                    row.addProperty("id", text(lead, "_id"));
                    row.add("consultant_id", lead.get("userId"));
                    row.add("consultant", lead.get("userName"));
                    row.add("createReason", lead.get("source"));
                    found.add(row);
                }
            }
            if (found.isEmpty()) throw new BackendServer.TextFailure(404, "customer not found");
            return found.get(0);
        });
        b.on("GET", "/mobile/160411/acard/querybyid/:id", false, call -> customer(b, call, "id", call.vars.get("id")));
        b.on("GET", "/mobile/160411/acard/querybysid/:sid", false, call -> customer(b, call, "saleEventId", call.vars.get("sid")));
        // 关注/取消关注: the sale event's attention flag becomes the one sent (true when none is sent)
        b.on("POST", "/back/data/mobile/acard/attention", false, call -> {
            JsonObject c = b.find("customers", "saleEventId", call.field("sid"));
            if (c == null || !own(c, call.user)) throw new BackendServer.Failure(404, "客户不存在");
            c.addProperty("attention", call.body.has("attention") ? call.body.get("attention").getAsBoolean() : true);
            JsonObject reply = new JsonObject();
            reply.addProperty("status", 0);
            return reply;
        });
        // 筛选已被其它销售录入的手机号: of the phones sent ({id, phone}), those another consultant already has
        b.on("POST", "/mobile/getPhoneArray", false, call -> {
            JsonArray newPhones = new JsonArray();
            JsonArray phones = call.body.getAsJsonArray("phones");
            for (JsonElement e : phones == null ? new JsonArray() : phones) {
                JsonObject sent = e.getAsJsonObject();
                for (JsonObject c : b.records("customers")) {
                    if (sameCompany(b, c, call.user) && !own(c, call.user) && text(sent, "phone").equals(text(c, "phone"))) {
                        JsonObject taken = new JsonObject();
                        taken.add("id", sent.get("id"));
                        taken.addProperty("phone", text(c, "phone"));
                        taken.addProperty("name", text(c, "consultant"));
                        newPhones.add(taken);
                        break;
                    }
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("newPhones", newPhones);
            return reply;
        });
        // 已删除客户: the user's customers removed in the office
        b.on("GET", "/mobile/acard/querydelcustomers", false, call -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject d : b.records("deletedCustomers")) {
                if (own(d, call.user)) found.add(d);
            }
            return page(found);
        });
        // 分配给我的客户: the user's "assignHistories", newest first, at most limit of them
        b.on("GET", "/mobile/acard/assignhistories", false, call -> {
            int limit = call.query.get("limit") == null ? Integer.MAX_VALUE : Integer.parseInt(call.query.get("limit"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject a : b.records("assignHistories")) {
                if (text(call.user, "_id").equals(text(a, "userId"))) found.add(0, a);
            }
            return page(found.subList(0, Math.min(limit, found.size())));
        });
        // 客户的商谈记录 (the customer detail's history tab): "histories" records of the customer, newest first,
        // with the counts of calls in and out, messages, visits and test drives
        b.on("GET", "/mobile/160411/history/:customerId/view", false, call -> {
            String customerId = call.vars.get("customerId");
            int limit = call.query.get("limit") == null ? Integer.MAX_VALUE : Integer.parseInt(call.query.get("limit"));
            JsonObject customer = b.find("customers", "_id", customerId);
            List<JsonObject> found = new ArrayList<>();
            Map<String, Integer> counts = new HashMap<>();
            for (JsonObject h : b.records("histories")) {
                if (!customerId.equals(text(h, "customerId"))) continue;
                counts.merge(text(h, "reason"), 1, Integer::sum);
                found.add(0, HistoryEndpoints.dto(b, h, customer == null ? null : dto(customer)));
            }
            JsonObject page = page(found.subList(0, Math.min(limit, found.size())));
            page.addProperty("callInCount", counts.getOrDefault("来电", 0));
            page.addProperty("callOutCount", counts.getOrDefault("去电", 0));
            page.addProperty("smsCount", counts.getOrDefault("短信", 0));
            page.addProperty("arriveCount", counts.getOrDefault("到店", 0));
            page.addProperty("tryCarCount", counts.getOrDefault("试驾", 0));
            return page;
        });
    }

    /**
     * The company's customer whose field has value, or the not-found reply the app expects.
     */
    private static JsonObject customer(BackendServer b, BackendServer.Call call, String field, String value) {
        for (JsonObject c : b.records("customers")) {
            if (sameCompany(b, c, call.user) && value.equals(text(dto(c), field))) return c;
        }
        throw new BackendServer.TextFailure(404, "customer not found");
    }

    private static JsonObject dto(JsonObject c) {
        if (!c.has("id")) c.addProperty("id", text(c, "_id"));
        return c;
    }

    private static boolean own(JsonObject c, JsonObject user) {
        return text(user, "_id").equals(text(c, "consultant_id"));
    }

    private static boolean sameCompany(BackendServer b, JsonObject c, JsonObject user) {
        JsonObject consultant = b.find("users", "_id", text(c, "consultant_id"));
        return consultant != null && text(consultant.getAsJsonObject("company"), "_id")
                .equals(text(user.getAsJsonObject("company"), "_id"));
    }

    private static JsonObject page(List<JsonObject> data) {
        JsonObject page = new JsonObject();
        JsonArray array = new JsonArray();
        for (JsonObject o : data) array.add(o);
        page.add("data", array);
        page.addProperty("total", data.size());
        page.addProperty("time", date(new Date()));
        return page;
    }

    private static String date(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    private static String text(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
