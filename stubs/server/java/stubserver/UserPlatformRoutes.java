/*
 * Every passport route passes through answer, which refuses a request before its handler sees it
 * when appID is missing, when param fails to decrypt or parse, or when phoneInfo is absent.
 * Whatever reply results is sent back encrypted. Accounts are keyed by their numeric id, counting
 * up from 1001, and sessions by random tokens. SMS codes are keyed by phone, one code per phone: a
 * newer send replaces the older code, and a matching use removes it. StubServer passes every
 * session parameter through accountKey, so the other routes see a session opened here as
 * account-<id>, and phone looks that key up again. Binding a phone or third-party id that another
 * account already holds deletes that account and its sessions. The backup-host routes take plain
 * parameters and reply in plain JSON. legacyBind marks a data-file account with movedTo, so an
 * account can be moved only once. Everything lives in memory and starts empty with each new
 * server.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the maker's user platform (passport.service.example), which can't be had here.
 * Each request carries its fields as JSON in "param", AES/CBC/PKCS5-encrypted and Base64-encoded;
 * each reply is that JSON (non-ASCII written as unicode escapes) encrypted the same way. Accounts,
 * sessions and SMS codes live in memory. Codes are random; an SMS or e-mail that would reach the
 * user is written to the log ("[stub] SMS to ..."). States follow the app's ResultNotifier.
 * On the backup host (plain JSON): v2/session signs in the account of a third-party id, and
 * v2/uuid and v2/user check and move the old backend's accounts (data file "legacyAccounts").
 */
final class UserPlatformRoutes {
    /** The same made-up key and IV as stubs/native/AesEncryptLib.c (this plain JVM code doesn't load it). */
    private static final String KEY = "stand-in-key-16b";
    private static final String IV = "stand-in-iv-16by";
    private static final String BASE = "passport.service.example/chinaapi/";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private int nextUserId = 1001;

    private static final class Account {
        int id;
        String phone;
        String email;
        String password;
        String nickname;
        String avatar = "";
        final Map<String, String> thirdIds = new LinkedHashMap<>();
    }

    static UserPlatformRoutes addTo(StubServer server) {
        UserPlatformRoutes platform = new UserPlatformRoutes();
        platform.add(server, "appSendCheckCodeServlet", platform::sendCode);
        platform.add(server, "appUserRegisterServlet", platform::register);
        platform.add(server, "appUserLogonServlet", platform::logon);
        platform.add(server, "appUserSmsLoginServlet", platform::smsLogin);
        platform.add(server, "appGetUserInfoServlet", platform::userInfo);
        platform.add(server, "appModefyUserNameServlet", platform::nickname);
        platform.add(server, "appModefyPasswordServlet", platform::changePassword);
        platform.add(server, "appFindPasswordServlet", platform::resetPassword);
        platform.add(server, "appResetEmailPasswordServlet", platform::passwordEmail);
        platform.add(server, "appUserLogoutServlet", platform::logout);
        platform.add(server, "appValidateSidServlet", platform::validateSession);
        platform.add(server, "app/userbind", platform::bind);
        platform.add(server, "app/userbind/del", platform::unbind);
        platform.add(server, "app/userbind/check", platform::bindList);
        server.binaryRoute(BASE + "appModefyUserInfoServlet", (params, body) -> {
            Map<String, String> parts = new HashMap<>();
            String[] file = StubServer.multipart(body, parts);
            return platform.answer(parts, request -> platform.avatar(server, request, file));
        });
        server.route("backup-api.example/v2/session", (params, body) -> StubServer.ok(platform.thirdPartySession(params)));
        server.route("backup-api.example/v2/uuid", (params, body) -> platform.legacyCheck(server.data(), params));
        server.route("backup-api.example/v2/user", (params, body) -> platform.legacyBind(server.data(), params));
        return platform;
    }

    /** The key of the account that session belongs to, or the session itself when it is unknown. */
    String accountKey(String session) {
        Account account = sessions.get(session);
        return account == null ? session : "account-" + account.id;
    }

