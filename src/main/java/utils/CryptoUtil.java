package utils;

import com.blankj.utilcode.util.EncryptUtils;

import java.nio.charset.StandardCharsets;

/**
 * The signatures the JS-SDK's servers check (lowercase hex hashes of the signed text), and the
 * AES/CBC/PKCS5 encryption of a page's values (Base64 text) with a 16-character key and IV.
 */
public final class CryptoUtil {
    private static final String AES = "AES/CBC/PKCS5Padding";

    private CryptoUtil() {}

    /** SHA-256 of the text. */
    public static String sign(String text) {
        return EncryptUtils.encryptSHA256ToString(text).toLowerCase();
    }

    /** MD5 of the text. */
    public static String digest(String text) {
        return EncryptUtils.encryptMD5ToString(text).toLowerCase();
    }

    /** The text encrypted with AES/CBC/PKCS5Padding under key and iv, as Base64. */
    public static String encrypt(String data, String key, String iv) {
        return new String(EncryptUtils.encryptAES2Base64(data.getBytes(StandardCharsets.UTF_8),
                key.getBytes(StandardCharsets.UTF_8), AES, iv.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    }

    /** The Base64 text of {@link #encrypt} decrypted; throws when it is not such a text. */
    public static String decrypt(String data, String key, String iv) {
        byte[] plain = EncryptUtils.decryptBase64AES(data.getBytes(StandardCharsets.UTF_8),
                key.getBytes(StandardCharsets.UTF_8), AES, iv.getBytes(StandardCharsets.UTF_8));
        if (plain == null) {
            throw new IllegalArgumentException("not an encrypted text");
        }
        return new String(plain, StandardCharsets.UTF_8);
    }
}
