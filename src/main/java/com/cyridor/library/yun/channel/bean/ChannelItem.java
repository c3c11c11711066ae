package com.cyridor.library.yun.channel.bean;

/**
 * Flat holder for one channel list entry; every field is public and mutable, and nothing is
 * validated.
 */
public class ChannelItem {


    public String gt;//群组分类
    public String gtn;//群组分类名称
    public String gn;//群组名称
    public String gID;//群组ID
    public String ol;//在线人数

    public String order; //频道列表显示顺序
    public String notice;
    
    public boolean isActive; // 当前是否正在使用该频道

    /**
     * Arguments map by position: type, typeName, name, id and onlineCount fill gt, gtn, gn, gID and ol
     * in that order.
     */
    public ChannelItem(String type, 
            String typeName,
            String name,
            String id,
            String onlineCount,
            String order,
            String notice,
            boolean isActive) {
        this.gt = type;
        this.gtn = typeName;
        this.gn = name;
        this.gID = id;
        this.ol = onlineCount;
        this.order = order;
        this.notice = notice;
        this.isActive = isActive;
    }

    @Override
    public String toString() {
        return "ChannelAdatperItem{" +
                "gt='" + gt + '\'' +
                ", gtn='" + gtn + '\'' +
                ", gn='" + gn + '\'' +
                ", gID='" + gID + '\'' +
                ", ol='" + ol + '\'' +
                ", order='" + order + '\'' +
                ", notice='" + notice + '\'' +
                ", isActive=" + isActive +
                '}';
    }

}
