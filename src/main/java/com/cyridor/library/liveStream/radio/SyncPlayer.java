/*
 * Plays one item at a time: either an http(s) URL through a single MediaPlayer, or any other
 * string as text spoken by VoiceManager under the tag "rad". isTts tells stop, pause, resume and
 * setVolume which of the two paths is active. currStatus mirrors the MediaPlayer lifecycle so
 * calls are made only in states that allow them. Completion, error and stop each reset, release
 * and null the MediaPlayer, so the next play builds a fresh one. retryLocalPlay downloads a URL to
 * a cache file and plays that, deleting the file when playback ends, fails or is stopped.
 */
package com.cyridor.library.liveStream.radio;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.cyridor.library.StringUtils;
import com.cyridor.library.log.JMLog;
import com.cyridor.library.text.HtmlUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cyridor.commonlibrary.net.CommonClient;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.MtApplication;
import org.cyridor.hello.util.VoiceManager;

public class SyncPlayer {


    /**
     * Hand-kept copy of the MediaPlayer state machine; MediaPlayer offers no getter for its state,
     * so each transition is recorded right after the call that causes it.
     */
    private static final int ERROR = -1;
    private static final int END = 0;
    private static final int IDLE = 1;
    private static final int INITIALIZED = 2;
    private static final int PREPARING = 3;
    private static final int PREPARED = 4;
    private static final int STARTED = 5;
    private static final int STOPED = 6;
    private static final int PAUSED = 7;
    private static final int PLAYBACK_COMPLETED = 8;
    private int currStatus = IDLE;

    private MediaPlayer mPlayer = null;

    /**
     * Path of the downloaded copy from retryLocalPlay, kept so stop can delete it.
     */
    private String localTmpFilePath = null;

    /**
     * True while a text item is being spoken; compareAndSet(true, true) below only tests this flag
     * without changing it.
     */
    private final AtomicBoolean isTts = new AtomicBoolean(false);

    private static volatile SyncPlayer instance;

    /**
     * Registers the TTS listener with VoiceManager once, because the constructor runs only for the
     * singleton.
     */
    private SyncPlayer() {
        VoiceManager.getInstance().addTtsListener(ttsListener);
    }

    public static SyncPlayer getInstance() {
        if (null == instance) {
            synchronized (SyncPlayer.class) {
                if (null == instance) {
                    instance = new SyncPlayer();
                }
            }
        }
        return instance;
    }

    /**
     * Clears isTts on complete, error and stop so later calls go back to the MediaPlayer path;
     * pause and resume leave it set because the speech is still pending, and every event is
     * forwarded to onPlayingTTSListener.
     */
    private final VoiceManager.TTSListener ttsListener = new VoiceManager.TTSListener() {

        @Override
        public void onTtsComplete(String filePath) {
            isTts.set(false);
            if (null != onPlayingTTSListener) {
                onPlayingTTSListener.onTtsComplete(filePath);
            }
        }

        @Override
        public void onTtsError(String filePath) {
            isTts.set(false);
            if (null != onPlayingTTSListener) {
                onPlayingTTSListener.onTtsError(filePath);
            }
        }

        @Override
        public void onStop(String filePath) {
            isTts.set(false);
            if (null != onPlayingTTSListener) {
                onPlayingTTSListener.onStop(filePath);
            }
        }

        @Override
        public void onPause(String filePath) {
            if (null != onPlayingTTSListener) {
                onPlayingTTSListener.onPause(filePath);
            }
        }

        @Override
        public void onResume(String filePath) {
            if (null != onPlayingTTSListener) {
                onPlayingTTSListener.onResume(filePath);
            }
        }
    };

    /**
     * Callbacks for spoken items; from is the tag passed to ttsText, "rad" for items started by
     * play.
     */
    public interface OnPlayingTTSListener{
        void onTtsComplete(String from);
        void onTtsError(String from);
        void onStop(String from);
        void onPause(String from);
        void onResume(String from);
    }

    /**
     * onSystemError carries the failed URL so the receiver can retry from a local copy.
     */
    public interface OnPlayingListener{
        void onPrepare();
        void onStart();
        void onComplete();
        void onError();
        void onSystemError(String filePath);
    }

    private OnPlayingTTSListener onPlayingTTSListener;
    public void setOnPlayingTTSListener(OnPlayingTTSListener onPlayingTTSListener) {
        this.onPlayingTTSListener = onPlayingTTSListener;
    }

