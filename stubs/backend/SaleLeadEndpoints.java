package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in (see BackendServer): the endpoints that the app's salelead screens and services call.
 * A sale lead ("saleLeads") is kept in the shape the app reads (SaleLeadDTO): its userId is the consultant it
 * belongs to. Leads assigned from the office (createSource "IDCC分配" and the like) are made by tests through
 * b.save. A lead's contact records are "saleLeadHistories". Defeated leads keep status "无效", leads turned into
 * customers "已转化"; a lead sent back as not arrived loses its consultant.
 */
class SaleLeadEndpoints {

    static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    static void register(BackendServer b) {
        // The user's valid leads, with their contact count and whether the phone left its data more than once.
        b.on("GET", "/mobile/saleLead/queryAll", false, call -> {
            JsonArray data = new JsonArray();
            for (JsonObject lead : b.records("saleLeads")) {
                if (!mine(lead, call.user)) continue;
                JsonObject row = lead.deepCopy();
                row.addProperty("id", TestDriveEndpoints.id(lead));
                row.addProperty("historyCount", histories(b, TestDriveEndpoints.id(lead)).size());
                int same = 0;
                for (JsonObject other : b.records("saleLeads")) {
                    if (text(other, "phone").equals(text(lead, "phone")) && TestDriveEndpoints.sameCompany(b, other, call.user)) same++;
                }
                row.addProperty("isSameLead", same > 1);
                if (data.size() < Integer.parseInt(call.query.getOrDefault("limit", "2500"))) data.add(row);
            }
            return page(data);
        });

        b.on("POST", "/mobile/saleLead/add", false, call -> {
            if (call.field("phone") == null || call.field("phone").trim().isEmpty()) {
                throw new BackendServer.Failure(400, "手机号码不能为空");
            }
            JsonObject same = leadOfPhone(b, call.user, call.field("phone"));
            if (same != null) throw new BackendServer.Failure(400, "号码是" + text(same, "userName") + "的线索");
            JsonObject lead = call.body.deepCopy();
            String source = call.field("source1") != null ? call.field("source1") : call.field("source");
            if (source != null) {
                lead.addProperty("mergeSource", call.field("source2") == null ? source : source + "-" + call.field("source2"));
            }
            lead.addProperty("userId", TestDriveEndpoints.id(call.user));
            lead.addProperty("userName", userName(call.user));
            lead.addProperty("creator", userName(call.user));
            lead.addProperty("status", "有效");
            lead.addProperty("createSource", "customerHistory");
            lead.addProperty("createdOn", SDF.format(new Date()));
            b.save("saleLeads", lead);
            lead.addProperty("id", TestDriveEndpoints.id(lead));
            return lead;
        });

        b.on("POST", "/mobile/151203/saleLead/update", false, call -> {
            JsonObject lead = lead(b, call.field("saleLeadId"), call.user);
            for (Map.Entry<String, JsonElement> e : call.body.entrySet()) {
                if (!e.getKey().equals("saleLeadId") && !e.getKey().equals("saleName")) lead.add(e.getKey(), e.getValue());
            }
            return lead;
        });

        // Defeats a lead, or sends an assigned lead back as not arrived.
        b.on("POST", "/mobile/saleLead/updateStatus/:id", false, call -> {
            JsonObject lead = lead(b, call.vars.get("id"), call.user);
            lead.addProperty("disableReason", call.field("disableReason"));
            if ("未到店".equals(call.field("disableReason"))) {
                lead.remove("userId");
                lead.addProperty("status", "未到店");
            } else {
                lead.addProperty("status", "无效");
            }
            return lead;
        });

        b.on("GET", "/mobile/151203/saleLead/history/query", false, call -> {
            lead(b, call.query.get("saleLeadId"), call.user);
            JsonArray data = new JsonArray();
            for (JsonObject h : histories(b, call.query.get("saleLeadId"))) {
                if (data.size() < Integer.parseInt(call.query.getOrDefault("limit", "2000"))) data.add(h);
            }
            return page(data);
        });

        // A call to a lead made from the phone, with its recording's file name and length.
        b.on("POST", "/back/data/leadHistory/callback", false, call -> {
            lead(b, call.field("saleLeadId"), call.user);
            JsonObject history = new JsonObject();
            history.addProperty("saleLeadId", call.field("saleLeadId"));
            history.addProperty("contactOn", SDF.format(new Date(call.body.get("contactOn").getAsLong())));
            history.addProperty("reason", "去电");
            history.addProperty("userId", TestDriveEndpoints.id(call.user));
            history.addProperty("userName", userName(call.user));
            JsonObject voice = new JsonObject();
            voice.addProperty("fileName", call.field("fileName"));
            voice.add("duration", call.body.get("duration"));
            voice.addProperty("isUploaded", false);
            history.add("voiceRecord", voice);
            return b.save("saleLeadHistories", history);
        });

        // The company's lead pool (valid and invalid) counted by source, with the second-level sources, or by
        // the number of calls made.
        b.on("GET", "/back/data/mobile/leadPoolDetail", false, call -> {
            List<JsonObject> pool = new ArrayList<>();
            for (JsonObject lead : b.records("saleLeads")) {
                if (TestDriveEndpoints.sameCompany(b, lead, call.user)) pool.add(lead);
            }
            Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
            for (JsonObject lead : pool) {
                String name;
                if ("callOut".equals(call.query.get("statType"))) {
                    int calls = histories(b, TestDriveEndpoints.id(lead)).size();
                    name = calls == 0 ? "未联系" : calls < 3 ? "联系" + calls + "次" : "联系3次及以上";
                } else {
                    name = source(lead)[0];
                }
                groups.computeIfAbsent(name, k -> new ArrayList<>()).add(lead);
            }
            JsonArray data = new JsonArray();
            for (Map.Entry<String, List<JsonObject>> g : groups.entrySet()) {
                JsonObject row = bean(g.getKey(), g.getValue().size(), pool.size());
                if (!"callOut".equals(call.query.get("statType"))) {
                    Map<String, Integer> sub = new LinkedHashMap<>();
                    for (JsonObject lead : g.getValue()) sub.merge(source(lead)[1], 1, Integer::sum);
                    JsonArray source2 = new JsonArray();
                    for (Map.Entry<String, Integer> s : sub.entrySet()) source2.add(bean(s.getKey(), s.getValue(), g.getValue().size()));
                    row.add("source2", source2);
                }
                data.add(row);
            }
            JsonObject reply = new JsonObject();
            reply.add("data", data);
            return reply;
        });

        // The device the user works on (number, imei, phoneType, appVersion, umengToken...), sent with each lead
        // list request; one record per user, replaced on each call.
        b.on("POST", "/mobile/notice/token", false, call -> {
            b.records("devices").removeIf(d -> TestDriveEndpoints.id(call.user).equals(text(d, "userId")));
            JsonObject device = call.body.deepCopy();
            device.addProperty("userId", TestDriveEndpoints.id(call.user));
            return b.save("devices", device);
        });

        // The company's customers counted by their labels.
        b.on("GET", "/back/data/mobile/stat/tag", false, call -> {
            int total = 0;
            Map<String, Integer> tags = new LinkedHashMap<>();
            for (JsonObject customer : b.records("customers")) {
                if (!TestDriveEndpoints.sameCompany(b, customer, call.user)) continue;
                total++;
                JsonElement tag = customer.get("tag");
                if (tag != null && tag.isJsonArray()) {
                    for (JsonElement t : tag.getAsJsonArray()) tags.merge(t.getAsString(), 1, Integer::sum);
                }
            }
            JsonArray reply = new JsonArray();
            for (Map.Entry<String, Integer> t : tags.entrySet()) {
                JsonObject row = new JsonObject();
                row.addProperty("tag", t.getKey());
                row.addProperty("count", t.getValue());
                row.addProperty("percent", (float) t.getValue() / total);
                reply.add(row);
            }
            return reply;
        });
    }

