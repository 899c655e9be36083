package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * The app backend's endpoints that the settings-side screens call: main-api.example/suggest takes a
 * signed-in user's feedback (categories, text, contact) and keeps it in the data file's
 * "suggestions" list in memory; empty text or no session is refused with status 0.
 * appupdate/info answers the latest version from the data file's "version" entry.
 * <p>
 * The points mall (points.example, points-api.example and its paths on backup-api.example): the
 * data file's "tasks" (missions with their action, reward and whether they count once a day) and
 * "goods" (with category and stock, lowered in memory by each exchange), and the instructions text
 * "pointsInstructions". Each user has a wallet in memory: its score, income (one entry for each
 * mission done, the check-in calendar's days among them), expenses, exchanges, saved address and
 * the days made up: a make-up check-in (补签) checks in a past day for the price of the suppleCheck
 * mission's reward, at most its perMonth times a month. Replies carry code 100200 (an exchange
 * 100201) and msg; a missing session, a mission already done, a make-up of a day checked, of no
 * past day or with none left, or a redeem or make-up the wallet or stock can't cover is refused
 * with code 100400 and the reason. The request signature is not checked.
 */
final class PointsRoutes {
    private static final String POINTS = "points.example/";
    private static final String TASKS = "points-api.example/";
    private static final String BACKUP = "backup-api.example/";
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("yyyyMM");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final JsonObject data;
    private final Map<String, Wallet> wallets = new HashMap<>();

    private static final class Wallet {
        int score;
        final List<JsonObject> income = new ArrayList<>();
        final List<JsonObject> expense = new ArrayList<>();
        final List<JsonObject> exchanges = new ArrayList<>();
        JsonObject address;
        /** The days made up (yyyyMMdd), each with the month (yyyyMM) it was made up in. */
        final Map<String, String> madeUp = new HashMap<>();
    }

    private PointsRoutes(JsonObject data) {
        this.data = data;
    }

    static void addTo(StubServer server) {
        server.route("main-api.example/suggest", (params, body) -> suggest(server, params));
        server.route("main-api.example/appupdate/info", (params, body) -> {
            JsonObject version = server.data().getAsJsonObject("version").deepCopy();
            version.addProperty("status", 1);
            return version;
        });
        PointsRoutes points = new PointsRoutes(server.data());
        server.route(POINTS + "v1/task/list", (params, body) -> points.signedIn(params, points::tasks));
        server.route(TASKS + "v1/task/list", (params, body) -> points.signedIn(params, points::tasks));
        server.route(BACKUP + "v2/task/*", (params, body) -> points.signedIn(params, wallet -> points.complete(wallet, params.get("*"))));
        server.route(TASKS + "v2/task/calendar/check/suppleCheck", (params, body) -> points.signedIn(params,
                wallet -> points.calendar(wallet, params.getOrDefault("date", ""))));
        server.route(TASKS + "v2/task/supple/suppleCheck/check", (params, body) -> points.signedIn(params,
                wallet -> points.makeUp(wallet, params.getOrDefault("date", ""))));
        server.route(POINTS + "v1/user/getUserInfo", (params, body) -> points.signedIn(params, wallet -> {
            JsonObject user = new JsonObject();
            user.addProperty("score", wallet.score);
            return answer(100200, "ok", user);
        }));
        server.route(BACKUP + "v1/commodity/getList", (params, body) -> {
            JsonObject list = new JsonObject();
            list.add("purchases", points.data.get("goods"));
            return answer(100200, "ok", list);
        });
        server.route(BACKUP + "v1/commodity/commodity/*", (params, body) -> {
            JsonObject goods = StubServer.find(points.data, "goods", "id", params.get("*"));
            return goods == null ? answer(100400, "商品不存在", null) : answer(100200, "ok", goods);
        });
        server.route(BACKUP + "v1/usermanual/integral", (params, body) -> {
            JsonObject content = new JsonObject();
            content.add("content", points.data.get("pointsInstructions"));
            return answer(100200, "ok", content);
        });
        server.route(BACKUP + "v2/integral/income/*", (params, body) -> points.forSession(server.account(params.get("*")),
                wallet -> history(StubServer.page(newestFirst(wallet.income), params))));
        server.route(BACKUP + "v2/integral/expenditure/*", (params, body) -> points.forSession(server.account(params.get("*")),
                wallet -> history(newestFirst(wallet.expense))));
        server.route(BACKUP + "v1/exchange/myList", (params, body) -> points.signedIn(params, wallet -> {
            JsonObject list = new JsonObject();
            list.addProperty("count", wallet.exchanges.size());
            JsonArray records = new JsonArray();
            wallet.exchanges.forEach(records::add);
            list.add("records", records);
            return answer(100200, "ok", list);
        }));
        server.route(BACKUP + "v2/integral/getAddress", (params, body) -> points.signedIn(params,
                wallet -> answer(100200, "ok", wallet.address)));
        server.route(BACKUP + "v2/integral/cacheAddress", (params, body) -> points.signedIn(params, wallet -> {
            wallet.address = new JsonObject();
            for (String key : new String[]{"name", "phone", "address"}) {
                wallet.address.addProperty(key, params.getOrDefault(key, ""));
            }
            return answer(100200, "地址已保存", null);
        }));
        server.route(POINTS + "v1/commodity/exchange", (params, body) -> points.signedIn(params, wallet -> points.exchange(wallet, params)));
    }

