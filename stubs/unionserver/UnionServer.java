// A stand-in for the union backend, which cannot be had here: a small HTTP server that answers
// the SDK's calls from its own data file (union-data.json) and serves the files that data points at.
package unionserver;

import com.eldevan.appunionlib.utils.AesZeroPadCipher;
import com.eldevan.appunionlib.utils.Md5Util;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnionServer {

    private static final String SIGN_SALT = "YOUR_SIGN_SALT";
    // Key and IV of the "param" field and of encrypted answers, as the client's call sites give them
    private static final String PARAM_KEY = "";
    private static final String PARAM_IV = "";
    // Key and IV of the userId / oldUserId form fields (UnionUtils.getEncryptedUserId / getEncryptedOldUserId)
    private static final String USER_KEY = "AES_KEY_PLACEHOLDER";
    private static final String USER_IV = "AES_IV_PLACEHOLDER";
    private static final long SMS_CODE_MILLIS = 5 * 60 * 1000L;
    private static final long TOKEN_SECONDS = 7200;
    private static final Path FILES_DIR = Paths.get("stubs/unionserver/files");
    private static final Path APK_DIR = Paths.get("target/unionserver");

    // The data file as read at start; answers are made from it on each call
    public final JSONObject data;
    // phone -> SMS code that is still valid (printed as the SMS when sent)
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    // access token -> userId, for tokens this server issued
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    // userId -> the consent request the user posted
    public final Map<String, JSONObject> consents = new ConcurrentHashMap<>();
    public final List<JSONObject> answers = new CopyOnWriteArrayList<>();
    public final List<String> callLogs = new CopyOnWriteArrayList<>();
    public final List<String> errorLogs = new CopyOnWriteArrayList<>();
    // path of each API call, in order
    public final List<String> calls = new CopyOnWriteArrayList<>();
    // pause after each 1 KB of a served file, so a download can be watched and cancelled
    public volatile long fileDelayMs;

    private final Map<String, Long> smsExpiry = new ConcurrentHashMap<>();
    private final Map<String, Long> tokenExpiry = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final HttpServer server;

    private UnionServer(int port, Path dataFile) throws IOException {
        try {
            data = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("bad data file " + dataFile + ": " + e.getMessage(), e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static UnionServer start(int port) throws IOException {
        return new UnionServer(port, Paths.get(System.getProperty("union.data", "stubs/unionserver/union-data.json")));
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        UnionServer server = start(Integer.getInteger("union.port", 8090));
        System.out.println("union server at " + server.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/") && "GET".equals(ex.getRequestMethod())) {
                sendFile(ex, path.substring("/files/".length()));
                return;
            }
            JSONObject reply;
            if (!"POST".equals(ex.getRequestMethod())) {
                reply = null;
            } else if (!signed(ex.getRequestHeaders())) {
                reply = reply(1001, "签名错误", null);
            } else {
                calls.add(path);
                try {
                    reply = answer(path, readForm(ex), ex.getRequestHeaders().getFirst("appKey"));
                } catch (IllegalArgumentException | JSONException e) {
                    reply = reply(1002, "参数错误", null);
                }
            }
            if (reply == null) {
                send(ex, 404, reply(404, "no such api", null));
            } else {
                send(ex, 200, reply);
            }
        } catch (IOException e) {
            // the client went away, e.g. a cancelled download
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, reply(500, String.valueOf(e), null));
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private JSONObject answer(String path, Map<String, String> form, String headerAppKey) throws JSONException {
        String appKey = form.get("appKey");
        switch (path) {
            case "/gslmApi2/api2/user/login":
                return login(param(form));
            case "/gslmApi2/api2/user/getValidateCode":
                return sendSmsCode(param(form));
            case "/gslmApi2/api2/user/accessToken":
                return issueToken(param(form));
            case "/gslmApi2/api2/user/accessUserByToken":
                return userByToken(param(form));
            case "/gslmApi2/api2/user/getShareState":
                return shareState(param(form));
            case "/gslmApi2/api2/user/addpriacypolicy":
                return consent(param(form));
            case "/gslmApi2/api2/userlevel/queryUserLevel":
                return userLevel(form);
            case "/gslmApi2/api2/unionapi/queryBindInfo":
                return section(appKey, "bindInfo");
            case "/gslmApi2/api2/unionapi/queryActivityAndOtherConf":
                return section(appKey, "otherConf");
            case "/gslmApi2/api/service/translog.shtml":
                return section(appKey, "startConf");
            case "/gslmApi2/api2/check/queryIsChange2":
                return changeDates(appKey);
            case "/messageApi/api2/usermessage/getUnreadCount":
                return unreadCount(form);
            case "/messageApi/api2/usermessage/scrollUserMsg":
                return messages(form);
            case "/gslmApi2/api2/voiceofcustomer/add":
                return addAnswer(param(form), headerAppKey);
            case "/gslmLog/lmservice/appCallLog/callLog.shtml":
                return keepLog("callLog", callLogs, form.get("callLog"));
            case "/gslmLog/lmservice/sdkErrorLog/adderr.shtml":
                return keepLog("sdkErrorLog", errorLogs, form.get("sdkErrorLog"));
            default:
                return null;
        }
    }

    // By password: the md5 of the password under the one key besides "account" (the client's call site gives that key).
    // By SMS: "validateCode", a code sent to that phone, valid for five minutes and used once.
    private JSONObject login(JSONObject p) throws JSONException {
        String account = p.optString("account");
        JSONObject user;
        if (p.has("validateCode")) {
            user = account("phone", account);
            String code = smsCodes.get(account);
            Long expiry = smsExpiry.get(account);
            if (user == null || code == null || expiry == null || expiry < System.currentTimeMillis()
                    || !code.equals(p.optString("validateCode"))) {
                return reply(2001, "验证码错误或已过期", null);
            }
            smsCodes.remove(account);
            smsExpiry.remove(account);
        } else {
            user = account("loginName", account);
            if (user == null) {
                user = account("phone", account);
            }
            String given = null;
            for (Iterator<String> it = p.keys(); it.hasNext(); ) {
                String key = it.next();
                if (!"account".equals(key)) {
                    given = p.optString(key);
                }
            }
            if (user == null || !Md5Util.md5(user.optString("password")).equals(given)) {
                return reply(2002, "用户名或密码错误", null);
            }
        }
        return ok(encrypt(userInfo(user)));
    }

    private JSONObject sendSmsCode(JSONObject p) throws JSONException {
        String phone = p.optString("account");
        if (account("phone", phone) == null) {
            return reply(2003, "该手机号未注册", null);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        smsExpiry.put(phone, System.currentTimeMillis() + SMS_CODE_MILLIS);
        System.out.println("[SMS to " + phone + "] 验证码 " + code + "，5 分钟内有效");
        return ok(null);
    }

    private JSONObject issueToken(JSONObject p) throws JSONException {
        JSONObject user = account("userId", p.optString("userId"));
        if (user == null) {
            return reply(2004, "用户不存在", null);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.optString("userId"));
        tokenExpiry.put(token, System.currentTimeMillis() + TOKEN_SECONDS * 1000);
        JSONObject t = new JSONObject();
        t.put("accessToken", token);
        t.put("expiresIn", TOKEN_SECONDS);
        return ok(encrypt(t));
    }

    // A token this server issued and that has not expired, or a host token held in the data file
    private JSONObject userByToken(JSONObject p) throws JSONException {
        String token = p.optString("accessToken");
        String userId = tokens.get(token);
        Long expiry = tokenExpiry.get(token);
        JSONObject user = userId != null && expiry != null && expiry > System.currentTimeMillis()
                ? account("userId", userId) : account("hostToken", token);
        if (user == null) {
            return reply(2005, "令牌无效或已过期", null);
        }
        JSONObject r = new JSONObject();
        r.put("userInfo", userInfo(user));
        return ok(encrypt(r));
    }

    private JSONObject shareState(JSONObject p) throws JSONException {
        JSONObject user = user(p.optString("userId"), p.optString("oldUserId"));
        if (user == null) {
            return reply(2004, "用户不存在", null);
        }
        boolean agreed = consents.containsKey(user.optString("userId"));
        JSONObject s = new JSONObject();
        s.put("privateStatus", agreed ? "1" : user.optString("privateStatus"));
        s.put("opStatus", agreed ? "1" : user.optString("opStatus"));
        s.put("termsObj", data.optJSONObject("terms"));
        return ok(text(s));
    }

    // The call itself is the consent: the client posts the statuses it holds, which are those of a user who has not agreed
    private JSONObject consent(JSONObject p) throws JSONException {
        JSONObject user = user(p.optString("userId"), p.optString("oldUserId"));
        if (user == null) {
            return reply(2004, "用户不存在", null);
        }
        consents.put(user.optString("userId"), p);
        System.out.println("[consent] " + p);
        return ok(null);
    }

    private JSONObject userLevel(Map<String, String> form) throws JSONException {
        JSONObject user = user(userField(form.get("userId")), userField(form.get("oldUserId")));
        if (user == null) {
            return reply(2004, "用户不存在", null);
        }
        JSONObject level = new JSONObject();
        level.put("starNum", user.optDouble("starNum", 0));
        return ok(text(level));
    }

    private JSONObject section(String appKey, String name) throws JSONException {
        JSONObject app = app(appKey);
        return app == null ? reply(3001, "未知的 appKey", null) : ok(sectionText(app, name));
    }

    // Each date is a hash of its section as answered, so it changes exactly when that data changes
    private JSONObject changeDates(String appKey) throws JSONException {
        JSONObject app = app(appKey);
        if (app == null) {
            return reply(3001, "未知的 appKey", null);
        }
        JSONObject d = new JSONObject();
        d.put("bindInfoChangeDate", Md5Util.md5(sectionText(app, "bindInfo")));
        d.put("otherInfoChangeDate", Md5Util.md5(sectionText(app, "otherConf")));
        return ok(text(d));
    }

    private JSONObject unreadCount(Map<String, String> form) throws JSONException {
        int count = 0;
        for (JSONObject m : userMessages(form)) {
            if (m.optBoolean("unread")) {
                count++;
            }
        }
        return ok(count);
    }

    private JSONObject messages(Map<String, String> form) throws JSONException {
        List<JSONObject> list = userMessages(form);
        list.sort(Comparator.comparingLong((JSONObject m) -> m.optLong("create_time")).reversed());
        int pageSize = Integer.parseInt(form.getOrDefault("pageSize", "20"));
        JSONArray page = new JSONArray();
        for (int i = 0; i < list.size() && i < pageSize; i++) {
            page.put(list.get(i));
        }
        return ok(text(page));
    }

    private JSONObject addAnswer(JSONObject p, String appKey) throws JSONException {
        JSONObject app = app(appKey);
        JSONObject conf = app == null ? null : app.optJSONObject("otherConf");
        JSONArray questions = conf == null ? null : conf.optJSONArray("questionList");
        for (int i = 0; questions != null && i < questions.length(); i++) {
            JSONObject q = questions.getJSONObject(i);
            if (q.optInt("questionId") == p.optInt("questionId") && q.optString("type").equals(p.optString("type"))) {
                answers.add(p);
                System.out.println("[questionnaire] " + p);
                return ok(null);
            }
        }
        return reply(4001, "问卷不存在", null);
    }

    private JSONObject keepLog(String name, List<String> list, String log) throws JSONException {
        if (log == null || log.isEmpty()) {
            return reply(1002, "参数错误", null);
        }
        list.add(log);
        System.out.println("[" + name + "] " + log);
        return ok(null);
    }

    // The client sorts "appKey=…", "timestamp=…", "nonceStr=…" before joining them, which gives this order
    private static boolean signed(Headers h) {
        String plain = "appKey=" + h.getFirst("appKey") + "&nonceStr=" + h.getFirst("nonceStr")
                + "&timestamp=" + h.getFirst("timestamp");
        return Md5Util.md5(plain + SIGN_SALT).equals(h.getFirst("signature"));
    }

    private JSONObject app(String appKey) {
        JSONObject apps = data.optJSONObject("apps");
        return apps == null || appKey == null ? null : apps.optJSONObject(appKey);
    }

    private JSONObject account(String field, String value) {
        JSONArray accounts = data.optJSONArray("accounts");
        for (int i = 0; accounts != null && value != null && !value.isEmpty() && i < accounts.length(); i++) {
            JSONObject a = accounts.optJSONObject(i);
            if (a != null && value.equals(a.optString(field))) {
                return a;
            }
        }
        return null;
    }

    private JSONObject user(String userId, String oldUserId) {
        JSONObject user = account("userId", userId);
        return user != null ? user : account("oldUserId", oldUserId);
    }

    // The messages of the user the form names, or those for no user ("" in the data) when it names none
    private List<JSONObject> userMessages(Map<String, String> form) {
        JSONObject user = user(userField(form.get("userId")), userField(form.get("oldUserId")));
        JSONObject all = data.optJSONObject("messages");
        JSONArray arr = all == null ? null : all.optJSONArray(user == null ? "" : user.optString("userId"));
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; arr != null && i < arr.length(); i++) {
            list.add(arr.optJSONObject(i));
        }
        return list;
    }

    private static JSONObject userInfo(JSONObject account) throws JSONException {
        JSONObject u = new JSONObject();
        for (String key : new String[] {"userName", "userId", "oldUserId", "gender", "birthDate"}) {
            u.put(key, account.optString(key));
        }
        return u;
    }

    private static String userField(String cipher) {
        if (cipher == null || cipher.isEmpty()) {
            return "";
        }
        String plain = AesZeroPadCipher.decrypt(cipher, USER_KEY, USER_IV);
        return plain == null ? "" : plain;
    }

    private static JSONObject param(Map<String, String> form) throws JSONException {
        String cipher = form.get("param");
        String plain = cipher == null ? null : AesZeroPadCipher.decrypt(cipher, PARAM_KEY, PARAM_IV);
        if (plain == null) {
            throw new IllegalArgumentException("param");
        }
        return new JSONObject(plain);
    }

    private String sectionText(JSONObject app, String name) {
        return text(app.has(name) ? app.opt(name) : new JSONObject());
    }

    // JSON text with the data's "{base}" placeholder made into this server's base URL
    private String text(Object json) {
        return json.toString().replace("{base}", baseUrl());
    }

    private String encrypt(JSONObject json) {
        return AesZeroPadCipher.encrypt(text(json), PARAM_KEY, PARAM_IV);
    }

    private static JSONObject ok(Object obj) throws JSONException {
        return reply(0, "成功", obj);
    }

    private static JSONObject reply(int status, String msg, Object obj) throws JSONException {
        JSONObject r = new JSONObject();
        r.put("status", status);
        r.put("msg", msg);
        if (obj != null) {
            r.put("obj", obj);
        }
        r.put("resTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return r;
    }

    private static Map<String, String> readForm(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void send(HttpExchange ex, int code, JSONObject reply) throws IOException {
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    // Icons and pages from stubs/unionserver/files, APKs from what the build made in target/unionserver
    private void sendFile(HttpExchange ex, String name) throws IOException, InterruptedException {
        Path file = (name.endsWith(".apk") ? APK_DIR : FILES_DIR).resolve(name);
        if (name.isEmpty() || name.contains("/") || name.contains("..") || !Files.isRegularFile(file)) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        byte[] bytes = Files.readAllBytes(file);
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".html") ? "text/html;charset=utf-8"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream out = ex.getResponseBody();
        for (int off = 0; off < bytes.length; off += 1024) {
            out.write(bytes, off, Math.min(1024, bytes.length - off));
            out.flush();
            if (fileDelayMs > 0) {
                Thread.sleep(fileDelayMs);
            }
        }
    }
}
