/*
 * Dispatches EventItems to Observable on the network executor through two independent FIFO queues,
 * one for UI-tagged items and one for background items. add only enqueues, and nothing runs until
 * commit, which starts a drain task for each non-empty queue unless one is already running. Each
 * AtomicBoolean keeps at most one drain task active per queue, so the items of a queue are handled
 * one at a time and in order.
 */
package com.cyridor.library.yun.channel;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cyridor.commonlibrary.pool.AppExecutors;

final class Scheduler {

    private final LinkedBlockingQueue<EventItem> uiList = new LinkedBlockingQueue<>();
    private final AtomicBoolean isUiTaskRunning = new AtomicBoolean(false);

    private final LinkedBlockingQueue<EventItem> bgList = new LinkedBlockingQueue<>();
    private final AtomicBoolean isBgTaskRunning = new AtomicBoolean(false);

    private volatile static Scheduler instance;

    public static Scheduler getInstance() {
        if (instance == null) {
            synchronized (Scheduler.class) {
                if (instance == null) instance = new Scheduler();
            }
        }
        return instance;
    }

    private Scheduler() {
    }

    /**
     * Returns the singleton for chaining; null items are ignored, and an item with an unknown
     * target goes to the UI queue.
     */
    public Scheduler add(EventItem item) {
        if (item == null) return instance;
        if (item.forWho == EventItem.FOR_UI) {
            uiList.offer(item);
        } else if (item.forWho == EventItem.FOR_BACKGROUND) {
            bgList.offer(item);
        } else {
            uiList.offer(item);
        }
        return instance;
    }

    public void commit() {
        if (!uiList.isEmpty() && isUiTaskRunning.compareAndSet(false, true)) {
            AppExecutors.getInstance().networkIO().execute(uiTaskRunnable);
        }
        if (!bgList.isEmpty() && isBgTaskRunning.compareAndSet(false, true)) {
            AppExecutors.getInstance().networkIO().execute(bgTaskRunnable);
        }
    }

    private final Runnable uiTaskRunnable = new Runnable() {
        @Override
        public void run() {
            while (true) {
                final EventItem item = uiList.poll();
                if (item == null) break;
                Observable.getInstance().handleEvent(item.eventType, item.gt, item.msg);
            }
            // The flag is cleared before the queue is checked again, so an item added after the
            // last poll but before the reset is still handled by a resubmitted run.
            isUiTaskRunning.set(false);
            if (!uiList.isEmpty() && isUiTaskRunning.compareAndSet(false, true)) {
                AppExecutors.getInstance().networkIO().execute(this);
            }
        }
    };

    private final Runnable bgTaskRunnable = new Runnable() {
        @Override
        public void run() {
            while (true) {
                final EventItem item = bgList.poll();
                if (item == null) break;
                Observable.getInstance().handleEvent(item.eventType, item.gt, item.msg);
            }
            isBgTaskRunning.set(false);
            if (!bgList.isEmpty() && isBgTaskRunning.compareAndSet(false, true)) {
                AppExecutors.getInstance().networkIO().execute(this);
            }
        }
    };
}