    /** The phone the platform holds for the account of that key (see accountKey), or null. */
    String phone(String accountKey) {
        Account account = accountKey.startsWith("account-") ? accounts.get(accountKey.substring("account-".length())) : null;
        return account == null ? null : account.phone;
    }

    private void add(StubServer server, String path, Function<JsonObject, JsonObject> handler) {
        server.route(BASE + path, (params, body) -> answer(params, handler));
    }

    private String answer(Map<String, String> params, Function<JsonObject, JsonObject> handler) {
        JsonObject reply;
        if (isEmpty(params.get("appID"))) {
            reply = reply("AppIdError", "无效的应用ID");
        } else {
            JsonObject request;
            try {
                request = JsonParser.parseString(decrypt(params.get("param"))).getAsJsonObject();
            } catch (Exception e) {
                request = null;
            }
            if (request == null) {
                reply = reply("7", "数据解析错误");
            } else if (!request.has("phoneInfo")) {
                reply = reply("9", "缺少设备信息");
            } else {
                reply = handler.apply(request);
            }
        }
        return encrypt(escapeNonAscii(GSON.toJson(reply)));
    }

    private JsonObject sendCode(JsonObject request) {
        String phone = text(request, "phoneNumber");
        String type = text(request, "type");
        if (!isPhone(phone)) {
            return reply("3", "手机号格式错误");
        }
        Account account = byPhone(phone);
        if ("register".equals(type) && account != null) {
            return reply("4", "该手机号已注册");
        }
        if ("password".equals(type) && account == null) {
            return reply("2", "该手机号未注册");
        }
        if (!"register".equals(type) && !"password".equals(type) && !"login".equals(type)) {
            return reply("1", "类型错误");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[stub] SMS to " + phone + " code " + code);
        return reply("0", "验证码已发送");
    }

    private JsonObject register(JsonObject request) {
        String phone = text(request, "phoneNumber");
        String email = text(request, "email");
        String password = text(request, "password");
        if (isEmpty(phone) && isEmpty(email)) {
            return reply("2", "用户名不能为空");
        }
        if (!isEmpty(phone) && !isPhone(phone)) {
            return reply("3", "手机号格式错误");
        }
        if ((!isEmpty(phone) && byPhone(phone) != null) || (isEmpty(phone) && byEmail(email) != null)) {
            return reply("-1", "该用户名已存在");
        }
        if (!isEmpty(phone) && !useCode(phone, text(request, "verifyCode"))) {
            return reply("4", "验证码错误");
        }
        if (!password.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,20}$")) {
            return reply("-3", "密码强度不够");
        }
        Account account = newAccount(isEmpty(phone) ? null : phone, "");
        account.email = isEmpty(phone) ? email : null;
        account.password = password;
        JsonObject reply = reply("0", "注册成功");
        reply.addProperty("session", openSession(account));
        return reply;
    }

    private JsonObject logon(JsonObject request) {
        String phone = text(request, "phoneNumber");
        String email = text(request, "email");
        String password = text(request, "password");
        if (isEmpty(phone) && isEmpty(email)) {
            return reply("3", "请输入手机号或邮箱");
        }
        if (isEmpty(password)) {
            return reply("2", "请输入密码");
        }
        Account account = isEmpty(phone) ? byEmail(email) : byPhone(phone);
        if (account == null || !password.equals(account.password)) {
            return reply("15", "用户名或密码错误");
        }
        JsonObject reply = reply("0", "登录成功");
        reply.addProperty("session", openSession(account));
        reply.addProperty("nickname", account.nickname);
        reply.addProperty("headiconUrl", account.avatar);
        return reply;
    }

    /** A number with no account that proves its code is signed up (without a password). */
    private JsonObject smsLogin(JsonObject request) {
        String phone = text(request, "phoneNumber");
        if (!useCode(phone, text(request, "verifyCode"))) {
            return reply("4", "验证码错误");
        }
        Account account = byPhone(phone);
        if (account == null) {
            account = newAccount(phone, "");
        }
        JsonObject reply = reply("0", "登录成功");
        reply.addProperty("session", openSession(account));
        return reply;
    }

