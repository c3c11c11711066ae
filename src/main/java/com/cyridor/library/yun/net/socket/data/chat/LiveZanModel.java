/*
 * Like-event payload that renders a chat line. It appends a fans title from the inherited level,
 * the sender name in blue, the word 给, a blue target name, then a like icon with zanCount. Unlike
 * LiveFollowModel, formatMsg never writes back into sn.
 */
package com.cyridor.library.yun.net.socket.data.chat;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import com.cyridor.library.StringUtils;
import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.text.RichTextUtils;

import org.cyridor.hello.MtApplication;
import org.cyridor.hello.live.model.AnchorFollowStatusModel;

/**
 * 直播间点赞
 */
public class LiveZanModel extends BaseUserLevelModel {
    /**
     * 主播id
     */
    private String anchorID;
    /**
     * 用户id
     */
    private String accountID;
    /**
     * 用户名
     */
    private String sn;
    private String sh;
    /**
     * 点赞时间
     */
    private long zanTime;
    /**
     * 点赞数
     */
    private int zanCount;
    /**
     * 点赞文字
     */
    private String zanText;

    public String getZanText() {
        return zanText;
    }

    public void setZanText(String zanText) {
        this.zanText = zanText;
    }

    public int getZanCount() {
        return zanCount;
    }

    public void setZanCount(int zanCount) {
        this.zanCount = zanCount;
    }

    public LiveZanModel() {
    }

    /**
     * Sets only the count; every other field keeps its default.
     */
    public LiveZanModel(int zanCount) {
        this.zanCount = zanCount;
    }

    /**
     * zanText comes before zanTime here, unlike the field order; their types differ, so swapped
     * arguments do not compile.
     */
    public LiveZanModel(String anchorID, String accountID, String sn, String sh,String zanText, long zanTime, int zanCount) {
        this.anchorID = anchorID;
        this.accountID = accountID;
        this.sn = sn;
        this.sh = sh;
        this.zanTime = zanTime;
        this.zanCount = zanCount;
        this.zanText = zanText;

    }

    public String getAnchorID() {
        return anchorID;
    }

    public void setAnchorID(String anchorID) {
        this.anchorID = anchorID;
    }

    public String getAccountID() {
        return accountID;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getSh() {
        return sh;
    }

    public void setSh(String sh) {
        this.sh = sh;
    }

    public long getZanTime() {
        return zanTime;
    }

    public void setZanTime(long zanTime) {
        this.zanTime = zanTime;
    }

    public Spannable formatMsg() {
        SpannableStringBuilder sm;

        sm = new SpannableStringBuilder();
        sm.append(RichTextUtils.formatFansTitle(AnchorFollowStatusModel.formatFansStatus(getLv()), MtApplication.get("fans_group_name","粉团")));
        // Falls back to DEFAULT_NAME for display only, without storing it in sn.
        sm.append(RichTextUtils.formatName(StringUtils.isEmpty(sn) ? ChatConstants.DEFAULT_NAME : sn, ChatConstants.TEXT_BLUE_COLOR));
        sm.append(new SpannableString(" 给 "));
        // The target shows as 你 only when a non-empty anchorID equals MtNetUtil's account ID, and
        // as 陪伴员 otherwise, both in TEXT_BLUE_COLOR.
        if (!StringUtils.isEmpty(anchorID) && anchorID.equals(MtNetUtil.getInstance().getAccountID())) {
            sm.append(RichTextUtils.formatName("你", ChatConstants.TEXT_BLUE_COLOR));

        } else {
            sm.append(RichTextUtils.formatName("陪伴员", ChatConstants.TEXT_BLUE_COLOR));
        }
        // The drawable and the getLikeIconSize value come from MtNetUtil. zanCount is passed through
        // unchanged.
        sm.append(RichTextUtils.formatLike(MtNetUtil.getInstance().getLikeDrawable(), MtNetUtil.getInstance().getLikeIconSize(), zanCount));
        return sm;
    }
}
