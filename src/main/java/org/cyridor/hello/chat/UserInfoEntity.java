package org.cyridor.hello.chat;

/**
 * The user as the service channel calls (join, consult, help, orders) send it in "userInfo".
 * lat and lng stay null, and so out of the JSON, until a fix is set.
 */
public class UserInfoEntity {
    private String accountID;
    private String nickName;
    private String headPic;
    private Double lat;
    private Double lng;
    private int userType;

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
}
