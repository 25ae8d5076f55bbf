/*
 * Handlers registered on BackendServer work out each answer on request by scanning the stored
 * record lists, so no count is kept between calls. own, and through it customers, leads and
 * histories, picks the records whose owner field equals the user's _id and, unless since is 0,
 * whose createdOn is at or after since, newest first. dashboard and the month statistics combine
 * these with monthStart and dayStart, which give midnight in the JVM's default time zone. rate
 * gives 0 when the whole is 0.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

/**
 * Part of the backend stand-in (see BackendServer): the endpoints that the app's dashboard screens and services call.
 * The figures are counted from the records the other parts keep: the user's "customers" (consultant_id), "saleLeads"
 * (userId), "histories" (userId; isOrder, isDeal, arriveOn), "retouchTasks" and test drives ("tryCarPacts"), this
 * month or today. Notices of a user are "userMessages" records (made by tests, see NoticeEndpoints); the lists behind
 * a notice are the customers (customerIds) or leads (saleLeadIds) it names.
 */
class DashboardEndpoints {

    /** Statuses of a customer still being followed. */
    static final List<String> FOLLOWED = List.of("有效客户", "意向客户", "申请战败", "订车客户", "订车申请战败");

    static void register(BackendServer b) {
        // 首页看板
        b.on("GET", "/back/data/mobile/homepage", false, call -> dashboard(b, call.user));
        b.on("GET", "/back/data/mobile/assistantHomeStat", false, call -> dashboard(b, call.user));
        // 通知所说的客户或线索
        b.on("GET", "/back/data/mobile/getLeadOrCustInfoByMsgId", false, call -> {
            JsonObject notice = NoticeEndpoints.notice(b, call.user, call.query.get("mid"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement id : array(notice, "customerIds")) {
                JsonObject c = customer(b, id.getAsString());
                if (c != null) rows.add(customerDto(b, c, call.user));
            }
            for (JsonElement id : array(notice, "saleLeadIds")) {
                JsonObject lead = b.find("saleLeads", "_id", id.getAsString());
                if (lead != null) {
                    JsonObject row = lead.deepCopy();
                    row.addProperty("id", text(lead, "_id"));
                    rows.add(row);
                }
            }
            return page(rows);
        });
        // 新建商谈记录: the user's contacts of today
        b.on("GET", "/back/data/moblie/160411/customerhistories", false, call -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject h : histories(b, call.user, dayStart())) {
                JsonObject row = historyDto(b, h);
                JsonObject c = customer(b, text(h, "customerId"));
                row.addProperty("id", text(h, "_id"));
                row.addProperty("cid", text(h, "customerId"));
                row.addProperty("name", text(c, "name"));
                row.addProperty("phone", text(c, "phone"));
                row.addProperty("willingLevel", text(c, "willingLevel"));
                row.addProperty("carType", text(c, "modelStat"));
                row.add("comments", NoticeEndpoints.comments(b, text(h, "_id")));
                rows.add(row);
            }
            return page(rows);
        });
        // 新增商谈: the user's contacts of today, with the store's average and highest count
        b.on("GET", "/back/data/mobile/dayNewHisoryCount", false, call -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject h : histories(b, call.user, dayStart())) rows.add(historyDto(b, h));
            JsonObject page = page(rows);
            int highest = 0, total = 0;
            List<JsonObject> colleagues = colleagues(b, call.user);
            for (JsonObject u : colleagues) {
                int n = histories(b, u, dayStart()).size();
                total += n;
                highest = Math.max(highest, n);
            }
            page.addProperty("myCount", rows.size());
            page.addProperty("avgCount", (double) total / colleagues.size());
            page.addProperty("highestCount", highest);
            return page;
        });
        // 本月新增意向客户 by where they stand now
        b.on("GET", "/back/data/mobile/monthNewCustomerStat", false, call -> {
            List<String> names = new ArrayList<>();
            for (JsonObject c : customers(b, call.user, monthStart())) {
                String status = text(c, "status");
                if (FOLLOWED.subList(0, 3).contains(status)) names.add("跟进中");
                else if (FOLLOWED.subList(3, 5).contains(status)) names.add("订车客户");
                else if ("战败客户".equals(status)) names.add("订车客户".equals(text(c, "loseSource")) ? "订车客户战败" : "意向客户战败");
                else names.add("成交客户");
            }
            JsonObject stat = stat(names);
            colleagueCounts(stat, b, call.user, true);
            return stat;
        });
        // 本月新增线索 by where they stand now: followed, defeated, or the customer they became
        b.on("GET", "/back/data/mobile/monthNewLeadStat", false, call -> {
            List<String> names = new ArrayList<>();
            for (JsonObject lead : leads(b, call.user, monthStart())) {
                String status = text(lead, "status");
                if ("无效".equals(status)) names.add("战败线索");
                else if (!"已转化".equals(status)) names.add("跟进中线索");
                else {
                    String customer = "意向客户";
                    for (JsonObject c : customers(b, call.user, 0)) {
                        if (!text(c, "phone").equals(text(lead, "phone"))) continue;
                        String s = text(c, "status");
                        customer = FOLLOWED.subList(0, 3).contains(s) ? "意向客户" : FOLLOWED.contains(s) ? "订车客户"
                                : "战败客户".equals(s) ? "战败客户" : "成交客户";
                    }
                    names.add(customer);
                }
            }
            JsonObject stat = stat(names);
            colleagueCounts(stat, b, call.user, false);
            return stat;
        });
    }

    private static JsonObject dashboard(BackendServer b, JsonObject user) {
        long month = monthStart(), day = dayStart();
        JsonObject d = new JsonObject();
        int validLeads = 0, validCustomers = 0;
        for (JsonObject lead : leads(b, user, 0)) {
            if (!"无效".equals(text(lead, "status")) && !"已转化".equals(text(lead, "status"))) validLeads++;
        }
        for (JsonObject c : customers(b, user, 0)) {
            if (FOLLOWED.contains(text(c, "status"))) validCustomers++;
        }
        d.addProperty("validLeadCount", validLeads);
        d.addProperty("validCustomerCount", validCustomers);
        d.addProperty("monthNewLeadCount", leads(b, user, month).size());
        d.addProperty("dayNewLeadCount", leads(b, user, day).size());
        int monthCustomers = customers(b, user, month).size();
        d.addProperty("monthNewCustomerCount", monthCustomers);
        d.addProperty("dayNewCustomerCount", customers(b, user, day).size());
        int orders = 0, deals = 0, monthArrivals = 0, dayArrivals = 0;
        for (JsonObject h : histories(b, user, 0)) {
            boolean thisMonth = time(h, "createdOn") >= month;
            if (thisMonth && bool(h, "isOrder")) orders++;
            if (thisMonth && bool(h, "isDeal")) deals++;
            if (time(h, "arriveOn") >= month) monthArrivals++;
            if (time(h, "arriveOn") >= day) dayArrivals++;
        }
        d.addProperty("monthToTalOrderCount", orders);
        d.addProperty("monthDealCount", deals);
        d.addProperty("dayArriveCount", dayArrivals);
        d.addProperty("dayNewHisoryCount", histories(b, user, day).size());
        int tryCars = 0;
        for (JsonObject p : TestDriveEndpoints.pacts(b, user)) {
            if (time(p, "createdOn") >= month) tryCars++;
        }
        d.addProperty("monthTryCarRate", rate(tryCars, monthArrivals));
        d.addProperty("monthDealRate", rate(deals, monthCustomers));
        d.addProperty("monthRetouchRealRate", retouchRate(b, user, month));
        d.addProperty("dayRetouchRealRate", retouchRate(b, user, day));
        return d;
    }

    /**
     * Of the user's call-back tasks due from since until now, the share that was done.
     */
    private static double retouchRate(BackendServer b, JsonObject user, long since) {
        int due = 0, done = 0;
        for (JsonObject t : b.records("retouchTasks")) {
            String owner = text(t, "userId");
            if (owner.isEmpty()) owner = text(customer(b, text(t, "customerId")), "consultant_id");
            long at = time(t, "scheduleDate");
            if (!owner.equals(text(user, "_id")) || at < since || at > System.currentTimeMillis()) continue;
            due++;
            if ("已回访".equals(text(t, "status"))) done++;
        }
        return rate(done, due);
    }

    /**
     * A month statistic: count and share of each name, in the order first met.
     */
    private static JsonObject stat(List<String> names) {
        JsonArray data = new JsonArray();
        for (String name : new java.util.LinkedHashSet<>(names)) {
            JsonObject row = new JsonObject();
            int count = java.util.Collections.frequency(names, name);
            row.addProperty("name", name);
            row.addProperty("count", count);
            row.addProperty("percent", rate(count, names.size()));
            data.add(row);
        }
        JsonObject stat = new JsonObject();
        stat.addProperty("myCount", names.size());
        stat.add("data", data);
        return stat;
    }

    /**
     * The store's average and highest count of new customers (or leads) this month.
     */
    private static void colleagueCounts(JsonObject stat, BackendServer b, JsonObject user, boolean customers) {
        List<JsonObject> colleagues = colleagues(b, user);
        int total = 0, highest = 0;
        for (JsonObject u : colleagues) {
            int n = customers ? customers(b, u, monthStart()).size() : leads(b, u, monthStart()).size();
            total += n;
            highest = Math.max(highest, n);
        }
        stat.addProperty("avgCount", (double) total / colleagues.size());
        stat.addProperty("highestCount", highest);
    }

    /**
     * A customer as the dashboard lists read it (DashBoardCustomerDTO): its dates in epoch milliseconds and, for a
     * notice of a task, the date of the user's latest task on the customer.
     */
    static JsonObject customerDto(BackendServer b, JsonObject c, JsonObject user) {
        JsonObject row = new JsonObject();
        for (String f : List.of("_id", "name", "phone", "consultant_id", "consultant", "willingLevel", "status", "saleEventId",
                "modelStat", "createReason", "userTag", "source", "mergeSource", "loseSource", "buyModelStat", "orderModelStat",
                "remark", "carType", "tag", "loseReason")) {
            JsonElement e = c.get(f);
            boolean array = List.of("carType", "tag", "loseReason").contains(f);
            if (e != null && !e.isJsonNull() && e.isJsonArray() == array && !e.isJsonObject()) row.add(f, e);
        }
        if (c.has("deposit") && c.get("deposit").isJsonPrimitive() && c.getAsJsonPrimitive("deposit").isNumber()) row.add("deposit", c.get("deposit"));
        row.addProperty("id", text(c, "id").isEmpty() ? text(c, "_id") : text(c, "id"));
        for (String f : List.of("createdOn", "latestContactOn", "orderOn", "buyOn", "statusOn", "scheduleDeliveryOn")) {
            if (time(c, f) > 0) row.addProperty(f, time(c, f));
        }
        for (JsonObject t : b.records("retouchTasks")) {
            String owner = text(t, "userId");
            if (text(t, "customerId").equals(text(c, "_id")) && (owner.isEmpty() || owner.equals(text(user, "_id")))) {
                row.addProperty("scheduleDate", time(t, "scheduleDate"));
            }
        }
        return row;
    }

    /**
     * A contact record as the dashboard lists read it (DashboardDayDcussionHistoryDTO), with its customer's name,
     * phone and status. Only fields of the type the app reads are taken over.
     */
    static JsonObject historyDto(BackendServer b, JsonObject h) {
        JsonObject row = new JsonObject();
        for (java.util.Map.Entry<String, JsonElement> e : h.entrySet()) {
            String f = e.getKey();
            JsonElement v = e.getValue();
            if (List.of("arriveOn", "leaveOn", "shopVisitOn", "confirmOn", "scheduleDeliveryOn", "duration", "applyLose").contains(f)) {
                if (time(h, f) > 0) row.addProperty(f, f.equals("duration") || f.equals("applyLose") ? v.getAsLong() : time(h, f));
            } else if (List.of("tag", "loseReason", "changeWillingLevel", "photo").contains(f)) {
                if (v.isJsonArray()) row.add(f, v);
            } else if (List.of("isDeal", "isOrder", "isManual").contains(f)) {
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isBoolean()) row.add(f, v);
            } else if (List.of("_id", "customerId", "reason", "description", "saleEventId", "introducedName", "introducedPhone",
                    "voiceRecordUrl", "secondaryModel", "buyModelStat", "tryModelStat", "orderModelStat", "rejectReason",
                    "source", "loseRemark", "applyLoseName", "deposit", "viewUrl", "answerUrl").contains(f)) {
                if (v.isJsonPrimitive()) row.add(f, v);
            }
        }
        JsonObject c = customer(b, text(h, "customerId"));
        row.addProperty("customerName", text(c, "name"));
        row.addProperty("customerPhone", text(c, "phone"));
        row.addProperty("status", text(c, "status"));
        return row;
    }

    static JsonObject customer(BackendServer b, String id) {
        JsonObject c = b.find("customers", "_id", id);
        return c != null ? c : b.find("customers", "id", id);
    }

    /** The user's customers created since (epoch ms). */
    static List<JsonObject> customers(BackendServer b, JsonObject user, long since) {
        return own(b.records("customers"), "consultant_id", user, since);
    }

    /** The user's leads created since. */
    static List<JsonObject> leads(BackendServer b, JsonObject user, long since) {
        return own(b.records("saleLeads"), "userId", user, since);
    }

    /** The user's contact records created since, newest first. */
    static List<JsonObject> histories(BackendServer b, JsonObject user, long since) {
        return own(b.records("histories"), "userId", user, since);
    }

    private static List<JsonObject> own(List<JsonObject> records, String field, JsonObject user, long since) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : records) {
            if (text(r, field).equals(text(user, "_id")) && (since == 0 || time(r, "createdOn") >= since)) list.add(r);
        }
        list.sort(Comparator.comparingLong((JsonObject r) -> time(r, "createdOn")).reversed());
        return list;
    }

    /** The users of the user's company, the user among them. */
    static List<JsonObject> colleagues(BackendServer b, JsonObject user) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject u : b.records("users")) {
            if (text(u.getAsJsonObject("company"), "_id").equals(text(user.getAsJsonObject("company"), "_id"))) list.add(u);
        }
        return list;
    }

    static JsonObject page(List<JsonObject> rows) {
        JsonArray data = new JsonArray();
        for (JsonObject r : rows) data.add(r);
        JsonObject page = new JsonObject();
        page.add("data", data);
        page.addProperty("total", rows.size());
        return page;
    }

    static double rate(int part, int whole) {
        return whole == 0 ? 0 : (double) part / whole;
    }

    static long monthStart() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dayStart());
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis();
    }

    static long dayStart() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * A date field in epoch milliseconds, whether kept as a number or as "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd");
     * 0 when absent or unreadable.
     */
    static long time(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        if (e == null || !e.isJsonPrimitive()) return 0;
        if (e.getAsJsonPrimitive().isNumber()) return e.getAsLong();
        String s = e.getAsString();
        try {
            return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(s).getTime();
        } catch (ParseException ex) {
            return 0;
        }
    }

    static JsonArray array(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static boolean bool(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean() && e.getAsBoolean();
    }

    static String text(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
    }
}
