package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static backend.DashboardEndpoints.array;
import static backend.DashboardEndpoints.customer;
import static backend.DashboardEndpoints.text;
import static backend.DashboardEndpoints.time;

/**
 * Part of the backend stand-in (see BackendServer): the endpoints that the app's notice screens and services call.
 *
 * A notice is a "userMessages" record an office or the server's rules make (made by tests): userId (its reader),
 * msgType (e.g. "收到客户", "上级评价通知"; "1" for an announcement, which has no noticeFlag and is listed as
 * category 1, see MeEndpoints), noticeFlag (its category, "2" to "6"), content, title, createdOn
 * ("yyyy-MM-dd HH:mm:ss"), isRead, isDelete, and what it is about: customerIds, saleLeadIds or historyId. Comments on
 * a contact record ("histories") are "comments" records: historyId, userId and name of the writer, toUserId and nameTo
 * of the one answered, comment, createdOn; a superior's comments are made by tests, the user writes answers. The
 * names of those who praised a record are its "bravo" array. The web pages (back/page?auth=token) show the user's
 * stored data; the part after # picks the section shown.
 */
class NoticeEndpoints {

    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    static void register(BackendServer b) {
        // 通知列表: the user's notices, newest first; total is the number not read yet
        b.on("GET", "/back/data/moblie/usermessages", false, call -> notices(b, call.user, null));
        b.on("GET", "/back/data/mobile/getUserMsgByType", false, call -> notices(b, call.user, call.query.get("msgType")));
        b.on("POST", "/back/data/moblie/usermessages/hasRead", false, call -> {
            notice(b, call.user, call.field("id")).addProperty("isRead", true);
            return new JsonObject();
        });
        b.on("POST", "/back/data/mobile/usermessage/delete/:mid", false, call -> {
            notice(b, call.user, call.vars.get("mid")).addProperty("isDelete", true);
            return new JsonObject();
        });
        b.on("POST", "/back/data/mobile/deleteUserMessages", false, call -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement id : array(call.body, "msgIds")) found.add(notice(b, call.user, id.getAsString()));
            for (JsonObject n : found) n.addProperty("isDelete", true);
            return new JsonObject();
        });
        // 生日提醒: the customers the notice names
        b.on("GET", "/back/data/moblie/usermessage/birthday/:mid", false, call -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement id : array(notice(b, call.user, call.vars.get("mid")), "customerIds")) {
                JsonObject c = customer(b, id.getAsString());
                if (c != null) rows.add(c);
            }
            return DashboardEndpoints.page(rows);
        });

        // 评价记录: the user's contact records that have comments or praise, page start (from 1) of limit
        b.on("GET", "/mobilev1/comments", false, call -> commentPage(b, call, false));
        b.on("GET", "/back/data/mobile/historiesWithComments", false, call -> commentPage(b, call, true));
        b.on("GET", "/back/data/mobile/getHistoryAndCommentsByMsgId", false, call -> {
            JsonObject h = b.find("histories", "_id", text(notice(b, call.user, call.query.get("msgId")), "historyId"));
            if (h == null || !text(h, "userId").equals(text(call.user, "_id"))) throw new BackendServer.Failure(404, "商谈记录不存在");
            return commented(b, h, true);
        });
        // 回复: id is the contact record, createdById the user answered
        b.on("POST", "/mobile/customerhistory/comment", false, call -> {
            if (b.find("histories", "_id", call.field("id")) == null) throw new BackendServer.Failure(404, "商谈记录不存在");
            if (call.field("comment") == null || call.field("comment").trim().isEmpty()) throw new BackendServer.Failure(400, "请填写回复！");
            JsonObject to = b.find("users", "_id", call.field("createdById"));
            JsonObject comment = new JsonObject();
            comment.addProperty("historyId", call.field("id"));
            comment.addProperty("userId", text(call.user, "_id"));
            comment.addProperty("name", text(call.user, "name"));
            comment.addProperty("toUserId", call.field("createdById"));
            comment.addProperty("nameTo", text(to, "name"));
            comment.addProperty("comment", call.field("comment"));
            comment.addProperty("createdOn", SDF.format(new Date()));
            return b.save("comments", comment);
        });
        // 删除评论: only the writer's own
        b.on("POST", "/mobile/151118/comment/delete", false, call -> {
            JsonObject comment = b.find("comments", "_id", call.field("id"));
            if (comment == null) throw new BackendServer.Failure(404, "评论不存在");
            if (!text(comment, "userId").equals(text(call.user, "_id"))) throw new BackendServer.Failure(403, "只能删除自己的评论");
            b.records("comments").remove(comment);
            return new JsonObject();
        });

        // 网页: the sections the app's web screens open (#/...), each built from the user's records
        b.on("GET", "/back/page", false, call -> page(b, call.user));
    }

    /**
     * The user's notice with this id, else a 404.
     */
    static JsonObject notice(BackendServer b, JsonObject user, String id) {
        JsonObject n = id == null ? null : b.find("userMessages", "_id", id);
        if (n == null || !text(n, "userId").equals(text(user, "_id"))) throw new BackendServer.Failure(404, "通知不存在");
        return n;
    }

    private static JsonObject notices(BackendServer b, JsonObject user, String flag) {
        List<JsonObject> rows = new ArrayList<>();
        int unread = 0;
        for (JsonObject n : b.records("userMessages")) {
            if (!text(n, "userId").equals(text(user, "_id")) || "true".equals(text(n, "isDelete"))
                    || flag != null && !flag.equals(text(n, n.has("noticeFlag") ? "noticeFlag" : "msgType"))) continue;
            JsonObject row = new JsonObject();
            for (String f : List.of("_id", "content", "msgType", "title", "createdOn", "signature", "publishOn")) {
                if (n.has(f)) row.add(f, n.get(f));
            }
            boolean read = "true".equals(text(n, "isRead"));
            if (!read) unread++;
            row.addProperty("isRead", read);
            row.addProperty("isDelete", false);
            long minutes = (System.currentTimeMillis() - time(n, "createdOn")) / 60000;
            row.addProperty("timeDiff", minutes < 1 ? "刚刚" : minutes < 60 ? minutes + "分钟前"
                    : minutes < 1440 ? minutes / 60 + "小时前" : minutes / 1440 + "天前");
            rows.add(row);
        }
        rows.sort((x, y) -> Long.compare(time(y, "createdOn"), time(x, "createdOn")));
        JsonObject page = DashboardEndpoints.page(rows);
        page.addProperty("total", unread);
        return page;
    }

    /**
     * The comments on a contact record, oldest first, as the app reads them (CommentDTO): _id and id are the writer,
     * commentId the comment.
     */
    static JsonArray comments(BackendServer b, String historyId) {
        JsonArray list = new JsonArray();
        for (JsonObject c : b.records("comments")) {
            if (!text(c, "historyId").equals(historyId)) continue;
            JsonObject row = new JsonObject();
            row.addProperty("_id", text(c, "userId"));
            row.addProperty("id", text(c, "userId"));
            row.addProperty("commentId", text(c, "_id"));
            for (String f : List.of("historyId", "name", "nameTo", "comment", "createdOn")) row.addProperty(f, text(c, f));
            JsonObject writer = b.find("users", "_id", text(c, "userId"));
            JsonObject profile = writer == null ? null : writer.getAsJsonObject("profile");
            if (!text(profile, "image").isEmpty()) row.addProperty("icon", text(profile, "image"));
            list.add(row);
        }
        return list;
    }

    /**
     * A contact record with its comments and praise: as a dashboard record (DashBoardCommentInfoDTO) or as a
     * comment list entry (CommentInfoDTO).
     */
    private static JsonObject commented(BackendServer b, JsonObject h, boolean dashboard) {
        JsonObject row;
        if (dashboard) {
            row = DashboardEndpoints.historyDto(b, h);
        } else {
            row = new JsonObject();
            JsonObject c = customer(b, text(h, "customerId"));
            row.addProperty("historyId", text(h, "_id"));
            for (String f : List.of("customerId", "description", "reason", "saleEventId")) row.addProperty(f, text(h, f));
            row.addProperty("customerName", text(c, "name"));
            row.addProperty("customerPhone", text(c, "phone"));
            row.addProperty("status", text(c, "status"));
            row.addProperty("contactOn", SDF.format(new Date(time(h, "createdOn"))));
            if (h.has("photo") && h.get("photo").isJsonArray()) row.add("photo", h.get("photo"));
        }
        row.add("bravo", array(h, "bravo"));
        row.add("comment", comments(b, text(h, "_id")));
        return row;
    }

    private static JsonObject commentPage(BackendServer b, BackendServer.Call call, boolean dashboard) {
        List<JsonObject> found = new ArrayList<>();
        int comments = 0, bravos = 0;
        for (JsonObject h : DashboardEndpoints.histories(b, call.user, 0)) {
            int n = comments(b, text(h, "_id")).size();
            if (n == 0 && array(h, "bravo").size() == 0) continue;
            comments += n;
            bravos += array(h, "bravo").size();
            found.add(h);
        }
        int limit = Integer.parseInt(call.query.getOrDefault("limit", "10"));
        int from = Math.min(found.size(), Math.max(0, Integer.parseInt(call.query.getOrDefault("start", "1")) - 1) * limit);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject h : found.subList(from, Math.min(found.size(), from + limit))) rows.add(commented(b, h, dashboard));
        JsonObject page = DashboardEndpoints.page(rows);
        page.addProperty("total", found.size());
        page.addProperty("commentTotal", comments);
        page.addProperty("bravoTotal", bravos);
        return page;
    }

    /**
     * The web pages: one HTML document whose sections are shown by the address's #/... part (CSS :target).
     */
    private static String page(BackendServer b, JsonObject user) {
        long month = DashboardEndpoints.monthStart();
        List<String[]> tasks = new ArrayList<>(), arrivals = new ArrayList<>(), orders = new ArrayList<>(),
                deals = new ArrayList<>(), leads = new ArrayList<>(), pool = new ArrayList<>(), stock = new ArrayList<>(),
                models = new ArrayList<>();
        int tasksDone = 0, tryCars = 0;
        for (JsonObject t : b.records("retouchTasks")) {
            JsonObject c = customer(b, text(t, "customerId"));
            String owner = text(t, "userId").isEmpty() ? text(c, "consultant_id") : text(t, "userId");
            if (!owner.equals(text(user, "_id")) || time(t, "scheduleDate") < month) continue;
            if ("已回访".equals(text(t, "status"))) tasksDone++;
            tasks.add(new String[]{text(c, "name"), text(t, "scheduleDate"), text(t, "status")});
        }
        for (JsonObject h : DashboardEndpoints.histories(b, user, 0)) {
            JsonObject c = customer(b, text(h, "customerId"));
            if (time(h, "arriveOn") >= month) arrivals.add(new String[]{text(c, "name"), SDF.format(new Date(time(h, "arriveOn")))});
        }
        for (JsonObject p : TestDriveEndpoints.pacts(b, user)) {
            if (time(p, "createdOn") >= month) tryCars++;
        }
        for (JsonObject c : DashboardEndpoints.customers(b, user, 0)) {
            String status = text(c, "status");
            if (status.startsWith("订车")) orders.add(new String[]{text(c, "name"), text(c, "phone"), text(c, "orderModelStat")});
            if ("成交客户".equals(status) || "保有客户".equals(status)) deals.add(new String[]{text(c, "name"), text(c, "phone"), text(c, "buyModelStat")});
        }
        for (JsonObject lead : DashboardEndpoints.leads(b, user, 0)) {
            if (!"无效".equals(text(lead, "status")) && !"已转化".equals(text(lead, "status"))) {
                leads.add(new String[]{text(lead, "name"), text(lead, "phone"), text(lead, "createSource")});
            }
        }
        for (JsonObject c : b.records("customers")) {
            if ("战败客户".equals(text(c, "status")) && TestDriveEndpoints.sameCompany(b, c, user)) {
                pool.add(new String[]{text(c, "name"), text(c, "phone"), text(c, "loseSource")});
            }
        }
        for (JsonObject s : b.records("stocks")) stock.add(new String[]{text(s, "serial"), text(s, "model"), text(s, "color"), text(s, "vinNumber")});
        for (JsonObject m : b.records("models")) models.add(new String[]{text(m, "serial"), text(m, "model"), text(m, "price")});
        int newCustomers = DashboardEndpoints.customers(b, user, month).size();
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(esc(text(user, "name"))).append("</title><style>section{display:none}section:target{display:block}</style></head><body>");
        section(html, "/rateAnalyse/tasks", "回访完成率 " + percent(tasksDone, tasks.size()), new String[]{"客户", "计划回访", "状态"}, tasks);
        section(html, "/rateAnalyse/tryCar", "试驾率 " + percent(tryCars, arrivals.size()) + "（试驾 " + tryCars + "）", new String[]{"到店客户", "到店时间"}, arrivals);
        section(html, "/rateAnalyse/deal", "成交率 " + percent(deals.size(), newCustomers) + "（新增客户 " + newCustomers + "）", new String[]{"客户", "电话", "车型"}, deals);
        section(html, "/allorder", "订单 " + orders.size(), new String[]{"客户", "电话", "订车车型"}, orders);
        section(html, "/customer_deal", "交车 " + deals.size(), new String[]{"客户", "电话", "车型"}, deals);
        section(html, "/sale_lead", "跟踪线索 " + leads.size(), new String[]{"姓名", "电话", "来源"}, leads);
        section(html, "/customer_pool", "客户池 " + pool.size(), new String[]{"客户", "电话", "战败来源"}, pool);
        section(html, "/stockOverview", "库存 " + stock.size(), new String[]{"车系", "车型", "颜色", "车架号"}, stock);
        section(html, "/calculator", "车价计算器", new String[]{"车系", "车型", "指导价"}, models);
        section(html, "/calDescription", "车价计算器说明：车价 = 指导价 − 优惠 + 装潢", new String[]{"车系", "车型", "指导价"}, models);
        return html.append("</body></html>").toString();
    }

    private static void section(StringBuilder html, String id, String title, String[] heads, List<String[]> rows) {
        html.append("<section id=\"").append(id).append("\"><h3>").append(esc(title)).append("</h3><table><tr>");
        for (String h : heads) html.append("<th>").append(esc(h)).append("</th>");
        html.append("</tr>");
        for (String[] row : rows) {
            html.append("<tr>");
            for (String cell : row) html.append("<td>").append(esc(cell)).append("</td>");
            html.append("</tr>");
        }
        html.append("</table></section>");
    }

    private static String percent(int part, int whole) {
        return Math.round(DashboardEndpoints.rate(part, whole) * 100) + "%";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
