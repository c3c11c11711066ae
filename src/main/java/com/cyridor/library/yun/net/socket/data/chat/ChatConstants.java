/*
 * Shared chat colors and strings: the int colors are ARGB with a full-alpha top byte, DEFAULT_NAME
 * is the fallback when a sender name is empty, and NOTICE_TIP prefixes notices.
 */
package com.cyridor.library.yun.net.socket.data.chat;

//聊天模块常用的常量;
public final class ChatConstants {
    public static final int TEXT_FLAGS_MEDIA = 0xff000000;
    public static final int TEXT_FLAGS_GIFT = 0xff000000;
    public static final int TEXT_FLAGS_NOTICE = 0xff000000;
    public static final int TEXT_FLAGS_ONLINE = 0xff00BCD4;
    public static final int TEXT_BLUE_COLOR = 0xff9DEAF8;
    /**
     * Equal to TEXT_FLAGS_GIFT and TEXT_FLAGS_MEDIA, so VIP and non-VIP branches elsewhere pass
     * the same color.
     */
    public static final int VIP = 0xff000000;

    public static final String DEFAULT_NAME = "匿名用户";

    public static final String NOTICE_TIP = "直播公告：";
    public static final String LIVE_THE_BALANCE_IS_USED = "JM160006";
    public static final String LIVE_ACCOUNTINFO_IS_NOT_USED = "JM160001";
}
