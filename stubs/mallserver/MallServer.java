/*
 * Stand-in for the shop's backend (the food-*-api services the app posts to). It runs on the JDK's
 * com.sun.net.httpserver, bound to 127.0.0.1 only, answers the envelope the app parses
 * ({"success","errorCode","errorInfo","data"}), checks the `sign` header as the app computes it,
 * keeps users and their `authorization` tokens, reads its catalogue from catalogue.json beside
 * this file and keeps everything users create in memory.
 */
package mallserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class MallServer {

    private static MallServer shared;

    private static final Gson GSON = new Gson();
    private static final String ISO = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    private HttpServer http;
    private String baseUrl;
    private JsonObject catalogue;
    private final Map<String, Route> routes = new HashMap<String, Route>();
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, User> tokens = new HashMap<String, User>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final AtomicInteger ids = new AtomicInteger(10000);
    private final Random random = new Random();

    private static class Route {
        boolean needLogin;
        Handler handler;
    }

    public MallServer() {
        registerAll();
    }

    /** One line per part: each part's endpoints register themselves here. */
    void registerAll() {
        CommunityEndpoints.register(this);
        ProfileEndpoints.register(this);
        AddressEndpoints.register(this);
        OrderEndpoints.register(this);
        UserEndpoints.register(this);
        TradeEndpoints.register(this);
        HomeEndpoints.register(this);
    }

    /**
     * One server per JVM (per class loader), started on first use; sets the system property
     * `mall.base.url` that ApiUrls.BASE_URL reads.
     */
    public static synchronized MallServer shared() {
        if (shared == null) {
            shared = new MallServer().start();
            System.setProperty("mall.base.url", shared.baseUrl());
        }
        return shared;
    }

    /** Binds 127.0.0.1 on a free port and loads the catalogue. */
    public synchronized MallServer start() {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
            String text = new String(Files.readAllBytes(catalogueFile()), "UTF-8");
            // pictures in the data file point at this server
            catalogue = new JsonParser().parse(text.replace("${base}", baseUrl)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("mall server can't start", e);
        }
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    exchange(exchange);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    exchange.sendResponseHeaders(500, -1);
                } finally {
                    exchange.close();
                }
            }
        });
        http.start();
        log("listening on " + baseUrl);
        return this;
    }

    /** The data file (system property mall.catalogue); the art and web pages lie beside it. */
    private static Path catalogueFile() {
        return Paths.get(System.getProperty("mall.catalogue", "stubs/mallserver/catalogue.json"));
    }

    /** "http://127.0.0.1:<port>/" */
    public String baseUrl() {
        return baseUrl;
    }

    /** path like "food-user-api/user/address/query" (the ApiUrls constant minus BASE_URL). */
    public synchronized void route(String path, boolean needLogin, Handler handler) {
        if (routes.containsKey(path)) {
            throw new IllegalStateException("route registered twice: " + path);
        }
        Route route = new Route();
        route.needLogin = needLogin;
        route.handler = handler;
        routes.put(path, route);
    }

    /** Makes a new token for the user; a request carrying it is that user's. */
    public synchronized String login(User user) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, user);
        return token;
    }

    public synchronized void logout(String token) {
        if (token != null) {
            tokens.remove(token);
        }
    }

    /** A new account with a mobile number of its own, holding the shop's welcome coupons. */
    public synchronized User newUser() {
        int id = nextId();
        User user = new User(id + "");
        JsonObject p = user.profile;
        p.addProperty("userId", id);
        p.addProperty("userName", "同学" + id);
        p.addProperty("mobileNum", "139" + String.format("%08d", id));
        p.addProperty("avatarPic", "");
        p.addProperty("appOpenId", "openid" + id);
        p.addProperty("openId", "openid" + id);
        p.addProperty("unionId", "unionid" + id);
        p.addProperty("studentNumber", "");
        p.addProperty("schoolName", "");
        p.addProperty("schoolDept", "");
        p.addProperty("autograph", "");
        p.addProperty("sex", 1);
        p.addProperty("isBindXuexiao", false);
        if (catalogue != null && catalogue.has("coupons")) {
            for (JsonElement e : catalogue.getAsJsonArray("coupons")) {
                JsonObject coupon = e.getAsJsonObject().deepCopy();
                int days = coupon.remove("validDays").getAsInt();
                coupon.addProperty("couponHisId", nextId() + "");
                coupon.addProperty("endTime", iso(now() + days * 86400000L));
                coupon.addProperty("state", 1);
                user.list("coupons").add(coupon);
            }
        }
        users.put(user.id, user);
        return user;
    }

    public synchronized User userByMobile(String mobile) {
        for (User user : users.values()) {
            if (str(user.profile, "mobileNum").equals(mobile)) {
                return user;
            }
        }
        return null;
    }

    public synchronized List<User> users() {
        return new ArrayList<User>(users.values());
    }

    /** The parsed catalogue.json ("products", "columns", "topics", ...); null before start(). */
    public JsonObject catalogue() {
        return catalogue;
    }

    public int nextId() {
        return ids.incrementAndGet();
    }

    public void log(String message) {
        System.out.println("[mall server] " + message);
    }

    /** A new random verification code for the mobile number, printed on the console. */
    public synchronized String newCode(String mobile) {
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(mobile, code);
        log("verification code for " + mobile + ": " + code);
        return code;
    }

    /** The code last sent to the number, as the user reads it off the SMS; null if none. */
    public synchronized String codeFor(String mobile) {
        return codes.get(mobile);
    }

    /** True when the code is the one sent to the number; a right code is used up. */
    public synchronized boolean takeCode(String mobile, String code) {
        if (mobile != null && code != null && code.equals(codes.get(mobile))) {
            codes.remove(mobile);
            return true;
        }
        return false;
    }

    /** Keeps an uploaded file in memory and returns the url it is served at. */
    public synchronized String saveFile(byte[] data, String ext) {
        String name = nextId() + "." + ext;
        files.put(name, data);
        return baseUrl + "files/" + name;
    }

    /**
     * Runs an endpoint in process (no HTTP, no sign) as the given user, with name/value pairs as
     * its form: lets tests make state through the server's own paths.
     */
    public synchronized JsonElement call(String path, User user, String... form) throws ApiError {
        Route route = routes.get(path);
        if (route == null) {
            throw new IllegalArgumentException("no route " + path);
        }
        Request req = new Request(user, this, null);
        for (int i = 0; i + 1 < form.length; i += 2) {
            req.add(form[i], form[i + 1]);
        }
        if (route.needLogin && user == null) {
            throw new ApiError("NO_LOGIN", "NO_LOGIN");
        }
        return GSON.toJsonTree(route.handler.handle(req));
    }

    /** WeChat's pay notification for an order (by orderCode or orderId): only tests send it. */
    public synchronized void payNotify(String orderCode) {
        OrderEndpoints.paid(this, orderCode);
    }

    /** The seller ships a paid order (by orderCode or orderId). */
    public synchronized void ship(String orderCode) {
        OrderEndpoints.ship(this, orderCode);
    }

    private void exchange(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        if ("GET".equals(exchange.getRequestMethod())) {
            byte[] data;
            synchronized (this) {
                data = path.startsWith("files/") ? files.get(path.substring(6)) : null;
            }
            if (data == null && path.matches("files/[a-z]+[0-9_]*\\.png")) {
                // the catalogue's pictures: one plain placeholder per kind (product, column, avatar, ...)
                java.io.File art = catalogueFile().resolveSibling("files/" + path.substring(6).replaceAll("[0-9_]*\\.png$", ".png")).toFile();
                data = art.isFile() ? Files.readAllBytes(art.toPath()) : null;
            }
            if (data == null && path.matches("wxAuthorize-master/assist/set/(about|GroupBuyingRules)\\.html")) {
                // the two web pages the app opens in BrowserActivity, kept beside this file
                data = Files.readAllBytes(catalogueFile().resolveSibling(path.substring(path.lastIndexOf('/') + 1)));
            }
            if (data == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(data));
            exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
            exchange.sendResponseHeaders(200, data.length);
            exchange.getResponseBody().write(data);
            return;
        }
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String token = exchange.getRequestHeaders().getFirst("authorization");
        String sign = exchange.getRequestHeaders().getFirst("sign");
        JsonObject answer = new JsonObject();
        Request req;
        synchronized (this) {
            Route route = routes.get(path);
            if (route == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            User user = token == null || token.isEmpty() ? null : tokens.get(token);
            req = new Request(user, this, token);
            boolean multipart = type != null && type.startsWith("multipart/form-data");
            try {
                if (multipart) {
                    // multipart goes out through HttpClient.postBody, which sends no sign
                    parseMultipart(body, type, req);
                } else {
                    parseForm(new String(body, "UTF-8"), req);
                    if (sign == null || !sign.equals(sign(baseUrl + path, req.params, token))) {
                        throw new ApiError("SIGN_ERROR", "签名错误");
                    }
                }
                if (route.needLogin && user == null) {
                    throw new ApiError("NO_LOGIN", "NO_LOGIN");
                }
                Object data = route.handler.handle(req);
                answer.addProperty("success", true);
                answer.addProperty("errorCode", "");
                answer.addProperty("errorInfo", req.info);
                if (data != null) {
                    answer.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
                }
            } catch (ApiError e) {
                answer.addProperty("success", false);
                answer.addProperty("errorCode", e.code);
                answer.addProperty("errorInfo", e.info);
            } catch (RuntimeException e) {
                e.printStackTrace();
                answer.addProperty("success", false);
                answer.addProperty("errorCode", "500");
                answer.addProperty("errorInfo", "服务器错误");
            }
        }
        if (req.newToken != null) {
            exchange.getResponseHeaders().set("authorization", req.newToken);
        }
        byte[] out = GSON.toJson(answer).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
    }

    /**
     * The app's signature: HmacSHA256 (key "appsecret") over url + key["value"] of the form fields
     * sorted by key (+ "authorization" + token, unbracketed, when a token goes with the request)
     * + "appsecret"; Base64, then URL-encoded.
     */
    static String sign(String url, Map<String, List<String>> params, String token) {
        boolean withToken = token != null && !token.isEmpty();
        TreeMap<String, String> sorted = new TreeMap<String, String>();
        if (withToken) {
            sorted.put("authorization", token);
        }
        for (Map.Entry<String, List<String>> e : params.entrySet()) {
            sorted.put(e.getKey(), e.getValue().get(e.getValue().size() - 1));
        }
        StringBuilder text = new StringBuilder(url);
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (withToken && e.getKey().equals("authorization")) {
                text.append(e.getKey()).append(e.getValue());
            } else {
                text.append(e.getKey()).append("[\"").append(e.getValue()).append("\"]");
            }
        }
        text.append("appsecret");
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec("appsecret".getBytes("UTF-8"), "HmacSHA256"));
            byte[] raw = mac.doFinal(text.toString().getBytes("UTF-8"));
            return URLEncoder.encode(Base64.getEncoder().encodeToString(raw), "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parseForm(String body, Request req) throws IOException {
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            req.add(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String type, Request req) throws IOException {
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        byte[] delimiter = ("\r\n--" + boundary).getBytes("ISO-8859-1");
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int at = indexOf(data, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 2 > data.length || (data[start] == '-' && data[start + 1] == '-')) {
                break;
            }
            int next = indexOf(data, delimiter, start);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(data, "\r\n\r\n".getBytes("ISO-8859-1"), start);
            String headers = new String(data, start, headersEnd - start, "UTF-8");
            String name = headerValue(headers, "name");
            byte[] content = new byte[next - headersEnd - 4];
            System.arraycopy(data, headersEnd + 4, content, 0, content.length);
            if (headerValue(headers, "filename") != null) {
                req.addFile(name, content);
            } else {
                req.add(name, new String(content, "UTF-8"));
            }
            at = next;
        }
    }

    private static String headerValue(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = headers.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int from = i + key.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---- helpers shared by the endpoint classes

    static long now() {
        return new Date().getTime();
    }

    /** Dates as the app's DateJsonUtils parses them: yyyy-MM-dd'T'HH:mm:ss.SSSZ */
    static String iso(long millis) {
        return new SimpleDateFormat(ISO).format(new Date(millis));
    }

    static long millis(String iso) {
        try {
            return new SimpleDateFormat(ISO).parse(iso).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** Items [from, to) of the list, clipped to its size. */
    static JsonArray slice(List<JsonObject> items, int from, int to) {
        JsonArray page = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(to, items.size()); i++) {
            page.add(items.get(i));
        }
        return page;
    }

    /** Element of the catalogue array `key` whose `idKey` equals id (compared as text). */
    JsonObject find(String key, String idKey, String id) {
        for (JsonElement e : catalogue.getAsJsonArray(key)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(idKey) && o.get(idKey).getAsString().equals(id)) {
                return o;
            }
        }
        return null;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static int num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }

    static double money(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
