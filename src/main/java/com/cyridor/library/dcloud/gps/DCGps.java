package com.cyridor.library.dcloud.gps;

import android.content.Context;
import android.location.Location;

import com.cyridor.library.dcloud.util.DCGsonUtil;
import com.cyridor.library.dcloud.util.DCSysUtil;
import com.cyridor.library.gps.Gps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 互动云GPS: collects the fixes Gps reports until the push connection sends them as a status
 * (packageNewStatus), and counts how many fixes in a row kept the same position.
 */
public class DCGps implements Gps.OnGpsChangeListener {

    private static final Object LOCK = new Object();
    /**
     * Fixes not yet sent, oldest first.
     */
    private static final List<Map<String, Object>> points = new ArrayList<>();
    private static int sameGpsMergeNum = 0;
    private static double lastLat = 0.0d;
    private static double lastLon = 0.0d;
    private static Context context = null;

    public DCGps(Context ct) {
        context = ct.getApplicationContext();
    }

    @Override
    public void onGpsChanged(long time, Location location) {
        double lat = location.getLatitude();
        double lon = location.getLongitude();
        GpsUtils.setLat(lat);
        GpsUtils.setLon(lon);

        Map<String, Object> point = new HashMap<>();
        point.put("T", location.getTime() / 1000L);
        point.put("N", lat);
        point.put("E", lon);
        point.put("V", (int) (location.getSpeed() * 3.6f));
        point.put("A", (int) location.getAltitude());
        point.put("D", (int) location.getBearing());

        synchronized (LOCK) {
            // 位置不变时累计, 位置变化时清零
            if (lat == lastLat && lon == lastLon) {
                sameGpsMergeNum++;
            } else {
                sameGpsMergeNum = 0;
            }
            lastLat = lat;
            lastLon = lon;
            points.add(point);
        }
    }

    /**
     * True while fixes wait to be sent.
     */
    public static boolean haveGpsData() {
        synchronized (LOCK) {
            return !points.isEmpty();
        }
    }

    public static int getSameGpsMergeNum() {
        synchronized (LOCK) {
            return sameGpsMergeNum;
        }
    }

    public static void setSameGpsMergeNum(int num) {
        synchronized (LOCK) {
            sameGpsMergeNum = num;
        }
    }

    /**
     * The status as JSON: time, screen state, volume and the waiting fixes, which are taken out.
     */
    public static String packageNewStatus() {
        Map<String, Object> status = new HashMap<>();
        status.put("T", DCSysUtil.getTimeStamp());
        status.put("screen", DCSysUtil.getScreenState(context));
        status.put("vol", DCSysUtil.getCurAudioVol(context));
        synchronized (LOCK) {
            status.put("gps", new ArrayList<>(points));
            points.clear();
        }
        return DCGsonUtil.toJson(status);
    }
}
