/*
 * Like payload that renders un, then 给, then tun, followed by one like icon, or returns null, so
 * callers must handle a missing line.
 */
package com.cyridor.library.yun.net.socket.data.chat;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import com.cyridor.library.StringUtils;
import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.text.RichTextUtils;

public class ZanInfo {
    public String fromAccountID;
    public String un;//发起点赞的用户
    public String tun;//被点赞的用户
    public String uh;
    public String img;
    public String imgCount;
    public int vip;
    public String toAccountID;

    public Spannable formatMsg() {
        // Both names must be non-empty to get past this point, so the emptiness checks below
        // always pass.
        if (StringUtils.isEmpty(un) || StringUtils.isEmpty(tun)) {
            return null;
        }
        SpannableStringBuilder sm = new SpannableStringBuilder();
        if (!StringUtils.isEmpty(un)) {
            // Both names use ChatConstants.VIP whatever the vip field holds.
            sm.append(RichTextUtils.formatName(un, ChatConstants.VIP));
        }
        sm.append(new SpannableString(" 给 "));
        if (!StringUtils.isEmpty(tun)) {
            sm.append(RichTextUtils.formatName(tun, ChatConstants.VIP));
        }
        // The like count is fixed at 1, whereas LiveZanModel passes its stored zanCount.
        sm.append(RichTextUtils.formatLike(MtNetUtil.getInstance().getLikeDrawable(), MtNetUtil.getInstance().getLikeIconSize(), 1));
        return sm;
    }
}
