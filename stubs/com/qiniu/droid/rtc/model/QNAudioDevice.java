// Stand-in for the Qiniu RTC v2 SDK (not served by any registry): plain Java in the SDK's package with only the members the app calls.
package com.qiniu.droid.rtc.model;

/** Audio route reported to onAudioRouteChanged; the app only reads name(). */
public enum QNAudioDevice {
}
