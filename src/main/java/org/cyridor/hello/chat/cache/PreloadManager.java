package org.cyridor.hello.chat.cache;

import android.content.Context;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.cyridor.commonlibrary.pool.AppExecutors;

/**
 * Saves the videos of the feed ahead of playback into the {@link ProxyVideoCacheManager} cache.
 * Each bound page adds a task for its URL and position; while the pager moves, no task starts,
 * and the tasks behind the scroll direction are cancelled. A task that is already downloading
 * finishes its file.
 */
public class PreloadManager {

    private static PreloadManager sPreloadManager;

    private final Context context;
    /**
     * Tasks by raw URL; guarded by this.
     */
    private final Map<String, PreloadTask> mPreloadTasks = new LinkedHashMap<>();
    /**
     * False while the pager is moving, so added tasks wait for resumePreload.
     */
    private boolean mIsStartPreload = true;

    private PreloadManager(Context context) {
        this.context = context;
    }

    public static synchronized PreloadManager getInstance(Context context) {
        if (sPreloadManager == null) {
            sPreloadManager = new PreloadManager(context.getApplicationContext());
        }
        return sPreloadManager;
    }

    public synchronized void addPreloadTask(String rawUrl, int position) {
        if (TextUtils.isEmpty(rawUrl) || mPreloadTasks.containsKey(rawUrl)
                || ProxyVideoCacheManager.getProxy(context).isCached(rawUrl)) {
            return;
        }
        PreloadTask task = new PreloadTask(rawUrl, position);
        mPreloadTasks.put(rawUrl, task);
        if (mIsStartPreload) {
            task.start();
        }
    }

    public synchronized void removePreloadTask(String rawUrl) {
        PreloadTask task = mPreloadTasks.remove(rawUrl);
        if (task != null) {
            task.cancel();
        }
    }

    public synchronized void removeAllPreloadTask() {
        for (PreloadTask task : mPreloadTasks.values()) {
            task.cancel();
        }
        mPreloadTasks.clear();
    }

    /**
     * Stops starting tasks and cancels those behind the scroll: at or before position when
     * scrolling forward, at or after it when scrolling back.
     */
    public synchronized void pausePreload(int position, boolean isReverseScroll) {
        mIsStartPreload = false;
        for (PreloadTask task : mPreloadTasks.values()) {
            if (isReverseScroll ? task.position >= position : task.position <= position) {
                task.cancel();
            }
        }
    }

    /**
     * Starts the tasks ahead of position in the scroll direction.
     */
    public synchronized void resumePreload(int position, boolean isReverseScroll) {
        mIsStartPreload = true;
        for (PreloadTask task : mPreloadTasks.values()) {
            if (isReverseScroll ? task.position < position : task.position > position) {
                task.start();
            }
        }
    }

    /**
     * The URL to play: the saved copy when there is one, else the raw URL. A task still waiting
     * for this URL is cancelled, since the player now loads it.
     */
    public String getPlayUrl(String rawUrl) {
        synchronized (this) {
            PreloadTask task = mPreloadTasks.get(rawUrl);
            if (task != null) {
                task.cancel();
            }
        }
        return ProxyVideoCacheManager.getProxy(context).getProxyUrl(rawUrl);
    }

    private class PreloadTask implements Runnable {
        final String rawUrl;
        final int position;
        private boolean cancelled;
        private boolean running;

        PreloadTask(String rawUrl, int position) {
            this.rawUrl = rawUrl;
            this.position = position;
        }

        synchronized void start() {
            cancelled = false;
            if (running) {
                return;
            }
            running = true;
            AppExecutors.getInstance().networkIO().execute(this);
        }

        synchronized void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            synchronized (this) {
                if (cancelled) {
                    running = false;
                    return;
                }
            }
            ProxyVideoCacheManager.getProxy(context).cache(rawUrl);
            synchronized (this) {
                running = false;
            }
        }
    }
}
