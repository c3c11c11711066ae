/*
 * Plain holder for an account id, a latitude, a longitude and a show flag. MapUtils keeps lists of
 * these to track user positions when it picks a zoom level. MapUtils never sets or reads show.
 */
package org.cyridor.hello.chat.map;

public class MapInfoBean {

    private String accountID;
    private double latitude;
    private double longitude;
    private boolean show;

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }

    public String getAccountID() {
        return accountID;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
