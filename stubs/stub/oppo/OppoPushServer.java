// Stand-in for OPPO's push server (it commands devices, so it can't be had here): a small working
// replacement of its topic calls on the JDK's HTTP server, on 127.0.0.1. It signs apps in with the
// master secrets it was given and keeps each registration's topics. A run or test points the app at
// it with the setting "oppo.push.server".
package stub.oppo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class OppoPushServer {

    private final HttpServer server;
    private final Map<String, String> masterSecrets = new HashMap<>();
    private final Set<String> authTokens = new LinkedHashSet<>();
    private final Map<String, Set<String>> topics = new HashMap<>();

    private OppoPushServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/server/v1/", this::handle);
    }

    public static OppoPushServer start() throws IOException {
        OppoPushServer server = new OppoPushServer();
        server.server.start();
        return server;
    }

    /** The value for the setting "oppo.push.server". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** An app that may sign in. */
    public synchronized void addApp(String appKey, String masterSecret) {
        masterSecrets.put(appKey, masterSecret);
    }

    public synchronized Set<String> topics(String registrationId) {
        return new LinkedHashSet<>(topics.getOrDefault(registrationId, new LinkedHashSet<>()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        byte[] answer = answer(exchange.getRequestURI().getPath(), form).toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private synchronized JSONObject answer(String path, Map<String, String> form) {
        JSONObject data = new JSONObject();
        if (path.endsWith("/auth")) {
            String secret = masterSecrets.get(form.get("app_key"));
            if (secret == null || !sha256(form.get("app_key") + form.get("timestamp") + secret).equals(form.get("sign"))) {
                return reply(11, "invalid sign", null);
            }
            String token = UUID.randomUUID().toString();
            // Tokens here stay valid until the server stops; OPPO's server gives auth tokens a
            // limited lifetime.
            authTokens.add(token);
            data.put("auth_token", token);
            return reply(0, "ok", data);
        }
        if (!authTokens.contains(form.get("auth_token"))) {
            return reply(11, "invalid auth_token", null);
        }
        Set<String> mine = topics.computeIfAbsent(form.get("registration_id"), id -> new LinkedHashSet<>());
        if (path.endsWith("/subscribe")) {
            mine.add(form.get("tags"));
        } else if (path.endsWith("/unsubscribe")) {
            mine.remove(form.get("tags"));
        }
        JSONArray tags = new JSONArray();
        for (String tag : mine) {
            JSONObject item = new JSONObject();
            item.put("tag", tag);
            tags.add(item);
        }
        data.put("tags", tags);
        return reply(0, "ok", data);
    }

    private static JSONObject reply(int code, String message, JSONObject data) {
        JSONObject reply = new JSONObject();
        reply.put("code", code);
        reply.put("message", message);
        reply.put("data", data);
        return reply;
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
