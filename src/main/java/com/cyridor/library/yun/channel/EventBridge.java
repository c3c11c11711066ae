/*
 * Delivers typed event updates to a subclass's doUpdate, either inline on the calling thread or
 * posted to the main-thread Handler when the inherited notifyOnUi flag is set. Posted tasks are
 * also kept in a bounded list so clear can cancel those still pending, and each task removes
 * itself from the list after it runs.
 */
package com.cyridor.library.yun.channel;

import android.os.Handler;

import com.cyridor.library.yun.event.Event;

import java.util.ArrayList;

import org.cyridor.commonlibrary.pool.AppExecutors;

public abstract class EventBridge extends Event {
    private static final int MAX = 100;

    /**
     * Holds up to MAX posted tasks. When the list is full, the oldest is dropped from the list but
     * stays posted, so clear can no longer cancel it.
     */
    private final ArrayList<Runnable> tasks = new ArrayList<>(MAX);
    private final Object lock = new Object();

    EventBridge(EventBuilder builder) {
        super(builder);
    }

    abstract void doUpdate(int type, String extra, String msg);
    abstract boolean isValidArg(int type, String extra, String msg);

    /**
     * isValidArg gates every update; a rejected one is neither run nor posted.
     */
    void update(int type, String extra, String msg) {
        if (!isValidArg(type, extra, msg)) {
            return;
        }
        Runnable task = new UpdateRunnable(type, extra, msg);
        if (notifyOnUi) {
            // Listed before posting, so the task is already in the list when it runs and removes
            // itself.
            add(task);
            Handler mainHandler = AppExecutors.getInstance().mainThread();
            mainHandler.post(task);
        } else {
            task.run();
        }
    }

    /**
     * With no pending tasks it returns at once and leaves types untouched; otherwise it clears the
     * registered types, removes each listed task from the main Handler, and empties the list.
     */
    void clear() {
        synchronized (lock) {
            if (tasks.isEmpty()) {
                return;
            }
            types.clear();
            Handler mainHandler = AppExecutors.getInstance().mainThread();
            for (Runnable task : tasks) {
                mainHandler.removeCallbacks(task);
            }
            tasks.clear();
        }
    }

    private void add(Runnable task) {
        synchronized (lock) {
            if (tasks.size() >= MAX) {
                tasks.remove(0);
            }
            tasks.add(task);
        }
    }

    private void remove(Runnable task) {
        synchronized (lock) {
            tasks.remove(task);
        }
    }


    private class UpdateRunnable implements Runnable {
        private final int type;
        private final String extra;
        private final String msg;

        private UpdateRunnable(int type, String extra, String msg) {
            this.type = type;
            this.extra = extra;
            this.msg = msg;
        }

        @Override
        public void run() {
            doUpdate(type, extra, msg);
            if (notifyOnUi) {
                remove(this);
            }
        }
    }
}
