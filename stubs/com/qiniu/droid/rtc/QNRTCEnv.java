// Stand-in for the Qiniu RTC v2 SDK (not served by any registry): plain Java in the SDK's package with only the members the app calls.
// No native RTC library exists here, so the environment only keeps its settings.
package com.qiniu.droid.rtc;

import android.content.Context;

public class QNRTCEnv {

    private static Context sContext;
    private static QNLogLevel sLogLevel;
    private static boolean sLogFileEnabled;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void setLogLevel(QNLogLevel level) {
        sLogLevel = level;
    }

    public static void setLogFileEnabled(boolean enabled) {
        sLogFileEnabled = enabled;
    }
}
