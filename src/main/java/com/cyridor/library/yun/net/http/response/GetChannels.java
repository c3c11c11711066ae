package com.cyridor.library.yun.net.http.response;

import java.util.List;

/**
 * One channel as channel/getChannels and channel/getChannelInfo answer it.
 */
public class GetChannels {
    /**
     * 分组号
     */
    private String gID;
    /**
     * 频道类型
     */
    private String gt;
    /**
     * 频道类型名称
     */
    private String gtn;
    /**
     * 频道名
     */
    private String gn;
    /**
     * 频道作用(小字提示)
     */
    private String tp;
    /**
     * 在线人数
     */
    private String ol;
    /**
     * 群主id
     */
    private String gh;
    /**
     * 群成员
     */
    private List<String> gm;
    /**
     * 坐标系, "width|height"
     */
    private String grid;
    private String notice;
    /**
     * 排序位置
     */
    private String seq;
    /**
     * 系统消息
     */
    private String sys;
    private String radioType;
    private String radioUrl;

    public String getgID() {
        return gID;
    }

    public void setgID(String gID) {
        this.gID = gID;
    }

    public String getGt() {
        return gt;
    }

    public void setGt(String gt) {
        this.gt = gt;
    }

    public String getGtn() {
        return gtn;
    }

    public void setGtn(String gtn) {
        this.gtn = gtn;
    }

    public String getGn() {
        return gn;
    }

    public void setGn(String gn) {
        this.gn = gn;
    }

    public String getTp() {
        return tp;
    }

    public void setTp(String tp) {
        this.tp = tp;
    }

    public String getOl() {
        return ol;
    }

    public String getGh() {
        return gh;
    }

    public List<String> getGm() {
        return gm;
    }

    public String getGrid() {
        return grid;
    }

    public String getNotice() {
        return notice;
    }

    public String getSeq() {
        return seq;
    }

    public String getSys() {
        return sys;
    }

    public String getRadioType() {
        return radioType;
    }

    public String getRadioUrl() {
        return radioUrl;
    }

    public void setRadioUrl(String radioUrl) {
        this.radioUrl = radioUrl;
    }
}
