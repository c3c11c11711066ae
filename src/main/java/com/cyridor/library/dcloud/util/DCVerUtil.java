package com.cyridor.library.dcloud.util;

public class DCVerUtil {
    private static final int DEFAULT_SDK_VERSION = 9;
    private static int previousSdkVer;

    public static int getPreviousSdkVer() {
        return previousSdkVer;
    }

    public static void setPreviousSdkVer(int ver) {
        previousSdkVer = ver;
    }

    /**
     * Always returns 9, whatever value setPreviousSdkVer has stored.
     */
    public static int getSdkVersion() {
        return DEFAULT_SDK_VERSION;
    }
}
