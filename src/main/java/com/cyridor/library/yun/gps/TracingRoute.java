/*
 * Keeps the latest GPS fix and a rolling history of recent fixes, fed by onGpsChanged as a
 * Gps.OnGpsChangeListener. Each update rounds the coordinates, converts speed to whole km/h and
 * bearing to 1..360 or -1, and writes them into latestGpsInfo. It then appends a map to gpsList
 * and feeds the speed check. The fix, history and listener are static and shared by every
 * instance, while the speed counter is per instance.
 */
package com.cyridor.library.yun.gps;

import android.location.Location;

import com.cyridor.library.gps.Gps;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 轨迹
 */

public class TracingRoute implements Gps.OnGpsChangeListener {

    private static final int NO_BEARING_VALUE = -1;

    /**
     * Each entry maps T to seconds as a Long, N and E to latitude and longitude, V to km/h, A to
     * altitude and D to bearing, oldest first.
     */
    private static List<Map<String, Object>> gpsList = new ArrayList<>();
    private static TracingGpsInfo latestGpsInfo;

    private static final float GPS_SPEED_KM_HOUR = 3.6f;


    private int checkSuccCount = 0;

    private static SpeedListener listener;

    private static final int VALID_SPEED = 5;

    public interface SpeedListener {
        /**
         * 速度连续多次达到阈值时触发
         */
        void speedTrigger();
    }

    /**
     * 返回图片的GPS位置
     */
    public static TracingGpsInfo requestPicLocation() {
        // The fix is created lazily with the current time in seconds, so callers never get null.
        if (latestGpsInfo == null) {
            latestGpsInfo = new TracingGpsInfo();
            latestGpsInfo.setTime(System.currentTimeMillis() / 1000L);
        }
        return latestGpsInfo;

    }

    public static void resetGps() {
        // Needs latestGpsInfo to exist, which requestPicLocation or onGpsChanged ensures.
        latestGpsInfo.reset();
    }

    /**
     * 返回 某一时段范围的gps，精度可能不够准确
     * @param start 单位秒，开始时间戳
     * @param end 单位秒，结束时间戳
     */
    public static List<Map<String, Object>> getGpsList(long start, long end) {
        List<Map<String, Object>> rs = new ArrayList<Map<String, Object>>();
        long sec = System.currentTimeMillis() / 1000;
        if (gpsList == null) {
            gpsList = new ArrayList<Map<String, Object>>();
            rs.add(TracingRoute.getMap(sec));
            return rs;
        } else if (gpsList.size() == 0) {
            rs.add(TracingRoute.getMap(sec));
            return rs;
        } else if ((start < (long)gpsList.get(0).get("T")) || (start > (long)gpsList.get(gpsList.size() - 1).get("T"))) {
            rs.add(TracingRoute.getMap(sec));
            return rs;
        } else {
            for (Map<String, Object> map : gpsList) {
                if ((long)map.get("T") >= start && (long)map.get("T") <= end) {
                    rs.add(map);
                }
            }
        }
        // No entry in [start, end] also yields the placeholder, so the result always has at least
        // one element.
        if (rs.size() == 0) {
            rs.add(TracingRoute.getMap(sec));
            return rs;
        }
        return rs;
    }

    public TracingRoute() {

    }

    // 经纬度保留位数
    private DecimalFormat df = new DecimalFormat("0.0####", DecimalFormatSymbols.getInstance(Locale.US));

    private void checkSpeed(int currVehicleSpeed) {
        if (listener != null) {
            // 极速状态
            if (currVehicleSpeed >= 30) {
                // Fires only after 20 consecutive qualifying updates, then restarts the count; one
                // lower update resets it. The value is already km/h, so 30 passes and 29 does
                // not.
                if (++checkSuccCount >= 20) {
                    checkSuccCount = 0;
                    listener.speedTrigger();
                }
            } else {
                checkSuccCount = 0;
            }
        }
    }

    @Override
    public void onGpsChanged(long msgTime, Location location) {
        if (latestGpsInfo == null) {
            latestGpsInfo = new TracingGpsInfo();
        }
        // df keeps up to five decimals with US symbols, so the text uses a dot and parses back:
        // 39.9087654 becomes 39.90877.
        double lat = Double.valueOf(df.format(location.getLatitude()));
        double lon = Double.valueOf(df.format(location.getLongitude()));
        int vehicleAltitude = (int)location.getAltitude(); // 海拔

        float vehicleSpeed = location.getSpeed(); // 速度，米/秒
        // Speed in m/s is multiplied by 3.6 and truncated, so 8.5 m/s gives 30 km/h.
        int currVehicleSpeed = (int)(vehicleSpeed * GPS_SPEED_KM_HOUR);// 速度，千米/时

        float bearing = location.getBearing(); // 航向角
        int direction = calcBearing(bearing);

        long recordTime = location.getTime() / 1000L;
        latestGpsInfo.setTime(recordTime);
        latestGpsInfo.setAltitude(vehicleAltitude);
        latestGpsInfo.setSpeed(currVehicleSpeed);

        // Non-positive coordinates keep the previous position in latestGpsInfo, but the history
        // entry below still records them.
        if (lat > 0 && lon > 0) {
            latestGpsInfo.setLat(lat);
            latestGpsInfo.setLon(lon);
        }
        latestGpsInfo.setBearing(direction);

        Map<String, Object> gpsInfo = getMap(lat, lon, currVehicleSpeed, vehicleAltitude, direction, recordTime);
        addToList(gpsInfo);
        checkSpeed(currVehicleSpeed);

    }

    private static Map<String, Object> getMap(long sec) {
        Map<String, Object> map = new HashMap<>();
        map.put("T", sec);
        map.put("N", 0.0);
        map.put("E", 0.0);
        map.put("V", 0);
        map.put("A", 0);
        map.put("D", NO_BEARING_VALUE);

        return map;
    }

    private Map<String, Object> getMap(double NL, double EL, int V, int A, int D, long sec) {
        Map<String, Object> map = new HashMap<>();
        map.put("T", sec);
        map.put("N", NL);
        map.put("E", EL);
        map.put("V", V);
        map.put("A", A);
        map.put("D", D);

        return map;
    }

    // 最多保留60条
    private void addToList(Map<String, Object> rs) {
        if (gpsList == null) {
            gpsList = new ArrayList<Map<String, Object>>();
        }
        // Trims the list to 59 before adding, so it never exceeds 60 entries and drops the oldest
        // first.
        while (gpsList.size() >= 60) {
            gpsList.remove(0);
        }
        if (gpsList.size() < 60) {
            gpsList.add(rs);
        }

    }

    public static void setSpeedListener(SpeedListener l) {
        listener = l;
    }

    /**
     * 计算航向角
     * @return 返回-1无GPS信息，[1-360]
     */
    private int calcBearing(float bearing) {
        // Positive bearings are truncated, with values under 1 raised to 1; 0 or less gives -1. So
        // 0.4 gives 1 and 359.7 gives 359.
        return (bearing > 0) ? ((int)bearing == 0) ? 1 : (int)bearing : -1;
    }

}