    private JsonObject userInfo(JsonObject request) {
        Account account = sessions.get(text(request, "session"));
        if (account == null) {
            return reply("2", "登录已失效，请重新登录");
        }
        JsonObject info = new JsonObject();
        info.addProperty("userId", String.valueOf(account.id));
        info.addProperty("username", account.phone != null ? account.phone : account.email);
        info.addProperty("nickname", account.nickname);
        info.addProperty("phoneNumber", account.phone);
        info.addProperty("headiconURL", account.avatar);
        JsonObject reply = reply("0", "成功");
        reply.add("userInfo", info);
        return reply;
    }

    private JsonObject nickname(JsonObject request) {
        Account account = sessions.get(text(request, "session"));
        String nickname = text(request, "nickname");
        if ("unicode".equals(text(request, "paramEncode"))) {
            nickname = decodeUnicode(nickname);
        }
        if (account == null) {
            return reply("3", "登录已失效，请重新登录");
        }
        if (isEmpty(nickname)) {
            return reply("4", "昵称不能为空");
        }
        for (Account other : accounts.values()) {
            if (other != account && nickname.equals(other.nickname)) {
                return reply("2", "该昵称已被使用");
            }
        }
        account.nickname = nickname;
        return reply("0", "修改成功");
    }

    /**
     * file is {file name, bytes, content type} of the uploaded part, or null when none came; the
     * picture is kept and served at the account's avatar URL.
     */
    private JsonObject avatar(StubServer server, JsonObject request, String[] file) {
        Account account = sessions.get(text(request, "session"));
        if (account == null) {
            return reply("2", "登录已失效，请重新登录");
        }
        if (file == null || !file[2].startsWith("image/")) {
            return reply("17", "图片格式错误");
        }
        String path = "passport.service.example/avatar/" + account.id + "/" + file[0];
        byte[] picture = file[1].getBytes(StandardCharsets.ISO_8859_1);
        server.route(path, (params, body) -> picture);
        account.avatar = "https://" + path;
        return reply("0", "修改成功");
    }

    private JsonObject changePassword(JsonObject request) {
        Account account = sessions.get(text(request, "session"));
        String newPassword = text(request, "newPassword");
        if (account == null) {
            return reply("6", "登录已失效，请重新登录");
        }
        if (isEmpty(newPassword)) {
            return reply("4", "新密码不能为空");
        }
        if (account.password != null && !account.password.equals(text(request, "oldPassword"))) {
            return reply("-4", "原密码错误");
        }
        account.password = newPassword;
        return reply("0", "密码修改成功");
    }

    private JsonObject resetPassword(JsonObject request) {
        String phone = text(request, "phoneNumber");
        String newPassword = text(request, "newPassword");
        if (!isPhone(phone)) {
            return reply("3", "手机号格式错误");
        }
        Account account = byPhone(phone);
        if (account == null) {
            return reply("1", "该手机号未注册");
        }
        if (isEmpty(newPassword)) {
            return reply("2", "新密码不能为空");
        }
        if (!useCode(phone, text(request, "verifyCode"))) {
            return reply("4", "验证码错误");
        }
        account.password = newPassword;
        return reply("0", "密码重置成功");
    }

    /** The e-mail carries a new random password, which replaces the old one. */
    private JsonObject passwordEmail(JsonObject request) {
        String email = text(request, "email");
        if (!email.contains("@")) {
            return reply("4", "邮箱格式错误");
        }
        if (isEmpty(text(request, "language"))) {
            return reply("3", "语言不能为空");
        }
        Account account = byEmail(email);
        if (account == null) {
            return reply("1", "该邮箱未注册");
        }
        account.password = "Pw" + String.format("%06d", random.nextInt(1000000));
        System.out.println("[stub] E-mail to " + email + ": your new password is " + account.password);
        return reply("0", "重置密码邮件已发送");
    }

