/*
 * Holds one process-wide chat socket and starts GPS tracking. startAlive opens an AliveSocket once
 * and stopAlive closes it. Both take the same lock as the send methods, so the started flag and
 * the socket always change together. startGps installs a movement rule and two change listeners on
 * the Gps singleton, then starts it.
 */
package com.cyridor.library.yun;

import android.content.Context;
import android.location.Location;

import com.cyridor.library.StringUtils;
import com.cyridor.library.dcloud.gps.DCGps;
import com.cyridor.library.gps.Gps;
import com.cyridor.library.log.JMLog;
import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.yun.gps.TracingRoute;
import com.cyridor.library.yun.net.http.request.NetWrapper;
import com.cyridor.library.yun.net.socket.AliveSocket;
import com.cyridor.library.yun.net.socket.ChatSocketImpl;

import java.util.List;

import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.pool.AppExecutors;

public final class AppProfile {

    /**
     * Guarded by lock; true from the first startAlive until a stopAlive that finds an open socket.
     */
    private boolean isStarted = false;

    private AliveSocket socket;

    /**
     * volatile so a thread that skips the synchronized block in getInstance still sees a fully
     * built instance.
     */
    private static volatile AppProfile instance;

    private final Object lock = new Object();

    private static final String GPS_TAG_DC_GPS = "DCGps";
    private static final String GPS_TAG_TRACING_ROUTE = "TracingRoute";

    private AppProfile() {
    }

    public static AppProfile getInstance() {
        if (instance == null) {
            synchronized (AppProfile.class) {
                // Checked again inside the lock because another thread may have created the
                // instance after the first check.
                if (instance == null) {
                    instance = new AppProfile();
                }
            }
        }
        return instance;
    }

    public void startAlive() {
        synchronized (lock) {
            if (!isStarted) {
                isStarted = true;
                // Drops any leftover socket so a new connection never sits beside an old one.
                if (socket != null) {
                    socket.close();
                    socket = null;
                }
                socket = new AliveSocket();
                JMLog.i("start chat");
                // The RefreshToken callback lets the socket get a new token on demand by handing
                // back the result of NetWrapper.syncRequest(7).
                socket.startConnect(MtNetUtil.getInstance().getAccountID(), new ChatSocketImpl(),
                        MtNetUtil.getInstance().getSocket(MtNetUtil.TAG_CHAT),
                        new AliveSocket.RefreshToken() {
                            @Override
                            public JsonUtils.Result updateToken() {
                                return NetWrapper.syncRequest(7);
                            }
                        });
            }
        }
    }

    public void stopAlive() {
        synchronized (lock) {
            if (isStarted) {
                if (socket != null) {
                    socket.close();
                    socket = null;
                    isStarted = false;
                }
            }
        }
    }

    public boolean isAlive() {
        synchronized (lock) {
            return isStarted;
        }
    }

    public void send(String msg) {
        synchronized (lock) {
            // Null or empty messages, and calls made while no socket exists, are silently dropped.
            if (socket != null && !StringUtils.isEmpty(msg)) {
                socket.send(msg);
            }
        }
    }

    public void send(List<String> msgs) {
        synchronized (lock) {
            // The whole list goes out in order under one hold of the lock, so other sends from
            // this class cannot interleave; elements are not checked for empty text.
            if (socket != null && msgs != null && !msgs.isEmpty()) {
                for (String s : msgs) {
                    socket.send(s);
                }
            }
        }
    }

    /**
     * Bearing must be strictly positive, so a fix at 12 m/s with bearing 0 counts as not moving.
     */
    private final Gps.UserDefinedMovementRule movementRule = new Gps.UserDefinedMovementRule() {
        @Override
        public boolean isMovement(Location location) {
            // 速度不低于 10 m/s 且方向角大于 0 才认为移动
            return (location.getSpeed() >= 10) && (location.getBearing() > 0 ? true : false);
        }
    };

    public void startGps(final Context context) {
        // Configures and starts only while GPS is idle, so a call made while it runs changes no
        // listeners.
        if (!Gps.getInstance().isGpsRunning()) {
            final Gps gps = Gps.getInstance();
            gps.getSetting().setMovementRule(movementRule);
            gps.getSetting().setOnChangeListener(GPS_TAG_DC_GPS, new DCGps(context))
                    .setOnChangeListener(GPS_TAG_TRACING_ROUTE, new TracingRoute());
            // Start is posted to the main thread and runs there later, whatever thread called
            // startGps.
            AppExecutors.getInstance().mainThread().post(new Runnable() {
                @Override
                public void run() {
                    gps.start(context);
                }
            });
        }
    }
}
