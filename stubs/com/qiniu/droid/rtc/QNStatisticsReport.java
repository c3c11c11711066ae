// Stand-in for the Qiniu RTC v2 SDK (not served by any registry): plain Java in the SDK's package with only the members the app calls.
package com.qiniu.droid.rtc;

public class QNStatisticsReport {
    public String userId;
    public QNTrackKind trackKind;
    public int audioBitrate;
    public float audioPacketLostRate;
    public int videoBitrate;
    public float videoPacketLostRate;
    public int width;
    public int height;
    public int frameRate;
}
