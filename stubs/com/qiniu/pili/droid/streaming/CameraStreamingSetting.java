// Stand-in for PLDroidMediaStreaming (not served by any registry): plain Java in the SDK's package with only the members the app calls.
package com.qiniu.pili.droid.streaming;

/** Camera settings; the app streams audio only and passes null. */
public class CameraStreamingSetting {
}
