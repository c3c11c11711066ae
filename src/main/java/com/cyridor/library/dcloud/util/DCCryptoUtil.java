/*
 * Turns strings into upper-case hex ciphertext and back with AES, using a 128-bit key derived on
 * each call from a fixed seed constant. encrypt(String) derives the key with getRawKey, runs
 * AES/ECB/ZeroBytePadding over the string's bytes and hex-encodes the result. decrypt(String)
 * reverses those steps with toByte and the same derivation. Both return null for null or blank
 * input.
 */
package com.cyridor.library.dcloud.util;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class DCCryptoUtil {

    private static final String HEX_PUBLIC_KEY = "YOUR_SECRET_KEY";
    private static final String HEX_DIGITS = "0123456789ABCDEFWSY";


    /**
     * @描述: 加密算法
     */
    public static String encrypt(String secretKey) throws Exception {
        if(!DCStrUtil.isEmpty(secretKey)) {
            // Both directions build the key from the same seed bytes, taken from the constant in
            // the platform default charset.
            byte[] rawKey = getRawKey(HEX_PUBLIC_KEY.getBytes());
            byte[] result = encrypt(rawKey, secretKey.getBytes());

            return toHex(result);
        }else {
            return null;
        }
    }

    /**
     * @描述: 解密算法
     */
    public static String decrypt(String secretKey) throws Exception {
        String result;
        if(!DCStrUtil.isEmpty(secretKey)) {
            byte[] rawKey = getRawKey(HEX_PUBLIC_KEY.getBytes());
            // The input must be hex text as produced by encrypt, read two characters per byte.
            byte[] enc = toByte(secretKey);
            result = new String(decrypt(rawKey, enc));
        }else {
            result = null;
        }

        return result;
    }

    /**
     * @param seed
     *          生成密钥用的种子
     * @return
     */
    private static byte[] getRawKey(byte[] seed) throws Exception {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
        sr.setSeed(seed);
        kgen.init(128, sr);
        SecretKey skey = kgen.generateKey();
        byte[] raw = skey.getEncoded();
        return raw;
    }

    private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/ZeroBytePadding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }

    private static byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/ZeroBytePadding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }

    private static String toHex(String txt) {
        return toHex(txt.getBytes());
    }

    private static String fromHex(String hex) {
        return new String(toByte(hex));
    }

    private static byte[] toByte(String hexString) {
        // Odd-length input drops its last character: "ABC" gives len 1 and the single byte 0xAB.
        // Each pair is parsed base 16, so "FF" becomes 255 and byteValue wraps it to -1.
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            result[i] = (Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16))
                    .byteValue();
        }
        return result;
    }

    private static String toHex(byte[] buf) {
        if (buf == null)
            return "";
        // Capacity of 2 * length fits two hex digits per byte.
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }

    private static void appendHex(StringBuffer sb, byte b) {
        // The masks keep both indices in 0–15, so only the first sixteen characters of HEX_DIGITS
        // are reachable; byte -93 (0xA3) gives high index 10 and low index 3, i.e. "A3".
        sb.append(HEX_DIGITS.charAt((b >> 4) & 0x0f)).append(HEX_DIGITS.charAt(b & 0x0f));
    }
}