    /**
     * The user's valid lead with this phone, if any.
     */
    static JsonObject leadOfPhone(BackendServer b, JsonObject user, String phone) {
        for (JsonObject lead : b.records("saleLeads")) {
            if (mine(lead, user) && phone.equals(text(lead, "phone"))) return lead;
        }
        return null;
    }

    private static boolean mine(JsonObject lead, JsonObject user) {
        return TestDriveEndpoints.id(user).equals(text(lead, "userId"))
                && !"无效".equals(text(lead, "status")) && !"已转化".equals(text(lead, "status"));
    }

    private static JsonObject lead(BackendServer b, String id, JsonObject user) {
        JsonObject lead = id == null ? null : b.find("saleLeads", "_id", id);
        if (lead == null || !mine(lead, user)) throw new BackendServer.Failure(404, "线索不存在");
        return lead;
    }

    /**
     * The lead's contact records, newest first.
     */
    private static List<JsonObject> histories(BackendServer b, String saleLeadId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject h : b.records("saleLeadHistories")) {
            if (text(h, "saleLeadId").equals(saleLeadId)) list.add(h);
        }
        list.sort((x, y) -> text(y, "contactOn").compareTo(text(x, "contactOn")));
        return list;
    }

    /**
     * The lead's first- and second-level source.
     */
    private static String[] source(JsonObject lead) {
        String[] merged = text(lead, "mergeSource").split("-");
        String first = !text(lead, "source1").isEmpty() ? text(lead, "source1")
                : !merged[0].isEmpty() ? merged[0] : !text(lead, "source").isEmpty() ? text(lead, "source") : "未知来源";
        String second = !text(lead, "source2").isEmpty() ? text(lead, "source2") : merged.length > 1 ? merged[1] : "其他";
        return new String[]{first, second};
    }

    private static JsonObject bean(String name, int count, int total) {
        JsonObject row = new JsonObject();
        row.addProperty("name", name);
        row.addProperty("count", count);
        row.addProperty("percent", (float) count / total);
        return row;
    }

    private static JsonObject page(JsonArray data) {
        JsonObject page = new JsonObject();
        page.add("data", data);
        page.addProperty("total", data.size());
        return page;
    }

    private static String text(JsonObject record, String field) {
        JsonElement e = record.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String userName(JsonObject user) {
        JsonObject profile = user.getAsJsonObject("profile");
        return profile != null && profile.get("name") != null ? profile.get("name").getAsString() : text(user, "name");
    }
}
