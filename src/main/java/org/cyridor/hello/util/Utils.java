package org.cyridor.hello.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.SystemClock;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.cyridor.library.log.JMLog;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Small helpers shared by the screens.
 */
public class Utils {

    /** Presses closer together than this count as one. */
    private static final long TOUCH_INTERVAL = 500;
    private static long lastTouchTime = 0;

    private Utils() {
    }

    /**
     * Converts raw GPS coordinates into the map's coordinate system.
     */
    public static LatLng conversionCoordinates(double lat, double lon) {
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(new LatLng(lat, lon));
        return converter.convert();
    }

    /**
     * The value of the static int field of that name in the class (e.g. R.id.class), or -1 when
     * there is none.
     */
    public static int getResId(String name, Class<?> c) {
        try {
            Field field = c.getField(name);
            return field.getInt(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            JMLog.w("getResId no " + name + " in " + c.getName());
            return -1;
        }
    }

    public static boolean isDestroy(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * True when the activity is the top one of the foreground task.
     */
    public static boolean isForeground(Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return false;
        }
        ComponentName top = tasks.get(0).topActivity;
        return top != null && activity.getClass().getName().equals(top.getClassName());
    }

    /**
     * Guards against one press being handled twice (a key sends both its down and its up):
     * false when the last accepted touch was less than TOUCH_INTERVAL ago, else true.
     */
    public static synchronized boolean acceptTouch() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastTouchTime < TOUCH_INTERVAL) {
            return false;
        }
        lastTouchTime = now;
        return true;
    }
}
