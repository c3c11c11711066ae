/*
 * Follow-event payload that renders a one-line chat notice. It appends a fans title from the
 * inherited level, the follower's name in blue, then a phrase picked by followType. The account ID
 * from MtNetUtil decides whether the follower shows as 我 and the anchor as 你.
 */
package com.cyridor.library.yun.net.socket.data.chat;

import android.text.Spannable;
import android.text.SpannableStringBuilder;

import com.cyridor.library.StringUtils;
import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.text.RichTextUtils;

import org.cyridor.hello.MtApplication;
import org.cyridor.hello.live.model.AnchorFollowStatusModel;

public class LiveFollowModel  extends BaseUserLevelModel{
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
    private int followType;
    private long followTime;

    public LiveFollowModel() {
    }

    /**
     * Sets every declared field directly; the level that formatMsg reads through getLv is not set
     * here.
     */
    public LiveFollowModel(String anchorID, String accountID, String sn, String sh, int followType, long followTime) {
        this.anchorID = anchorID;
        this.accountID = accountID;
        this.sn = sn;
        this.sh = sh;
        this.followType = followType;
        this.followTime = followTime;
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

    public int getFollowType() {
        return followType;
    }

    public void setFollowType(int followType) {
        this.followType = followType;
    }

    public long getFollowTime() {
        return followTime;
    }

    public void setFollowTime(long followTime) {
        this.followTime = followTime;
    }

    public Spannable formatMsg() {
        SpannableStringBuilder sm = new SpannableStringBuilder();

        sm.append(RichTextUtils.formatFansTitle(AnchorFollowStatusModel.formatFansStatus(getLv()), MtApplication.get("fans_group_name","粉团")));

        // Only a non-empty accountID equal to MtNetUtil's account ID swaps the name, and the swap
        // is written back into sn.
        if (!StringUtils.isEmpty(accountID) && accountID.equals(MtNetUtil.getInstance().getAccountID())) {
            sn = "我";
        }
        sm.append(RichTextUtils.formatName(StringUtils.isEmpty(sn) ? ChatConstants.DEFAULT_NAME : sn, ChatConstants.TEXT_BLUE_COLOR));
        // Type 2 appends " 关注了你" when anchorID matches the current account and " 关注了陪伴员"
        // otherwise. Types 3 and 4 append their own phrases, and any other type appends nothing
        // after the name.
        if (followType == 2) {
            sm.append(String.format(" 关注了%s", (anchorID != null && anchorID.equals(MtNetUtil.getInstance().getAccountID()) ? "你" : "陪伴员")));
        } else if (followType == 3) {
            //加入粉丝团
            sm.append(" 加入了粉丝团");
        } else if (followType == 4) {
            // Same anchor check as type 2, so a null anchorID falls to 陪伴员.
            sm.append(String.format(" 成为%s的BOSS", (anchorID != null && anchorID.equals(MtNetUtil.getInstance().getAccountID()) ? "你" : "陪伴员")));

        }
        return sm;

    }


}
