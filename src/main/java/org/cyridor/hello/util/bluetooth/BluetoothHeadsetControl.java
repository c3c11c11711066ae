/*
 * Tracks whether a wired headset is plugged in by listening for the system HEADSET_PLUG broadcast,
 * and passes each change on to registered listeners. One shared instance holds the listener set
 * and the last reported state. registerHeadsetReceiver must run before any events arrive, and
 * unregisterHeadsetReceiver undoes it. notifyMe lets a caller replay the cached state on demand.
 */
package org.cyridor.hello.util.bluetooth;

import android.app.Activity;
import android.content.IntentFilter;

import java.util.HashSet;
import java.util.Set;

public final class BluetoothHeadsetControl {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private volatile static BluetoothHeadsetControl instance;
    /**
     * A HashSet, so adding the same listener twice still notifies it only once, and in no fixed
     * order.
     */
    private final Set<OnHeadsetConnectionListener> listenerSet = new HashSet<>();
    /**
     * Last plug state seen. It stays false until the first broadcast, so notifyMe called before
     * that reports unplugged.
     */
    private boolean headsetConnected = false;
    private boolean headsetDetectTag = false;
    private HeadsetDetectReceiver headsetDetectReceiver;
    private BluetoothHeadsetControl() {
    }

    public static BluetoothHeadsetControl getInstance() {
        if (instance == null) {
            synchronized (BluetoothHeadsetControl.class) {
                if (instance == null) {
                    instance = new BluetoothHeadsetControl();
                }
            }
        }
        return instance;
    }

    public void addOnHeadsetConnectionListener(OnHeadsetConnectionListener listener) {
        listenerSet.add(listener);
    }

    public void removeOnHeadsetConnectionListener(OnHeadsetConnectionListener listener) {
        listenerSet.remove(listener);
    }

    public void notifyMe() {
        if (!listenerSet.isEmpty()) {
            for (OnHeadsetConnectionListener listener : listenerSet) {
                listener.headsetConnect(headsetConnected);
            }
        }
    }

    public void registerHeadsetReceiver(Activity activity) {
        // Each call builds a new receiver and overwrites this field, so unregisterHeadsetReceiver
        // can only remove the most recent one.
        headsetDetectReceiver = new HeadsetDetectReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.HEADSET_PLUG");
        activity.registerReceiver(headsetDetectReceiver, filter);
        headsetDetectReceiver.setOnHeadsetDetectListener(new HeadsetDetectReceiver.OnHeadsetDetectListener(){
            @Override
            public void isHeadsetConnected(boolean isConnected) {
                // Both branches update the cached state before notifying, so a listener that calls
                // notifyMe during the callback sees the new value.
                if (isConnected) {
                    headsetDetectTag = true;
                    headsetConnected = true;
                    //耳机插入
                    if (!listenerSet.isEmpty()) {
                        for (OnHeadsetConnectionListener listener : listenerSet) {
                            listener.headsetConnect(true);
                        }
                    }
                } else {
                    if (!headsetDetectTag) {
                        headsetDetectTag = true;
                    }
                    headsetConnected = false;
                    //耳机拔出
                    if (!listenerSet.isEmpty()) {
                        for (OnHeadsetConnectionListener listener : listenerSet) {
                            listener.headsetConnect(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Must follow registerHeadsetReceiver, and must be given an activity that the receiver was
     * registered on.
     */
    public void unregisterHeadsetReceiver(Activity activity) {
        activity.unregisterReceiver(headsetDetectReceiver);
    }

    public interface OnHeadsetConnectionListener {
        void headsetConnect(boolean isConnected);
    }
}
