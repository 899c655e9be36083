/*
 * Answers the Weibo and WeChat profile calls and the avatar hosts from values made out of the
 * request's ids. Reusing a code gives the same open id with a new token, where WeChat accepts each
 * code only once. Tokens here never lapse, whatever expires_in says. users/show takes any
 * non-empty token for any uid, where Weibo checks the token.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Plain stand-ins for the sign-in services' profile calls the app makes itself, which can't be had
 * here: Weibo's users/show (api.weibo.com/2/users/show.json) answers for the uid and token the
 * Weibo SDK stand-in gave; WeChat's sns/oauth2/access_token turns the code WeChat handed the app
 * into a token for that user's open id (the same code, the same user), and sns/userinfo gives the
 * profile for a token it issued. Names and avatar addresses are made from the ids; the services'
 * image hosts answer every avatar address with media/art/avatar.png.
 */
final class SocialRoutes {
    private static final byte[] AVATAR = PlayerRoutes.read(Paths.get("stubs/server/media/art/avatar.png"));
    private final Map<String, String> weChatTokens = new HashMap<>();

    static void addTo(StubServer server) {
        SocialRoutes routes = new SocialRoutes();
        server.route("api.weibo.com/2/users/show.json", (params, body) -> weiboUser(params));
        server.route("api.weixin.qq.com/sns/oauth2/access_token", (params, body) -> routes.weChatToken(params));
        server.route("api.weixin.qq.com/sns/userinfo", (params, body) -> routes.weChatUser(params));
        // The avatars these and the QQ stand-in hand over, on the services' image hosts: one plain picture.
        for (String host : new String[]{"thirdqq.qlogo.cn", "thirdwx.qlogo.cn", "tvax1.sinaimg.cn"}) {
            server.route(host + "/*", (params, body) -> AVATAR);
        }
    }

    private static JsonObject weiboUser(Map<String, String> params) {
        String uid = params.getOrDefault("uid", "");
        if (uid.isEmpty() || params.getOrDefault("access_token", "").isEmpty()) {
            return error("error_code", 21335, "error", "uid or access_token missing");
        }
        JsonObject user = new JsonObject();
        user.addProperty("idstr", uid);
        user.addProperty("name", "微博用户" + uid.substring(Math.max(0, uid.length() - 4)));
        user.addProperty("avatar_large", "https://tvax1.sinaimg.cn/large/" + uid + ".jpg");
        return user;
    }

    private JsonObject weChatToken(Map<String, String> params) {
        String code = params.getOrDefault("code", "");
        if (code.isEmpty() || !"authorization_code".equals(params.get("grant_type"))) {
            return error("errcode", 40029, "errmsg", "invalid code");
        }
        String openId = "o" + digest(params.getOrDefault("appid", "") + code).substring(0, 27);
        String token = UUID.randomUUID().toString().replace("-", "");
        weChatTokens.put(token, openId);
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", token);
        answer.addProperty("expires_in", 7200);
        answer.addProperty("openid", openId);
        answer.addProperty("scope", "snsapi_userinfo");
        return answer;
    }

    private JsonObject weChatUser(Map<String, String> params) {
        String openId = params.getOrDefault("openid", "");
        if (!openId.equals(weChatTokens.get(params.getOrDefault("access_token", "")))) {
            return error("errcode", 40001, "errmsg", "invalid access_token");
        }
        JsonObject user = new JsonObject();
        user.addProperty("openid", openId);
        user.addProperty("nickname", "微信用户" + openId.substring(openId.length() - 4));
        user.addProperty("headimgurl", "https://thirdwx.qlogo.cn/mmopen/" + openId + "/132");
        return user;
    }

    private static JsonObject error(String codeName, int code, String messageName, String message) {
        JsonObject error = new JsonObject();
        error.addProperty(codeName, code);
        error.addProperty(messageName, message);
        return error;
    }

    private static String digest(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
