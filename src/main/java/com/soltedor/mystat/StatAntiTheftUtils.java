/*
 * Signs stats request URLs with an MD5 over the app id, a timestamp in seconds, the body and the
 * app secret, and wraps JSON in AES-CBC with PKCS5 padding under the constants from StatConst.
 * appId and appSecret are static and must be set before signUrl, or "null" is hashed and sent.
 */
package com.soltedor.mystat;

import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Request signing with the app secret and AES of the behaviour uploads. */
public class StatAntiTheftUtils {
    public static String appId;
    public static String appSecret;

    /** url?AppID=..&timestamp=..&sign=md5(AppID + timestamp + body + secret). */
    public static String signUrl(String url, JSONObject params, int mode) {
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        String sign = md5(appId + ts + params + appSecret);
        // The query is appended with & when the url already has a ?, and with ? otherwise.
        return url + (url.contains("?") ? "&" : "?") + "AppID=" + appId + "&timestamp=" + ts + "&sign=" + sign;
    }

    /** {"data": base64(AES/CBC(json))} with StatConst.k/iv, or null when that cannot be done. */
    public static JSONObject encrypt(Object ref, JSONObject json, int mode) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The key and IV are the UTF-8 bytes of the constants; a wrong length makes init
            // throw, and the method then returns null.
            cipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec(StatConst.k.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(StatConst.iv.getBytes(StandardCharsets.UTF_8)));
            byte[] out = cipher.doFinal(json.toString().getBytes(StandardCharsets.UTF_8));
            JSONObject result = new JSONObject();
            result.put("data", Base64.encodeToString(out, Base64.NO_WRAP));
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            // %02x prints every byte, negative ones included, as two lowercase hex digits, so a
            // digest yields 32 characters.
            for (byte b : digest) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
