/*
 * Holds one voice message's channel, sender, location and playback data, and derives a display
 * distance from it. formatDistance compares the message's lat/lon with the shared latest fix from
 * TracingRoute and writes a text distance into distance, or "--" when a position is missing.
 * playStatus takes one of the PLAY_STATUS_* codes, and compareTo only says whether two items carry
 * the same voice URL.
 */
package com.cyridor.library.yun.channel.bean;

import com.cyridor.library.StringUtils;
import com.cyridor.library.gps.GpsUtils;
import com.cyridor.library.yun.gps.TracingGpsInfo;
import com.cyridor.library.yun.gps.TracingRoute;

public final class VoiceInfo implements Comparable<VoiceInfo> {

    /** 默认 */
    public static final int PLAY_STATUS_DEFAULT = 0;
    /** 播放中 */
    public static final int PLAY_STATUS_PLAYING = 1;
    /** 播放完毕 */
    public static final int PLAY_STATUS_OVER = 2;
    /** 播放失败 */
    public static final int PLAY_STATUS_FAIL = 3;
    /** 播放被打断 */
    public static final int PLAY_STATUS_INTERRUPTED = 4;

    /** 语音频道类型 */
    public String channelType;
    /** 群组类型 */
    public String channel;
    /** 语音消息ID */
    public String msgID;

    /** 纬度 */
    public double lat = 0;
    /** 经度 */
    public double lon = 0;
    public String sn;
    public String sh;

    /**
     * 正在播放的语音对应用户的ID, 讨论组时为frommember, 其它情况为fromaccount, null表示无语音正在播放
     */
    public String ID;

    /** 身份id是否认证 */
    public boolean isVip;

    /** 语音url */
    public String voice;

    /** true:有文本转语音 */
    public boolean readText;

    /** 文本转语音文本内容 */
    public String text;

    /** 失效时间时间:单位时 */
    public int invalidTime;
    /** 个人与该语音对应帖子的距离 */
    public String distance;
    /** 该语音对应帖子,所在的城市 */
    public String city;
    /** 音频接收时间戳 */
    public int receiveTimeStamp;
    /** 当前播放状态，取值见PLAY_STATUS_* */
    public int playStatus = PLAY_STATUS_DEFAULT;
    /** 开始播放时的系统时间戳 */
    public long startPlayingTime = -1;

    public String radioUrl;

    public int likeNum;

    /**专门给回收的语音显示用*/
    public String specialTipTextForRecycle;
    /**
     * 音频第一次播放，向服务器传递音频的有效性
     */
    public boolean currUsing;

    /**
     * 计算语音距离
     */
    public void formatDistance() {
        // requestPicLocation creates the shared fix if none exists, so mGpsInfo is not null here.
        TracingGpsInfo mGpsInfo = TracingRoute.requestPicLocation();
        // Any coordinate at or below zero counts as unknown, so positions west of Greenwich or
        // south of the equator also give "--".
        if (mGpsInfo.getLon() > 0 && mGpsInfo.getLat() > 0 && lat > 0 && lon > 0) {
            int dis = GpsUtils.calcDistance(mGpsInfo.getLat(), mGpsInfo.getLon(), lat, lon);
            // dis is treated as metres, as these thresholds and unit suffixes do. Over 10 km shows
            // whole kilometres, truncated, so 12345 gives "12千米".
            if (dis > 10 * 1000) {
                this.distance = this.formatDis((dis / 1000) + "", "千米");
            } else if (dis > 1000) {
                // Between 1 and 10 km one truncated decimal is kept: 2345 gives km 2 and tenthKm
                // 3, so "2.3千米". 2050 gives tenthKm 0 and "2千米", and exactly 10000 also lands here
                // as "10千米".
                int km = (dis / 1000);
                int tenthKm = (dis - km * 1000) / 100;

                if (tenthKm > 0) {
                    float dis_msg = km + (tenthKm / 10.0f);
                    this.distance = this.formatDis(dis_msg + "", "千米");
                } else {
                    this.distance = this.formatDis(km + "", "千米");
                }
            } else if (dis > 0) {
                this.distance = this.formatDis(dis + "", "米");
            } else {
                // A zero distance is shown as "--", like a missing position.
                this.distance = "--";
            }
        } else {
            this.distance = "--";
        }
    }

    private String formatDis(String dis, String dis_level) {
        return dis + dis_level;

    }

    @Override
    public String toString() {
        return "VoiceInfo{" +
                "playStatus=" + playStatus +
                ", channelType='" + channelType + '\'' +
                ", channel='" + channel + '\'' +
                ", msgID='" + msgID + '\'' +
                ", lat=" + lat +
                ", lon=" + lon +
                ", sn='" + sn + '\'' +
                ", sh='" + sh + '\'' +
                ", ID='" + ID + '\'' +
                ", isVip=" + isVip +
                ", voice='" + voice + '\'' +
                ", readText=" + readText +
                ", text='" + text + '\'' +
                ", invalidTime=" + invalidTime +
                ", distance='" + distance + '\'' +
                ", city='" + city + '\'' +
                ", receiveTimeStamp=" + receiveTimeStamp +
                ", startPlayingTime=" + startPlayingTime +
                ", specialTipTextForRecycle='"+ specialTipTextForRecycle +'\''+
                ", likeNum=" + likeNum +
                '}';
    }

    @Override
    public int compareTo(VoiceInfo another) {
        // Returns 0 when the other item's voice is non-empty and equal to this one's, otherwise 1,
        // never a negative value. A null or empty voice on the other item gives 1.
        boolean equal = !StringUtils.isEmpty(another.voice) && another.voice.equals(this.voice);
        return equal ? 0 : 1;
    }

}
