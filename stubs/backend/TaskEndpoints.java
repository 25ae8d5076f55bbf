/*
 * Registers the call-back task, arrival and phone call-back routes over records kept in the
 * BackendServer. Ownership is decided by mine, which falls back to the customer's consultant_id
 * when a task has no userId. Every task list goes through view, so the app gets an id field and
 * the embedded customer on a copy while the stored task stays unchanged. Task dates are parsed by
 * day with the shared SDF into the system zone's local date, and a date that will not parse ends
 * the request with status 500. A call-back starts in callHistory at callStatus 0, stamped with
 * callbackOn. The callstatus route moves it to 2 only when the phone reports a callOn at or after
 * that stamp. The lead reward is paid once per history, which is then marked rewarded. Paging in
 * arriveHistories counts start from 1 with a default limit of 1000, while the other routes answer
 * everything along with its total.
 */
package backend;

import static backend.BackendServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;

/**
 * Part of the backend stand-in (see BackendServer): the endpoints that the app's task screens and services call.
 *
 * Call-back tasks are "retouchTasks" records an office or the server's rules make (made by tests):
 * customerId (a "customers" record, sent with the task as its customer), userId (the consultant;
 * without it the customer's consultant_id), scheduleDate, status (待回访 while open, 审核中 once a
 * cancel is asked, 已回访 / 已取消 / 确认取消 when done), statusOn, source, reason, times, ... with
 * dates as "yyyy-MM-dd HH:mm:ss". Arrive tasks are "arriveTasks" records (customerId, userId,
 * scheduleDate). Arrivals are the "histories" of the user that carry arriveOn (and leaveOn), in
 * epoch milliseconds. A call-back call is a "histories" record with callStatus: 0 while it is being
 * put through, 2 once the phone got it, 1 or -1 when it failed; a lead's one is a
 * "saleLeadHistories" record; its reward is the company's leadIpReward (yuan), kept in the user's
 * "luckMoney".
 */
class TaskEndpoints {

