// Stand-in for PLDroidMediaStreaming (not served by any registry): plain Java in the SDK's package with only the members the app calls.
package com.qiniu.pili.droid.streaming;

/** Watermark settings; the app passes null. */
public class WatermarkSetting {
}
