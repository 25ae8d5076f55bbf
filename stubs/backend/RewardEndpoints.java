package backend;

import static backend.BackendServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Part of the backend stand-in (see BackendServer): the endpoints that the app's reward screens and services call.
 * <p>
 * Kinds kept here: "luckMoney" (a user's wallet entries: userId, content, rewardName, briefName, amount in yuan,
 * negative for a payout, createdOn), "signIns" (an opened sign-in red packet: userId, position, amount, signOn),
 * "points" (a user's points of one month, made by the office: userId, year, month, income, level, status),
 * "pointExchanges" (userId, points, exchangeOn; one point is worth one fen), "deals" (a closed deal, made by the
 * office: userId, dealOn), "thumbsUps" (fromUserId, toUserId, date as yyyy-MM) and "rewards" (fromUserId, toUserId,
 * money, praise, date). The wallet figures are sums over the entries; amounts the app reads as ints are in fen.
 * The reports count the customers ("customers", by consultant_id), contacts ("histories", by userId) and call-back
 * tasks ("retouchTasks", by userId or their customer's consultant_id; done once "已回访") that the other parts keep,
 * by their createdOn or scheduleDate.
 */
class RewardEndpoints {
    private static final String DATE = "yyyy-MM-dd HH:mm:ss";

    static void register(BackendServer b) {
        b.on("GET", "/mobile/151118/luckmoney/account", false, call -> wallet(b, call));
        b.on("GET", "/mobile/sendRedPack/valUser", false, call -> {
            String openId = text(call.user, "openId");
            JsonObject reply = new JsonObject();
            reply.addProperty("status", openId == null || openId.isEmpty() ? 1 : 0);
            reply.addProperty("message", openId == null || openId.isEmpty() ? "未关注服务号" : openId);
            return reply;
        });
        b.on("POST", "/mobile/sendRedPack/send", false, call -> send(b, call));
        b.on("GET", "/mobile/luckmoney/signin", false, call -> signIn(b, call));
        b.on("POST", "/mobile/luckmoney/open", false, call -> open(b, call));
        b.on("GET", "/mobile/151203/points/query", false, call -> points(b, call));
        b.on("POST", "/mobile/151203/points/exchange", false, call -> exchange(b, call));
        b.on("GET", "/back/data/dealRange/getDealRange", false, call -> dealRange(b, call));
        b.on("POST", "/back/data/dealRange/giveThumpUp", false, call -> thumbsUp(b, call));
        b.on("POST", "/back/data/dealRange/rewardMoney", false, call -> reward(b, call));
        b.on("GET", "/mobile/stat/customer", false, call -> counts(b, call, "customers", "consultant_id"));
        b.on("GET", "/mobile/stat/history", false, call -> counts(b, call, "histories", "userId"));
        b.on("GET", "/mobile/stat/retouch", false, call -> retouch(b, call));
        b.on("GET", "/mobile/stat/willinglevel", false, call -> willingLevels(b, call));
    }

    static String uid(BackendServer.Call call) {
        return call.user.get("_id").getAsString();
    }

    static String company(JsonObject user) {
        return user.getAsJsonObject("company").get("name").getAsString();
    }


    static String now() {
        return new SimpleDateFormat(DATE).format(new Date());
    }

    /** The records of kind whose field holds value. */
    static List<JsonObject> of(BackendServer b, String kind, String field, String value) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : b.records(kind)) {
            if (value.equals(text(o, field))) list.add(o);
        }
        return list;
    }

    /** Page start (counted from 1) of limit items; either query value missing means all. */
    static JsonArray page(List<JsonObject> list, BackendServer.Call call) {
        int from = 0, to = list.size();
        if (call.query.get("start") != null && call.query.get("limit") != null) {
            int limit = Integer.parseInt(call.query.get("limit"));
            from = Math.min(list.size(), Math.max(0, Integer.parseInt(call.query.get("start")) - 1) * limit);
            to = Math.min(list.size(), from + limit);
        }
        JsonArray data = new JsonArray();
        for (JsonObject o : list.subList(from, to)) data.add(o);
        return data;
    }

    static long fen(JsonObject entry) {
        return Math.round(entry.get("amount").getAsDouble() * 100);
    }

    /** The wallet balance in fen. */
    static long balance(BackendServer b, String userId) {
        long sum = 0;
        for (JsonObject e : of(b, "luckMoney", "userId", userId)) sum += fen(e);
        return sum;
    }

    static JsonObject addMoney(BackendServer b, JsonObject user, long fen, String name) {
        JsonObject entry = new JsonObject();
        entry.addProperty("userId", user.get("_id").getAsString());
        entry.addProperty("content", name);
        entry.addProperty("rewardName", name);
        entry.addProperty("briefName", company(user));
        entry.addProperty("amount", fen / 100.0);
        entry.addProperty("createdOn", now());
        return b.save("luckMoney", entry);
    }

    private static JsonObject wallet(BackendServer b, BackendServer.Call call) {
        String today = now().substring(0, 10);
        long total = 0, pay = 0, todayAmount = 0;
        List<JsonObject> shown = new ArrayList<>();
        String listType = call.query.get("listType");
        for (JsonObject e : of(b, "luckMoney", "userId", uid(call))) {
            long fen = fen(e);
            if (fen > 0) total += fen;
            else pay -= fen;
            if (fen > 0 && text(e, "createdOn").startsWith(today)) todayAmount += fen;
            if ("1".equals(listType) ? fen > 0 : !"2".equals(listType) || fen <= 0) shown.add(e);
        }
        shown.sort((x, y) -> text(y, "createdOn").compareTo(text(x, "createdOn")));
        JsonObject reply = new JsonObject();
        reply.addProperty("total", total);
        reply.addProperty("pay", pay);
        reply.addProperty("account", total - pay);
        reply.addProperty("todayAmount", todayAmount);
        reply.add("data", page(shown, call));
        return reply;
    }

    /** A payout of body.account fen to the user's WeChat: 1 to 200 yuan, within the balance. */
    private static JsonObject send(BackendServer b, BackendServer.Call call) {
        long fen = call.body.get("account").getAsLong();
        String openId = text(call.user, "openId");
        String refused = null;
        if (openId == null || openId.isEmpty()) refused = "未关注服务号，不能领取红包";
        else if (fen < 100 || fen > 20000) refused = "受微信额度限制每次只能领取1至200元";
        else if (fen > balance(b, uid(call))) refused = "钱包余额不足";
        if (refused == null) addMoney(b, call.user, -fen, "微信红包提现");
        JsonObject reply = new JsonObject();
        reply.addProperty("status", refused == null ? 200 : 400);
        reply.addProperty("message", refused == null ? "ok" : refused);
        return reply;
    }

    private static JsonObject signIn(BackendServer b, BackendServer.Call call) {
        String me = uid(call);
        String today = now().substring(0, 10);
        Calendar week = Calendar.getInstance();
        week.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        String weekStart = new SimpleDateFormat("yyyy-MM-dd").format(week.getTime());
        JsonArray mine = new JsonArray();
        List<String> days = new ArrayList<>();
        for (JsonObject s : of(b, "signIns", "userId", me)) {
            String day = text(s, "signOn").substring(0, 10);
            days.add(day);
            if (day.compareTo(weekStart) >= 0) mine.add(s);
        }
        JsonArray local = new JsonArray(), other = new JsonArray();
        List<JsonObject> all = new ArrayList<>(b.records("signIns"));
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject s = all.get(i);
            JsonObject user = b.find("users", "_id", text(s, "userId"));
            if (user == null || me.equals(text(s, "userId"))) continue;
            JsonArray to = company(user).equals(company(call.user)) ? local : other;
            if (to.size() >= (to == local ? 3 : 1)) continue;
            JsonObject line = new JsonObject();
            line.addProperty("name", text(user.getAsJsonObject("profile"), "name"));
            line.addProperty("phone", text(user.getAsJsonObject("profile"), "phone"));
            line.addProperty("message", "签到领到" + s.get("amount").getAsDouble() + "元");
            to.add(line);
        }
        int keep = 0;
        Calendar day = Calendar.getInstance();
        if (!days.contains(today)) day.add(Calendar.DATE, -1);
        SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
        while (days.contains(ymd.format(day.getTime()))) {
            keep++;
            day.add(Calendar.DATE, -1);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", days.contains(today) ? "122002" : "122001");
        reply.addProperty("message", days.contains(today) ? "今日已签到" : "今日未签到");
        reply.addProperty("account", balance(b, me) / 100.0);
        reply.addProperty("cumulativeDay", days.size());
        reply.addProperty("keepDay", keep);
        reply.add("signIn", mine);
        reply.add("local", local);
        reply.add("other", other);
        reply.addProperty("isDouble", false);
        return reply;
    }

    /** Opens packet body.position (0 to 10) once a day; its amount, 0.01 to 2.00 yuan, goes to the wallet. */
    private static JsonObject open(BackendServer b, BackendServer.Call call) {
        int position = call.body.get("position").getAsInt();
        if (position < 0 || position > 10) throw new BackendServer.Failure(400, "红包不存在");
        JsonObject reply = new JsonObject();
        String today = now().substring(0, 10);
        for (JsonObject s : of(b, "signIns", "userId", uid(call))) {
            if (text(s, "signOn").startsWith(today)) {
                reply.addProperty("status", 1);
                reply.addProperty("message", "今日已签到");
                return reply;
            }
        }
        long fen = 1 + ThreadLocalRandom.current().nextInt(200);
        JsonObject signIn = new JsonObject();
        signIn.addProperty("userId", uid(call));
        signIn.addProperty("position", position);
        signIn.addProperty("amount", fen / 100.0);
        signIn.addProperty("signOn", now());
        b.save("signIns", signIn);
        addMoney(b, call.user, fen, "签到红包");
        reply.addProperty("status", 0);
        reply.addProperty("amount", fen / 100.0);
        return reply;
    }

    /** Points not yet exchanged: all months' income less what was exchanged. */
    private static long available(BackendServer b, String userId) {
        long sum = 0;
        for (JsonObject p : of(b, "points", "userId", userId)) sum += p.get("income").getAsLong();
        for (JsonObject x : of(b, "pointExchanges", "userId", userId)) sum -= x.get("points").getAsLong();
        return sum;
    }

    private static JsonObject points(BackendServer b, BackendServer.Call call) {
        String me = uid(call);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        long yearIncome = 0, draw = 0;
        List<JsonObject> months = of(b, "points", "userId", me);
        for (JsonObject p : months) {
            if (p.get("year").getAsInt() == year) yearIncome += p.get("income").getAsLong();
        }
        for (JsonObject x : of(b, "pointExchanges", "userId", me)) draw += x.get("points").getAsLong();
        months.sort((x, y) -> y.get("year").getAsInt() * 100 + y.get("month").getAsInt()
                - x.get("year").getAsInt() * 100 - x.get("month").getAsInt());
        long income = available(b, me);
        JsonObject reply = new JsonObject();
        reply.addProperty("income", income);
        reply.addProperty("draw", draw);
        reply.addProperty("yearIncome", yearIncome);
        reply.addProperty("isExchange", income > 0);
        reply.add("data", page(months, call));
        return reply;
    }

    /** Exchanges all available points into the wallet, one point for one fen. */
    private static JsonObject exchange(BackendServer b, BackendServer.Call call) {
        long points = available(b, uid(call));
        JsonObject reply = new JsonObject();
        if (points <= 0) {
            reply.addProperty("status", 1);
            reply.addProperty("message", "暂无可兑换的积分");
            return reply;
        }
        JsonObject x = new JsonObject();
        x.addProperty("userId", uid(call));
        x.addProperty("points", points);
        x.addProperty("exchangeOn", call.body.get("exchangeOn").getAsLong());
        b.save("pointExchanges", x);
        addMoney(b, call.user, points, "积分兑换");
        reply.addProperty("status", 0);
        reply.addProperty("message", "已将" + points + "积分兑换为" + points / 100.0 + "元，存入钱包");
        return reply;
    }

    /** The month's (query date, yyyy-MM) deal ranking of the caller's company. */
    private static JsonObject dealRange(BackendServer b, BackendServer.Call call) {
        String month = call.query.get("date");
        if (month == null) throw new BackendServer.Failure(400, "缺少日期");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject user : b.records("users")) {
            if (!company(user).equals(company(call.user))) continue;
            String id = user.get("_id").getAsString();
            int deals = 0, praises = 0;
            boolean praised = false;
            double money = 0;
            for (JsonObject d : of(b, "deals", "userId", id)) if (text(d, "dealOn").startsWith(month)) deals++;
            for (JsonObject t : of(b, "thumbsUps", "toUserId", id)) {
                if (!month.equals(text(t, "date"))) continue;
                praises++;
                praised |= uid(call).equals(text(t, "fromUserId"));
            }
            for (JsonObject r : of(b, "rewards", "toUserId", id)) if (month.equals(text(r, "date"))) money += r.get("money").getAsDouble();
            JsonObject row = new JsonObject();
            row.addProperty("userId", id);
            row.addProperty("userName", text(user.getAsJsonObject("profile"), "name"));
            row.addProperty("image", text(user.getAsJsonObject("profile"), "image"));
            row.addProperty("dealCount", deals);
            row.addProperty("praiseCount", praises);
            row.addProperty("hasPraised", praised);
            row.addProperty("money", money);
            if (user.has("groupInfo")) row.add("groupInfo", user.get("groupInfo"));
            rows.add(row);
        }
        rows.sort((x, y) -> y.get("dealCount").getAsInt() - x.get("dealCount").getAsInt());
        JsonArray data = new JsonArray();
        for (int i = 0; i < rows.size(); i++) {
            JsonObject row = rows.get(i);
            boolean tie = i > 0 && rows.get(i - 1).get("dealCount").getAsInt() == row.get("dealCount").getAsInt();
            row.addProperty("range", tie ? rows.get(i - 1).get("range").getAsInt() : i + 1);
            data.add(row);
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        reply.addProperty("total", data.size());
        return reply;
    }

    private static JsonObject colleague(BackendServer b, BackendServer.Call call) {
        JsonObject to = b.find("users", "_id", call.field("toUserId"));
        if (to == null || !company(to).equals(company(call.user))) throw new BackendServer.Failure(404, "用户不存在");
        return to;
    }

    private static JsonObject thumbsUp(BackendServer b, BackendServer.Call call) {
        colleague(b, call);
        for (JsonObject t : of(b, "thumbsUps", "toUserId", call.field("toUserId"))) {
            if (uid(call).equals(text(t, "fromUserId")) && call.field("date").equals(text(t, "date"))) {
                throw new BackendServer.Failure(400, "已经赞过了哦~");
            }
        }
        JsonObject t = new JsonObject();
        t.addProperty("fromUserId", uid(call));
        t.addProperty("toUserId", call.field("toUserId"));
        t.addProperty("date", call.field("date"));
        b.save("thumbsUps", t);
        JsonObject reply = new JsonObject();
        reply.addProperty("message", "点赞成功");
        return reply;
    }

    private static JsonObject reward(BackendServer b, BackendServer.Call call) {
        colleague(b, call);
        double money;
        try {
            money = Double.parseDouble(call.field("money"));
        } catch (RuntimeException e) {
            money = 0;
        }
        if (money <= 0) throw new BackendServer.Failure(400, "打赏金额不正确");
        JsonObject r = new JsonObject();
        r.addProperty("fromUserId", uid(call));
        r.addProperty("toUserId", call.field("toUserId"));
        r.addProperty("money", money);
        r.addProperty("praise", call.field("praise"));
        r.addProperty("date", call.field("date"));
        b.save("rewards", r);
        JsonObject reply = new JsonObject();
        reply.addProperty("message", "打赏成功");
        return reply;
    }

    /** The caller's, the shop's average and the shop's highest count of kind this month and today. */
    private static JsonObject counts(BackendServer b, BackendServer.Call call, String kind, String owner) {
        String today = now().substring(0, 10);
        Map<String, int[]> counts = new HashMap<>();
        for (JsonObject user : b.records("users")) {
            if (company(user).equals(company(call.user))) counts.put(user.get("_id").getAsString(), new int[2]);
        }
        for (JsonObject r : b.records(kind)) {
            int[] c = counts.get(text(r, owner));
            String on = text(r, "createdOn");
            if (c == null || on == null) continue;
            if (on.startsWith(today.substring(0, 7))) c[0]++;
            if (on.startsWith(today)) c[1]++;
        }
        int maxMonth = 0, maxToday = 0, sumMonth = 0, sumToday = 0;
        for (int[] c : counts.values()) {
            maxMonth = Math.max(maxMonth, c[0]);
            maxToday = Math.max(maxToday, c[1]);
            sumMonth += c[0];
            sumToday += c[1];
        }
        int[] mine = counts.get(uid(call));
        JsonObject reply = new JsonObject();
        reply.addProperty("consultant_month", mine[0]);
        reply.addProperty("consultant_today", mine[1]);
        reply.addProperty("consultant_max_month", maxMonth);
        reply.addProperty("consultant_max_today", maxToday);
        reply.addProperty("shop_average_month", (float) sumMonth / counts.size());
        reply.addProperty("shop_average_today", (float) sumToday / counts.size());
        return reply;
    }

    /** The caller's call-back tasks scheduled this month and today, how many were done and the rates. */
    private static JsonObject retouch(BackendServer b, BackendServer.Call call) {
        String today = now().substring(0, 10);
        int[] month = new int[2], day = new int[2];
        for (JsonObject task : b.records("retouchTasks")) {
            String owner = text(task, "userId");
            if (owner == null && task.has("customer")) owner = text(task.getAsJsonObject("customer"), "consultant_id");
            String on = text(task, "scheduleDate");
            if (!uid(call).equals(owner) || on == null) continue;
            boolean done = "已回访".equals(text(task, "status"));
            if (on.startsWith(today.substring(0, 7))) {
                month[0]++;
                if (done) month[1]++;
            }
            if (on.startsWith(today)) {
                day[0]++;
                if (done) day[1]++;
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("retouch_reserve", month[0]);
        reply.addProperty("retouch_real", month[1]);
        reply.addProperty("retouch_real_rate", month[0] == 0 ? 0 : (double) month[1] / month[0]);
        reply.addProperty("dayRetouch_reserve", day[0]);
        reply.addProperty("dayRetouch_real", day[1]);
        reply.addProperty("dayRetouch_real_rate", day[0] == 0 ? 0 : (double) day[1] / day[0]);
        return reply;
    }

    /** The caller's followed customers (DashboardEndpoints.FOLLOWED) counted by willing level; total is their sum. */
    private static JsonObject willingLevels(BackendServer b, BackendServer.Call call) {
        Map<String, Integer> levels = new TreeMap<>();
        for (JsonObject c : of(b, "customers", "consultant_id", uid(call))) {
            String level = text(c, "willingLevel");
            if (DashboardEndpoints.FOLLOWED.contains(text(c, "status")) && level != null && !level.isEmpty()) levels.merge(level, 1, Integer::sum);
        }
        JsonArray data = new JsonArray();
        for (Map.Entry<String, Integer> e : levels.entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty("willingLevel", e.getKey());
            row.addProperty("count", e.getValue());
            data.add(row);
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        reply.addProperty("total", levels.values().stream().mapToInt(Integer::intValue).sum());
        return reply;
    }
}
