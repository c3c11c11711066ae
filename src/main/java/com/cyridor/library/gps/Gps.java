package com.cyridor.library.gps;

import android.content.Context;
import android.content.Intent;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.cyridor.library.StringUtils;
import com.cyridor.library.log.JMLog;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cyridor.commonlibrary.pool.AppExecutors;

public class Gps {

    private static final String TAG = "Gps";

    //超时设置允许的最小值（毫秒）
    private static final long MIN_BARRIER = 10000;

    private static final long GPS_UPDATE_MIN_TIME = 0;
    private static final long GPS_UPDATE_MIN_DISTANCE = 0;

    /**
     * Default watchdog periods: 2 minutes without a fix and 5 minutes without movement, both in
     * milliseconds.
     */
    private static final long MAX_NO_GPS_TIME = 2 * 60 * 1000;
    private static final long MAX_NO_MOVE_TIME = 5 * 60 * 1000;
    /**
     * Minimum displacement in metres that counts as movement; setNoMoveDistance refuses anything
     * smaller.
     */
    private static final long VALID_MOVEMENT_DISTANCE = 10;
    private static volatile Gps instance;
    private static GpsSetting settingInstance;
    private static UserDefinedMovementRule mMovementRule;

    private ConcurrentHashMap<String, GpsCallbackRunnable> mGpsCallbacks;
    private ConcurrentHashMap<String, OnGpsStatusChangeListener> mStatusCallbacks;
    private LocationManager locationManager;
    private long time;
    private Location oldLocation;
    private long timeOfLatestMove;
    private long timeOfGpsChanged;
    private long updateGpsTime = 0L;
    private long updateGpsDistance = 0L;
    private long maxNoGpsTime = MAX_NO_GPS_TIME;
    private long maxNoMoveTime = MAX_NO_MOVE_TIME;
    private long validMovementDistance = VALID_MOVEMENT_DISTANCE;
    private final AtomicBoolean isEverLocatingSucc = new AtomicBoolean(false);
    private boolean isGpsRunning = false;
    private final AtomicBoolean isAlreadyNoGps = new AtomicBoolean(false);
    private final AtomicBoolean isAlreadyNoMove = new AtomicBoolean(false);
    private Future noGpsFuture = null;
    private Future noMoveFuture = null;

    /**
     * Runs at a fixed rate but notifies only once per outage; isAlreadyNoGps stays set until the
     * next location clears it.
     */
    private final Runnable longTimeNoGpsRunnable = new Runnable() {
        @Override
        public void run() {
            if (isLongTimeNoGPS() && !isAlreadyNoGps.get()) {
                Log.i(TAG, "long time no gps");
                isAlreadyNoGps.set(true);
                if (!mStatusCallbacks.isEmpty()) {
                    for (OnGpsStatusChangeListener listener : mStatusCallbacks.values()) {
                        listener.longTimeNoGps();
                    }
                }
            }
        }
    };

    /**
     * Same once-per-outage rule as the no-GPS check, keyed on isAlreadyNoMove.
     */
    private final Runnable longTimeNoMoveRunnable = new Runnable() {
        @Override
        public void run() {
            if (isLongTimeNoMove() && !isAlreadyNoMove.get()) {
                Log.i(TAG, "long time no move");
                isAlreadyNoMove.set(true);
                if (!mStatusCallbacks.isEmpty()) {
                    for (OnGpsStatusChangeListener listener : mStatusCallbacks.values()) {
                        listener.longTimeNoMove();
                    }
                }
            }
        }
    };

