/*
 * Process-wide registry of Service objects keyed by name, with a listener that is told about
 * service and channel changes. getInstance lazily creates one shared instance. Setting a listener
 * replays every service already in the map to it on a background thread. The current service, when
 * set, supplies the channel and channel type that the getters return; a null current service makes
 * both getters return null.
 */
package org.cyridor.hello.service;

import androidx.annotation.NonNull;

import org.cyridor.commonlibrary.pool.AppExecutors;
import com.cyridor.library.log.JMLog;

import java.util.HashMap;
import java.util.Map;

import org.cyridor.hello.service.model.ServiceProfile;

public class ServiceManager {

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    public static volatile ServiceManager instance;

    public final Object lock = new Object();
    /**
     * Guards iteration over services; both the replay in setOnServiceChangeListener and
     * findServiceByChannel hold it while walking the map.
     */
    public final Object serviceMapLock = new Object();

    public Service currentService = null;

    public Map<String, Service> services;
    public OnServiceChangeListener listener;

    public ServiceManager() {
        if (services == null) {
            services = new HashMap<>();
        }
    }

    public void setOnServiceChangeListener(OnServiceChangeListener listener) {
        this.listener = listener;

        if (this.listener != null) {
            if (!services.isEmpty()) {
                // The replay runs off the calling thread, so these listener callbacks arrive on a
                // network IO thread, not the caller's.
                AppExecutors.getInstance().networkIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (serviceMapLock) {
                            for (Service service : services
                                    .values()) {
                                // The listener is reread on every pass, so setting it to null
                                // stops the replay before the next service is reported.
                                OnServiceChangeListener inner = ServiceManager.this.listener;
                                if (inner == null) {
                                    break;
                                }
                                inner.onAddNewService(service.channelType,
                                        service.createProfile(), service);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Linear search comparing each service's channel field with the argument. With no match, or an
     * empty map, it logs an error and returns null. The argument must be non-null because equals
     * is called on it.
     */
    private Service findServiceByChannel(String channel) {
        if (!services.isEmpty()) {
            synchronized (serviceMapLock) {
                for (Map.Entry<String, Service> entry : services
                        .entrySet()) {
                    if (channel
                            .equals(entry.getValue().channel)) {
                        return entry.getValue();
                    }
                }
            }
        }
        JMLog.e("match channel error: "
                + channel);
        return null;
    }

    public static ServiceManager getInstance() {
        if (instance == null) {
            synchronized (ServiceManager.class) {
                if (instance == null) {
                    instance = new ServiceManager();
                }
            }
        }
        return instance;
    }

    /**
     * 得到当前真实的频道号
     */
    public String getCurrentChannel() {
        // Reads the field once into a local so the null check and the read see the same object
        // even if another thread changes it.
        Service service = currentService;
        if (service == null) {
            return null;
        }
        return service.channel;
    }

    /**
     * Requires a listener to have been set before it is called.
     */
    public void notifyYourself(String account) {
        listener.isYourself(account);
    }

    public void changeChannel(@NonNull String channel, String channelCode) {
        // Only forwards to the Service singleton's dispatchNewMsg; this manager's currentService
        // and map are not touched here.
        Service.getInstance().dispatchNewMsg(channel, channelCode);
    }

    /**
     * 得到当前在用的频道名
     */
    public String getCurrentName() {
        Service service = currentService;
        if (service == null) {
            return null;
        }
        return service.channelType;
    }

    public interface OnServiceChangeListener {

        /**
         * 群组初始化是否成功,channelGn
         */
        void channelGnChange(String status, String channelGn);

        void onDeinitService(String channelType);

        void onServiceChangeFailed(String channelType, String channelName);

        void onServiceChange(String status, String channelGn);

        void onAddNewService(String channelType, ServiceProfile mtUserProfile, Service serviceInstance);

        void isYourself(String userId);
    }
}
