package com.cyridor.library.yun.net.http.response;

/**
 * Answer of radio/getLKData: the road-info counts and ranks of the radio channel.
 */
public class LKData {
    /**
     * 获赞数
     */
    public int getZan;
    /**
     * 帮助人数
     */
    public int helpNum;
    /**
     * 新路况数
     */
    public int newInfo;
    /**
     * 今日上报人数
     */
    public int uploadNum;
    /**
     * 我上报的
     */
    public int myUpload;
    public int myDayRank;
    public int myMonthRank;

    /**
     * Takes every value of the newer answer, so holders of this object see the new counts.
     */
    public void refresh(LKData data) {
        getZan = data.getZan;
        helpNum = data.helpNum;
        newInfo = data.newInfo;
        uploadNum = data.uploadNum;
        myUpload = data.myUpload;
        myDayRank = data.myDayRank;
        myMonthRank = data.myMonthRank;
    }
}
