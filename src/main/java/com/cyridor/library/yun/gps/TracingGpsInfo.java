package com.cyridor.library.yun.gps;

/**
 * The latest fix as TracingRoute keeps it: time in seconds, position in degrees, speed in km/h,
 * altitude in metres and bearing in whole degrees (-1 when there is none).
 */
public class TracingGpsInfo {
    private static final int NO_BEARING = -1;

    private long time;
    private double lat;
    private double lon;
    private int speed;
    private int altitude;
    private int bearing = NO_BEARING;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getAltitude() {
        return altitude;
    }

    public void setAltitude(int altitude) {
        this.altitude = altitude;
    }

    public int getBearing() {
        return bearing;
    }

    public void setBearing(int bearing) {
        this.bearing = bearing;
    }

    /**
     * Forgets the fix: position, speed and altitude go back to 0, the bearing to -1, and the time
     * becomes now.
     */
    public void reset() {
        time = System.currentTimeMillis() / 1000L;
        lat = 0;
        lon = 0;
        speed = 0;
        altitude = 0;
        bearing = NO_BEARING;
    }
}
