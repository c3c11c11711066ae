/*
 * Mutable MirrTalk ID request body with a getter and setter per field; it repeats the first ten
 * fields of DCReqLoginBody but holds audioVol where that class holds lat and lon.
 */
package com.cyridor.library.dcloud.data.request;

public class DCReqMirrTalkIDBody {
    /**
     * The two bodies share no supertype, so a change to a shared field must be made in both
     * classes by hand.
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
     * Primitive ints, so unset sizes read as 0 while unset Strings stay null.
     */
    private int lcdWidth = 0;
    private int lcdHeight = 0;
    private String wifi = null;
    /**
     * Kept as a String, so any number format is whatever the caller passes; no range is checked.
     */
    private String audioVol = null;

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

    public String getAudioVol() {
        return audioVol;
    }

    public void setAudioVol(String audioVol) {
        this.audioVol = audioVol;
    }
}