    // 定位GPS状态监听器
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onLocationChanged(Location location) {
            if (null != location) {
                time = System.currentTimeMillis();
                timeOfGpsChanged = time;
                // locatingSucc is sent once per instance; start does not reset the flag.
                if (!isEverLocatingSucc.get()) {
                    Log.i(TAG, "locating succ");
                    isEverLocatingSucc.set(true);
                    if (!mStatusCallbacks.isEmpty()) {
                        for (OnGpsStatusChangeListener listener : mStatusCallbacks.values()) {
                            listener.locatingSucc();
                        }
                    }
                }

                // The first fix always counts as movement. After that, a user rule replaces the
                // distance check entirely.
                if (oldLocation == null) {
                    timeOfLatestMove = time;
                } else {
                    if (mMovementRule != null) {
                        if (mMovementRule.isMovement(location)) timeOfLatestMove = time;
                    } else {
                        // calcDistance returns -1 for identical positions, so a zero move never
                        // reaches the threshold.
                        if (GpsUtils.calcDistance(oldLocation, location) >= validMovementDistance) {
                            timeOfLatestMove = time;
                        }
                    }
                }

                // Must be updated before the callbacks run, because GpsCallbackRunnable reads
                // oldLocation and time.
                oldLocation = location;
                if (!mGpsCallbacks.isEmpty()) {
                    for (GpsCallbackRunnable runnable : mGpsCallbacks.values()) {
                        runnable.run();
                    }
                }
                // Recovery is reported only after the location callbacks, and resets both flags so
                // either watchdog can fire again.
                if (isAlreadyNoGps.get() || isAlreadyNoMove.get()) {
                    JMLog.i("location restoring");
                    isAlreadyNoGps.set(false);
                    isAlreadyNoMove.set(false);
                    if (!mStatusCallbacks.isEmpty()) {
                        for (OnGpsStatusChangeListener listener : mStatusCallbacks.values()) {
                            listener.locatingRestoring();
                        }
                    }
                }
            }
        }
    };

    private final GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {
            switch (event) {
                // 关注卫星状态变化
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    GpsStatus gpsStatus = locationManager.getGpsStatus(null);
                    int maxSatellites = gpsStatus.getMaxSatellites();
                    Iterator<GpsSatellite> iters = gpsStatus.getSatellites()
                            .iterator();
                    int count = 0;
                    while (iters.hasNext() && count <= maxSatellites) {
                        count++;
                        GpsSatellite s = iters.next();
                    }
                    break;
            }
        }
    };

    /**
     * Chainable setters; out-of-range arguments are ignored silently, leaving the previous value.
     */
    public class GpsSetting {
        /**
         * Read only by start when it registers for updates, so changes take effect on the next
         * start.
         */
        public GpsSetting setUpdateTime(long time) {
            if (time > 0) Gps.this.updateGpsTime = time;
            return this;
        }

        public GpsSetting setUpdateDistance(long distance) {
            if (distance > 0) Gps.this.updateGpsDistance = distance;
            return this;
        }

        /**
         * Only values above 10000 ms apply. Call only after start has scheduled the task, because
         * the existing future is cancelled and then replaced.
         */
        public GpsSetting setNoGpsTime(long time) {
            if (time > MIN_BARRIER) {
                Gps.this.maxNoGpsTime = time;
                Gps.this.noGpsFuture.cancel(true);
                Gps.this.noGpsFuture = AppExecutors.getInstance().scheduler().scheduleAtFixedRate(Gps.this.longTimeNoGpsRunnable, Gps.this.maxNoGpsTime, Gps.this.maxNoGpsTime, TimeUnit.MILLISECONDS);
            }
            return this;
        }

        /**
         * Same rule as setNoGpsTime, applied to the no-movement watchdog.
         */
        public GpsSetting setNoMoveTime(long time) {
            if (time > MIN_BARRIER) {
                Gps.this.maxNoMoveTime = time;
                Gps.this.noMoveFuture.cancel(true);
                Gps.this.noMoveFuture = AppExecutors.getInstance().scheduler().scheduleAtFixedRate(Gps.this.longTimeNoMoveRunnable, Gps.this.maxNoMoveTime, Gps.this.maxNoMoveTime, TimeUnit.MILLISECONDS);
            }
            return this;
        }

        public GpsSetting setNoMoveDistance(long distance) {
            if (distance >= VALID_MOVEMENT_DISTANCE) Gps.this.validMovementDistance = distance;
            return this;
        }

        /**
         * Stored statically, so it survives stop and later instances. Null is ignored, so a rule
         * cannot be cleared here.
         */
        public GpsSetting setMovementRule(UserDefinedMovementRule rule) {
            if (rule != null) Gps.mMovementRule = rule;
            return this;
        }

        /**
         * Registering again with the same key replaces the earlier listener.
         */
        public GpsSetting setOnChangeListener(String key, OnGpsChangeListener listener) {
            if (!StringUtils.isEmpty(key) && listener != null) {
                Gps.this.mGpsCallbacks.put(key, new GpsCallbackRunnable(listener));
            }
            return this;
        }

        public GpsSetting setOnGpsStatusChangeListener(String key, OnGpsStatusChangeListener listener) {
            if (!StringUtils.isEmpty(key) && listener != null) {
                Gps.this.mStatusCallbacks.put(key, listener);
                // A late registrant is told the current state at once, so it does not wait for the
                // next transition.
                if (Gps.this.isGpsRunning()) {
                    if (Gps.this.isEverLocatingSucc()) {
                        listener.locatingSucc();
                    }
                    if (Gps.this.isLongTimeNoGPS()) {
                        listener.longTimeNoGps();
                    }
                    if (Gps.this.isLongTimeNoMove()) {
                        listener.longTimeNoMove();
                    }
                }
            }
            return this;
        }

        /**
         * Location listeners are checked first. If a key is in both maps, only the location
         * listener is removed per call.
         */
        public GpsSetting cancelListener(String key) {
            if (!StringUtils.isEmpty(key)) {
                if (Gps.this.mGpsCallbacks.get(key) != null) {
                    Gps.this.mGpsCallbacks.remove(key);
                } else if (Gps.this.mStatusCallbacks.get(key) != null) {
                    Gps.this.mStatusCallbacks.remove(key);
                }
            }
            return this;
        }
    }

    public interface OnGpsChangeListener {
        void onGpsChanged(long time, Location latestLocation);
    }

    /**
     * Passes the shared time and oldLocation as they are when it runs, not when it was created.
     */
    private class GpsCallbackRunnable implements Runnable {

        OnGpsChangeListener listener;

        GpsCallbackRunnable(OnGpsChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            listener.onGpsChanged(time, oldLocation);
        }
    }

    public interface OnGpsStatusChangeListener {
        void locatingSucc();

        void longTimeNoMove();

        void longTimeNoGps();

        void locatingRestoring();
    }

    public static class UserDefinedMovementRule {
        public boolean isMovement(Location location) {
            return false;
        }
    }

    /**
     * The setting object is static; stop nulls it, so each new singleton builds its own.
     */
    private Gps() {
        if (settingInstance == null) {
            settingInstance = new GpsSetting();
        }
        if (mGpsCallbacks == null) {
            mGpsCallbacks = new ConcurrentHashMap<>();
        }

        if (mStatusCallbacks == null) {
            mStatusCallbacks = new ConcurrentHashMap<>();
        }
    }

    /**
     * 获取单例
     *
     * @return Gps单例
     */
    public static Gps getInstance() {
        // Double-checked locking; the volatile instance field makes the second check reliable.
        if (instance == null) {
            synchronized (Gps.class) {
                if (instance == null) {
                    instance = new Gps();
                }
            }
        }
        return instance;
    }

    public GpsSetting getSetting() {
        return settingInstance;
    }

    public boolean isGpsRunning() {
        return isGpsRunning;
    }

    /**
     * 开启GPS
     */
    public void start(Context context) {
        JMLog.i("gps start");
        // Repeated calls while running do nothing. Both timers restart from now so the watchdogs
        // measure from start.
        if (!isGpsRunning) {
            isGpsRunning = true;
            timeOfLatestMove = timeOfGpsChanged = System.currentTimeMillis();
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                List<String> nameList = locationManager.getProviders(true);
                // GPS is preferred; the network provider is used only when GPS is not among the
                // enabled providers.
                if (nameList.contains(LocationManager.GPS_PROVIDER)) {
                    //GPS定位提供者
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER, updateGpsTime, updateGpsDistance, locationListener);
                    JMLog.i("gpsg");
                } else if (nameList.contains(LocationManager.NETWORK_PROVIDER)) {
                    //NETWORK网络定位提供者
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER, updateGpsTime, updateGpsDistance, locationListener);
                    JMLog.i("gpsn");
                } else {
                    // With no usable provider, the watchdogs are never scheduled and the instance
                    // stays stopped.
                    isGpsRunning = false;
                    JMLog.i("gpsno");
                    return;
                }
                noGpsFuture = AppExecutors.getInstance().scheduler().scheduleAtFixedRate(longTimeNoGpsRunnable, maxNoGpsTime, maxNoGpsTime, TimeUnit.MILLISECONDS);
                noMoveFuture = AppExecutors.getInstance().scheduler().scheduleAtFixedRate(longTimeNoMoveRunnable, maxNoMoveTime, maxNoMoveTime, TimeUnit.MILLISECONDS);
            } else {
                isGpsRunning = false;
                JMLog.i("gpsnoo");
            }
        }
    }

    //强制帮用户打开GPS
    private void turnGPSOn(Context context) {
        String provider = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

        if (!provider.contains("gps")) { //if gps is disabled
            final Intent poke = new Intent();
            poke.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
            poke.addCategory(Intent.CATEGORY_ALTERNATIVE);
            poke.setData(Uri.parse("3"));
            context.sendBroadcast(poke);
        }
    }

    public boolean isGpsEnabled(Context context, String provider) {
        // Below API 19, the provider name is looked up in the allowed-providers string. From 19
        // on, the provider argument is ignored, and any location mode other than off counts as
        // enabled.
        if (Build.VERSION.SDK_INT < 19) {
            String allowedLocationProviders = Settings.Secure
                    .getString(context.getContentResolver(),
                            Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (TextUtils.isEmpty(allowedLocationProviders)) {
                return false;
            } else {
                return allowedLocationProviders.contains(provider);
            }
        } else {
            int locationMode;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                return locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY
                        || locationMode == Settings.Secure.LOCATION_MODE_BATTERY_SAVING
                        || locationMode == Settings.Secure.LOCATION_MODE_SENSORS_ONLY;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * 停止GPS
     */
    public void stop() {
        JMLog.i("gps stop");
        isGpsRunning = false;
        if (noGpsFuture != null) noGpsFuture.cancel(true);
        if (noMoveFuture != null) noMoveFuture.cancel(true);
        try {
            if (locationManager != null) {
                locationManager.removeUpdates(locationListener);
                locationManager = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even if removeUpdates throws. The singleton is dropped, so the next getInstance
            // starts with no listeners and default settings.
            mGpsCallbacks.clear();
            mStatusCallbacks.clear();
            settingInstance = null;
            instance = null;
        }
    }

    public boolean isLongTimeNoMove() {
        // True until the first fix, however little time has passed.
        return oldLocation == null || System.currentTimeMillis() - timeOfLatestMove >= maxNoMoveTime;
    }

    public boolean isLongTimeNoGPS() {
        return oldLocation == null || System.currentTimeMillis() - timeOfGpsChanged >= maxNoGpsTime;
    }

    public boolean isEverLocatingSucc() {
        return isEverLocatingSucc.get();
    }

    /**
     * Returns 0 until a fix exists, which cannot be told apart from a real zero coordinate.
     */
    public double getLatestLat() {
        return oldLocation != null ? oldLocation.getLatitude() : 0;
    }

    public double getLatestLon() {
        return oldLocation != null ? oldLocation.getLongitude() : 0;
    }

    public double getLatestaltitude() {
        return oldLocation != null ? oldLocation.getAltitude() : 0;
    }

    public double getLatestbearing() {
        return oldLocation != null ? oldLocation.getBearing() : 0;
    }

    /**
     * Fix time in epoch milliseconds, widened to double.
     */
    public double getLatestTime() {
        return oldLocation != null ? oldLocation.getTime() : 0;
    }

    public double getLatestSpeed() {
        return oldLocation != null ? oldLocation.getSpeed() : 0;
    }
}
