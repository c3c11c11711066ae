/*
 * Plays a radio-like sequence of voice items as an ILiveStreamer singleton. It pulls each next
 * item from RadioManager and hands it to the shared SyncPlayer. create sets up the source and
 * starts the first item; when none is ready yet, it polls every 10 seconds on a background
 * scheduler and switches to the main thread to play. Each finished or failed item triggers
 * playNext through SyncPlayingListener, so playback keeps chaining while isPlaying is true.
 * isWorking gates the volume and pause/resume calls, and a CountDownTimer fades the volume in
 * steps of 10 between 10 and 100.
 */
package com.cyridor.library.liveStream.radio;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import com.cyridor.library.StringUtils;
import com.cyridor.library.liveStream.ILiveStreamer;
import com.cyridor.library.yun.channel.RadioManager;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.cyridor.commonlibrary.pool.AppExecutors;

public class RadioStreamSimu implements ILiveStreamer {

    /**
     * Double-checked locking; volatile makes the fully built instance visible to other threads.
     */
    private static volatile RadioStreamSimu instance;

    private RadioStreamSimu() {
    }

    public static ILiveStreamer getInstance() {
        if (null == instance) {
            synchronized (RadioStreamSimu.class) {
                if (null == instance) {
                    instance = new RadioStreamSimu();
                }
            }
        }
        return instance;
    }

    /**
     * The same process-wide player every caller of SyncPlayer.getInstance gets, so state set here
     * is seen there too.
     */
    private final SyncPlayer mMediaPlayer = SyncPlayer.getInstance();
    private StatusListener listener;
    private Future<?> future;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    @Override
    public void setOnStatusListener(StatusListener listener) {
        this.listener = listener;
    }