    /**
     * Synchronized so stop, pause and resume see a consistent mPlayer and currStatus while a new
     * item is set up.
     */
    public synchronized void play(final String filePath, final OnPlayingListener listener) {
        if (StringUtils.isEmpty(filePath)) {
            JMLog.e("playback error : no file");
            return;
        }
        // Anything that is not an http or https URL is treated as HTML text: tags are stripped and
        // the text is spoken, with no MediaPlayer involved.
        if (!(filePath.startsWith("http://") || filePath.startsWith("https://"))) {
            isTts.set(true);
            VoiceManager.getInstance().ttsText(HtmlUtils.getTextFromHtml(filePath), true, "rad");
            return;
        }
        if (null == mPlayer) {
            mPlayer = new MediaPlayer();
            currStatus = IDLE;
        }
        // setDataSource is valid only in the idle state, so a reused player is reset first.
        if (currStatus != IDLE) {
            mPlayer.reset();
            currStatus = IDLE;
        }
        try {
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setDataSource(filePath);
            currStatus = INITIALIZED;
            // Playback starts as soon as async preparation finishes; the listener hears onPrepare
            // and then onStart.
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    currStatus = PREPARED;
                    JMLog.i("playback prepared");
                    if (null != listener) {
                        listener.onPrepare();
                    }
                    mPlayer.start();
                    currStatus = STARTED;
                    JMLog.i("playback started");
                    if (null != listener) {
                        listener.onStart();
                    }
                }
            });
            // Returning true marks the error as handled, so MediaPlayer does not also fire the
            // completion listener; the player is released and nulled before the listener is told.
            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    JMLog.e("playback error " + what + "\n\t" + extra);
                    currStatus = ERROR;
                    mPlayer.reset();
                    currStatus = IDLE;
                    mPlayer.release();
                    currStatus = END;
                    mPlayer = null;
                    if (null != listener) {
                        // MEDIA_ERROR_UNKNOWN goes to onSystemError with the URL, which lets the caller
                        // retry from a local copy. Any other code is reported as a plain failure.
                        if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                            listener.onSystemError(filePath);
                        } else {
                            listener.onError();
                        }
                    }
                    return true;
                }
            });
            // Frees the player after each item instead of keeping it; the next play creates a new
            // one.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    JMLog.i("playback completed");
                    currStatus = PLAYBACK_COMPLETED;
                    mPlayer.stop();
                    currStatus = STOPED;
                    mPlayer.reset();
                    currStatus = IDLE;
                    mPlayer.release();
                    currStatus = END;
                    mPlayer = null;
                    if (null != listener) {
                        listener.onComplete();
                    }
                }
            });

            // Preparation is asynchronous, so play returns before any listener callback runs.
            mPlayer.prepareAsync();
        } catch (IOException e) {
            // setDataSource failed: the half-built player is released and the listener gets a
            // plain onError.
            JMLog.e("playback failed");
            if (null != mPlayer) {
                mPlayer.reset();
                currStatus = IDLE;
                mPlayer.release();
                currStatus = END;
                mPlayer = null;
            }
            if (null != listener) {
                listener.onError();
            }
        }
    }

    /**
     * Downloads filePath to cacheDir/<epoch seconds>.aac and plays that file with the same
     * lifecycle as play; every failure path deletes the file and reports onError.
     */
    public synchronized void retryLocalPlay(final String filePath, final OnPlayingListener listener) {
        if (StringUtils.isEmpty(filePath)) {
            JMLog.e("playback error : no file");
            return;
        }
        File cacheFileDir = MtApplication.getInstance().getCacheDir();
        if (null != cacheFileDir) {
            final String tmpFilePath = cacheFileDir.getAbsolutePath() + File.separator + (System.currentTimeMillis() / 1000) + ".aac";
            try {
                // A failed download leaves nothing to play, so the partial file is removed at
                // once.
                if (!CommonClient.downloadFile(filePath, tmpFilePath)) {
                    deleteFile(tmpFilePath);
                    listener.onError();
                    return;
                }
                localTmpFilePath = tmpFilePath;
                if (null == mPlayer) {
                    mPlayer = new MediaPlayer();
                    currStatus = IDLE;
                }
                if (currStatus != IDLE) {
                    mPlayer.reset();
                    currStatus = IDLE;
                }
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mPlayer.setDataSource(tmpFilePath);
                currStatus = INITIALIZED;
                final MediaPlayer player = mPlayer;
                // Listener setup and prepareAsync are posted to the main thread; if another call
                // replaced or cleared mPlayer before the task runs, player no longer matches and
                // the task does nothing.
                AppExecutors.getInstance().mainThread().post(new Runnable() {
                    @Override
                    public void run() {
                        if (player != mPlayer) return;
                        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                currStatus = PREPARED;
                                JMLog.i("playback l prepared");
                                if (null != listener) {
                                    listener.onPrepare();
                                }
                                mPlayer.start();
                                currStatus = STARTED;
                                JMLog.i("playback l started");
                                if (null != listener) {
                                    listener.onStart();
                                }
                            }
                        });
                        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                JMLog.e("playback error l " + what + "\n\t" + extra);
                                currStatus = ERROR;
                                mPlayer.reset();
                                currStatus = IDLE;
                                mPlayer.release();
                                currStatus = END;
                                mPlayer = null;
                                // The temp file is removed here and on completion, so it lives
                                // only as long as its playback.
                                deleteFile(tmpFilePath);

                                if (null != listener) {
                                    listener.onError();
                                }
                                return true;
                            }
                        });
                        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                JMLog.i("playback l completed");
                                currStatus = PLAYBACK_COMPLETED;
                                mPlayer.stop();
                                currStatus = STOPED;
                                mPlayer.reset();
                                currStatus = IDLE;
                                mPlayer.release();
                                currStatus = END;
                                mPlayer = null;
                                deleteFile(tmpFilePath);

                                if (null != listener) {
                                    listener.onComplete();
                                }
                            }
                        });
                        mPlayer.prepareAsync();
                    }
                });
            } catch (IOException e) {
                JMLog.e("playback l failed");
                deleteFile(tmpFilePath);
                if (null != mPlayer) {
                    mPlayer.reset();
                    currStatus = IDLE;
                    mPlayer.release();
                    currStatus = END;
                    mPlayer = null;
                }
                if (null != listener) {
                    listener.onError();
                }
            }
        } else {
            JMLog.e("no l cache dir.");
            if (null != listener) {
                listener.onError();
            }
        }
    }

    /**
     * Synchronized like its callers; a missing path or a directory is left alone.
     */
    private synchronized void deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                JMLog.i("unregister tmp file.");
            } else {
                JMLog.i("unregister tmp file fail.");
            }
        }
    }

    /**
     * While speaking, only TTS is stopped and the MediaPlayer is untouched. Otherwise
     * MediaPlayer.stop is called only in the started or completed states, then the player is reset
     * and released and the retryLocalPlay temp file deleted.
     */
    public synchronized void stop() {
        JMLog.i("ccc stop playing");
        if (isTts.compareAndSet(true, false)) {
            VoiceManager.getInstance().stopTts();
        } else {
            if (null == mPlayer) return;
            try {
                if (currStatus == STARTED || currStatus == PLAYBACK_COMPLETED) {
                    mPlayer.stop();
                    currStatus = STOPED;
                }
                mPlayer.reset();
                currStatus = IDLE;
                mPlayer.release();
                currStatus = END;
                mPlayer = null;
                if (null != localTmpFilePath) {
                    deleteFile(localTmpFilePath);
                    localTmpFilePath = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * In TTS mode the call goes to VoiceManager and is reported as done; otherwise only a started
     * MediaPlayer is paused, and false tells the caller nothing was paused.
     */
    public synchronized boolean pause() {
        JMLog.i("ccc stop start");
        if (isTts.compareAndSet(true, true)) {
            VoiceManager.getInstance().pause();
            return true;
        } else {
            if (currStatus == STARTED && mPlayer != null) {
                mPlayer.pause();
                currStatus = PAUSED;
                JMLog.i("ccc stop true");
                return true;
            }
        }
        JMLog.i("ccc stop false");
        return false;
    }

    /**
     * Mirror of pause: resumes TTS, or restarts a MediaPlayer only from PAUSED; any other state
     * returns false, which RadioStreamSimu takes as the cue to move to the next item.
     */
    public synchronized boolean resume() {
        JMLog.i("ccc resume start");
        if (isTts.compareAndSet(true, true)) {
            VoiceManager.getInstance().resume();
            return true;
        } else {
            if (currStatus == PAUSED && mPlayer != null) {
                mPlayer.start();
                currStatus = STARTED;
                JMLog.i("ccc resume true");
                return true;
            }
        }
        JMLog.i("ccc resume false");
        return false;
    }

    /**
     * Maps the 0..100 scale to MediaPlayer's 0.0..1.0 gain on both channels, e.g. 50 becomes 0.5f,
     * and 1 or less mutes. The call is skipped when the player is missing, idle, completed,
     * errored or released.
     */
    public void setVolume(int volume) {
        if (isTts.compareAndSet(true, true)) {
            VoiceManager.getInstance().setVolume(volume);
        } else {
            if (currStatus != END && currStatus != ERROR && currStatus != IDLE && currStatus != PLAYBACK_COMPLETED && mPlayer != null) {
                if (volume <= 1) {
                    mPlayer.setVolume(0f, 0f);
                } else {
                    float fVolume = ((float) volume) / 100f;
                    mPlayer.setVolume(fVolume, fVolume);
                }
            }
        }
    }
}
