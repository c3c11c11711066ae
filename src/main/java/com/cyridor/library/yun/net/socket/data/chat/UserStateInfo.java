/*
 * User presence payload rendered as one chat line: a fans title from the inherited level, the name
 * in blue, then a phrase chosen by st.
 */
package com.cyridor.library.yun.net.socket.data.chat;

import android.text.Spannable;
import android.text.SpannableStringBuilder;

import com.cyridor.library.StringUtils;
import com.cyridor.library.text.RichTextUtils;

import org.cyridor.hello.MtApplication;
import org.cyridor.hello.live.model.AnchorFollowStatusModel;

/**
 * 用户上下状态
 */
public final class UserStateInfo extends BaseUserLevelModel {
    public String gID;
    public String userID;
    public String un;//用户名
    public String uh;
    public int st;//-1下线,0离开,1上线
    public int ct;
    public int vip;

    /**
     * Prints every declared field but not the inherited level.
     */
    @Override
    public String toString() {
        return "UserStateInfo{" +
                "gID='" + gID + '\'' +
                ", userID='" + userID + '\'' +
                ", un='" + un + '\'' +
                ", uh='" + uh + '\'' +
                ", vip=" + vip +
                ", st=" + st +
                ", ct=" + ct +
                '}';
    }

    public Spannable formatMsg() {
        SpannableStringBuilder sm = new SpannableStringBuilder();
        sm.append(RichTextUtils.formatFansTitle(AnchorFollowStatusModel.formatFansStatus(getLv()), MtApplication.get("fans_group_name", "粉团")));
        // Stores the fallback back into un, so a later toString shows DEFAULT_NAME.
        un = StringUtils.isEmpty(un) ? ChatConstants.DEFAULT_NAME : un;
        sm.append(RichTextUtils.formatName(un, ChatConstants.TEXT_BLUE_COLOR));
        // Values outside -1, 0 and 1 append an empty string, e.g. st 2 leaves only the title and
        // the name.
        String text = st == 1 ? " 上线了" : st == 0 ? " 离开频道" : st == -1 ? " 下线了" : "";
        sm.append(text);
        return sm;
    }
}
