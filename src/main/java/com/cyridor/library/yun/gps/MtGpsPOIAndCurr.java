/*
 * Plain holder for one point of interest with its limits and the current fix; the B fields hold
 * latitude and the L fields hold longitude. MtGPSUtil.mtCheckDis reads the POI and current
 * coordinates together with dDisPOI.
 */
package com.cyridor.library.yun.gps;

public class MtGpsPOIAndCurr {

    public double dBPOI; // poi 纬度
    public double dLPOI; // poi 经度
    /**
     * A value of -1 makes mtCheckDis skip the distance check and report valid.
     */
    public double dDisPOI; // 与poi最大有效距离
    public double dInvalidDisPOI; // 超过此距离poi角度无效
    public double dAnglePOI; // poi相对地区正北面的角度
    public double dErrAnglePOI; // 角度的误差范围
    public double dTTSMinSpeed; // 最小速度提示
    public double dTTSMaxSpeed; // 最大速度提示
    public double dBCurr;// 当前纬度
    public double dLCurr;// 当前经度
    public double dAngleCurr;// 当前航向角
    public double dTTSCurrSpeed;// 当前速度，km/h

    @Override
    public String toString() {
        return "MtGpsPOIAndCurr [dBPOI=" + dBPOI + ", dLPOI=" + dLPOI + ", dDisPOI=" + dDisPOI + ", dInvalidDisPOI="
                + dInvalidDisPOI + ", dAnglePOI="
                + dAnglePOI + ", dErrAnglePOI=" + dErrAnglePOI + ", dTTSMinSpeed=" + dTTSMinSpeed + ", dTTSMaxSpeed="
                + dTTSMaxSpeed + ", dBCurr="
                + dBCurr + ", dLCurr=" + dLCurr + ", dAngleCurr=" + dAngleCurr + ", dTTSCurrSpeed=" + dTTSCurrSpeed
                + "]";
    }

}
