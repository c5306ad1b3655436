// Stands in for the JS-SDK's servers (app validity, page key/secret and module switches, statistics, file and
// media uploads, user tickets): a small HTTP server on this machine's loopback address, answering the paths that
// app.ApiConfig derives from baseUrl.
package jssdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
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
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okio.Buffer;

import utils.CryptoUtil;

public class JssdkServer {

    /** A request as the server saw it: its path and its form fields. */
    public static class Received {
        public final String path;
        public final Map<String, String> fields;

        Received(String path, Map<String, String> fields) {
            this.path = path;
            this.fields = fields;
        }
    }

    private final String appId;
    private final String appSecret;
    private final String signKey;
    private final Map<String, Integer> modules = new LinkedHashMap<>();
    private final BlockingQueue<Received> received = new LinkedBlockingQueue<>();
    private final HttpServer server;
    private final Path uploads = Files.createTempDirectory("jssdk-uploads");
    /** The uploaded files' URLs, by part name, of the request being answered. */
    private final Map<String, String> stored = new LinkedHashMap<>();

    /**
     * @param appId     the app registered here
     * @param appSecret its secret: page settings are given only to requests signed with it
     * @param signKey   the key that signs statistics records
     */
    public JssdkServer(String appId, String appSecret, String signKey) throws IOException {
        this.appId = appId;
        this.appSecret = appSecret;
        this.signKey = signKey;
        for (String module : new String[]{"equipment", "user", "media", "network", "share", "pageview", "pagewindow"}) {
            modules.put(module, 1);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL to give ElderoJSSDK.initJSSDK. */
    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    /** Opens or closes a module for the pages of the registered app. */
    public synchronized void setModule(String unicodeId, boolean open) {
        modules.put(unicodeId, open ? 1 : 0);
    }

    /** The next request the server answered, or null after the timeout. */
    public Received takeRequest(long timeoutMillis) throws InterruptedException {
        return received.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    public void shutdown() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        stored.clear();
        byte[] body = readBody(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> fields = contentType != null && contentType.startsWith("multipart/")
                ? parseParts(body, contentType) : parseForm(new String(body, StandardCharsets.UTF_8));
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            fields.putAll(parseForm(query));
        }
        int status = 200;
        String reply;
        try {
            if (path.endsWith("/jssdk/app/checkValid")) {
                // No app passes the validity check here.
                reply = new JSONObject().put("isvalid", "false").put("message", "app not registered").toString();
            } else if (path.endsWith("/jssdk/app/secret")) {
                reply = pageSettings(fields);
            } else if (path.endsWith("/jssdk/statistics/count")) {
                String expected = CryptoUtil.digest(fields.get("timestamp") + signKey);
                reply = result(expected.equals(fields.get("sign")), "sign error");
            } else if (path.endsWith("/jssdk/statistics/add")) {
                reply = result(fields.containsKey("appId"), "appId missing");
            } else if (path.endsWith("/jssdk/media/upload")) {
                reply = mediaUploaded();
            } else if (path.endsWith("/jssdk/file/upload")) {
                String url = stored.get("file");
                reply = url == null ? result(false, "no file") : new JSONObject().put("result", "true")
                        .put("fileName", fields.get("file")).put("filePath", url).toString();
            } else if (path.contains("/jssdk/files/") && Files.isRegularFile(uploads.resolve(name(path)))) {
                send(exchange, 200, "application/octet-stream", Files.readAllBytes(uploads.resolve(name(path))));
                return;
            } else if (path.endsWith("/jssdk/user/ticket")) {
                String token = fields.get("token");
                boolean known = token != null && !token.isEmpty();
                status = known ? 200 : 401;
                reply = known ? ticket(token) : result(false, "not logged in");
            } else {
                status = 404;
                reply = result(false, "no such service");
            }
        } catch (JSONException e) {
            status = 500;
            reply = "";
        }
        received.add(new Received(path, fields));
        send(exchange, status, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The URLs of the pictures (parts picfile, picfile1, ... in that order) and of the video just stored. */
    private String mediaUploaded() throws JSONException {
        List<String> names = new ArrayList<>();
        for (String part : stored.keySet()) {
            if (part.startsWith("picfile")) {
                names.add(part);
            }
        }
        if (names.isEmpty() && !stored.containsKey("videofile")) {
            return result(false, "no file");
        }
        names.sort((a, b) -> a.length() != b.length() ? a.length() - b.length() : a.compareTo(b));
        JSONArray pictures = new JSONArray();
        for (String part : names) {
            pictures.put(stored.get(part));
        }
        String video = stored.get("videofile");
        return new JSONObject().put("result", "true").put("picjsonArray", pictures.toString())
                .put("videojson", video == null ? "" : video).toString();
    }

    /**
     * The text parts of a multipart body as fields; each file part is stored under a new name, its field holds
     * the file's name and {@link #stored} its URL.
     */
    private Map<String, String> parseParts(byte[] body, String contentType) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String boundary = MediaType.get(contentType).parameter("boundary");
        try (MultipartReader reader = new MultipartReader(new Buffer().write(body), boundary)) {
            for (MultipartReader.Part part; (part = reader.nextPart()) != null; ) {
                String disposition = part.headers().get("Content-Disposition");
                String name = attribute(disposition, "name");
                String fileName = attribute(disposition, "filename");
                if (fileName == null) {
                    fields.put(name, part.body().readUtf8());
                } else {
                    String storedName = stored.size() + "-" + new java.io.File(fileName).getName();
                    Files.write(uploads.resolve(storedName), part.body().readByteArray());
                    fields.put(name, fileName);
                    stored.put(name, baseUrl() + "jssdk/files/" + storedName);
                }
            }
        }
        return fields;
    }

    private static String attribute(String disposition, String key) {
        Matcher m = Pattern.compile("\\b" + key + "=\"([^\"]*)\"").matcher(disposition == null ? "" : disposition);
        return m.find() ? m.group(1) : null;
    }

    private static String name(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** Key, secret and module switches for a page, when the request is signed with the app's secret. */
    private synchronized String pageSettings(Map<String, String> fields) throws JSONException {
        String expected = CryptoUtil.digest(fields.get("timestamp") + appSecret + appId);
        if (!appId.equals(fields.get("appId")) || !expected.equals(fields.get("sign"))) {
            return result(false, "sign error");
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, Integer> module : modules.entrySet()) {
            list.put(new JSONObject().put("unicodeId", module.getKey()).put("isopen", module.getValue()));
        }
        return new JSONObject()
                .put("key", appId)
                .put("secret", CryptoUtil.digest(appSecret + fields.get("url")))
                .put("modules", list)
                .put("appModules", new JSONArray())
                .toString();
    }

    /** The ticket of a logged-in user's token: bound to the token and to this app's secret. */
    public String ticket(String token) {
        return "ST-" + CryptoUtil.digest(token + appSecret);
    }

    private static String result(boolean ok, String message) throws JSONException {
        JSONObject json = new JSONObject().put("result", String.valueOf(ok));
        return ok ? json.toString() : json.put("message", message).toString();
    }

    private static byte[] readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, String> parseForm(String form) throws UnsupportedEncodingException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }
}