    private static final List<String> DONE = List.of("已回访", "已取消", "确认取消");
    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    static void register(BackendServer b) {
        // 某天的回访任务: the tasks of the day, for today also the open ones left from earlier days
        b.on("GET", "/back/data/mobile/getRetouchTaskList", false, call -> {
            LocalDate day = Instant.ofEpochMilli(Long.parseLong(call.query.get("day"))).atZone(ZoneId.systemDefault()).toLocalDate();
            boolean today = day.equals(LocalDate.now());
            JsonArray data = new JsonArray();
            int finish = 0;
            for (JsonObject task : b.records("retouchTasks")) {
                if (!mine(b, task, call.user)) continue;
                LocalDate on = day(task, "scheduleDate");
                if (on.equals(day) || today && on.isBefore(day) && !DONE.contains(text(task, "status"))) {
                    data.add(view(b, task));
                    if ("已回访".equals(text(task, "status"))) finish++;
                }
            }
            JsonObject page = page(data);
            page.addProperty("finish", finish);
            page.addProperty("percent", (data.size() == 0 ? 0 : finish * 100 / data.size()) + "%");
            if (today) page.addProperty("time", SDF.format(new Date()));
            return page;
        });
        // flag 0: the open tasks due by today; 1: the open tasks of day; 3: the tasks done on day
        b.on("GET", "/mobile/retouchtasks", false, call -> {
            String flag = call.query.getOrDefault("flag", "0");
            LocalDate day = call.query.containsKey("day")
                    ? LocalDate.parse(call.query.get("day"), DateTimeFormatter.ofPattern("yyyy-M-d")) : LocalDate.now();
            JsonArray data = new JsonArray();
            for (JsonObject task : b.records("retouchTasks")) {
                if (!mine(b, task, call.user)) continue;
                boolean done = DONE.contains(text(task, "status"));
                LocalDate on = day(task, "scheduleDate");
                boolean wanted = flag.equals("3") ? done && day(task, task.has("statusOn") ? "statusOn" : "scheduleDate").equals(day)
                        : !done && (flag.equals("1") ? on.equals(day) : !on.isAfter(LocalDate.now()));
                if (wanted) data.add(view(b, task));
            }
            JsonObject page = page(data);
            if (flag.equals("0")) page.addProperty("time", SDF.format(new Date()));
            return page;
        });
        // 申请取消任务: the task waits for the office's approval
        b.on("POST", "/mobile/retouchtask/cancel/:id", false, call -> {
            JsonObject task = b.find("retouchTasks", "_id", call.vars.get("id"));
            if (task == null || !mine(b, task, call.user)) throw new BackendServer.Failure(404, "任务不存在");
            if (DONE.contains(text(task, "status"))) throw new BackendServer.Failure(400, "任务已结束，不能申请取消");
            String reason = call.field("cancelReason");
            if (reason == null || reason.isEmpty()) throw new BackendServer.Failure(400, "请填写申请原因");
            task.addProperty("status", "审核中");
            task.addProperty("cancelReason", reason);
            return new JsonObject();
        });
        // 客户的回访任务: flag 1 the open ones, earliest first
        b.on("GET", "/back/data/mobile/retouchtasks/querybycid", false, call -> {
            List<JsonObject> tasks = new java.util.ArrayList<>();
            for (JsonObject task : b.records("retouchTasks")) {
                if (mine(b, task, call.user) && call.query.get("cid").equals(text(task, "customerId"))
                        && !("1".equals(call.query.get("flag")) && DONE.contains(text(task, "status")))) {
                    tasks.add(task);
                }
            }
            tasks.sort((x, y) -> day(x, "scheduleDate").compareTo(day(y, "scheduleDate")));
            JsonArray data = new JsonArray();
            for (JsonObject task : tasks) data.add(view(b, task));
            return page(data);
        });
        b.on("GET", "/mobile/arrivetasks", false, call -> {
            JsonArray data = new JsonArray();
            for (JsonObject task : b.records("arriveTasks")) {
                if (mine(b, task, call.user)) data.add(view(b, task));
            }
            return page(data);
        });
        // 到店记录 of a day, or with time 2 of a month
        b.on("GET", "/back/data/mobile/arriveHistories", false, call -> {
            String period = call.query.get("period");
            String pattern = "2".equals(call.query.get("time")) ? "yyyy-MM" : "yyyy-MM-dd";
            JsonArray data = new JsonArray();
            for (JsonObject history : b.records("histories")) {
                if (!history.has("arriveOn") || !text(call.user, "_id").equals(text(history, "userId"))
                        || !new SimpleDateFormat(pattern).format(new Date(history.get("arriveOn").getAsLong())).equals(period)) {
                    continue;
                }
                JsonObject customer = b.find("customers", "_id", text(history, "customerId"));
                JsonObject arrival = new JsonObject();
                arrival.add("customer", customer == null ? new JsonObject() : customer);
                arrival.add("arriveOn", history.get("arriveOn"));
                if (history.has("leaveOn")) arrival.add("leaveOn", history.get("leaveOn"));
                arrival.addProperty("isRetained", customer != null && "保有客户".equals(text(customer, "status")) ? "是" : "否");
                if (customer != null) arrival.add("mergeSource", customer.get("mergeSource"));
                arrival.add("saleEventId", history.get("saleEventId"));
                data.add(arrival);
            }
            int limit = Integer.parseInt(call.query.getOrDefault("limit", "1000"));
            int from = Math.max(0, Integer.parseInt(call.query.getOrDefault("start", "1")) - 1) * limit;
            JsonArray slice = new JsonArray();
            for (int i = from; i < data.size() && i < from + limit; i++) slice.add(data.get(i));
            JsonObject page = page(slice);
            page.addProperty("total", data.size());
            return page;
        });
        // 回呼: the server rings the user and puts the call through; answers the call's history id
        b.on("POST", "/mobile/ip/callback", false, call -> {
            JsonObject customer = b.find("customers", "_id", call.field("customerId"));
            if (customer == null) return refused("客户不存在");
            JsonObject history = callHistory(call);
            history.addProperty("customerId", text(customer, "_id"));
            history.add("saleEventId", customer.get("saleEventId"));
            if (call.field("retouchTaskId") != null) history.addProperty("retouchTaskId", call.field("retouchTaskId"));
            return placed(b.save("histories", history));
        });
        b.on("POST", "/mobile/salelead/ip/callback", false, call -> {
            JsonObject lead = b.find("saleLeads", "_id", call.field("saleLeadsId"));
            if (lead == null || !text(call.user, "_id").equals(text(lead, "userId"))) return refused("线索不存在");
            JsonObject history = callHistory(call);
            history.addProperty("saleLeadId", text(lead, "_id"));
            return placed(b.save("saleLeadHistories", history));
        });
        // 线索专线外呼奖励: once a call, the amount the company set as leadIpReward (yuan), if any
        b.on("POST", "/back/data/leadHistory/rewardOfLeadIpCallout", false, call -> {
            JsonObject history = b.find("saleLeadHistories", "_id", call.field("historyId"));
            if (history == null || !text(call.user, "_id").equals(text(history, "userId"))) {
                throw new BackendServer.Failure(404, "通话不存在");
            }
            JsonObject company = b.find("companies", "_id", text(call.user.getAsJsonObject("company"), "_id"));
            JsonElement amount = company == null ? null : company.get("leadIpReward");
            JsonObject reply = new JsonObject();
            reply.addProperty("toastMsg", "");
            if (amount != null && amount.getAsDouble() > 0 && !history.has("rewarded")) {
                history.addProperty("rewarded", true);
                RewardEndpoints.addMoney(b, call.user, Math.round(amount.getAsDouble() * 100), "线索专线外呼奖励");
                reply.addProperty("toastMsg", "线索专线外呼奖励" + amount.getAsString() + "元");
            }
            return reply;
        });
        // 回呼状态: a call the phone logged after the call-back was asked for has got through
        b.on("GET", "/mobile/ip/callstatus", false, call -> {
            JsonObject history = b.find("histories", "_id", call.query.get("historyId"));
            if (history == null || !history.has("callStatus")) throw new BackendServer.Failure(404, "通话不存在");
            String callOn = call.query.get("callOn");
            if (history.get("callStatus").getAsInt() == 0 && callOn != null
                    && Long.parseLong(callOn) >= history.get("callbackOn").getAsLong()) {
                history.addProperty("callStatus", 2);
                history.addProperty("callOn", Long.parseLong(callOn));
            }
            JsonObject reply = new JsonObject();
            reply.add("status", history.get("callStatus"));
            return reply;
        });
        // 已记录的通话: the call times of the customer's contacts
        b.on("GET", "/mobile/151118/history/queryCall", false, call -> {
            JsonArray data = new JsonArray();
            for (JsonObject history : b.records("histories")) {
                if (history.has("callOn") && call.query.get("id").equals(text(history, "customerId"))) {
                    data.add(history.get("callOn"));
                }
            }
            return page(data);
        });
    }

