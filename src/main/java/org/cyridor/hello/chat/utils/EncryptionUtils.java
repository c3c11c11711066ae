/*
 * Hashes a password into the hex MD5 digest of its SHA-1 hex string joined with the decimal CRC32
 * of the same password.
 */
package org.cyridor.hello.chat.utils;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

import org.cyridor.commonlibrary.sign.DigestUtils;
import org.cyridor.commonlibrary.sign.SignUtils;

/**
 * <p>password加密工具类</p>
 */
public class EncryptionUtils {

    /**
     * 加密
     *
     */
    public static String password(String password) {
        // A null password throws, since CRC32 calls getBytes on it.
        return MD5(SHA1(password) + CRC32(password));
    }

    /**
     * SHA1加密
     *
     */
    private static String SHA1(String key) {
        return new String(SignUtils.encodeHex(DigestUtils.sha(key)));
    }

    /**
     * MD5加密
     *
     */
    private static String MD5(String key) {
        return new String(SignUtils.encodeHex(DigestUtils.md5(key == null ? null : key.getBytes(StandardCharsets.UTF_8))));
    }

    /**
     * CRC32 校验值
     *
     */
    private static String CRC32(String key) {
        CRC32 crc32 = new CRC32();
        // Uses the platform default charset, unlike MD5, which encodes as UTF-8.
        crc32.update(key.getBytes());
        return "" + crc32.getValue();
    }
}
