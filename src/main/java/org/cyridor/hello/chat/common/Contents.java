/*
 * Shared constants: three query suffixes that ask the media storage service for a JPEG snapshot of
 * a video, differing only in snapshot height (h_300 default, h_600 HD, h_100 thumbnail), and a
 * fixed list of eight emoji code strings.
 */
package org.cyridor.hello.chat.common;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用显示常量文件
 */
public class Contents {

    public static final String CDN_MEDIA_TO_IMAGE_16TO9_STYLE = "?x-oss-process=video/snapshot,t_1000,f_jpg,h_300,m_fast,ar_auto";
    public static final String CDN_MEDIA_TO_IMAGE_16TO9_STYLE_HD = "?x-oss-process=video/snapshot,t_1000,f_jpg,h_600,m_fast,ar_auto";
    public static final String CDN_MEDIA_TO_IMAGE_16TO9_STYLE_THUM = "?x-oss-process=video/snapshot,t_1000,f_jpg,h_100,m_fast,ar_auto";

    public static final List<String> emojis = new ArrayList<String>() {
        {
            add("1F44D");
            add("1F493");
            add("1F618");
            add("1F92D");
            add("1F604");
            add("1F92A");
            add("1F634");
            add("1F4A9");

        }

    };
}
