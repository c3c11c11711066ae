/*
 * Text message payload whose formatMsg turns the sender name and text into one Spannable line.
 */
package com.cyridor.library.yun.net.socket.data.chat;

import android.text.Spannable;

import com.cyridor.library.StringUtils;
import com.cyridor.library.text.RichTextUtils;

public final class GroupTextInfo {
    public String txid;
    public String ir;
    public String bID;
    public String text;
    public String sn;
    private int vip;
    public String sh;
    public double lo;
    public double la;
    public int st;
    public int isread;

    public Spannable formatMsg() {
        // Writes the fallback back into sn, so the field stays changed after the call.
        sn = StringUtils.isEmpty(sn) ? ChatConstants.DEFAULT_NAME : sn;
        // vip is private and only tested for being above zero; VIP and TEXT_FLAGS_MEDIA both hold
        // 0xff000000.
        if (vip > 0) {
            return RichTextUtils.format(sn, text, ChatConstants.VIP);
        }
        return RichTextUtils.format(sn, text, ChatConstants.TEXT_FLAGS_MEDIA);
    }
}
