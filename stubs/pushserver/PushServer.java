// Stands in for the push server's client API (POST {base}/cid, client-id registration): a local HTTP
// server that knows one app (id and secret), checks each request's app id, timestamp signature and
// authorization headers, and gives each device token of the app one client id, made from the request.
package pushserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A loopback HTTP server on a free port that answers POST url()/cid. It records each request body
 * first, then checks it in this order: the method, then the headers (app id, SHA-256 hex of
 * appId+appSecret+timestamp, and HMAC-SHA256 hex of the timestamp keyed by the secret), then the
 * body (matching app_id and a non-empty device_token). Every answer, refusals included, is HTTP
 * 200 with error_code in the JSON. A token that passes gets the first 32 hex characters of SHA-256
 * of appId/token, and the same token gets the same id again.
 */
public class PushServer {
    private static final String BASE = "/push/client";
    private final String appId;
    private final String appSecret;
    private final HttpServer server;
    /** The client id of each device token registered so far. */
    public final Map<String, String> clientIds = new ConcurrentHashMap<>();
    /** The bodies of the /cid requests, in order (answered or refused). */
    public final List<JsonObject> requests = new CopyOnWriteArrayList<>();

    public PushServer(String appId, String appSecret) throws IOException {
        this.appId = appId;
        this.appSecret = appSecret;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(BASE + "/cid", this::register);
        server.start();
    }

    /** The push base URL (no trailing "/"). */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + BASE;
    }

    public void stop() {
        server.stop(0);
    }

    private void register(HttpExchange exchange) throws IOException {
        JsonObject body = new Gson().fromJson(
                new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        requests.add(body);
        String ts = exchange.getRequestHeaders().getFirst("X-API-TIMESTAMP");
        String token = body == null || !body.has("device_token") ? "" : body.get("device_token").getAsString();
        JsonObject answer = new JsonObject();
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer.addProperty("error_code", "405");
            answer.addProperty("error_message", "POST only");
        } else if (ts == null || !appId.equals(exchange.getRequestHeaders().getFirst("X-API-APP-ID"))
                || !sha256(appId + appSecret + ts).equals(exchange.getRequestHeaders().getFirst("X-API-SIGNATURE"))
                || !hmac(appSecret, ts).equals(exchange.getRequestHeaders().getFirst("push-authorization"))) {
            answer.addProperty("error_code", "401");
            answer.addProperty("error_message", "unknown app or bad signature");
        } else if (token.isEmpty() || !body.has("app_id") || !appId.equals(body.get("app_id").getAsString())) {
            answer.addProperty("error_code", "400");
            answer.addProperty("error_message", "app_id and device_token are needed");
        } else {
            String cid = clientIds.computeIfAbsent(token, t -> sha256(appId + "/" + t).substring(0, 32));
            answer.addProperty("error_code", "200");
            answer.addProperty("error_message", "ok");
            answer.addProperty("result", cid);
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private static String sha256(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hmac(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }
}
