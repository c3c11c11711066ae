/*
 * Builds signature strings: the map overloads sort parameters by key, join each key with its value
 * and pass the text through DigestUtils.sha. The digest is then encoded with SignUtils.encodeHex
 * in upper case. The two-argument overloads first merge their extra sources into one HashMap.
 */
package com.cyridor.library.dcloud.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cyridor.commonlibrary.sign.DigestUtils;
import org.cyridor.commonlibrary.sign.SignUtils;

public class DCSha1Util {
    public static String sha1(byte[] data) {
        return new String(SignUtils.encodeHex(data)).toUpperCase();
    }

    public static String sha1(String data) {
        byte[] buf = DigestUtils.sha(data);
        return sha1(buf);
    }

    /**
     * 签名参数：按key排序后依次拼接key和value，再计算sha1
     *
     * @param map
     * @return 签名字符串
     */
    public static String sha1(Map<String, String> map) {
        String signData;
        List<String> list = new ArrayList<>(map.keySet());
        // Sorting makes the result independent of map order: {b=2, a=1} signs "a1b2", and a null
        // value is appended as "null".
        Collections.sort(list);
        StringBuilder sb = new StringBuilder();
        for (String key : list) {
            String value = map.get(key);
            sb.append(key);
            sb.append(value);
        }
        signData = sb.toString();
        String result = sha1(signData);
        return result;
    }

    public static String sha1(Map<String, String> map, String jsonBody)
    {
        Map<String, String> signMap = new HashMap<>();
        signMap.putAll(map);
        // JSON fields are added last, so they replace any map entry with the same key.
        signMap.putAll(DCGsonUtil.jsonToMap(jsonBody));
        return sha1(signMap);
    }

    public static String sha1(Map<String, String> systemParam, Map<String, String> businessParam)
    {
        Map<String, String> signMap = new HashMap<>(systemParam);
        // Insertion order sets precedence: secret overrides a systemParam entry of that name, and
        // businessParam overrides both.
        signMap.put("secret", "YOUR_SECRET_KEY");
        signMap.putAll(businessParam);
        return sha1(signMap);
    }
}
