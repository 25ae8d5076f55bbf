/*
 * Handlers registered on BackendServer answer the profile, version, download, feedback,
 * announcement and recovery calls by reading and changing the stored records in place, so an edit
 * or a read flag shows in later calls. Recovery needs its calls in order. sendverifysms stores a
 * six-digit code for a bound phone, one record per phone, so a new send replaces the old code, and
 * saves the text as a sentSms record. verifySms must then get that code for a user whose bound
 * phone has it; a match removes the code and returns a new token.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Part of the backend stand-in (see BackendServer): the endpoints that the app's me screens and services call, and
 * those of finding a lost password or brief name.
 * <p>
 * A user's bound phone is profile.phone. Kinds kept here: "verifyCodes" (the code last sent to a phone: phone,
 * code), "sentSms" (an SMS the server sent: phone, content, createdOn), "feedbacks" (userId, type "text" or
 * "image", content, isOpinion true for the user's own, false for a reply, which the office makes; isRead,
 * icon and image the key of an uploaded picture, createdOn), "uploadTokens" (as HistoryEndpoints),
 * "versions" (a release, made by the office: appType, androidVerCode, androidVer, forceUpdate, url, content),
 * "downloads" (a file served for download: name, content), "userMessages" (an announcement, msgType "1", made by
 * the office: userId, title, content, signature, isRead, createdOn and publishOn as "yyyy-MM-dd HH:mm:ss"; listed by NoticeEndpoints) and "leadSameLogs" (a time a phone left its
 * information, made by the office: phone, name, source, custProperty).
 */
class MeEndpoints {
    static void register(BackendServer b) {
        recovery(b);
        b.on("POST", "/back/data/mobile/authuser/edit", false, call -> {
            JsonObject profile = call.user.getAsJsonObject("profile");
            JsonObject reply = new JsonObject();
            reply.addProperty("message", "failed");
            for (String field : new String[]{"name", "phone", "duties", "emails"}) {
                if (call.body.has(field)) {
                    profile.addProperty(field.equals("emails") ? "email" : field, call.field(field));
                    reply.addProperty("message", "ok");
                }
            }
            return reply;
        });
        b.on("POST", "/mobile/qiniu/imageupload/:fileName", false,
                call -> HistoryEndpoints.uploadToken(b, call, call.vars.get("fileName")));
        b.on("GET", "/back/data/getVersion", false, call -> {
            JsonObject latest = new JsonObject();
            for (JsonObject v : RewardEndpoints.of(b, "versions", "appType", call.query.get("appType"))) {
                if (!latest.has("androidVerCode") || v.get("androidVerCode").getAsInt() > latest.get("androidVerCode").getAsInt()) latest = v;
            }
            return latest;
        });
        b.on("GET", "/download/:name", true, call -> {
            JsonObject file = b.find("downloads", "name", call.vars.get("name"));
            if (file == null) throw new BackendServer.Failure(404, "文件不存在");
            return file.get("content").getAsString();
        });
        feedback(b);
        b.on("GET", "/mobile/pubMsg/pubMsgOne", false, call -> message(b, call, call.query.get("oid")));
        b.on("POST", "/mobile/pubMsg/hasRead", false, call -> {
            JsonObject message = message(b, call, call.field("oid"));
            message.addProperty("isRead", true);
            return message;
        });
        b.on("GET", "/back/data/leadSameLogContent", false, call -> {
            JsonObject counts = new JsonObject();
            for (JsonObject log : RewardEndpoints.of(b, "leadSameLogs", "phone", call.query.get("phone"))) {
                String source = BackendServer.text(log, "source");
                counts.addProperty(source, counts.has(source) ? counts.get(source).getAsInt() + 1 : 1);
            }
            JsonArray data = new JsonArray();
            for (String source : counts.keySet()) {
                JsonObject count = new JsonObject();
                count.addProperty("_id", source);
                count.addProperty("count", counts.get(source).getAsString());
                data.add(count);
            }
            JsonObject page = new JsonObject();
            page.add("data", data);
            page.addProperty("total", data.size());
            return page;
        });
    }

