/*
 * Builds a request signature by sorting the parameter keys, appending each non-empty key with its
 * value, hashing the text with DigestUtils.sha, and returning it as uppercase hex.
 */
package com.cyridor.library.sign;

import java.util.Arrays;
import java.util.Map;

import org.cyridor.commonlibrary.sign.DigestUtils;
import org.cyridor.commonlibrary.sign.SignUtils;

public class MtSignUtil {

    public static String createSign(Map<String, Object> params) {
        Object[] keys = params.keySet().toArray(new String[]{});
        Arrays.sort(keys);
        StringBuilder builder = new StringBuilder();
        for (Object key : keys) {
            // Keys equal to "" are left out of the signed text, and a null value is appended as
            // "null".
            if (!((String) key).equals("")) {
                builder.append(key).append(params.get(key));
            }
        }
        byte[] bt = DigestUtils.sha(builder.toString());
        return new String(SignUtils.encodeHex(bt)).toUpperCase();
    }
}
