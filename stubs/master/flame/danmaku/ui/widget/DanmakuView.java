// Stand-in for DanmakuFlameMaster (not served by any registry): plain Java in the library's package with only the members the app calls.
// Draws nothing: the view keeps the added danmakus and its prepared/started/paused state, and keeps a play clock for
// getCurrentTime. prepare() answers DrawHandler.Callback.prepared() on the main looper.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BaseDanmaku> danmakus = new ArrayList<>();
    private DrawHandler.Callback callback;
    private BaseDanmakuParser parser;
    private DanmakuContext danmakuContext;
    private boolean danmakuDrawingCache;
    private boolean prepared;
    private boolean started;
    private boolean paused;
    /** Play time already run before the current start/resume, and when that run began (uptime ms). */
    private long playedMillis;
    private long runStart;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableDanmakuDrawingCache(boolean enable) {
        danmakuDrawingCache = enable;
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    public void prepare(BaseDanmakuParser parser, DanmakuContext context) {
        this.parser = parser;
        this.danmakuContext = context;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (DanmakuView.this.parser == null) return;
                prepared = true;
                if (callback != null) callback.prepared();
            }
        });
    }

    public boolean isPrepared() {
        return prepared;
    }

    public synchronized boolean isPaused() {
        return paused;
    }

    public synchronized void start() {
        playedMillis = 0;
        runStart = SystemClock.uptimeMillis();
        started = true;
        paused = false;
    }

    public synchronized void pause() {
        if (!started || paused) return;
        playedMillis += SystemClock.uptimeMillis() - runStart;
        paused = true;
    }

    public synchronized void resume() {
        if (!started || !paused) return;
        runStart = SystemClock.uptimeMillis();
        paused = false;
    }

    /** Play time in ms since start(), not counting paused spans; 0 before start. */
    public synchronized long getCurrentTime() {
        if (!started) return 0;
        return paused ? playedMillis : playedMillis + SystemClock.uptimeMillis() - runStart;
    }

    public synchronized void addDanmaku(BaseDanmaku danmaku) {
        danmakus.add(danmaku);
    }

    public synchronized void clearDanmakusOnScreen() {
        danmakus.clear();
    }

    public synchronized void release() {
        mainHandler.removeCallbacksAndMessages(null);
        danmakus.clear();
        parser = null;
        danmakuContext = null;
        callback = null;
        prepared = false;
        started = false;
        paused = false;
    }
}
