/*
 * Registers the store, WeChat message and campaign routes, each limited to the caller's dealer by
 * mine, which matches the company field. Conversations are built by rows in one pass over the
 * dealer's messages, grouped by storeId. It keeps the newest message by comparing createdOn
 * strings, which sort as times because every one is written with the fixed DATE pattern. A
 * conversation counts as unread when any message from the user is later than the postOn of the
 * caller's wechatReads record. Lists are answered through page: limit falls back to each route's
 * default when the limit is missing or not positive, and total always counts the whole list.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in (see BackendServer): the endpoints that the app's store screens and services call.
 * <p>
 * Each record belongs to a dealer through its "company" field (the company name). Kinds kept here, all but the
 * replies and read marks made by the office or by WeChat users (tests save them with b.save): "wechatStores" (the
 * dealer's WeChat store: company, qrcode, the address of its QR code image), "branchStores" (company, name,
 * createdOn), "wechatMessages" (one message of a conversation with a WeChat user: company, storeId naming the
 * conversation, name and image of that user, message, fromUser, createdOn; the app's replies are saved here with
 * fromUser false), "wechatReads" (userId, storeId, postOn in ms: up to when the user read a conversation),
 * "campaigns" (a store campaign taking bookings: company, title, endOn; over once endOn has passed),
 * and "campaignBookings" (campaignId, name, phone, status, ownerId, ownerName, relatedId, comein 0/1,
 * createSource). The marketing campaigns the campaign list syncs are answered by CustomerFormEndpoints.
 */
class StoreEndpoints {
    private static final String DATE = "yyyy-MM-dd HH:mm:ss";

