package com.cyridor.library.yun.net.data.Send;

import java.util.List;

/**
 * msgObj of an outgoing "groupVoice" message; receivers read it as GroupVoiceInfo.
 */
public final class VoiceBody {
    private String id;
    /**
     * 语音格式, "amr" or "aac"
     */
    private String vt;
    private List<VoiceURL> vu;
    private double la;
    private double lo;
    /**
     * 发送者昵称
     */
    private String sn;
    /**
     * 发送者头像
     */
    private String sh;
    /**
     * 粉丝等级
     */
    private int lv;
    private String bID;
    private int st;
    private String mt;

    public void setId(String id) {
        this.id = id;
    }

    public void setVt(String vt) {
        this.vt = vt;
    }

    public void setVu(List<VoiceURL> vu) {
        this.vu = vu;
    }

    public void setLa(double la) {
        this.la = la;
    }

    public void setLo(double lo) {
        this.lo = lo;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setSh(String sh) {
        this.sh = sh;
    }

    public void setLv(int lv) {
        this.lv = lv;
    }

    public void setbID(String bID) {
        this.bID = bID;
    }

    public void setSt(int st) {
        this.st = st;
    }

    public void setMt(String mt) {
        this.mt = mt;
    }

    /**
     * One voice file: its index, address and length in seconds.
     */
    public class VoiceURL {
        private int idx;
        private String url;
        private int vl;

        public void setIdx(int idx) {
            this.idx = idx;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setVl(int vl) {
            this.vl = vl;
        }
    }
}
