/*
 * Holds one contact record keyed by contactID, with display flags, names and their pinyin forms,
 * join data and profile fields; AddDetailActivity creates or updates one when it sends a friend
 * request.
 */
package org.cyridor.hello.imchat.database.entity;

public class ContactEntity {
    public String contactID;
    public String JID;

    //1 置顶
    public boolean isTop;
    //2 忽略
    public boolean ignore = false;
    //3 黑名单
    public boolean isBlack = false;
    //4 显示名称
    public boolean isShowName = false;

    public String leagueID;
    public String headIcon;
    public String thumbnail;

    public long ver = -1;

    public String quanPin;//拼音的全称
    public String pyInitial;

    public String uname;
    public String remarkName;

    public int utype;

    public int joinType;

    public String remark;

    /**
     * Defaults to 2, the same value AddDetailActivity writes when it sends a request.
     */
    public int status = 2;

    public double joinTime;

    public String groupManager;

    public int gender=-1;

    public String notice;

    public String description;

    public String tag;

    public String cityCode;

    public String cityName;

    public boolean isFullGroupInfo = false;

    /**
     * Equality uses contactID alone, so contains and remove match records with the same id
     * whatever their other fields hold.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj instanceof ContactEntity){
            ContactEntity entity=(ContactEntity)obj;
            return entity.contactID.equals(contactID);
        }
        return false;
    }
}