    static void register(BackendServer b) {
        b.on("GET", "/back/data/mobile/store/qrcode", false, call -> {
            JsonObject store = mine(b, call, "wechatStores").stream().findFirst().orElse(null);
            if (store == null || BackendServer.text(store, "qrcode") == null) throw new BackendServer.Failure(404, "微店尚未开通");
            return store.get("qrcode").getAsString();
        });
        b.on("GET", "/back/data/mobile/store/branches", false, call -> page(mine(b, call, "branchStores"), -1));
        b.on("GET", "/back/data/mobile/wechat/msg/customers", false, call -> conversations(b, call));
        b.on("GET", "/back/data/mobile/wechat/msg/havenoread", false, call -> {
            boolean noRead = false;
            for (Conversation row : rows(b, call)) noRead |= row.noRead;
            JsonObject reply = new JsonObject();
            reply.addProperty("haveNoRead", noRead);
            return reply;
        });
        b.on("GET", "/back/data/mobile/wechat/msg/messages", false, call -> {
            List<JsonObject> list = messages(b, call, call.query.get("storeId"));
            list.sort((x, y) -> y.get("createdOn").getAsString().compareTo(x.get("createdOn").getAsString()));
            return page(list, limit(call, 10));
        });
        b.on("POST", "/back/data/mobile/wechat/msg/send", false, call -> {
            String content = call.field("content");
            if (content == null || content.trim().isEmpty()) throw new BackendServer.Failure(400, "请输入要发送的内容");
            List<JsonObject> list = messages(b, call, call.field("storeId"));
            if (list.isEmpty()) throw new BackendServer.Failure(404, "对话不存在");
            JsonObject reply = new JsonObject();
            reply.addProperty("company", RewardEndpoints.company(call.user));
            reply.addProperty("storeId", call.field("storeId"));
            reply.addProperty("name", BackendServer.text(list.get(0), "name"));
            reply.addProperty("message", content);
            reply.addProperty("fromUser", false);
            reply.addProperty("createdOn", new SimpleDateFormat(DATE).format(new Date(call.body.get("postOn").getAsLong())));
            return b.save("wechatMessages", reply);
        });
        b.on("POST", "/back/data/mobile/wechat/msg/read", false, call -> {
            JsonObject read = null;
            for (JsonObject r : RewardEndpoints.of(b, "wechatReads", "userId", RewardEndpoints.uid(call))) {
                if (call.field("storeId").equals(BackendServer.text(r, "storeId"))) read = r;
            }
            if (read == null) {
                read = new JsonObject();
                read.addProperty("userId", RewardEndpoints.uid(call));
                read.addProperty("storeId", call.field("storeId"));
                b.save("wechatReads", read);
            }
            read.addProperty("postOn", call.body.get("postOn").getAsLong());
            return read;
        });
        b.on("GET", "/back/data/mobile/campaign/list", false, call -> {
            boolean over = "1".equals(call.query.get("status"));
            String now = new SimpleDateFormat(DATE).format(new Date());
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : mine(b, call, "campaigns")) {
                String endOn = BackendServer.text(c, "endOn");
                if (over != (endOn != null && endOn.compareTo(now) < 0)) continue;
                JsonObject row = new JsonObject();
                row.addProperty("campaignId", c.get("_id").getAsString());
                row.addProperty("title", BackendServer.text(c, "title"));
                row.addProperty("count", RewardEndpoints.of(b, "campaignBookings", "campaignId", c.get("_id").getAsString()).size());
                list.add(row);
            }
            return page(list, limit(call, -1));
        });
        b.on("GET", "/back/data/mobile/campaign/customers", false, call -> {
            JsonObject reply = new JsonObject();
            reply.add("data", page(bookings(b, call, call.query.get("campaignId")), limit(call, -1)).get("data"));
            return reply;
        });
        b.on("POST", "/back/data/mobile/campaign/comein", false, call -> {
            List<String> phones = new ArrayList<>();
            if (call.body.has("userPhone")) call.body.getAsJsonArray("userPhone").forEach(p -> phones.add(p.getAsString()));
            if (phones.isEmpty()) throw new BackendServer.Failure(400, "请选择客户");
            int come = call.body.get("isCome").getAsBoolean() ? 1 : 0;
            for (JsonObject booking : bookings(b, call, call.field("campaignId"))) {
                if (phones.contains(BackendServer.text(booking, "phone"))) booking.addProperty("comein", come);
            }
            return new JsonObject();
        });
    }

    /** The records of kind that belong to the caller's dealer. */
    private static List<JsonObject> mine(BackendServer b, BackendServer.Call call, String kind) {
        return RewardEndpoints.of(b, kind, "company", RewardEndpoints.company(call.user));
    }

    private static int limit(BackendServer.Call call, int otherwise) {
        String limit = call.query.get("limit");
        return limit == null || Integer.parseInt(limit) <= 0 ? otherwise : Integer.parseInt(limit);
    }

    /** A Page reply of the first limit items (all for a negative limit). */
    private static JsonObject page(List<JsonObject> list, int limit) {
        JsonArray data = new JsonArray();
        for (JsonObject o : list) if (limit < 0 || data.size() < limit) data.add(o);
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        reply.addProperty("total", list.size());
        return reply;
    }

    private static List<JsonObject> messages(BackendServer b, BackendServer.Call call, String storeId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : mine(b, call, "wechatMessages")) if (m.get("storeId").getAsString().equals(storeId)) list.add(m);
        return list;
    }

    private static List<JsonObject> bookings(BackendServer b, BackendServer.Call call, String campaignId) {
        JsonObject campaign = campaignId == null ? null : b.find("campaigns", "_id", campaignId);
        if (campaign == null || !RewardEndpoints.company(call.user).equals(BackendServer.text(campaign, "company"))) {
            throw new BackendServer.Failure(404, "活动不存在");
        }
        return RewardEndpoints.of(b, "campaignBookings", "campaignId", campaignId);
    }

    /** A conversation: its latest message, the WeChat user's image and whether the caller has not read all its messages. */
    private static class Conversation {
        JsonObject latest;
        String image;
        boolean noRead;
    }

    private static List<Conversation> rows(BackendServer b, BackendServer.Call call) {
        Map<String, Long> readOn = new LinkedHashMap<>();
        for (JsonObject r : RewardEndpoints.of(b, "wechatReads", "userId", RewardEndpoints.uid(call))) {
            readOn.put(r.get("storeId").getAsString(), r.get("postOn").getAsLong());
        }
        SimpleDateFormat sdf = new SimpleDateFormat(DATE);
        Map<String, Conversation> rows = new LinkedHashMap<>();
        for (JsonObject m : mine(b, call, "wechatMessages")) {
            Conversation row = rows.computeIfAbsent(m.get("storeId").getAsString(), k -> new Conversation());
            String on = m.get("createdOn").getAsString();
            if (row.latest == null || on.compareTo(row.latest.get("createdOn").getAsString()) >= 0) row.latest = m;
            if (m.has("image")) row.image = m.get("image").getAsString();
            try {
                Long read = readOn.get(m.get("storeId").getAsString());
                row.noRead |= m.get("fromUser").getAsBoolean() && (read == null || sdf.parse(on).getTime() > read);
            } catch (java.text.ParseException e) {
                throw new IllegalStateException(e);
            }
        }
        return new ArrayList<>(rows.values());
    }

    private static JsonObject conversations(BackendServer b, BackendServer.Call call) {
        List<JsonObject> list = new ArrayList<>();
        for (Conversation row : rows(b, call)) {
            JsonObject item = new JsonObject();
            item.addProperty("storeId", row.latest.get("storeId").getAsString());
            item.addProperty("name", BackendServer.text(row.latest, "name"));
            item.addProperty("image", row.image);
            item.addProperty("message", BackendServer.text(row.latest, "message"));
            item.addProperty("messageOn", row.latest.get("createdOn").getAsString());
            item.addProperty("hasNoRead", row.noRead);
            list.add(item);
        }
        list.sort((x, y) -> y.get("messageOn").getAsString().compareTo(x.get("messageOn").getAsString()));
        return page(list, limit(call, -1));
    }
}
