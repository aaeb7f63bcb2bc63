/*
 * Stand-in for the app's backend server (the real one can't be had), written for this project
 * and used by the README's start command, run from the project root:
 *   java stubs/server/StubServer.java [port]   (default 18080, bound to 127.0.0.1)
 * JDK only; users and tokens live in memory for the run. Reads stubs/server/settings.properties,
 * vendors.txt and files/ relative to the working directory.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.*;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    static final class User {
        final int id; final String mobile, password; volatile String name;
        User(int id, String mobile, String password, String name) { this.id = id; this.mobile = mobile; this.password = password; this.name = name; }
    }

    static final Properties settings = new Properties();
    static final Map<String, String> vendors = new HashMap<>();
    static final Map<String, User> usersByMobile = new ConcurrentHashMap<>();
    static final Map<String, User> usersByToken = new ConcurrentHashMap<>();
    static final AtomicInteger nextId = new AtomicInteger(1);
    static final SecureRandom random = new SecureRandom();

    static Path file(String name) { return Paths.get("stubs/server", name); }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        String base = "http://127.0.0.1:" + port;
        try (Reader r = Files.newBufferedReader(file("settings.properties"), UTF_8)) { settings.load(r); }
        for (String k : settings.stringPropertyNames()) settings.setProperty(k, settings.getProperty(k).replace("{base}", base));
        for (String line : Files.readAllLines(file("vendors.txt"), UTF_8)) {
            String[] parts = line.split("\t", 2);
            if (line.startsWith("#") || parts.length < 2) continue;
            vendors.put(parts[0].trim().toLowerCase(Locale.ROOT), parts[1].trim());
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("stub server on " + base);
    }

    static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) { serveFile(ex, path.substring(7)); return; }
            Map<String, String> in;
            try {
                in = path.equals("/api/validation") ? query(ex.getRequestURI().getRawQuery())
                        : parse(new String(ex.getRequestBody().readAllBytes(), UTF_8));
            } catch (RuntimeException e) {
                in = null;
            }
            Object out = in == null ? fail(0, "请求格式错误") : route(path, in);
            send(ex, out == null ? 404 : 200, out == null ? fail(0, "not found") : out);
        }
    }

    static Object route(String path, Map<String, String> in) {
        User user = usersByToken.get(get(in, "token"));
        switch (path) {
            case "/api/open_time":
                return obj("status", 1, "data", obj("open_time", intSetting("open_time"), "is_open", intSetting("is_open"),
                        "url", setting("url"), "open_image", setting("open_image")));
            case "/api/validation": {
                String mobile = get(in, "mobile");
                if (!mobile.matches("\\d{11}")) return fail(-1, "手机号格式错误");
                System.out.println("validation code for " + mobile + ": " + String.format("%06d", random.nextInt(1_000_000)));
                return obj("status", 1, "msg_id", randomHex(8));
            }
            case "/api/login": return login(in);
            case "/api/user/detail":
                if (user == null) return fail(0, "请先登录");
                return obj("status", 1, "data", obj("id", user.id, "name", user.name,
                        "avatar", setting("avatar"), "member_time", null));
            case "/api/user/edit": {
                if (user == null) return fail(0, "请先登录");
                String name = get(in, "name").trim();
                if (name.isEmpty()) return fail(0, "昵称不能为空");
                user.name = name;
                return obj("status", 1);
            }
            case "/api/user/logout":
                if (user == null) return fail(0, "请先登录");
                usersByMobile.remove(user.mobile, user);
                usersByToken.values().removeIf(u -> u == user);
                return obj("status", 1);
            case "/api/mac": {
                if (user == null) return obj("status", 0);
                String model = vendors.get(get(in, "code").trim().toLowerCase(Locale.ROOT));
                return model == null ? obj("status", 1) : obj("status", 1, "data", obj("model", model));
            }
            case "/api/wifi_context":
                return obj("status", 1, "data", obj("open_content", setting("open_content"),
                        "close_content", setting("close_content")));
            case "/api/channel":
                return obj("status", 1, "data", List.of(obj("channel", get(in, "code"),
                        "isAudit", intSetting("is_audit"))));
            default: return null;
        }
    }

    static Object login(Map<String, String> in) {
        String mobile = get(in, "mobile"), password = get(in, "password");
        if ("1".equals(in.get("type"))) {
            if (mobile.isEmpty() || password.isEmpty()) return fail(0, "手机号或密码不能为空");
            User fresh;
            synchronized (usersByMobile) {
                if (usersByMobile.containsKey(mobile)) return fail(0, "该手机号已注册");
                fresh = new User(nextId.getAndIncrement(), mobile, password, "用户" + mobile.substring(Math.max(0, mobile.length() - 4)));
                usersByMobile.put(mobile, fresh);
            }
            return obj("status", 1, "result", "注册成功", "data", obj("token", newToken(fresh)));
        }
        User user = usersByMobile.get(mobile);
        if (user == null || !user.password.equals(password)) return fail(0, "手机号或密码错误");
        return obj("status", 1, "result", "登录成功", "data", obj("token", newToken(user)));
    }

    static String newToken(User user) {
        String token = randomHex(16);
        usersByToken.put(token, user);
        return token;
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    static String get(Map<String, String> m, String key) { return m.getOrDefault(key, ""); }
    static int intSetting(String key) { return Integer.parseInt(settings.getProperty(key, "0").trim()); }
    static String setting(String key) { return settings.getProperty(key, ""); }

    static void serveFile(HttpExchange ex, String name) throws IOException {
        boolean bad = name.isEmpty() || name.contains("/") || name.contains("\\") || name.contains("..");
        Path p = bad ? null : file("files").resolve(name);
        if (p == null || !Files.isRegularFile(p)) send(ex, 404, fail(0, "not found"));
        else sendBytes(ex, 200, name.endsWith(".png") ? "image/png"
                : name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream", Files.readAllBytes(p));
    }

    static void send(HttpExchange ex, int code, Object body) throws IOException {
        sendBytes(ex, code, "application/json; charset=utf-8", json(body).getBytes(UTF_8));
    }
    static void sendBytes(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    // JSON: answers are built from maps/lists; requests are flat objects of strings/numbers.

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> fail(int status, String result) { return obj("status", status, "result", result); }

    static String json(Object v) {
        if (v == null) return "null";
        if (v instanceof Number || v instanceof Boolean) return v.toString();
        if (v instanceof List) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            for (Object o : (List<?>) v) j.add(json(o));
            return j.toString();
        }
        if (v instanceof Map) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) j.add(json(e.getKey().toString()) + ":" + json(e.getValue()));
            return j.toString();
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : v.toString().toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    static final Pattern PAIR = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))");

    /** Reads a flat JSON object; each value (string, number, true/false) comes back as text, nulls are left out. */
    static Map<String, String> parse(String s) {
        Map<String, String> m = new HashMap<>();
        s = s.strip();
        if (s.isEmpty()) return m;
        if (!s.startsWith("{") || !s.endsWith("}")) throw new IllegalArgumentException("not a JSON object");
        for (Matcher p = PAIR.matcher(s); p.find(); ) {
            String value = p.group(2) != null ? unescape(p.group(2)) : p.group(3);
            if (p.group(2) != null || !value.equals("null")) m.put(unescape(p.group(1)), value);
        }
        return m;
    }

    static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\') { sb.append(c); continue; }
            char e = s.charAt(++i);
            if (e == 'u') { sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; }
            else sb.append(switch (e) { case 'n' -> '\n'; case 'r' -> '\r'; case 't' -> '\t'; case 'b' -> '\b'; case 'f' -> '\f'; default -> e; });
        }
        return sb.toString();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) m.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return m;
    }
}
