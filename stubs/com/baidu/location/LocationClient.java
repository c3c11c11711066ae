// Stand-in for the Baidu location SDK (not served by any registry): plain Java in the SDK's package with only the members the app calls.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands on fixes from android.location.LocationManager: start() registers for GPS and network
 * updates (those providers the device has) on the main looper and also delivers the newest last
 * known fix; requestLocation() delivers that fix again; stop() unregisters.
 */
public class LocationClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private final LocationListener updates = this::deliver;
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        LocationManager manager = manager();
        List<String> available = manager.getAllProviders();
        for (String provider : PROVIDERS) {
            if (available.contains(provider)) {
                try {
                    manager.requestLocationUpdates(provider, Math.max(option.scanSpan, 1000), 0f, updates, Looper.getMainLooper());
                } catch (SecurityException e) {
                    // Without location permission the provider gives no updates.
                }
            }
        }
        deliverLastKnown();
    }

    public void requestLocation() {
        if (started) {
            deliverLastKnown();
        }
    }

    public boolean isStarted() {
        return started;
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        manager().removeUpdates(updates);
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void deliverLastKnown() {
        LocationManager manager = manager();
        Location newest = null;
        for (String provider : PROVIDERS) {
            try {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                    newest = last;
                }
            } catch (SecurityException e) {
                // Without location permission nothing is known.
            }
        }
        if (newest != null) {
            Location fix = newest;
            mainHandler.post(() -> {
                if (started) {
                    deliver(fix);
                }
            });
        }
    }

    private void deliver(Location location) {
        BDLocation fix = new BDLocation(location);
        for (BDLocationListener listener : listeners) {
            listener.onReceiveLocation(fix);
        }
    }

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
