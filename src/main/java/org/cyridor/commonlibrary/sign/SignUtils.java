package org.cyridor.commonlibrary.sign;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs request parameters: the keys in sorted order, each followed by its value, with the
 * secret as one more "secret" entry that is never sent; the digest goes into the map as "sign",
 * in upper-case hex.
 */
public final class SignUtils {
    public static final String SIGN = "sign";
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private SignUtils() {
    }

    public static char[] encodeHex(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[2 * i] = HEX[(data[i] >> 4) & 0x0f];
            out[2 * i + 1] = HEX[data[i] & 0x0f];
        }
        return out;
    }

    /** SHA-1 signature. */
    public static <M extends Map<String, String>> M genAndPutSign(M map, String secret) {
        map.put(SIGN, sign("SHA-1", map, secret));
        return map;
    }

    /** SHA-256 signature. */
    public static <M extends Map<String, String>> M gen256AndPutSign(M map, String secret) {
        map.put(SIGN, sign("SHA-256", map, secret));
        return map;
    }

    public static String sign(String algorithm, Map<String, String> map, String secret) {
        Map<String, String> sorted = new TreeMap<>(map);
        sorted.remove(SIGN);
        sorted.put("secret", secret);
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            builder.append(entry.getKey()).append(entry.getValue());
        }
        byte[] digest = DigestUtils.digest(algorithm, builder.toString().getBytes(StandardCharsets.UTF_8));
        return new String(encodeHex(digest)).toUpperCase();
    }
}
