// Stand-in for the Qiniu RTC v2 SDK (not served by any registry): plain Java in the SDK's package with only the members the app calls.
package com.qiniu.droid.rtc;

/** A local track description made by QNTrackInfoBuilder. */
public class QNTrackInfo {

    private final QNSourceType sourceType;
    private final int bitrate;
    private final boolean master;
    private boolean muted;

    QNTrackInfo(QNSourceType sourceType, int bitrate, boolean master) {
        this.sourceType = sourceType;
        this.bitrate = bitrate;
        this.master = master;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isMuted() {
        return muted;
    }
}
