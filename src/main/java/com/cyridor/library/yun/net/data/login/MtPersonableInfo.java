package com.cyridor.library.yun.net.data.login;

/**
 * @desc 登录返回的用户资料
 */
public final class MtPersonableInfo {
    private String nickName;
    private String headPic;
    /**
     * 1 男, other values 女 (see MtUserInfo.parseInfo).
     */
    private int sex;
    private String cityCode;
    private int isVIP;
    private String vipDate;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public int getIsVIP() {
        return isVIP;
    }

    public void setIsVIP(int isVIP) {
        this.isVIP = isVIP;
    }

    public String getVipDate() {
        return vipDate;
    }

    public void setVipDate(String vipDate) {
        this.vipDate = vipDate;
    }
}
