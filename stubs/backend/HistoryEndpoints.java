package backend;

import static backend.BackendServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Part of the backend stand-in (see BackendServer): the endpoints that the app's history screens and services call.
 * <p>
 * A contact is a "histories" record as HistoryRemoteService.add sends it (customerId, reason, description,
 * contactOn and the other dates in epoch milliseconds, phaseTag and photo as arrays of text, willingLevel, isLost,
 * loseReasonArr, isOrder, isDeal, deposit, ...) with userId, saleEventId and createdOn added; sent again with its
 * historyId it is changed. A new contact moves its customer ("customers") on: willingLevel, status 订车客户 /
 * 成交客户 / 申请战败, latestContactOn; a next call date (sent, else the one the forms propose: today plus the
 * gap days, "gapDay", of the willing level, "configs" of type 3) replaces the customer's open call-back task
 * ("retouchTasks") with a new one; a next visit date adds an "arriveTasks" record. Lists a dealer's office keeps, made by tests:
 * "loseReasonLabels" (company, name) and "orderLoseReasons" (company, name, subreason: [{name, description}]).
 * <p>
 * The file store the app's uploads go to (the com.qiniu client, pointed here by sa.server): a token from
 * uploadToken ("uploadTokens": uploadToken, key, userId) lets one file be put under its key as a form (POST /);
 * the file becomes an "uploads" record (key, size, data in Base64, userId).
 */
class HistoryEndpoints {

    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /** Fields of a contact kept as dates (epoch milliseconds) and sent back as "yyyy-MM-dd HH:mm:ss". */
    private static final List<String> DATES = List.of("contactOn", "retouchOn", "shopVisitOn", "callOn", "arriveOn",
            "leaveOn", "scheduleDeliveryOn", "expireOn");

    /** Fields of a contact the app reads back under "changes" (HistoryChangeDTO). */
    private static final List<String> CHANGES = List.of("isLost", "loseReason", "loseReasonArr", "loseSubreason",
            "isDeal", "isOrder", "deposit", "color", "payMode", "scheduleDeliveryOn", "isInsureIn", "decoration", "gift",
            "buyPrice", "priceDiscount", "vinNumber", "engineNo", "callOn", "isManual");

    static void register(BackendServer b) {
        // 新增或修改商谈记录: answers the contact's id
        b.on("POST", "/back/data/moblie/createCustomerHistory", false, call -> {
            JsonObject history;
            if (call.field("historyId") != null) {
                history = b.find("histories", "_id", call.field("historyId"));
                if (history == null || !uid(call).equals(text(history, "userId"))) {
                    throw new BackendServer.Failure(404, "商谈记录不存在");
                }
                copy(call.body, history);
            } else {
                JsonObject customer = customer(b, call.field("customerId"));
                if (customer == null) throw new BackendServer.Failure(404, "客户不存在");
                for (JsonObject h : b.records("histories")) {
                    if (uid(call).equals(text(h, "userId")) && text(customer, "_id").equals(text(h, "customerId"))
                            && call.body.has("contactOn") && call.body.get("contactOn").equals(h.get("contactOn"))) {
                        throw new BackendServer.Failure(400, "商谈记录已存在！");
                    }
                }
                history = new JsonObject();
                copy(call.body, history);
                history.addProperty("customerId", text(customer, "_id"));
                history.add("saleEventId", customer.get("saleEventId"));
                history.addProperty("userId", uid(call));
                history.addProperty("createdOn", SDF.format(new Date()));
                b.save("histories", history);
                moveOn(b, call, customer);
            }
            JsonObject reply = new JsonObject();
            reply.add("historyId", history.get("_id"));
            return reply;
        });
        // 下次回访日期: today's midnight plus the gap days of the customer's willing level (newLevel when sent)
        b.on("GET", "/back/data/mobile/scheduleDateOfNextTask", false, call -> {
            JsonObject customer = customer(b, call.query.get("customerId"));
            if (customer == null) throw new BackendServer.Failure(404, "客户不存在");
            Long next = nextCall(b, call.query.getOrDefault("newLevel", text(customer, "willingLevel")));
            if (next == null) throw new BackendServer.Failure(404, "该意向级别没有回访规则");
            JsonObject reply = new JsonObject();
            reply.addProperty("scheduleDate", next);
            return reply;
        });
        // 战败原因标签 and 订车战败原因 (with their sub-reasons) of the user's dealer
        b.on("GET", "/back/data/moblie/loseReasons", false, call -> {
            JsonArray names = new JsonArray();
            for (JsonObject label : RewardEndpoints.of(b, "loseReasonLabels", "company", RewardEndpoints.company(call.user))) {
                names.add(label.get("name"));
            }
            JsonObject reply = new JsonObject();
            reply.add("loseReasonArr", names);
            return reply;
        });
        b.on("GET", "/mobile/company/config/orderlosereason", false, call -> {
            JsonArray list = new JsonArray();
            RewardEndpoints.of(b, "orderLoseReasons", "company", RewardEndpoints.company(call.user)).forEach(list::add);
            return list;
        });
        // 商谈照片的上传凭证
        b.on("POST", "/mobile/history/qiniu/imageupload/:fileName", false,
                call -> uploadToken(b, call, call.vars.get("fileName")));
        fileStore(b);
    }