    private JsonObject logout(JsonObject request) {
        if (sessions.remove(text(request, "session")) == null) {
            return reply("1", "操作失败");
        }
        return reply("0", "已退出登录");
    }

    private JsonObject validateSession(JsonObject request) {
        return sessions.containsKey(text(request, "session"))
                ? reply("0", "成功") : reply("2", "登录已失效，请重新登录");
    }

    /**
     * Binds a phone (with its code) or a third-party id. An account that held it before is merged
     * into this one: it is removed and its id is sent back as mergedUserid (0 when there was none).
     */
    private JsonObject bind(JsonObject request) {
        Account account = sessions.get(text(request, "session"));
        if (account == null) {
            return reply("2", "登录已失效，请重新登录");
        }
        String from = text(request, "from");
        String uid = text(request, "userId");
        String phone = text(request, "phoneNumber");
        if (!isEmpty(from) && isEmpty(uid)) {
            return reply("5", "用户ID为空");
        }
        if (isEmpty(from) && !isPhone(phone)) {
            return reply("3", "手机号格式错误");
        }
        if (isEmpty(from) && !useCode(phone, text(request, "verifyCode"))) {
            return reply("4", "验证码错误");
        }
        Account previous = isEmpty(from) ? byPhone(phone) : byThirdId(from, uid);
        if (isEmpty(from)) {
            account.phone = phone;
        } else {
            account.thirdIds.put(from, uid);
        }
        JsonObject reply = reply("0", "绑定成功");
        reply.addProperty("mergedUserid", previous == null || previous == account ? 0 : previous.id);
        if (previous != null && previous != account) {
            accounts.remove(String.valueOf(previous.id));
            sessions.values().removeIf(a -> a == previous);
        }
        return reply;
    }

    private JsonObject unbind(JsonObject request) {
        Account account = sessions.get(text(request, "session"));
        if (account == null) {
            return reply("2", "登录已失效，请重新登录");
        }
        String from = text(request, "from");
        if (!isEmpty(from) ? account.thirdIds.remove(from) == null
                : account.phone == null || !account.phone.equals(text(request, "phoneNumber"))) {
            return reply("1", "未绑定该账号");
        }
        if (isEmpty(from)) {
            account.phone = null;
        }
        return reply("0", "解绑成功");
    }

    /** Lists "phone" when a phone is bound, then each asked-for type (comma-separated) that is bound. */
    private JsonObject bindList(JsonObject request) {
        Account account = sessions.get(text(request, "session"));
        if (account == null) {
            return reply("2", "登录已失效，请重新登录");
        }
        JsonArray list = new JsonArray();
        if (account.phone != null) {
            list.add("phone");
        }
        for (String type : text(request, "from").split(",")) {
            if (account.thirdIds.containsKey(type)) {
                list.add(type);
            }
        }
        JsonObject reply = reply("0", "成功");
        reply.add("list", list);
        return reply;
    }

    /** Signs in the account tied to a third-party id, made with the given name and avatar the first time. */
    private JsonObject thirdPartySession(Map<String, String> params) {
        String from = params.getOrDefault("from", "");
        String uid = params.getOrDefault("userID", "");
        if (from.isEmpty() || uid.isEmpty()) {
            return reply("5", "用户ID为空");
        }
        Account account = byThirdId(from, uid);
        if (account == null) {
            account = newAccount(null, params.getOrDefault("nickname", ""));
            account.avatar = params.getOrDefault("headiconUrl", "");
            account.thirdIds.put(from, uid);
        }
        JsonObject reply = reply("0", "登录成功");
        reply.addProperty("session", openSession(account));
        reply.addProperty("nickname", account.nickname);
        reply.addProperty("headiconUrl", account.avatar);
        return reply;
    }