    private static Map<String, Object> answer(int code, String msg, Object payload) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        answer.put("data", payload);
        return answer;
    }

    /** The entries as the score lists' "history". */
    private static Object history(Iterable<? extends JsonElement> entries) {
        JsonArray history = new JsonArray();
        entries.forEach(history::add);
        JsonObject list = new JsonObject();
        list.add("history", history);
        return answer(100200, "ok", list);
    }

    private Object signedIn(Map<String, String> params, Function<Wallet, Object> handler) {
        return forSession(params.get("sessionId"), handler);
    }

    private Object forSession(String session, Function<Wallet, Object> handler) {
        if (session == null || session.isEmpty()) {
            return answer(100400, "请先登录", null);
        }
        return handler.apply(wallets.computeIfAbsent(session, key -> new Wallet()));
    }

    /** The missions, grouped by their class, each with whether this wallet has done it (today, for a daily one). */
    private Object tasks(Wallet wallet) {
        Map<String, JsonArray> classes = new LinkedHashMap<>();
        for (JsonElement element : data.getAsJsonArray("tasks")) {
            JsonObject task = element.getAsJsonObject().deepCopy();
            task.addProperty("status", done(wallet, task));
            classes.computeIfAbsent(task.get("className").getAsString(), key -> new JsonArray()).add(task);
        }
        JsonArray missionClasses = new JsonArray();
        classes.forEach((name, missions) -> {
            JsonObject missionClass = new JsonObject();
            missionClass.addProperty("name", name);
            missionClass.add("missions", missions);
            missionClasses.add(missionClass);
        });
        JsonObject list = new JsonObject();
        list.add("missionClasses", missionClasses);
        return answer(100200, "ok", list);
    }

    private static boolean done(Wallet wallet, JsonObject task) {
        String today = LocalDate.now().format(DAY);
        boolean daily = task.get("daily").getAsBoolean();
        return wallet.income.stream().anyMatch(entry -> entry.get("action").equals(task.get("action"))
                && (!daily || entry.get("day").getAsString().equals(today)));
    }

    private Object complete(Wallet wallet, String id) {
        JsonObject task = StubServer.find(data, "tasks", "id", id);
        if (task == null) {
            return answer(100400, "任务不存在", null);
        }
        String name = task.get("name").getAsString();
        if (done(wallet, task)) {
            return answer(100400, (task.get("daily").getAsBoolean() ? "今天已经" : "已经") + name + "过了", null);
        }
        int reward = task.get("reward").getAsInt();
        wallet.score += reward;
        LocalDateTime now = LocalDateTime.now();
        JsonObject entry = new JsonObject();
        entry.add("action", task.get("action"));
        entry.addProperty("day", now.format(DAY));
        entry.addProperty("taskName", name);
        entry.addProperty("integralValue", String.valueOf(reward));
        entry.addProperty("time", now.format(TIME));
        wallet.income.add(entry);
        JsonObject result = new JsonObject();
        result.addProperty("reward", reward);
        return answer(100200, name + "成功，积分+" + reward, result);
    }

    /** The days of month (yyyyMM) with a check-in, made up or not, newest first, and the supplement check-ins left. */
    private Object calendar(Wallet wallet, String month) {
        List<String> checked = checkedDays(wallet);
        checked.sort(Collections.reverseOrder());
        JsonArray days = new JsonArray();
        checked.stream().filter(day -> day.startsWith(month)).forEach(days::add);
        JsonObject calendar = new JsonObject();
        calendar.addProperty("remainCount", makeUpsLeft(wallet, month));
        calendar.add("checkedDates", days);
        return answer(100200, "ok", calendar);
    }

    private static List<String> checkedDays(Wallet wallet) {
        List<String> days = new ArrayList<>(wallet.madeUp.keySet());
        for (JsonObject entry : wallet.income) {
            if ("sign".equals(entry.get("action").getAsString())) {
                days.add(entry.get("day").getAsString());
            }
        }
        return days;
    }

    /** The suppleCheck mission's perMonth, less the make-ups done in month (yyyyMM). */
    private int makeUpsLeft(Wallet wallet, String month) {
        int left = StubServer.find(data, "tasks", "action", "suppleCheck").get("perMonth").getAsInt();
        for (String madeIn : wallet.madeUp.values()) {
            left -= madeIn.equals(month) ? 1 : 0;
        }
        return left;
    }

    /** Checks in the past day (yyyyMMdd) for the suppleCheck mission's reward in points. */
    private Object makeUp(Wallet wallet, String day) {
        LocalDateTime now = LocalDateTime.now();
        int price = StubServer.find(data, "tasks", "action", "suppleCheck").get("reward").getAsInt();
        if (checkedDays(wallet).contains(day)) {
            return answer(100400, "这一天已经签到过了", null);
        }
        if (!day.matches("\\d{8}") || day.compareTo(now.format(DAY)) >= 0) {
            return answer(100400, "只能补签今天以前的日子", null);
        }
        if (makeUpsLeft(wallet, now.format(MONTH)) <= 0) {
            return answer(100400, "本月的补签次数已用完", null);
        }
        if (wallet.score < price) {
            return answer(100400, "积分不足", null);
        }
        wallet.score -= price;
        wallet.madeUp.put(day, now.format(MONTH));
        JsonObject expense = new JsonObject();
        expense.addProperty("integralValue", "-" + price);
        expense.addProperty("commodityName", "补签" + day);
        expense.addProperty("time", now.format(TIME));
        wallet.expense.add(expense);
        return answer(100200, "补签成功，积分-" + price, null);
    }

    private static List<JsonObject> newestFirst(List<JsonObject> entries) {
        List<JsonObject> newest = new ArrayList<>(entries);
        Collections.reverse(newest);
        return newest;
    }

    /** Redeems purchaseId (in categoryId, 0 for none): takes its price, lowers its stock, records it. */
    private Object exchange(Wallet wallet, Map<String, String> params) {
        JsonObject goods = StubServer.find(data, "goods", "id", params.getOrDefault("purchaseId", ""));
        if (goods == null || goods.get("status").getAsInt() != 1) {
            return answer(100400, "该商品已下架", null);
        }
        JsonObject category = StubServer.find(goods, "category", "id", params.getOrDefault("categoryId", "0"));
        if (goods.get("stock").getAsInt() <= 0 || (category != null && category.get("stock").getAsInt() <= 0)) {
            return answer(100400, "已售罄", null);
        }
        int price = goods.get("discountScore").getAsInt() != 0 ? goods.get("discountScore").getAsInt() : goods.get("needScore").getAsInt();
        if (wallet.score < price) {
            return answer(100400, "积分不足", null);
        }
        wallet.score -= price;
        goods.addProperty("stock", goods.get("stock").getAsInt() - 1);
        if (category != null) {
            category.addProperty("stock", category.get("stock").getAsInt() - 1);
        }
        String name = goods.get("name").getAsString() + (category == null ? "" : "（" + category.get("name").getAsString() + "）");
        String time = LocalDateTime.now().format(TIME);
        JsonObject expense = new JsonObject();
        expense.addProperty("integralValue", "-" + price);
        expense.addProperty("commodityName", name);
        expense.addProperty("time", time);
        wallet.expense.add(expense);
        JsonObject record = new JsonObject();
        record.addProperty("code", "");
        record.add("imageUrl", goods.get("picUrl"));
        record.addProperty("name", name);
        record.addProperty("time", time);
        record.addProperty("score", price);
        record.addProperty("status", 0);
        record.add("type", goods.get("type"));
        wallet.exchanges.add(record);
        return answer(100201, "兑换成功", null);
    }

    private static Object suggest(StubServer server, Map<String, String> params) {
        String content = params.getOrDefault("content", "");
        String session = params.getOrDefault("session", "");
        if (content.isEmpty() || session.isEmpty()) {
            Map<String, Object> refused = StubServer.ok(null);
            refused.put("status", 0);
            refused.put("message", session.isEmpty() ? "请先登录" : "反馈内容不能为空");
            return refused;
        }
        JsonObject suggestion = new JsonObject();
        suggestion.addProperty("session", session);
        suggestion.addProperty("categrayId", params.getOrDefault("categrayId", ""));
        suggestion.addProperty("content", content);
        suggestion.addProperty("contact", params.getOrDefault("contact", ""));
        StubServer.list(server.data(), "suggestions").add(suggestion);
        Map<String, Object> answer = StubServer.ok(null);
        answer.put("message", "感谢您的反馈");
        return answer;
    }
}
