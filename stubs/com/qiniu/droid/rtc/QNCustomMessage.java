// Stand-in for the Qiniu RTC v2 SDK (not served by any registry): plain Java in the SDK's package with only the members the app calls.
package com.qiniu.droid.rtc;

/** A custom room message; the app only receives it through its listener. */
public class QNCustomMessage {
}
