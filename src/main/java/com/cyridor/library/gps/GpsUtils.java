package com.cyridor.library.gps;

import android.location.Location;

public final class GpsUtils {

    /**
     * A single buffer shared by every call; only index 0, the distance in metres, is read.
     */
    private static float[] results = new float[3];

    static int calcDistance(Location location1, Location location2) {
        return calcDistance(location1.getLatitude(), location1.getLongitude(), location2.getLatitude(), location2.getLongitude());
    }

    public static synchronized int calcDistance(double latA, double lonA, double latB, double lonB) {
        results[0] = -1;
        Location.distanceBetween(latA, lonA, latB, lonB, results);
        // Distances of zero come back as -1; fractions below one metre come back as 0 after
        // truncation.
        if (results[0] > 0) {
            return (int) results[0];
        }
        return -1;
    }

    public static String calcDistanceForHuman(double latA, double lonA, double latB, double lonB) {
        // Any coordinate that is zero or negative yields "--".
        if (latA > 0 && lonA > 0 && latB > 0 && lonB > 0) {
            String unit = "千米";
            int dis = calcDistance(latA, lonA, latB, lonB);
            // For example, 12345 m gives "12千米", 1550 m gives "1.5千米", 1050 m gives "1千米", and
            // exactly 1000 m gives "1000米".
            if (dis > 10000) {
                return formatDis("" + (dis / 1000), unit);
            } else if (dis > 1000) {
                int first = dis / 1000;
                int last = (dis - 1000 * first) / 100;
                if (last > 0) {
                    return formatDis("" + (first + last / 10f), unit);
                } else {
                    return formatDis("" + first, unit);
                }
            } else if (dis > 0) {
                return formatDis(dis + "", "米");
            }
        }
        return "--";
    }

    private static String formatDis(String distance, String unit) {
        return distance + unit;
    }
}
