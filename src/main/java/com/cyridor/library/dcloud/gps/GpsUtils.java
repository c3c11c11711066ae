/*
 * Keeps the last longitude and latitude in static fields shared by the whole process; both read as
 * 0.0 until set, and nothing locks them.
 */
package com.cyridor.library.dcloud.gps;

/**
 * GPS保存管理类
 */
public class GpsUtils {

    /**
     * 经纬度保存
     */
    private static double lon = 0.0d;
    private static double lat = 0.0d;


    public static double getLon() {
        return lon;
    }

    public static void setLon(double lon) {
        GpsUtils.lon = lon;
    }

    public static double getLat() {
        return lat;
    }

    public static void setLat(double lat) {
        GpsUtils.lat = lat;
    }

}
