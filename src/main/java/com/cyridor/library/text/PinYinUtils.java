/*
 * Turns text into two strings kept in a two-entry map: the full pinyin under QUAN_PIN and the
 * first letter of each character's pinyin under CAP. Characters the Pinyin library does not report
 * as Chinese are copied unchanged into both strings.
 */
package com.cyridor.library.text;

import android.text.TextUtils;

import com.github.promeg.pinyinhelper.Pinyin;

import java.util.HashMap;
import java.util.Map;

public class PinYinUtils {
    public static final String QUAN_PIN = "qp";
    public static final String CAP = "cap";

    /**
     * 根据内容获取拼音和首字母的map
     */
    public static Map<String, String> toPinYin(String text) {
        Map<String, String> map = new HashMap<>(2);
        // Null or empty input returns an empty map, so callers must not assume either key is
        // present.
        if (TextUtils.isEmpty(text)) {
            return map;
        }
        StringBuilder textBuilder = new StringBuilder();
        StringBuilder textCapBuild = new StringBuilder();
        for (char word : text.toCharArray()) {
            if (Pinyin.isChinese(word)) {
                String pinyin = Pinyin.toPinyin(word);
                textBuilder.append(pinyin);
                textCapBuild.append(pinyin.charAt(0));
            } else {
                textBuilder.append(word);
                textCapBuild.append(word);
            }
        }
        map.put(QUAN_PIN, textBuilder.toString());
        map.put(CAP, textCapBuild.toString());
        return map;
    }
}
