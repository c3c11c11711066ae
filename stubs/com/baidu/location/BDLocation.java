// Stand-in for the Baidu location SDK (not served by any registry): plain Java in the SDK's package with only the members the app calls.
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** A location fix made from an android.location.Location; no address is known. */
public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private final double latitude;
    private final double longitude;
    private final float speed;
    private final float direction;
    private final double altitude;
    private final float radius;
    private final String time;
    private final int locType;

    BDLocation(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        speed = location.getSpeed() * 3.6f;
        direction = location.getBearing();
        altitude = location.getAltitude();
        radius = location.getAccuracy();
        time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(location.getTime()));
        locType = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Speed in km/h. */
    public float getSpeed() {
        return speed;
    }

    /** Bearing in degrees. */
    public float getDirection() {
        return direction;
    }

    public double getAltitude() {
        return altitude;
    }

    /** Accuracy radius in metres. */
    public float getRadius() {
        return radius;
    }

    /** Fix time as "yyyy-MM-dd HH:mm:ss". */
    public String getTime() {
        return time;
    }

    public int getLocType() {
        return locType;
    }

    public String getAddrStr() {
        return null;
    }
}
