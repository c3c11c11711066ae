package org.cyridor.commonlibrary.sign;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message digests of bytes and of UTF-8 text.
 */
public final class DigestUtils {
    private DigestUtils() {
    }

    static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] md5(byte[] data) {
        return digest("MD5", data);
    }

    public static byte[] sha(byte[] data) {
        return digest("SHA-1", data);
    }

    public static byte[] sha(String data) {
        return sha(data.getBytes(StandardCharsets.UTF_8));
    }
}
