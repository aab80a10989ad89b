// Stand-in for the app's outside API server (the real one can't be had): a small local HTTP server on 127.0.0.1.
// It keeps the login model setting, the last SMS code per phone, users, products and apply records in memory.
// The data files name each logo by its path; answers put this server's own address in front, and it serves img/*.png.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApiServer {
    private static final int OK = 1000000;
    private static final int FAIL = 1000001;
    private static final int APK_SIZE = 200 * 1024;

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final int requestedPort;
    private final Path dataDir;
    private final List<JsonObject> products = new CopyOnWriteArrayList<>();
    private final List<JsonObject> records = new ArrayList<>();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private volatile int loginModel;
    private int nextUserId = 1001;
    private HttpServer server;

    /** Loads config.json, products.json, users.json and records.json from [dataDir]; port 0 picks a free port. */
    public ApiServer(int port, Path dataDir) {
        this.requestedPort = port;
        this.dataDir = dataDir;
        loginModel = read(dataDir.resolve("config.json")).getAsJsonObject().get("loginModel").getAsInt();
        for (JsonElement e : read(dataDir.resolve("products.json")).getAsJsonArray()) products.add(e.getAsJsonObject());
        for (JsonElement e : read(dataDir.resolve("records.json")).getAsJsonArray()) records.add(e.getAsJsonObject());
        for (JsonElement e : read(dataDir.resolve("users.json")).getAsJsonArray()) {
            JsonObject user = e.getAsJsonObject();
            users.put(user.get("phone").getAsString(), user);
        }
    }

    private static JsonElement read(Path file) {
        try {
            return JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    public ApiServer start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void setLoginModel(int loginModel) {
        this.loginModel = loginModel;
    }

    /** The last code sent to [phone], or null. */
    public synchronized String sentCode(String phone) {
        return codes.get(phone);
    }

    /** The live product list; changes show in later answers. */
    public List<JsonObject> products() {
        return products;
    }

    public synchronized boolean hasUser(String phone) {
        return users.containsKey(phone);
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/files/update.apk")) {
                // Under the lock as well, so a test can hold the file back.
                synchronized (this) {
                    sendApk(ex);
                }
                return;
            }
            if (path.startsWith("/img/")) {
                sendImage(ex, dataDir.resolve("img").resolve(Path.of(path).getFileName().toString()));
                return;
            }
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            JsonObject answer;
            synchronized (this) {
                answer = answer(path, q);
            }
            if (answer == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            send(ex, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The answer for an API path, or null for an unknown path. */
    private JsonObject answer(String path, Map<String, String> q) {
        switch (path) {
            case "/s1/apps/version/config": {
                JsonObject data = new JsonObject();
                data.addProperty("loginModel", loginModel);
                return ok(data);
            }
            case "/s1/sms/sendSms": {
                String phone = q.get("phone");
                String code = String.format("%06d", random.nextInt(1_000_000));
                codes.put(phone, code);
                System.out.println("[sms] " + phone + ": " + code);
                JsonObject data = new JsonObject();
                data.addProperty("phone", phone);
                return ok(data);
            }
            case "/s1/clientUser/smsLogin/app":
                return login(q.get("phone"), q.get("code"), q.get("loginType"));
            case "/s3/product/group/redirectv2":
                return productPage(intParam(q, "groupId", 0), intParam(q, "pageNo", 1), intParam(q, "pageSize", 10));
            case "/s1/order/demoList": {
                JsonArray list = new JsonArray();
                for (JsonObject r : records) {
                    if (r.get("phone").getAsString().equals(q.get("phone"))) list.add(withLogoUrl(r));
                }
                return ok(list);
            }
            case "/s1/clientUser/accountDestroy": {
                if (users.remove(q.get("phone")) == null) return fail("用户不存在");
                return ok(gson.toJsonTree("注销成功"));
            }
            default:
                return null;
        }
    }

    private JsonObject login(String phone, String code, String loginType) {
        JsonObject user = users.get(phone);
        switch (String.valueOf(loginType)) {
            case "1":
                if (code == null || !code.equals(codes.get(phone))) return fail("验证码错误");
                break;
            case "2":
                if (user == null) return fail("用户不存在");
                if (!user.has("password") || !user.get("password").getAsString().equals(code)) {
                    return fail("账号或密码错误");
                }
                break;
            case "0": // the app checked an image captcha itself
                break;
            default:
                return fail("登录方式错误");
        }
        if (user == null) {
            user = new JsonObject();
            user.addProperty("phone", phone);
            user.addProperty("userId", "u" + nextUserId++);
            user.addProperty("userName", "用户" + phone.substring(Math.max(0, phone.length() - 4)));
            users.put(phone, user);
        }
        JsonObject data = new JsonObject();
        data.addProperty("userId", user.get("userId").getAsString());
        data.addProperty("account", phone);
        data.addProperty("userName", user.get("userName").getAsString());
        return ok(data);
    }

    private JsonObject productPage(int groupId, int pageNo, int pageSize) {
        List<JsonObject> group = new ArrayList<>();
        for (JsonObject p : products) {
            if (p.get("groupId").getAsInt() == groupId) group.add(p);
        }
        JsonArray list = new JsonArray();
        int from = Math.max(0, (pageNo - 1) * pageSize);
        for (int i = from; i < Math.min(group.size(), from + pageSize); i++) list.add(withLogoUrl(group.get(i)));
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("pageSize", list.size());
        return ok(data);
    }

    /** A copy of [item] whose logo path is a URL on this server. */
    private JsonObject withLogoUrl(JsonObject item) {
        JsonObject copy = item.deepCopy();
        copy.addProperty("logo", baseUrl() + item.get("logo").getAsString());
        return copy;
    }

    private static void sendImage(HttpExchange ex, Path file) throws IOException {
        if (!Files.isRegularFile(file)) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        send(ex, "image/png", Files.readAllBytes(file));
    }

    private static void sendApk(HttpExchange ex) throws IOException {
        byte[] body = new byte[APK_SIZE];
        for (int i = 0; i < body.length; i++) body[i] = (byte) (i * 31 + 7);
        send(ex, "application/vnd.android.package-archive", body);
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", OK);
        o.addProperty("msg", "");
        o.add("data", data);
        return o;
    }

    private static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", FAIL);
        o.addProperty("msg", msg);
        o.add("data", null);
        return o;
    }

    private static int intParam(Map<String, String> q, String name, int fallback) {
        try {
            return Integer.parseInt(q.get(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return q;
    }

    /** Usage: ApiServer [port (8080)] [data dir (stubs/apiserver)]. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path dir = Path.of(args.length > 1 ? args[1] : "stubs/apiserver");
        ApiServer server = new ApiServer(port, dir).start();
        System.out.println(server.baseUrl());
    }
}
