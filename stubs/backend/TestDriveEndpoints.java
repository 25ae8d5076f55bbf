package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Part of the backend stand-in (see BackendServer): the endpoints that the app's testdrive screens and services call.
 * A test-drive agreement ("tryCarPacts") is made by the app with the customer's name, phone, ID number, car and
 * photo URLs; the customer signs it and answers its feedback form on the pages of /mobile/tryCarPact/..., which
 * are open (the customer has no token). The app's own URLs name https://crm.example; the app puts the sa.server
 * setting in place of that host.
 */
class TestDriveEndpoints {

    static final String PAGES = "https://crm.example/mobile/tryCarPact/";

    static void register(BackendServer b) {
        // Signed test drives of the user by day (time 3, period yyyy-MM-dd) or by month (time 2, period
        // yyyy-MM); start is the page number, from 1.
        b.on("GET", "/back/data/mobile/getTryCarPacts", false, call -> {
            String format = "2".equals(call.query.get("time")) ? "yyyy-MM" : "yyyy-MM-dd";
            JsonArray data = new JsonArray();
            List<JsonObject> pacts = pacts(b, call.user);
            pacts.removeIf(p -> !new SimpleDateFormat(format).format(new Date(p.get("createdOn").getAsLong()))
                    .equals(call.query.get("period")));
            int limit = Integer.parseInt(call.query.get("limit"));
            int from = (Math.max(Integer.parseInt(call.query.get("start")), 1) - 1) * limit;
            for (int i = from; i < pacts.size() && i < from + limit; i++) {
                JsonObject p = pacts.get(i);
                JsonObject row = new JsonObject();
                row.addProperty("pactId", id(p));
                row.addProperty("viewUrl", PAGES + "view/" + id(p));
                row.addProperty("custName", p.get("name").getAsString());
                row.addProperty("custPhone", p.get("phone").getAsString());
                JsonObject customer = customer(b, call.user, p.get("phone").getAsString());
                if (customer != null) row.addProperty("custId", id(customer));
                JsonObject lead = SaleLeadEndpoints.leadOfPhone(b, call.user, p.get("phone").getAsString());
                if (lead != null) row.addProperty("saleLeadId", id(lead));
                row.add("modelStat", p.get("modelStat"));
                row.add("answerId", p.get("answerId"));
                row.add("createdOn", p.get("createdOn"));
                data.add(row);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("total", pacts.size());
            reply.addProperty("answerUrl", PAGES + "answer/");
            reply.addProperty("questionUrl", PAGES + "question/");
            reply.add("data", data);
            return reply;
        });

        // A new agreement; one signed agreement per phone number and day in a company. Answers the page the
        // customer signs on.
        b.on("POST", "/back/data/tryCarPact/add", false, call -> {
            for (String field : new String[]{"name", "phone", "cardId", "serialId"}) {
                if (call.field(field) == null || call.field(field).trim().isEmpty()) {
                    throw new BackendServer.Failure(400, "试驾信息不完整：" + field);
                }
            }
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            for (JsonObject p : b.records("tryCarPacts")) {
                if (p.get("signedOn") != null && sameCompany(b, p, call.user) && p.get("phone").getAsString().equals(call.field("phone"))
                        && new SimpleDateFormat("yyyy-MM-dd").format(new Date(p.get("createdOn").getAsLong())).equals(today)) {
                    throw new BackendServer.Failure(400, "该客户当天已签协议");
                }
            }
            JsonObject pact = call.body.deepCopy();
            pact.addProperty("userId", id(call.user));
            pact.addProperty("createdOn", System.currentTimeMillis());
            pact.addProperty("modelStat", modelName(b, call.field("serialId")));
            b.save("tryCarPacts", pact);
            JsonObject reply = new JsonObject();
            reply.addProperty("status", "200");
            reply.addProperty("url", PAGES + "sign/" + id(pact));
            reply.addProperty("tryCarPactId", id(pact));
            return reply;
        });

        // The customer's pages: the agreement, signing it, the feedback form and its answer.
        b.on("GET", "/mobile/tryCarPact/view/:id", true, call -> pact(b, call.vars.get("id")));
        b.on("GET", "/mobile/tryCarPact/sign/:id", true, call -> pact(b, call.vars.get("id")));
        b.on("POST", "/mobile/tryCarPact/sign/:id", true, call -> {
            JsonObject pact = pact(b, call.vars.get("id"));
            pact.addProperty("signedOn", System.currentTimeMillis());
            return pact;
        });
        b.on("GET", "/mobile/tryCarPact/question/:id", true, call -> pact(b, call.vars.get("id")));
        b.on("POST", "/mobile/tryCarPact/question/:id", true, call -> {
            JsonObject pact = pact(b, call.vars.get("id"));
            JsonObject answer = call.body.deepCopy();
            answer.addProperty("pactId", id(pact));
            answer.addProperty("answeredOn", System.currentTimeMillis());
            b.save("tryCarAnswers", answer);
            pact.addProperty("answerId", id(answer));
            return answer;
        });
        b.on("GET", "/mobile/tryCarPact/answer/:id", true, call -> {
            JsonObject answer = b.find("tryCarAnswers", "pactId", call.vars.get("id"));
            if (answer == null) throw new BackendServer.Failure(404, "尚未反馈");
            return answer;
        });

        // After signing: status 200 and the day's count once the customer has signed, else status 400.
        b.on("GET", "/back/data/tryCarToast", false, call -> {
            JsonObject pact = pact(b, call.query.get("tryCarPactId"));
            JsonObject reply = new JsonObject();
            if (pact.get("signedOn") == null) {
                reply.addProperty("status", "400");
                reply.addProperty("toastMsg", "客户尚未签署试驾协议");
            } else {
                int count = 0;
                String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                for (JsonObject p : pacts(b, call.user)) {
                    if (new SimpleDateFormat("yyyy-MM-dd").format(new Date(p.get("signedOn").getAsLong())).equals(today)) {
                        count++;
                    }
                }
                reply.addProperty("status", "200");
                reply.addProperty("toastMsg", "试驾协议已签署，今日已完成" + count + "次试驾");
            }
            return reply;
        });

        // Sends the feedback form's link to a phone number; the message is kept.
        b.on("POST", "/back/data/tryCarPact/sendQuestionMsg", false, call -> {
            JsonObject pact = pact(b, call.field("pactId"));
            if (call.field("phone") == null || call.field("phone").trim().isEmpty()) {
                throw new BackendServer.Failure(400, "手机号码不能为空");
            }
            JsonObject message = new JsonObject();
            message.addProperty("pactId", id(pact));
            message.addProperty("phone", call.field("phone"));
            message.addProperty("text", PAGES + "question/" + id(pact));
            message.addProperty("userId", id(call.user));
            message.addProperty("sentOn", System.currentTimeMillis());
            return b.save("tryCarPactMessages", message);
        });

        // Today's test drives of the user, one row per signed agreement.
        b.on("GET", "/back/data/tryCar/todayDetail", false, call -> {
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            JsonArray data = new JsonArray();
            for (JsonObject p : pacts(b, call.user)) {
                if (!new SimpleDateFormat("yyyy-MM-dd").format(new Date(p.get("createdOn").getAsLong())).equals(today)) continue;
                JsonObject row = new JsonObject();
                row.add("name", p.get("name"));
                row.add("carType", p.get("modelStat"));
                row.add("custPhone", p.get("phone"));
                JsonObject customer = customer(b, call.user, p.get("phone").getAsString());
                if (customer != null) {
                    row.addProperty("custId", id(customer));
                    row.add("custProperty", customer.get("status"));
                }
                JsonObject lead = SaleLeadEndpoints.leadOfPhone(b, call.user, p.get("phone").getAsString());
                if (lead != null) row.addProperty("saleLeadId", id(lead));
                data.add(row);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("total", data.size());
            reply.add("data", data);
            return reply;
        });
    }

    static String id(JsonObject record) {
        return record.get("_id").getAsString();
    }

    static JsonObject pact(BackendServer b, String id) {
        JsonObject pact = b.find("tryCarPacts", "_id", id);
        if (pact == null) throw new BackendServer.Failure(404, "试驾协议不存在");
        return pact;
    }

    /**
     * The user's signed agreements, newest first.
     */
    static List<JsonObject> pacts(BackendServer b, JsonObject user) {
        List<JsonObject> pacts = new java.util.ArrayList<>();
        for (JsonObject p : b.records("tryCarPacts")) {
            if (id(user).equals(p.get("userId").getAsString()) && p.get("signedOn") != null) pacts.add(0, p);
        }
        return pacts;
    }

    /**
     * Whether record belongs to a user of the same company as user: by its owner (userId, or consultant_id
     * for a customer) or by its companyId.
     */
    static boolean sameCompany(BackendServer b, JsonObject record, JsonObject user) {
        JsonElement userId = record.has("userId") ? record.get("userId") : record.get("consultant_id");
        JsonObject owner = userId == null || userId.isJsonNull() ? null : b.find("users", "_id", userId.getAsString());
        String company = user.getAsJsonObject("company").get("_id").getAsString();
        JsonElement companyId = record.get("companyId");
        return owner != null && company.equals(owner.getAsJsonObject("company").get("_id").getAsString())
                || companyId != null && !companyId.isJsonNull() && company.equals(companyId.getAsString());
    }

    /**
     * The company's customer with this phone, if the customer part stored one.
     */
    static JsonObject customer(BackendServer b, JsonObject user, String phone) {
        for (JsonObject c : b.records("customers")) {
            if (c.get("phone") != null && phone.equals(c.get("phone").getAsString()) && sameCompany(b, c, user)) return c;
        }
        return null;
    }

    /**
     * The name of a stored car series or model with this id, else the id as sent.
     */
    static String modelName(BackendServer b, String serialId) {
        for (String[] kind : new String[][]{{"models", "model"}, {"serials", "serial"}}) {
            JsonObject s = b.find(kind[0], "_id", serialId);
            if (s != null && s.get(kind[1]) != null) return s.get(kind[1]).getAsString();
        }
        return serialId;
    }
}
