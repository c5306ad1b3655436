package utils;

import com.blankj.utilcode.util.EncryptUtils;

/** The signatures the JS-SDK's servers check: lowercase hex hashes of the signed text. */
public final class CryptoUtil {
    private CryptoUtil() {}

    /** SHA-256 of the text. */
    public static String sign(String text) {
        return EncryptUtils.encryptSHA256ToString(text).toLowerCase();
    }

    /** MD5 of the text. */
    public static String digest(String text) {
        return EncryptUtils.encryptMD5ToString(text).toLowerCase();
    }
}