    /**
     * A token for putting one file under key in the file store, in the form its client checks
     * (access key, signature and the Base64 of a policy with scope and deadline, joined by ':').
     */
    static JsonObject uploadToken(BackendServer b, BackendServer.Call call, String key) {
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", "sa:" + key);
        policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
        JsonObject token = new JsonObject();
        // The token's first part is a fixed word and its middle part is a random UUID. Qiniu's own
        // tokens put the access key there and an HMAC-SHA1 signature of the encoded policy, made
        // with the secret key, so the server can check them. In this stub, nothing is signed.
        token.addProperty("uploadToken", "standin:" + UUID.randomUUID() + ":"
                + Base64.getUrlEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8)));
        token.addProperty("key", key);
        token.addProperty("userId", uid(call));
        return b.save("uploadTokens", token);
    }

    /**
     * The file store: a file sent as a form (token, key, file) is kept under its key if the token
     * was given out for that key.
     */
    private static void fileStore(BackendServer b) {
        b.on("POST", "/", true, call -> {
            // This stub accepts a token only if it was handed out and saved here, matched by its
            // exact text. It never reads the policy's deadline. Qiniu instead verifies the token's
            // signature and refuses a token whose deadline has passed.
            JsonObject token = call.field("token") == null ? null : b.find("uploadTokens", "uploadToken", call.field("token"));
            if (token == null) throw new BackendServer.Failure(401, "bad token");
            String key = call.field("key");
            if (key == null || !key.equals(text(token, "key"))) throw new BackendServer.Failure(401, "key doesn't match token");
            if (call.file == null) throw new BackendServer.Failure(400, "file is empty");
            JsonObject upload = new JsonObject();
            upload.addProperty("key", key);
            upload.addProperty("size", call.file.length);
            upload.addProperty("data", Base64.getEncoder().encodeToString(call.file));
            upload.add("userId", token.get("userId"));
            b.save("uploads", upload);
            JsonObject reply = new JsonObject();
            // In this stub the hash is the URL-safe Base64 of a plain SHA-1 of the whole file.
            // Qiniu's etag puts a marker byte before the digest. For files over 4 MB, Qiniu hashes
            // the SHA-1s of each 4 MB block instead, so the two values never match.
            reply.addProperty("hash", Base64.getUrlEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(call.file)));
            reply.addProperty("key", key);
            return reply;
        });
    }

    /** Copies the fields of a sent contact, the dates as they are and historyId left out. */
    private static void copy(JsonObject body, JsonObject history) {
        for (String field : body.keySet()) {
            if (!field.equals("historyId")) history.add(field, body.get(field));
        }
    }

    /** What a new contact changes for its customer and its tasks. */
    private static void moveOn(BackendServer b, BackendServer.Call call, JsonObject customer) {
        JsonObject body = call.body;
        if (body.has("willingLevel")) customer.add("willingLevel", body.get("willingLevel"));
        String status = text(customer, "status");
        if (flag(body, "isDeal")) {
            status = "成交客户";
        } else if (flag(body, "isOrder")) {
            status = "订车客户";
        } else if (flag(body, "isLost")) {
            status = "订车客户".equals(status) ? "订车申请战败" : "申请战败";
        }
        customer.addProperty("status", status);
        customer.addProperty("latestContactOn", SDF.format(new Date()));
        Long next = body.has("retouchOn") ? Long.valueOf(body.get("retouchOn").getAsLong()) : nextCall(b, text(customer, "willingLevel"));
        if (next != null) {
            for (JsonObject task : b.records("retouchTasks")) {
                if (text(customer, "_id").equals(text(task, "customerId")) && "待回访".equals(text(task, "status"))) {
                    task.addProperty("status", "已回访");
                    task.addProperty("statusOn", SDF.format(new Date()));
                }
            }
            b.save("retouchTasks", task(customer, call, next, "待回访"));
        }
        if (body.has("shopVisitOn")) {
            b.save("arriveTasks", task(customer, call, body.get("shopVisitOn").getAsLong(), null));
        }
    }

    /** Today's midnight plus the gap days of the willing level, or null when the level has no rule. */
    private static Long nextCall(BackendServer b, String level) {
        for (JsonObject config : b.records("configs")) {
            if ("3".equals(text(config, "type")) && String.valueOf(level).equals(text(config, "name")) && config.has("gapDay")) {
                return LocalDate.now().plusDays(config.get("gapDay").getAsLong()).atStartOfDay(ZoneId.systemDefault())
                        .toInstant().toEpochMilli();
            }
        }
        return null;
    }

    private static JsonObject task(JsonObject customer, BackendServer.Call call, long on, String status) {
        JsonObject task = new JsonObject();
        task.addProperty("customerId", text(customer, "_id"));
        task.addProperty("userId", uid(call));
        task.addProperty("scheduleDate", SDF.format(new Date(on)));
        if (status != null) {
            task.addProperty("status", status);
            task.addProperty("source", "商谈记录");
        }
        return task;
    }

    /** A contact as the app reads it (HistoryDTO); CustomerEndpoints answers a customer's contacts with it. */
    static JsonObject dto(BackendServer b, JsonObject h, JsonObject customer) {
        JsonObject dto = new JsonObject();
        for (String field : h.keySet()) {
            JsonElement value = h.get(field);
            if (DATES.contains(field) && value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
                dto.addProperty(field, SDF.format(new Date(value.getAsLong())));
            } else if (!field.equals("phaseTag") && !field.equals("photo") && !field.equals("voiceRecord")
                    && !field.equals("willingLevel") && !field.equals("duration")) {
                dto.add(field, value);
            }
        }
        dto.add("id", h.get("_id"));
        dto.add("customer", customer);
        JsonObject user = b.find("users", "_id", text(h, "userId"));
        if (user != null) {
            JsonObject copy = user.deepCopy();
            copy.add("id", user.get("_id"));
            dto.add("user", copy);
        }
        if (h.has("phaseTag")) {
            JsonObject phaseTag = new JsonObject();
            phaseTag.add("tag", h.get("phaseTag"));
            dto.add("phaseTag", phaseTag);
        }
        if (h.has("photo")) {
            JsonArray photos = new JsonArray();
            for (JsonElement name : h.getAsJsonArray("photo")) {
                JsonObject photo = new JsonObject();
                photo.add("name", name);
                photos.add(photo);
            }
            dto.add("photo", photos);
        }
        if (h.has("voiceRecord")) {
            JsonObject voice = new JsonObject();
            voice.add("name", h.get("voiceRecord"));
            voice.add("duration", h.get("duration"));
            voice.addProperty("isUploaded", b.find("uploads", "key", text(h, "voiceRecord")) != null);
            dto.add("voiceRecord", voice);
        }
        JsonObject changes = new JsonObject();
        for (String field : CHANGES) {
            if (dto.has(field)) changes.add(field, dto.get(field));
        }
        if (h.has("willingLevel")) {
            JsonArray levels = new JsonArray();
            levels.add(h.get("willingLevel"));
            changes.add("willingLevel", levels);
        }
        dto.add("changes", changes);
        return dto;
    }

    /** The customer whose id (or record id) is id, or null. */
    private static JsonObject customer(BackendServer b, String id) {
        if (id == null) return null;
        for (JsonObject c : b.records("customers")) {
            if (id.equals(text(c, "_id")) || id.equals(text(c, "id"))) return c;
        }
        return null;
    }

    private static boolean flag(JsonObject body, String field) {
        return body.has(field) && body.get(field).getAsBoolean();
    }

    private static String uid(BackendServer.Call call) {
        return text(call.user, "_id");
    }

}
