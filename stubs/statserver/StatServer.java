// Stands in for the statistics server: the init config, signed user-info and competitor uploads,
// the AES behaviour uploads (decoded with the key/IV the SDK derives from the app secret) and the
// web whitelist. A local HTTP server that keeps what it receives.
package statserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A loopback HTTP server on a free port that records every path asked for and answers by path.
 * /whiteDomain returns the whiteDomains map AES/CBC-encrypted under a key and IV taken as the two
 * 16-character halves of the MD5 hex of the app secret. /stat/behavior and /stat/oldBehavior need
 * a matching AppID query and keep each item of the decrypted "d" array. Any other path needs
 * AppID, timestamp and a sign equal to the MD5 hex of appId+timestamp+body+secret, else it gets
 * 403, and keeps the body. /stat/init also answers the public config fields and a new
 * collectSessionId on each call. A handler exception gives an empty 500.
 */
public class StatServer {
    private final String appId;
    private final String appSecret;
    private final String key;
    private final String iv;
    private final HttpServer server;

    /** Config answered by init (seconds); scoreBehaviour and competitors are JSON arrays or null. */
    public int collectInterval = 60;
    public int heartBeatInterval = 20;
    public String scoreBehaviour;
    public String competitors;
    /** Whitelist domain → level. */
    public final Map<String, Integer> whiteDomains = new ConcurrentHashMap<>();
    /** Paths asked for, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Per path: signed bodies as sent, behaviour uploads as their decoded items. */
    public final Map<String, List<JSONObject>> received = new ConcurrentHashMap<>();
    private int sessions;

    public StatServer(String appId, String appSecret) throws IOException {
        this.appId = appId;
        this.appSecret = appSecret;
        String digest = md5(appSecret);
        key = digest.substring(0, 16);
        iv = digest.substring(16);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                reply(exchange, 500, "");
            }
            exchange.close();
        });
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public List<JSONObject> got(String path) {
        return received.getOrDefault(path, new ArrayList<>());
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String body = read(exchange.getRequestBody());
        requests.add(path);
        if (path.equals("/whiteDomain")) {
            reply(exchange, 200, whitelist(query.get("appId")).toString());
            return;
        }
        if (path.equals("/stat/behavior") || path.equals("/stat/oldBehavior")) {
            if (!appId.equals(query.get("AppID"))) {
                reply(exchange, 404, "");
                return;
            }
            JSONArray items = new JSONObject(decrypt(new JSONObject(body).getString("data"))).getJSONArray("d");
            for (int i = 0; i < items.length(); i++) keep(path, items.getJSONObject(i));
            reply(exchange, 200, "{\"code\":200}");
            return;
        }
        String ts = query.get("timestamp");
        if (!appId.equals(query.get("AppID")) || ts == null || !md5(appId + ts + body + appSecret).equals(query.get("sign"))) {
            reply(exchange, 403, "");
            return;
        }
        keep(path, new JSONObject(body));
        if (path.equals("/stat/init")) {
            JSONObject data = new JSONObject()
                    .put("timestamp", System.currentTimeMillis() / 1000)
                    .put("collectSessionId", "session-" + (++sessions))
                    .put("collectInterval", collectInterval)
                    .put("heartBeatInterval", heartBeatInterval)
                    .put("scoreBehaviour", scoreBehaviour == null ? null : new JSONArray(scoreBehaviour))
                    .put("competitors", competitors == null ? null : new JSONArray(competitors));
            reply(exchange, 200, new JSONObject().put("code", 200).put("data", data).toString());
        } else {
            reply(exchange, 200, "{\"code\":200}");
        }
    }

    private synchronized void keep(String path, JSONObject item) {
        received.computeIfAbsent(path, p -> new CopyOnWriteArrayList<>()).add(item);
    }

    /** The domains encrypted with the app's key; the key and IV are sent in 4-character pieces at odd places, last piece first. */
    private JSONObject whitelist(String forApp) throws Exception {
        if (!appId.equals(forApp)) {
            return new JSONObject().put("code", 404);
        }
        JSONObject data = new JSONObject()
                .put("aesKey", pieces(key))
                .put("aesIV", pieces(iv))
                .put("domain", encrypt(new JSONObject(new HashMap<>(whiteDomains)).toString()));
        return new JSONObject().put("code", 200).put("data", data);
    }

    private static JSONArray pieces(String s) {
        JSONArray array = new JSONArray();
        for (int i = s.length(); i > 0; i -= 4) {
            array.put("----");
            array.put(s.substring(i - 4, i));
        }
        return array;
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }

    private String encrypt(String text) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private String decrypt(String base64) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) throws Exception {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    private static void reply(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
