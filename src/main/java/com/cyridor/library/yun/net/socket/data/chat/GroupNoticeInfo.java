/*
 * Renders a notice through RichTextUtils.format with the fixed NOTICE_TIP prefix, the ct text and
 * the notice color; no other field is read.
 */
package com.cyridor.library.yun.net.socket.data.chat;

import android.text.Spannable;

import com.cyridor.library.text.RichTextUtils;

public final class GroupNoticeInfo {
    public String cu;
    public String gID;
    public String ct;
    public int st;

    public Spannable formatMsg() {
        return RichTextUtils.format(ChatConstants.NOTICE_TIP, ct, ChatConstants.TEXT_FLAGS_NOTICE);
    }
}
