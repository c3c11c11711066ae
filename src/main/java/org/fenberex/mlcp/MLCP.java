package org.fenberex.mlcp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import org.fenberex.mlcp.interfaces.MLCPInterface;
import org.fenberex.mlcp.log.MlcpLogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

/**
 * One long TCP connection. Every change of state is told to the MLCPInterface with this
 * connection's name and one of the MLCP_SOCKET_* types; data read comes with type
 * MLCP_SOCKET_READ. Every heart seconds the handler is told MLCP_SOCKET_HEART (it sends its
 * heartbeat then); when nothing is read within askTime seconds after that, MLCP_SOCKET_HEART_ERR
 * follows and the heartbeat stops.
 */
public class MLCP {
    public static final int MLCP_SOCKET_NOT_CONNECT = 0;
    public static final int MLCP_SOCKET_DISCONNECT = 1;
    public static final int MLCP_SOCKET_CONNECTING = 2;
    public static final int MLCP_SOCKET_CONNECT_FAILED = 3;
    public static final int MLCP_SOCKET_CLOSE = 4;
    public static final int MLCP_SOCKET_WRITE_ERR = 5;
    public static final int MLCP_SOCKET_READ_ERR = 6;
    public static final int MLCP_SOCKET_HEART_ERR = 7;
    public static final int MLCP_SOCKET_CLIENT_CLOSE_NET_ERR = 8;
    public static final int MLCP_SOCKET_CONNECTED = 9;
    public static final int MLCP_SOCKET_WRITE = 10;
    public static final int MLCP_SOCKET_READ = 11;
    public static final int MLCP_SOCKET_HEART = 12;

    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_BUFFER_LENGTH = 1024;

    private final Context context;
    private final String name;
    private MLCPInterface handler;

    private volatile Socket socket = null;
    private volatile boolean closed = false;
    /**
     * When data was last read, so the heartbeat can tell whether the server answered.
     */
    private volatile long lastReadTime = 0L;
    private Thread heartThread = null;
    private BroadcastReceiver netReceiver = null;

    /**
     * @param debug turns MlcpLogUtil's logging on or off
     */
    public MLCP(Context context, String name, boolean debug) {
        this.context = context.getApplicationContext();
        this.name = name;
        MlcpLogUtil.setDebugEnabled(debug);
    }

    public void setProtocolEventHandler(MLCPInterface handler) {
        this.handler = handler;
    }

    /**
     * Connects on its own thread, so this returns at once; CONNECTED or CONNECT_FAILED follows.
     */
    public void connect(final String host, final int port, final int heart, final int askTime) {
        Thread connectThread = new Thread(new Runnable() {
            @Override
            public void run() {
                notifyEvent(MLCP_SOCKET_CONNECTING, null);
                Socket s = new Socket();
                try {
                    s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
                } catch (IOException e) {
                    MlcpLogUtil.logInfo(name + " connect failed: " + e.getMessage());
                    closeQuietly(s);
                    notifyEvent(MLCP_SOCKET_CONNECT_FAILED, null);
                    return;
                }
                // close() may have been called while connecting.
                synchronized (MLCP.this) {
                    if (closed) {
                        closeQuietly(s);
                        return;
                    }
                    socket = s;
                    lastReadTime = System.currentTimeMillis();
                    registerNetReceiver();
                }
                notifyEvent(MLCP_SOCKET_CONNECTED, null);
                startHeart(heart, askTime);
                read(s);
            }
        }, "MLCP-" + name);
        connectThread.setDaemon(true);
        connectThread.start();
    }

    /**
     * Reads until the server closes (CLOSE) or reading fails (READ_ERR); nothing is told once
     * close() has been called.
     */
    private void read(Socket s) {
        byte[] buffer = new byte[READ_BUFFER_LENGTH];
        try {
            InputStream in = s.getInputStream();
            while (!closed) {
                int length = in.read(buffer);
                if (length < 0) {
                    if (!closed) {
                        notifyEvent(MLCP_SOCKET_CLOSE, null);
                    }
                    return;
                }
                lastReadTime = System.currentTimeMillis();
                notifyEvent(MLCP_SOCKET_READ, Arrays.copyOf(buffer, length));
            }
        } catch (IOException e) {
            if (!closed) {
                MlcpLogUtil.logInfo(name + " read err: " + e.getMessage());
                notifyEvent(MLCP_SOCKET_READ_ERR, null);
            }
        }
    }

    private void startHeart(final int heart, final int askTime) {
        if (heart <= 0) {
            return;
        }
        heartThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!closed) {
                        Thread.sleep(heart * 1000L);
                        if (closed) {
                            return;
                        }
                        long heartTime = System.currentTimeMillis();
                        notifyEvent(MLCP_SOCKET_HEART, null);
                        Thread.sleep(askTime * 1000L);
                        if (!closed && lastReadTime < heartTime) {
                            notifyEvent(MLCP_SOCKET_HEART_ERR, null);
                            return;
                        }
                    }
                } catch (InterruptedException e) {
                    // close() stops the heartbeat
                }
            }
        }, "MLCP-heart-" + name);
        heartThread.setDaemon(true);
        heartThread.start();
    }

    /**
     * Writes the whole frame; false when not connected or when writing fails (WRITE_ERR).
     */
    public synchronized boolean send(byte[] data) {
        Socket s = socket;
        if (s == null || closed) {
            return false;
        }
        try {
            OutputStream out = s.getOutputStream();
            out.write(data);
            out.flush();
        } catch (IOException e) {
            MlcpLogUtil.logInfo(name + " write err: " + e.getMessage());
            notifyEvent(MLCP_SOCKET_WRITE_ERR, null);
            return false;
        }
        notifyEvent(MLCP_SOCKET_WRITE, null);
        return true;
    }

    /**
     * Ends the connection and tells DISCONNECT; later calls do nothing.
     */
    public void close() {
        if (closed) {
            return;
        }
        shutdown();
        notifyEvent(MLCP_SOCKET_DISCONNECT, null);
    }

    private void shutdown() {
        closed = true;
        unregisterNetReceiver();
        if (heartThread != null) {
            heartThread.interrupt();
            heartThread = null;
        }
        Socket s = socket;
        socket = null;
        if (s != null) {
            closeQuietly(s);
        }
    }

    /**
     * A change of network ends the connection (CLIENT_CLOSE_NET_ERR); the state at registration
     * is not a change.
     */
    private void registerNetReceiver() {
        netReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ct, Intent intent) {
                if (isInitialStickyBroadcast() || closed) {
                    return;
                }
                MlcpLogUtil.logInfo(name + " network changed");
                shutdown();
                notifyEvent(MLCP_SOCKET_CLIENT_CLOSE_NET_ERR, null);
            }
        };
        context.registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * A receiver that its context no longer holds is let go quietly, so closing always ends the
     * socket and the heartbeat.
     */
    private synchronized void unregisterNetReceiver() {
        if (netReceiver != null) {
            try {
                context.unregisterReceiver(netReceiver);
            } catch (IllegalArgumentException e) {
                MlcpLogUtil.logInfo(name + " receiver already gone");
            }
            netReceiver = null;
        }
    }

    private void notifyEvent(int type, byte[] bytes) {
        MlcpLogUtil.logInfo(name + " event " + type);
        MLCPInterface h = handler;
        if (h != null) {
            h.socketNotify(name, type, bytes);
        }
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            MlcpLogUtil.logInfo("close err: " + e.getMessage());
        }
    }
}
