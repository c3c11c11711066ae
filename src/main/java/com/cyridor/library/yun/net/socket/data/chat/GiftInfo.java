/*
 * Gift payload that renders itself as one rich-text line through RichTextUtils.format, using un as
 * the name.
 */
package com.cyridor.library.yun.net.socket.data.chat;

import android.text.Spannable;

import com.cyridor.library.text.RichTextUtils;

public final class GiftInfo {
    public String gt;
    public int gn;
    public String giftid;
    public String userID;
    public String un;
    public int st;
    public String uh;
    public double lo;
    public double la;
    public int vip;

    public Spannable formatMsg() {
        // Joins the prefix, gn and gt with no separator, e.g. gn 3 and gt "X" give "送了3X".
        String content = "送了" + gn + gt;
        // Any positive vip picks VIP; zero or negative picks TEXT_FLAGS_GIFT.
        if (vip > 0) {
            return RichTextUtils.format(un, content, ChatConstants.VIP);
        }
        return RichTextUtils.format(un, content, ChatConstants.TEXT_FLAGS_GIFT);
    }
}
