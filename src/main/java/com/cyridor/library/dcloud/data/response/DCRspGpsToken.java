/*
 * Plain holder that Gson fills from the token reply in DCMlcp.parseGpsToken; both fields stay null
 * when the JSON lacks them.
 */
package com.cyridor.library.dcloud.data.response;

/**
 * 获取GPS令牌应答
 */
public class DCRspGpsToken {

    private String acountID = null;
    private String gpsToken = null;

    public String getAcountID() {
        return acountID;
    }

    public void setAcountID(String acountID) {
        this.acountID = acountID;
    }

    public String getGpsToken() {
        return gpsToken;
    }

    public void setGpsToken(String gpsToken) {
        this.gpsToken = gpsToken;
    }
}