    /**
     * Current volume on a 0..100 scale; fades move it in steps of 10 within 10..100, while
     * turnVolumeTo can set any value from 1 to 100.
     */
    private int curr = 100;
    private boolean isDown = false;
    /**
     * Runs for 2000 ms with a tick every 200 ms; each tick moves curr one step of 10 toward the
     * limit chosen by isDown and stops changing it once the limit is reached.
     */
    private final CountDownTimer timer = new CountDownTimer(20 * 100, 200) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (null != mMediaPlayer && isWorking) {
                if (isDown) {
                    if (curr <= 10) {
                        return;
                    }
                    curr -= 10;
                    curr = curr >= 10 ? curr : 10;
                } else {
                    if (curr >= 100) {
                        return;
                    }
                    curr += 10;
                    curr = curr <= 100 ? curr : 100;
                }
                mMediaPlayer.setVolume(curr);
            }
        }

        // When the fade ends the volume snaps to its final value: 1 on the way down, which
        // SyncPlayer turns into silence, or 100 on the way up.
        @Override
        public void onFinish() {
            if (isDown) {
                turnVolumeTo(1);
            } else {
                turnVolumeTo(100);
            }
        }
    };


    @Override
    public int getVolume() {
        return curr;
    }

    /**
     * Cancels any running fade first, so a direct setting is not overwritten by later ticks; zero
     * and negative values are ignored, and nothing is stored unless a player is working.
     */
    @Override
    public void turnVolumeTo(int volume) {
        timer.cancel();
        if (null != mMediaPlayer && isWorking) {
            if (volume <= 0) {
                return;
            }
            if (volume > 0 && volume <= 100) {
                curr = volume;
                mMediaPlayer.setVolume(curr);
            }
        }
    }

    /**
     * Rounds curr down to a multiple of 10, at least 10, so ticks land on whole steps; e.g. curr
     * 57 becomes 50, ticks give 40, 30, 20, 10, and onFinish then sets 1.
     */
    @Override
    public void graduallyDown() {
        if (null != mMediaPlayer && isWorking) {
            if (curr > 0) {
                isDown = true;
                curr -= curr % 10;
                if (curr < 10) {
                    curr = 10;
                }
                timer.start();
            }
        }
    }

    /**
     * Same rounding as graduallyDown, then fades up; from curr 1 the rounding gives 0, raised to
     * 10, and ticks climb to 100.
     */
    @Override
    public void graduallyUp() {
        if (null != mMediaPlayer && isWorking) {
            if (curr < 100) {
                isDown = false;
                curr -= curr % 10;
                if (curr < 10) {
                    curr = 10;
                }
                timer.start();
            }
        }
    }

    @Override
    public void initListener(boolean isPlaying) {
    }

    private boolean isPlaying = false;
    private final SyncPlayingListener resumeListener = new SyncPlayingListener();
    /**
     * If SyncPlayer cannot pause because it is not in a pausable state, the item is stopped
     * instead, so a playing, working stream still reports success and onPause.
     */
    @Override
    public boolean pause() {
        if (null != mMediaPlayer && isWorking && isPlaying) {
            if (!mMediaPlayer.pause()) {
                mMediaPlayer.stop();
            }
            isPlaying = false;
            if (null != listener) {
                listener.onPause();
            }
            return true;
        }
        return false;
    }

    /**
     * When SyncPlayer has nothing paused to resume, the current item is stopped and the next one
     * fetched; isPlaying is set before playNext because playNext plays nothing while it is false.
     */
    @Override
    public boolean resume() {
        if (null != mMediaPlayer && isWorking && !isPlaying) {
            if (!mMediaPlayer.resume()) {
                mMediaPlayer.stop();
                isPlaying = true;
                playNext();
            }
            isPlaying = true;
            if (null != listener) {
                listener.onPlaying();
            }
            return true;
        }
        return false;
    }

    /**
     * Remembers whether playback was left running; createPlayer pauses a newly started source at
     * once when this is false.
     */
    private boolean switchSourceStayPlaying = true;

    /**
     * Toggles the play state and records the outcome: a successful pause stores false, a
     * successful resume stores true.
     */
    @Override
    public void switchPlayingStatus() {
        if (isPlaying) {
            switchSourceStayPlaying = !pause();
        } else {
            switchSourceStayPlaying = resume();
        }
    }

    @Override
    public boolean isPlaying() {
        return isPlaying;
    }

    private boolean isWorking = false;
    @Override
    public boolean isWorking() {
        return isWorking;
    }

    private String mFilePath = null;
    /**
     * Reopening the same non-empty path while already working does nothing; any other path, or an
     * empty one, rebuilds the player.
     */
    @Override
    public void create(Context context, String filePath) {
        if (!StringUtils.isEmpty(filePath) && filePath.equals(this.mFilePath) && isWorking) {
            return;
        }
        this.mFilePath = filePath;
        createPlayer(context);
    }

    /**
     * Also cancels a pending poll for voices, so a released streamer does not start playing later.
     */
    @Override
    public void release() {
        if (isWorking) {
            releasePlayer();
        }
        if (null != future && !future.isCancelled()) {
            future.cancel(true);
        }
        future = null;
    }

    /**
     * Stops the current item and any earlier poll before starting the new source, then reports
     * onCreated followed by the play state; with no voice ready that state is paused, and the poll
     * reports again once one arrives.
     */
    private void createPlayer(Context context) {
        RadioManager.getInstance().getChatHistory(mFilePath);
        releasePlayer();
        if (null != future) {
            future.cancel(true);
            future = null;
        }

        mMediaPlayer.setVolume(curr);
        isWorking = true;
        String voicePath = RadioManager.getInstance().increaseAndGetVoice();
        if (!StringUtils.isEmpty(voicePath)) {
            mMediaPlayer.play(voicePath, new SyncPlayingListener());
            isPlaying = true;
            if (!switchSourceStayPlaying) {
                if (mMediaPlayer.pause()) {
                    isPlaying = false;
                }
            }
        } else {
            // no voice yet: poll every 10 seconds until one is available
            final Future<?>[] self = new Future<?>[1];
            // The one-element array lets the posted task see its own Future; if future was since
            // replaced by a newer createPlayer or cleared by release, the task returns without
            // playing.
            future = self[0] = AppExecutors.getInstance().scheduler().scheduleWithFixedDelay(
                    new Runnable() {
                        @Override
                        public void run() {
                            mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (future != self[0] || self[0].isCancelled()) {
                                return;
                            }
                            String voicePath = RadioManager.getInstance().increaseAndGetVoice();
                            if (!StringUtils.isEmpty(voicePath)) {
                                mMediaPlayer.play(voicePath, new SyncPlayingListener());
                                isPlaying = true;
                                // Polling stops after the first voice is found; later items arrive
                                // through playNext.
                                self[0].cancel(false);
                                if (!switchSourceStayPlaying) {
                                    if (mMediaPlayer.pause()) {
                                        isPlaying = false;
                                    }
                                }
                                if (null != listener) {
                                    if (isPlaying) {
                                        listener.onPlaying();
                                    } else {
                                        listener.onPause();
                                    }
                                }
                            }
                        }
                            });
                        }
                    }, 10000l, 10000l, TimeUnit.MILLISECONDS
            );
        }
        if (null != listener) {
            listener.onCreated();
            if (isPlaying) {
                listener.onPlaying();
            } else {
                listener.onPause();
            }
        }
    }

    private void releasePlayer() {
        mMediaPlayer.stop();
        isPlaying = false;
        isWorking = false;
        if (null != listener) {
            listener.onRelease();
        }
    }

    /**
     * Takes the next voice from RadioManager and plays it only while isPlaying is true; an empty
     * path leaves playback idle until playNext is called again.
     */
    private void playNext() {
        String voicePath = RadioManager.getInstance().increaseAndGetVoice();
        if (!StringUtils.isEmpty(voicePath) && isPlaying) {
            mMediaPlayer.play(voicePath, new SyncPlayingListener());
        }
    }

    private final SyncPlayer.OnPlayingTTSListener ttsListener = new SyncPlayer.OnPlayingTTSListener() {
        @Override
        public void onTtsComplete(String filePath) {
            if ("rad".equals(filePath)) {
                playNext();
            }
        }

        @Override
        public void onTtsError(String filePath) {
            if ("rad".equals(filePath)) {
                RadioManager.getInstance().deleteCurrVoice();
                playNext();
            }
        }

        @Override
        public void onStop(String filePath) {
            if (isPlaying && "rad".equals(filePath)) {
                needNext = true;
            }
        }

        @Override
        public void onPause(String filePath) {

        }

        @Override
        public void onResume(String filePath) {

        }
    };

    /**
     * Chains items: completion plays the next one, an error deletes the failed voice from
     * RadioManager before moving on, and an unknown system error retries the same URL from a
     * downloaded local copy while playing.
     */
    public class SyncPlayingListener implements SyncPlayer.OnPlayingListener {
        @Override
        public void onPrepare() {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onComplete() {
            playNext();
        }

        @Override
        public void onError() {
            RadioManager.getInstance().deleteCurrVoice();
            playNext();
        }

        @Override
        public void onSystemError(String filePath) {
            if (!StringUtils.isEmpty(filePath) && isPlaying) {
                mMediaPlayer.retryLocalPlay(filePath, new SyncPlayingListener());
            }
        }
    }

    private boolean needNext = false;
    /**
     * Starts the next item only when playback is on and needNext has been set.
     */
    @Override
    public void checkNeedResume() {
        if (isPlaying && needNext) {
            playNext();
        }
    }
}
