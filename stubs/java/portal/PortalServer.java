/*
 * Stand-in for the learning portal's server, which can't be had here. It answers the app's
 * /api/mobile/<Name> calls on this machine from the data files in stubs/data (loaded from the class
 * path under portal/), keeping their state in memory, and serves the files that data links to.
 * Each area of the API registers its answers in its own *Api class. The app reaches it through the
 * JVM's proxy setting (http.proxyHost / http.proxyPort), so any host the app names lands here.
 * Like the portal, it answers API calls over https only: those that came as https are marked
 * X-Forwarded-Proto: https by the clients' stand-in hand-over. The files, and the notice page
 * GetNoticeInfoContent that WebViews load from an http address, are served either way.
 * Start it alone with: java portal.PortalServer [port]
 */
package portal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PortalServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** One call's answer: its status, type, body and extra headers. */
    public static class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new HashMap<>();

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** An answer to one API name; it returns a Reply, or any object sent as JSON. */
    public interface Route {
        Object handle(Call call) throws Exception;
    }

    /** One request: its name, parameters (query, form or JSON body) and the caller's session. */
    public static class Call {
        public final String name;
        public final Map<String, String> params = new HashMap<>();
        public JsonObject json;
        public String token;
        /** The user of a known ASPXAUTH token, or null. */
        public JsonObject user;

        Call(String name) {
            this.name = name;
        }

        public String param(String key) {
            if (params.containsKey(key)) return params.get(key);
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey().equalsIgnoreCase(key)) return e.getValue();
            }
            return null;
        }

        public String param(String key, String fallback) {
            String value = param(key);
            return value == null || value.isEmpty() ? fallback : value;
        }

        public int intParam(String key, int fallback) {
            try {
                return Integer.parseInt(param(key, String.valueOf(fallback)).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, JsonObject> data = new HashMap<>();
    /** Session tokens and the account each belongs to. */
    final Map<String, String> tokens = new HashMap<>();

    public PortalServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        AccountApi.register(this);
        ShellApi.register(this);
        HomeApi.register(this);
        CourseApi.register(this);
        PlayApi.register(this);
        TrainingApi.register(this);
        BookApi.register(this);
    }

    /**
     * Starts a stand-in on a free port of this machine and points the JVM's HTTP proxy at it. The
     * https addresses that the app opens through java.net.URL (CheckVersion, the update download) go
     * to it as plain http, as the jylib stand-in sends its https calls while a proxy is set.
     */
    public static PortalServer startForApp() throws IOException {
        PortalServer server = new PortalServer(0);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        try {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    URLConnection connection = new URL("http", url.getHost(), url.getPort(), url.getFile()).openConnection();
                    connection.setRequestProperty("X-Forwarded-Proto", "https");
                    return connection;
                }
            });
        } catch (Error alreadySet) {
            // The JVM takes one factory: an earlier start set it.
        }
        return server;
    }

    public void start() {
        http.start();
    }

    /** Answers each call on a thread of its own, so that a test's route can hold its call with wait() while
     *  later calls are answered; call it before start(). */
    public void sideBySide() {
        http.setExecutor(command -> {
            Thread thread = new Thread(command);
            thread.setDaemon(true);
            thread.start();
        });
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void route(String name, Route route) {
        routes.put(name.toLowerCase(Locale.ROOT), route);
    }

    /** The data file stubs/data/NAME.json, loaded once and then kept as this server's state. */
    public synchronized JsonObject data(String name) {
        JsonObject json = data.get(name);
        if (json == null) {
            InputStream in = PortalServer.class.getResourceAsStream("/portal/" + name + ".json");
            json = in == null ? new JsonObject()
                    : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            data.put(name, json);
        }
        return json;
    }

    public static Map<String, Object> envelope(int type, String message, Object payload) {
        Map<String, Object> map = new HashMap<>();
        map.put("Type", type);
        map.put("Message", message);
        map.put("Data", payload);
        return map;
    }

    public static Map<String, Object> ok(Object payload) {
        return envelope(1, "成功", payload);
    }

    public static Map<String, Object> fail(String message) {
        return envelope(0, message, null);
    }

    /** A new session token for this account. */
    public synchronized String login(String account) {
        String token = java.util.UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account);
        return token;
    }

    public synchronized void logout(String token) {
        tokens.remove(token);
    }

    /** The user record of this account in users.json, or null. */
    public synchronized JsonObject user(String account) {
        if (account == null) return null;
        for (JsonElement e : data("users").getAsJsonArray("Users")) {
            if (account.equals(e.getAsJsonObject().get("Account").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = answer(exchange);
        } catch (Exception e) {
            e.printStackTrace();
            reply = json(fail("服务器错误: " + e));
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    static Reply json(Object body) {
        return new Reply(200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private Reply answer(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        String api = "/api/mobile/";
        int at = path.indexOf(api);
        if (at < 0) return file(path);
        Call call = new Call(path.substring(at + api.length()));
        if (!call.name.equalsIgnoreCase("GetNoticeInfoContent") && !"https".equals(exchange.getRequestHeaders().getFirst("X-Forwarded-Proto"))) {
            return new Reply(403, "text/plain", "the API answers over https only".getBytes(StandardCharsets.UTF_8));
        }
        parseForm(exchange.getRequestURI().getRawQuery(), call.params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String text = new String(body, StandardCharsets.UTF_8);
        if (type != null && type.contains("json") && !text.trim().isEmpty()) {
            call.json = JsonParser.parseString(text).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : call.json.entrySet()) {
                if (e.getValue().isJsonPrimitive()) call.params.put(e.getKey(), e.getValue().getAsString());
            }
        } else {
            parseForm(text, call.params);
        }
        Route route = routes.get(call.name.toLowerCase(Locale.ROOT));
        if (route == null) {
            return new Reply(404, "text/plain", ("no such API: " + call.name).getBytes(StandardCharsets.UTF_8));
        }
        synchronized (this) {
            String token = exchange.getRequestHeaders().getFirst("ASPXAUTH");
            if (token != null && !token.isEmpty() && !token.equals("null")) {
                call.token = token;
                call.user = user(tokens.get(token));
                if (call.user == null) return json(envelope(401, "登录已过期，请重新登录", null));
            }
            Object result = route.handle(call);
            return result instanceof Reply ? (Reply) result : json(result);
        }
    }

    /** Serves stubs/data/files/PATH: the images, pages, videos and apk the data links to. */
    private Reply file(String path) throws IOException {
        synchronized (this) {
            Route route = routes.get(path.toLowerCase(Locale.ROOT));
            if (route != null) {
                try {
                    Object result = route.handle(new Call(path));
                    return result instanceof Reply ? (Reply) result : json(result);
                } catch (Exception e) {
                    throw new IOException(e);
                }
            }
        }
        InputStream in = PortalServer.class.getResourceAsStream("/portal/files" + path);
        if (in == null) return new Reply(404, "text/plain", ("no such file: " + path).getBytes(StandardCharsets.UTF_8));
        String type = path.endsWith(".png") ? "image/png" : path.endsWith(".html") ? "text/html; charset=utf-8"
                : path.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        return new Reply(200, type, readAll(in));
    }

    private static void parseForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        PortalServer server = new PortalServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("[portal] listening on 127.0.0.1:" + server.getPort());
    }
}
