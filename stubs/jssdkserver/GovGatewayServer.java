// Stands in for the government gateway that JSFouthAuthActivity asks (findUserByToken; changeAuthLevel): a small
// HTTP server on this machine's loopback address holding its users; ApiConfig.govUserUrl/govLevelUrl point at it.
package jssdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import utils.CryptoUtil;

public class GovGatewayServer {
    private final String appMark;
    private final String appSecret;
    private final String levelKey;
    private final Map<String, JSONObject> usersByToken = new HashMap<>();
    private final HttpServer server;

    /**
     * @param appMark   the app registered here
     * @param appSecret its secret: signs its requests and encrypts the users it is given
     * @param levelKey  the key that encrypts the answers of the level change
     */
    public GovGatewayServer(String appMark, String appSecret, String levelKey) throws IOException {
        this.appMark = appMark;
        this.appSecret = appSecret;
        this.levelKey = levelKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    /** A user signed in with this token (fields name, cardid, uuid, authlevel, mobile). */
    public synchronized void addUser(String token, JSONObject user) {
        usersByToken.put(token, user);
    }

    public synchronized String authLevel(String token) {
        return usersByToken.get(token).optString("authlevel");
    }

    public void shutdown() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> fields = JssdkServer.parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            fields.putAll(JssdkServer.parseForm(query));
        }
        int status = 200;
        String reply;
        try {
            if (path.endsWith("/jsjis/gateway/interface.do")) {
                reply = gateway(fields);
            } else if (path.endsWith("/jmportal/interfaces/changeAuthLevel.do")) {
                reply = encrypt(levelKey, changeLevel(fields.get("jisuuid"), fields.get("authlevel")).toString());
            } else {
                status = 404;
                reply = "";
            }
        } catch (Exception e) {
            status = 500;
            reply = "";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized String gateway(Map<String, String> fields) throws Exception {
        String sign = CryptoUtil.digest(appMark + appSecret + fields.get("time"));
        if (!appMark.equals(fields.get("appmark")) || !sign.equals(fields.get("sign"))) {
            return new JSONObject().put("retcode", "100001").put("msg", "sign error").toString();
        }
        if (!"findUserByToken".equals(fields.get("servicename"))) {
            return new JSONObject().put("retcode", "100002").put("msg", "no such service").toString();
        }
        JSONObject user = usersByToken.get(new JSONObject(fields.get("params")).optString("token"));
        if (user == null) {
            return new JSONObject().put("retcode", "200001").put("msg", "token invalid").toString();
        }
        return new JSONObject().put("retcode", "000000").put("data", encrypt(appSecret, user.toString())).toString();
    }

    private synchronized JSONObject changeLevel(String uuid, String level) throws JSONException {
        for (JSONObject user : usersByToken.values()) {
            if (user.optString("uuid").equals(uuid) && level != null) {
                user.put("authlevel", level);
                return new JSONObject().put("isSuccess", "true");
            }
        }
        return new JSONObject().put("errorCode", "404").put("errorMsg", "no such user");
    }

    /** AES (ECB, PKCS5) with the key text's bytes cut or zero-padded to 16, as Base64. */
    private static String encrypt(String key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }
}