    /** Finding a lost password (by a code sent to the bound phone) or the brief names of a user name. */
    private static void recovery(BackendServer b) {
        b.on("GET", "/mobile/151118/user/exists", true, call -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("isExistsUser", "false");
            for (JsonObject user : RewardEndpoints.of(b, "users", "name", call.query.get("phone"))) {
                reply.addProperty("isExistsUser", "true");
                String phone = boundPhone(user);
                if (phone != null) reply.addProperty("toPhone", phone);
            }
            return reply;
        });
        b.on("POST", "/mobile/ip/sendverifysms", true, call -> {
            String phone = call.field("phone");
            if (bound(b, phone).isEmpty()) throw new BackendServer.Failure(400, "该号码未绑定用户");
            JsonObject code = b.find("verifyCodes", "phone", phone);
            if (code == null) {
                code = new JsonObject();
                code.addProperty("phone", phone);
                b.save("verifyCodes", code);
            }
            code.addProperty("code", String.valueOf(ThreadLocalRandom.current().nextInt(100000, 1000000)));
            sms(b, phone, "您的验证码是" + code.get("code").getAsString());
            JsonObject reply = new JsonObject();
            reply.addProperty("message", "ok");
            return reply;
        });
        b.on("POST", "/mobile/ip/verifySms", true, call -> {
            for (JsonObject user : RewardEndpoints.of(b, "users", "name", call.field("consultant_id"))) {
                JsonObject code = b.find("verifyCodes", "phone", boundPhone(user));
                if (code != null && code.get("code").getAsString().equals(call.field("verifyCode"))) {
                    b.records("verifyCodes").remove(code);
                    JsonObject reply = new JsonObject();
                    reply.addProperty("token", b.newToken(user.get("_id").getAsString()));
                    return reply;
                }
            }
            throw new BackendServer.Failure(400, "验证码错误");
        });
        b.on("POST", "/mobile/sms/querybrief", true, call -> {
            List<String> briefs = new ArrayList<>();
            for (JsonObject user : bound(b, call.field("phone"))) briefs.add(RewardEndpoints.company(user));
            if (briefs.isEmpty()) throw new BackendServer.Failure(400, "该号码未绑定用户");
            sms(b, call.field("phone"), "您的经销商简称：" + String.join("、", briefs));
            JsonObject reply = new JsonObject();
            reply.addProperty("message", "ok");
            return reply;
        });
        b.on("GET", "/back/data/getBriefName", true, call -> {
            JsonArray briefs = new JsonArray();
            for (JsonObject user : RewardEndpoints.of(b, "users", "name", call.query.get("phone"))) {
                briefs.add(RewardEndpoints.company(user));
            }
            JsonObject reply = new JsonObject();
            reply.add("brief", briefs);
            return reply;
        });
        b.on("POST", "/mobile/authuser/updatepwd/:id", false, call -> {
            if (!RewardEndpoints.uid(call).equals(call.vars.get("id"))) throw new BackendServer.Failure(403, "只能修改自己的密码");
            b.setPassword(call.vars.get("id"), call.field("password"));
            JsonObject reply = new JsonObject();
            reply.addProperty("message", "ok");
            return reply;
        });
    }

    private static void feedback(BackendServer b) {
        b.on("GET", "/mobile/message/queryall", false, call -> {
            List<JsonObject> list = RewardEndpoints.of(b, "feedbacks", "userId", RewardEndpoints.uid(call));
            list.sort(Comparator.comparing((JsonObject f) -> f.get("createdOn").getAsString()).reversed());
            for (JsonObject f : list) f.addProperty("isRead", true);
            JsonObject page = new JsonObject();
            page.add("data", RewardEndpoints.page(list, call));
            page.addProperty("total", list.size());
            return page;
        });
        b.on("POST", "/mobile/message/add", false, call -> {
            JsonObject feedback = call.body;
            feedback.addProperty("userId", RewardEndpoints.uid(call));
            feedback.addProperty("isOpinion", true);
            feedback.addProperty("createdOn", RewardEndpoints.now());
            return b.save("feedbacks", feedback);
        });
        b.on("GET", "/mobile/message/newmessagecount", false, call -> {
            int count = 0;
            for (JsonObject f : RewardEndpoints.of(b, "feedbacks", "userId", RewardEndpoints.uid(call))) {
                if (!f.get("isOpinion").getAsBoolean() && !"true".equals(BackendServer.text(f, "isRead"))) count++;
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("count", count);
            return reply;
        });
        b.on("POST", "/mobile/message/qiniu/imageupload/:fileName/:feedbackId", false, call -> {
            JsonObject feedback = b.find("feedbacks", "_id", call.vars.get("feedbackId"));
            if (feedback == null || !RewardEndpoints.uid(call).equals(BackendServer.text(feedback, "userId"))) {
                throw new BackendServer.Failure(404, "反馈不存在");
            }
            feedback.addProperty("icon", call.vars.get("fileName"));
            feedback.addProperty("image", call.vars.get("fileName"));
            return HistoryEndpoints.uploadToken(b, call, call.vars.get("fileName"));
        });
    }

    /** The user's announcement id. */
    private static JsonObject message(BackendServer b, BackendServer.Call call, String id) {
        JsonObject message = b.find("userMessages", "_id", id);
        if (message == null || !RewardEndpoints.uid(call).equals(BackendServer.text(message, "userId"))) {
            throw new BackendServer.Failure(404, "公告不存在");
        }
        return message;
    }

    private static String boundPhone(JsonObject user) {
        return BackendServer.text(user.getAsJsonObject("profile"), "phone");
    }

    /** The users whose bound phone is phone. */
    private static List<JsonObject> bound(BackendServer b, String phone) {
        List<JsonObject> users = new ArrayList<>();
        for (JsonObject user : b.records("users")) {
            if (phone != null && phone.equals(boundPhone(user))) users.add(user);
        }
        return users;
    }

    private static void sms(BackendServer b, String phone, String content) {
        JsonObject sms = new JsonObject();
        sms.addProperty("phone", phone);
        sms.addProperty("content", content);
        sms.addProperty("createdOn", RewardEndpoints.now());
        b.save("sentSms", sms);
    }
}
