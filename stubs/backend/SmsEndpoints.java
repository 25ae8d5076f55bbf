/*
 * Registers the SMS template and history routes on the in-memory BackendServer. Listing returns
 * the caller's own templates plus system ones, paged by start and limit. Update and delete go
 * through own, so they reach only templates the caller owns. Adds and updates both pass through
 * write, which rejects a title repeated among the caller's templates before it sets title, content
 * and signature.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the backend stand-in (see BackendServer): the endpoints that the app's sms screens and services call.
 * <p>
 * Kinds kept here: "smsTemplates" (a user's SMS template: userId, title, content, signature, isEditOnly, isSystem,
 * createdOn; a system template, made by the office, has isSystem true and is listed to every user) and
 * "smsHistories" (an SMS the app sent: userId, phones, content, createdOn in ms, isOwner). A user's template
 * titles are unique: another with the same title fails with status 103000.
 */
class SmsEndpoints {
    static void register(BackendServer b) {
        b.on("GET", "/mobile/sms/template/queryall", false, call -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject t : b.records("smsTemplates")) {
                if (RewardEndpoints.uid(call).equals(BackendServer.text(t, "userId"))
                        || "true".equals(BackendServer.text(t, "isSystem"))) list.add(t);
            }
            // A limit of 0 asks for all of them.
            int start = Integer.parseInt(call.query.get("start"));
            int limit = Integer.parseInt(call.query.get("limit"));
            JsonArray data = new JsonArray();
            for (int i = start; i < list.size() && (limit == 0 || i < start + limit); i++) data.add(list.get(i));
            JsonObject page = new JsonObject();
            page.add("data", data);
            page.addProperty("total", list.size());
            return page;
        });
        b.on("POST", "/mobile/sms/template/add", false, call -> {
            JsonObject template = new JsonObject();
            template.addProperty("userId", RewardEndpoints.uid(call));
            template.addProperty("isEditOnly", false);
            template.addProperty("isSystem", false);
            template.addProperty("createdOn", RewardEndpoints.now());
            write(b, call, template);
            JsonObject reply = new JsonObject();
            reply.addProperty("_id", b.save("smsTemplates", template).get("_id").getAsString());
            return reply;
        });
        b.on("POST", "/mobile/sms/template/update/:id", false, call -> write(b, call, own(b, call)));
        b.on("POST", "/mobile/sms/template/delete/:id", false, call -> {
            JsonObject template = own(b, call);
            b.records("smsTemplates").remove(template);
            return template;
        });
        b.on("POST", "/mobile/sms/history/add", false, call -> {
            JsonObject history = call.body;
            history.addProperty("userId", RewardEndpoints.uid(call));
            return b.save("smsHistories", history);
        });
    }

    /** The user's template :id. */
    private static JsonObject own(BackendServer b, BackendServer.Call call) {
        JsonObject template = b.find("smsTemplates", "_id", call.vars.get("id"));
        if (template == null || !RewardEndpoints.uid(call).equals(BackendServer.text(template, "userId"))) {
            throw new BackendServer.Failure(404, "短信模板不存在");
        }
        return template;
    }

    /** Puts the sent title, content and signature on template, unless another of the user's templates has the title. */
    private static JsonObject write(BackendServer b, BackendServer.Call call, JsonObject template) {
        for (JsonObject t : RewardEndpoints.of(b, "smsTemplates", "userId", RewardEndpoints.uid(call))) {
            if (t != template && t.get("title").getAsString().equals(call.field("title"))) {
                throw new BackendServer.Failure(103000, "该标题的短信模板已存在");
            }
        }
        template.addProperty("title", call.field("title"));
        template.addProperty("content", call.field("content"));
        template.addProperty("signature", call.field("signature"));
        return template;
    }
}
