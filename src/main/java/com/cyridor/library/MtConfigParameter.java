/*
 * Holds app-wide launch settings in static fields: the target package, activity, broadcast
 * receiver, data parameters and screen turning type, each with a getter and setter, plus a public
 * device ID and a fixed model string. Every caller shares one copy of each value, and nothing is
 * copied or validated.
 */
package com.cyridor.library;

public class MtConfigParameter {
	/** 设备唯一标识 */
	public static String DEVICEID;
    /** 型号 */
    public final static String MODEL = "XZ001";

    /** 包名 */
    private static String packageName;
    /** 启动命令 */
    private static String activityName;
    /** 广播接收者 */
    private static String broadcastName;
    /** 接收数据的命令 */
    private static String params;
    /** 屏幕转向 */
    private static int turningType;

    /**
     * Returns 0 until setTurningType has been called.
     */
    public static int getTurningType() {
        return turningType;
    }

    public static void setTurningType(int type) {
        turningType = type;
    }

    /**
     * Returns null until setPackageName has been called, and the same holds for the other String
     * getters.
     */
    public static String getPackageName() {
        return packageName;
    }

    public static void setPackageName(String name) {
        packageName = name;
    }

    public static String getActivityName() {
        return activityName;
    }

    public static void setActivityName(String name) {
        activityName = name;
    }

    public static String getParams() {
        return params;
    }

    public static void setParams(String params) {
        MtConfigParameter.params = params;
    }

    public static String getBroadcastName() {
        return broadcastName;
    }

    public static void setBroadcastName(String broadcastName) {
        MtConfigParameter.broadcastName = broadcastName;
    }

}
