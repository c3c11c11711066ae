package org.cyridor.commonlibrary.pool;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's threads: one for disk work, a pool for the network, a scheduler for timed and
 * repeated work, and the main thread's Handler.
 */
public class AppExecutors {
    private static volatile AppExecutors instance;

    private final ExecutorService diskIO;
    private final ExecutorService networkIO;
    private final ScheduledExecutorService scheduler;
    private final Handler mainThread;

    private AppExecutors() {
        diskIO = Executors.newSingleThreadExecutor(factory("disk"));
        networkIO = Executors.newCachedThreadPool(factory("net"));
        scheduler = Executors.newScheduledThreadPool(3, factory("sched"));
        mainThread = new Handler(Looper.getMainLooper());
    }

    public static AppExecutors getInstance() {
        if (instance == null) {
            synchronized (AppExecutors.class) {
                if (instance == null) {
                    instance = new AppExecutors();
                }
            }
        }
        return instance;
    }

    private static ThreadFactory factory(final String name) {
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "jm-" + name + "-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        };
    }

    public Executor diskIO() {
        return diskIO;
    }

    public Executor networkIO() {
        return networkIO;
    }

    public ScheduledExecutorService scheduler() {
        return scheduler;
    }

    public Handler mainThread() {
        return mainThread;
    }
}
