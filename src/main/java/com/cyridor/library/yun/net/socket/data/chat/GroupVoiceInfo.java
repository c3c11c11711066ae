/*
 * Voice message payload that renders a chat line and converts its vu list into VoiceInfo objects.
 * formatMsg builds a fans-title prefix from the level inherited from BaseUserLevelModel, then the
 * sender name. formatVoice maps every vu entry, while formatFirst maps only the first. Both copy
 * location, sn, sh and the VIP flag from this object, so calling formatMsg first changes the sn
 * they copy.
 */
package com.cyridor.library.yun.net.socket.data.chat;

import android.text.Spannable;
import android.text.SpannableStringBuilder;

import com.cyridor.library.StringUtils;
import com.cyridor.library.text.RichTextUtils;
import com.cyridor.library.yun.channel.bean.VoiceInfo;

import java.util.ArrayList;
import java.util.List;

import org.cyridor.hello.MtApplication;
import org.cyridor.hello.live.model.AnchorFollowStatusModel;

public final class GroupVoiceInfo extends BaseUserLevelModel {
    public String vid;
    public String vt;
    public List<VoiceUrl> vu;
    public double la;
    public double lo;
    public String sn;
    public int vip;
    public String sh;
    public int ir;
    public String bID;
    public int st;
    public String mt;

    public Spannable formatMsg() {
        SpannableStringBuilder sm = new SpannableStringBuilder();
        // The label comes from MtApplication.get with key fans_group_name and 粉团 passed as the
        // default.
        sm.append(RichTextUtils.formatFansTitle(AnchorFollowStatusModel.formatFansStatus(getLv()), MtApplication.get("fans_group_name", "粉团")));

        // Replaces sn in place with "name : ", using DEFAULT_NAME when empty.
        sn = String.format("%s : ", StringUtils.isEmpty(sn) ? ChatConstants.DEFAULT_NAME : sn);
        sm.append(RichTextUtils.formatVoice(sn));
        return sm;
    }

    public List<VoiceInfo> formatVoice(String msgID, String ID) {
        // Returns null rather than an empty list when vu is null or empty.
        if (vu != null && vu.size() != 0) {
            List<VoiceInfo> voices = new ArrayList<>(vu.size());
            for (VoiceUrl voU : vu) {
                VoiceInfo info = new VoiceInfo();
                info.lon = lo;
                info.lat = la;
                info.sn = sn;
                info.sh = sh;
                // A null entry still yields a VoiceInfo, only with voice left unset.
                if (voU != null) info.voice = voU.url;
                info.msgID = msgID;
                info.ID = ID;
                // Milliseconds divided by 1000 and narrowed to int, e.g. 5000 ms gives 5; each
                // entry reads the clock on its own iteration.
                info.receiveTimeStamp = (int) (System.currentTimeMillis() / 1000);
                info.isVip = (vip > 0 ? true : false);
                voices.add(info);
            }
            return voices.isEmpty() ? null : voices;
        }
        return null;
    }

    /**
     * The caller supplies the timestamp here, whereas formatVoice reads the clock.
     */
    public VoiceInfo formatFirst(String msgID, int receiveTimeStamp, String ID) {
        if (vu != null && !vu.isEmpty()) {
            VoiceInfo info = new VoiceInfo();
            info.lon = lo;
            info.lat = la;
            info.sn = sn;
            info.sh = sh;
            if (vu.get(0) != null)
                info.voice = vu.get(0).url;
            info.msgID = msgID;
            info.ID = ID;
            info.receiveTimeStamp = receiveTimeStamp;
            info.isVip = (vip > 0 ? true : false);
            return info;
        }
        return null;
    }

    @Override
    public String toString() {
        return "GroupVoiceInfo{" +
                "vid='" + vid + '\'' +
                ", vt='" + vt + '\'' +
                ", vu=" + vu +
                ", la=" + la +
                ", lo=" + lo +
                ", sn='" + sn + '\'' +
                ", vip=" + vip +
                ", sh='" + sh + '\'' +
                ", ir=" + ir +
                ", bID='" + bID + '\'' +
                ", st=" + st +
                ", mt='" + mt + '\'' +
                '}';
    }

    /**
     * Non-static inner class; only url is read by the converters above.
     */
    public class VoiceUrl {
        public String vl;
        public int idx;
        public String url;
    }
}