    /**
     * An old account whose name and password (AES, as the app sends it) match, and that is not yet
     * moved, answers 100200 with its phone and uuid; a moved one 100301; any other 100404.
     */
    private JsonObject legacyCheck(JsonObject data, Map<String, String> params) {
        JsonObject legacy = StubServer.find(data, "legacyAccounts", "username", params.getOrDefault("username", ""));
        String password;
        try {
            password = decrypt(params.getOrDefault("password", ""));
        } catch (Exception e) {
            password = null;
        }
        if (legacy == null || !text(legacy, "password").equals(password)) {
            return legacyAnswer("100404", "账号不存在", null);
        }
        if (legacy.has("movedTo")) {
            return legacyAnswer("100301", "该账号已绑定手机", null);
        }
        JsonObject found = new JsonObject();
        found.addProperty("phone", text(legacy, "phone"));
        found.addProperty("userUUID", text(legacy, "uuid"));
        return legacyAnswer("100200", "成功", found);
    }

    /**
     * Moves an old account to a phone that proves its code: a new platform account with that phone,
     * the old name, and the old password (or the new one sent, AES), signed in.
     */
    private JsonObject legacyBind(JsonObject data, Map<String, String> params) {
        JsonObject legacy = StubServer.find(data, "legacyAccounts", "uuid", params.getOrDefault("uuid", ""));
        String phone = params.getOrDefault("phone", "");
        if (legacy == null || legacy.has("movedTo")) {
            return legacyAnswer("100404", "账号不存在", null);
        }
        if (!isPhone(phone) || byPhone(phone) != null) {
            return legacyAnswer("100400", isPhone(phone) ? "该手机号已注册" : "手机号格式错误", null);
        }
        if (!useCode(phone, params.getOrDefault("verifyCode", ""))) {
            return legacyAnswer("100400", "验证码错误", null);
        }
        Account account = newAccount(phone, text(legacy, "username"));
        try {
            String sent = params.getOrDefault("password", "");
            account.password = sent.isEmpty() ? text(legacy, "password") : decrypt(sent);
        } catch (Exception e) {
            return legacyAnswer("100400", "数据解析错误", null);
        }
        legacy.addProperty("movedTo", account.id);
        JsonObject reply = reply("0", "绑定成功");
        reply.addProperty("session", openSession(account));
        return legacyAnswer("100200", "绑定成功", reply);
    }

    private static JsonObject legacyAnswer(String code, String description, JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("description", description);
        answer.add("data", data);
        return answer;
    }

    /** A new account under the next id, named nickname (or "用户" and the id). */
    private Account newAccount(String phone, String nickname) {
        Account account = new Account();
        account.id = nextUserId++;
        account.phone = phone;
        account.nickname = isEmpty(nickname) ? "用户" + account.id : nickname;
        accounts.put(String.valueOf(account.id), account);
        return account;
    }

    private String openSession(Account account) {
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, account);
        return session;
    }

    /** True when code is the one last sent to phone; the code is then used up. */
    private boolean useCode(String phone, String code) {
        if (isEmpty(code) || !code.equals(codes.get(phone))) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    private Account byPhone(String phone) {
        for (Account account : accounts.values()) {
            if (phone.equals(account.phone)) {
                return account;
            }
        }
        return null;
    }

    private Account byThirdId(String from, String uid) {
        for (Account account : accounts.values()) {
            if (uid.equals(account.thirdIds.get(from))) {
                return account;
            }
        }
        return null;
    }

    private Account byEmail(String email) {
        for (Account account : accounts.values()) {
            if (email.equals(account.email)) {
                return account;
            }
        }
        return null;
    }

    private static JsonObject reply(String state, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("state", state);
        reply.addProperty("message", message);
        return reply;
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    private static boolean isPhone(String text) {
        return text.matches("^1[3-9]\\d{9}$");
    }

    private static String encrypt(String text) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE)
                    .doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decrypt(String base64) throws Exception {
        byte[] bytes = Base64.getMimeDecoder().decode(base64);
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(bytes), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }

    private static String escapeNonAscii(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            sb.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        return sb.toString();
    }

    private static String decodeUnicode(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            if (text.startsWith("\\u", i) && i + 6 <= text.length()) {
                sb.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
                i += 5;
            } else {
                sb.append(text.charAt(i));
            }
        }
        return sb.toString();
    }
}
