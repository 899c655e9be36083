package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * What the radio tab's programme page calls besides playback: listeners' comments (v2/message),
 * kept per origin and episode or on-air id in the data file's "comments" list in memory, newest
 * first and paged as asked; a signed-in user's post is added to it, and can be taken back. The
 * reward: pay/payorder makes an unpaid WeChat Pay order (kept in "payOrders"; nothing here pays
 * it) with the fields the app hands to the WeChat SDK, and pay/patron lists who paid for a
 * programme ("patrons", none until an order is paid).
 */
final class RadioRoutes {
    private static final String API = "main-api.example/";
    private static final String OK = "100200";
    /** The merchant key the pay sign is made with: a made-up stand-in. */
    private static final String PAY_KEY = "stand-in-merchant-key";

    private final JsonObject data;

    private RadioRoutes(JsonObject data) {
        this.data = data;
    }

    static void addTo(StubServer stub) {
        RadioRoutes routes = new RadioRoutes(stub.data());
        stub.route(API + "v2/message", (params, body) -> !body.isEmpty() ? routes.post(body, stub)
                : params.containsKey("id") ? routes.delete(params) : routes.comments(params));
        stub.route(API + "pay/patron", (params, body) -> routes.patrons(params));
        stub.route(API + "pay/payorder", (params, body) -> routes.order(params));
    }

    /** One page of the episode's comments, newest first, and all of the session's own. */
    private Map<String, Object> comments(Map<String, String> params) {
        String session = params.getOrDefault("sessionId", "");
        List<JsonObject> episode = new ArrayList<>();
        JsonArray own = new JsonArray();
        JsonArray all = StubServer.list(data, "comments");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject comment = all.get(i).getAsJsonObject();
            if (comment.get("origin").getAsString().equals(params.get("origin"))
                    && comment.get("episodeId").getAsString().equals(params.get("episodeId"))) {
                episode.add(shown(comment));
                if (!session.isEmpty() && session.equals(comment.get("sessionId").getAsString())) {
                    own.add(shown(comment));
                }
            }
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("status", OK);
        answer.put("episodeMessage", StubServer.page(episode, params));
        answer.put("userMessage", own);
        return answer;
    }

    /** The comment as listed: everything but the poster's session. */
    private static JsonObject shown(JsonObject comment) {
        JsonObject item = comment.deepCopy();
        item.remove("sessionId");
        return item;
    }

    /** A new comment (the app's JSON); refused without a session or text. */
    private Map<String, Object> post(String body, StubServer stub) {
        JsonObject sent = JsonParser.parseString(body).getAsJsonObject();
        String session = sent.has("sessionId") ? stub.account(sent.get("sessionId").getAsString()) : "";
        String content = sent.has("content") ? sent.get("content").getAsString().trim() : "";
        Map<String, Object> answer = new HashMap<>();
        if (session.isEmpty() || content.isEmpty()) {
            answer.put("status", "100400");
            answer.put("msg", session.isEmpty() ? "请先登录" : "留言内容不能为空");
            return answer;
        }
        JsonArray comments = StubServer.list(data, "comments");
        JsonObject comment = new JsonObject();
        comment.addProperty("id", "c" + (comments.size() + 1));
        comment.add("origin", sent.get("origin"));
        comment.add("episodeId", sent.get("episodeId"));
        comment.addProperty("sessionId", session);
        comment.add("userName", sent.get("userName"));
        comment.add("userPic", sent.get("userPic"));
        comment.addProperty("content", content);
        comment.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        comment.addProperty("ding", 0);
        comments.add(comment);
        answer.put("status", OK);
        answer.put("msg", "ok");
        return answer;
    }

    /** Takes back the session's own comment with this id (the app's PUT). */
    private Map<String, Object> delete(Map<String, String> params) {
        JsonArray comments = StubServer.list(data, "comments");
        Map<String, Object> answer = new HashMap<>();
        for (int i = 0; i < comments.size(); i++) {
            JsonObject comment = comments.get(i).getAsJsonObject();
            if (comment.get("id").getAsString().equals(params.get("id")) && !params.getOrDefault("sessionId", "").isEmpty()
                    && comment.get("sessionId").getAsString().equals(params.get("sessionId"))) {
                comments.remove(i);
                answer.put("status", OK);
                return answer;
            }
        }
        answer.put("status", "100400");
        answer.put("msg", "没有这条留言");
        return answer;
    }

    /** Who paid for the programme, as avatar and name. */
    private Map<String, Object> patrons(Map<String, String> params) {
        JsonArray patrons = new JsonArray();
        for (JsonElement element : StubServer.list(data, "patrons")) {
            JsonObject patron = element.getAsJsonObject();
            if (patron.get("programType").getAsString().equals(params.get("programType"))
                    && patron.get("programId").getAsString().equals(params.get("programId"))) {
                patrons.add(patron);
            }
        }
        Map<String, Object> answer = StubServer.ok(null);
        answer.put("patrons", patrons);
        return answer;
    }

    /** An unpaid order for a signed-in user's reward of totalFee (hundredths), with its pay request. */
    private Map<String, Object> order(Map<String, String> params) {
        Map<String, Object> answer = new HashMap<>();
        long fee = Long.parseLong(params.getOrDefault("totalFee", "0"));
        if (params.getOrDefault("sessionId", "").isEmpty() || fee <= 0) {
            answer.put("status", "100400");
            answer.put("message", fee <= 0 ? "金额错误" : "请先登录");
            return answer;
        }
        JsonArray orders = StubServer.list(data, "payOrders");
        JsonObject order = new JsonObject();
        // The prepayid is only "wx" and a running count, not one got from WeChat Pay's unified
        // order as a real prepayid is, so WeChat Pay does not know it and a payment the app starts
        // with it cannot go through.
        order.addProperty("prepayid", "wx" + (orders.size() + 1));
        for (String key : new String[]{"programType", "programId", "totalFee", "sessionId", "wechatName", "wechatUrl"}) {
            order.addProperty(key, params.getOrDefault(key, ""));
        }
        order.addProperty("paid", false);
        orders.add(order);
        answer.put("status", OK);
        // The partnerid is the same fixed value for every order, where WeChat Pay expects the
        // merchant's own number.
        answer.put("partnerid", "1900000000");
        answer.put("prepayid", order.get("prepayid").getAsString());
        answer.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        answer.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // The signed string leaves out appid, which WeChat Pay's app-pay sign covers along with
        // noncestr, package, partnerid, prepayid and timestamp, and it is keyed with a made-up
        // merchant key, so WeChat Pay would not accept this sign.
        answer.put("sign", md5("noncestr=" + answer.get("noncestr") + "&package=Sign=WXPay&partnerid=" + answer.get("partnerid")
                + "&prepayid=" + answer.get("prepayid") + "&timestamp=" + answer.get("timestamp") + "&key=" + PAY_KEY));
        return answer;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
