/*
 * Both methods turn their input into UTF-8 bytes, digest them and pass the result to hex; a
 * failure of the crypto provider comes out as an unchecked IllegalStateException.
 */
package crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Signatures of the push server's requests, as lower-case hex. */
public final class SignUtils {
    private SignUtils() {
    }

    /** SHA-256 of the text. */
    public static String sign(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** HMAC-SHA256 of the timestamp, keyed with the app secret. */
    public static String buildAuthorization(String timestamp, String appSecret) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // The secret's UTF-8 bytes are the HMAC key, and the timestamp is the only text
            // signed.
            mac.init(new SecretKeySpec(String.valueOf(appSecret).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(timestamp.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            // %02x on a Byte adds 256 to negatives, so -1 gives ff and 10 gives 0a; a 32-byte
            // digest becomes 64 characters.
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }
}
