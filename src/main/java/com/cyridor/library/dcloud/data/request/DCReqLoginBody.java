/*
 * Mutable login request body with one private field per value and a plain getter and setter for
 * each; nothing is validated, derived or copied.
 */
package com.cyridor.library.dcloud.data.request;

public class DCReqLoginBody {
    /**
     * Every String field starts as null and stays null until its setter runs, so a caller that
     * skips a setter leaves that value absent rather than empty.
     */
    private String imei = null;
    private String imsi = null;
    private String verNO = null;
    private String modeVer = null;
    private String androidVer = null;
    private String baseBandVer = null;
    private String kernelVer = null;
    private String buildVer = null;
    /**
     * The sizes are primitives, so an unset width or height reads as 0, which can't be told apart
     * from a real zero.
     */
    private int lcdWidth = 0;
    private int lcdHeight = 0;
    private String wifi = null;
    /**
     * lat and lon are plain Strings, so their format and precision are whatever the caller passes
     * to setLat and setLon.
     */
    private String lat = null;
    private String lon = null;

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getVerNO() {
        return verNO;
    }

    public void setVerNO(String verNO) {
        this.verNO = verNO;
    }

    public String getModeVer() {
        return modeVer;
    }

    public void setModeVer(String modeVer) {
        this.modeVer = modeVer;
    }

    public String getAndroidVer() {
        return androidVer;
    }

    public void setAndroidVer(String androidVer) {
        this.androidVer = androidVer;
    }

    public String getBaseBandVer() {
        return baseBandVer;
    }

    public void setBaseBandVer(String baseBandVer) {
        this.baseBandVer = baseBandVer;
    }

    public String getKernelVer() {
        return kernelVer;
    }

    public void setKernelVer(String kernelVer) {
        this.kernelVer = kernelVer;
    }

    public String getBuildVer() {
        return buildVer;
    }

    public void setBuildVer(String buildVer) {
        this.buildVer = buildVer;
    }

    public int getLcdWidth() {
        return lcdWidth;
    }

    /**
     * Setters store the value as given; negative or zero sizes are accepted unchanged.
     */
    public void setLcdWidth(int lcdWidth) {
        this.lcdWidth = lcdWidth;
    }

    public int getLcdHeight() {
        return lcdHeight;
    }

    public void setLcdHeight(int lcdHeight) {
        this.lcdHeight = lcdHeight;
    }

    public String getWifi() {
        return wifi;
    }

    public void setWifi(String wifi) {
        this.wifi = wifi;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }
}
