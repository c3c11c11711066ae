/*
 * Mutable bean of camera settings read and written only through paired accessors. Ints default to
 * 0 and strings to null, except the two fields with explicit starting values.
 */
package com.cyridor.library.yun.net.data.login;

public final class MtCameraInfo {

    private int status;
    private int camDis;
    private String camGap;
    /**
     * gifNum starts at 10 and gifDis at 1000 rather than 0, so these values stay in effect when no
     * setter overwrites them.
     */
    private int gifNum = 10;
    private int gifDis = 1000;
    private String gifGap;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCamDis() {
        return camDis;
    }

    public void setCamDis(int camDis) {
        this.camDis = camDis;
    }

    public String getCamGap() {
        return camGap;
    }

    public void setCamGap(String camGap) {
        this.camGap = camGap;
    }

    public int getGifNum() {
        return gifNum;
    }

    public void setGifNum(int gifNum) {
        this.gifNum = gifNum;
    }

    public int getGifDis() {
        return gifDis;
    }

    public void setGifDis(int gifDis) {
        this.gifDis = gifDis;
    }

    public String getGifGap() {
        return gifGap;
    }

    public void setGifGap(String gifGap) {
        this.gifGap = gifGap;
    }
}