    private static JsonObject callHistory(BackendServer.Call call) {
        JsonObject history = new JsonObject();
        history.addProperty("reason", "专线电话");
        history.addProperty("userId", text(call.user, "_id"));
        history.addProperty("createdOn", SDF.format(new Date()));
        history.addProperty("callbackOn", System.currentTimeMillis());
        history.addProperty("callStatus", 0);
        return history;
    }

    private static JsonObject placed(JsonObject history) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 0);
        reply.add("_id", history.get("_id"));
        return reply;
    }

    private static JsonObject refused(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 1);
        reply.addProperty("message", message);
        return reply;
    }

    /**
     * Whether the task is the user's: its userId, or without one its customer's consultant.
     */
    private static boolean mine(BackendServer b, JsonObject task, JsonObject user) {
        String owner = text(task, "userId");
        if (owner == null) {
            JsonObject customer = b.find("customers", "_id", text(task, "customerId"));
            owner = customer == null ? null : text(customer, "consultant_id");
        }
        return text(user, "_id").equals(owner);
    }

    /**
     * The task as the app reads it: with its id and its customer.
     */
    private static JsonObject view(BackendServer b, JsonObject task) {
        JsonObject copy = task.deepCopy();
        copy.add("id", task.get("_id"));
        JsonObject customer = b.find("customers", "_id", text(task, "customerId"));
        if (customer != null) copy.add("customer", customer);
        return copy;
    }

    private static LocalDate day(JsonObject record, String field) {
        try {
            return SDF.parse(text(record, field)).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        } catch (Exception e) {
            throw new BackendServer.Failure(500, "bad " + field + " in " + record);
        }
    }

    private static JsonObject page(JsonArray data) {
        JsonObject page = new JsonObject();
        page.add("data", data);
        page.addProperty("total", data.size());
        return page;
    }

}
