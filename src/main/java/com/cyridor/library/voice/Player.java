/*
 * Plays one audio file at a time through a single MediaPlayer owned by a lazily created singleton,
 * and can report a loudness level taken from the audio being played. startPlay plays a local path.
 * retryLocalPlay first downloads a URL into the app cache directory, plays that copy and deletes
 * it afterwards. Both configure the player synchronously and then call prepareAsync; the prepared,
 * error and completion callbacks start playback or tear down the player and any Visualizer, then
 * notify an OnPlayingListener. currStatus records the last lifecycle step reached and decides when
 * a reset is needed and when stop or getDuration may be called. startVisualizer reads the live
 * player's audio session id, so it must run after playback has been set up.
 */
package com.cyridor.library.voice;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;

import com.cyridor.library.StringUtils;
import com.cyridor.library.log.JMLog;
import com.cyridor.library.voice.player.AudioVisualConverter;

import java.io.File;
import java.io.IOException;

import org.cyridor.commonlibrary.net.CommonClient;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.MtApplication;

/**
 * 播放语音。
 */
public class Player {

    /**
     * These values are only compared for equality against currStatus, so their numeric order
     * carries no meaning.
     */
    private static final int ERROR = -1;          //错误状态
    private static final int END = 0;             //播放结束
    private static final int IDLE = 1;            //空闲状态
    private static final int INITIALIZED = 2;     //初始化完毕
    private static final int PREPARING = 3;
    private static final int PREPARED = 4;        //装载完毕
    private static final int STARTED = 5;         //播放状态
    private static final int STOPED = 6;          //停止状态
    private static final int PAUSED = 7;          //暂停状态
    private static final int PLAYBACK_COMPLETED = 8;

    /**
     * Set right after each successful player call, so it holds the last lifecycle step reached. It
     * goes back to IDLE whenever a new MediaPlayer is created.
     */
    private int currStatus = IDLE;
    /**
     * Null whenever no playback is set up. Every teardown path resets, releases and nulls it, so
     * the next play call builds a new one.
     */
    private MediaPlayer mPlayer = null;
    /**
     * The field is volatile so that the double-checked locking in getInstance publishes a fully
     * constructed object to other threads.
     */
    private static volatile Player instance = null;

    // 分贝值监听
    private Visualizer visualizer;// 音频播放数据捕获类(分贝值)
    /**
     * A new converter is made on each startVisualizer call. The capture listener uses it to turn
     * FFT bytes into a level.
     */
    private AudioVisualConverter audioVisualConverter;// 音频可视化的转换类
    /**
     * Called for every FFT capture without a null check, so the listener passed to startVisualizer
     * must not be null.
     */
    private DBListener dbListener;// 分贝值监听

    /**
     * 分贝值回调接口
     */
    public interface DBListener {
        /**
         * 当前分贝值
         */
        void dbUpdate(int db);
    }

    private Player() {

    }

    /**
     * The first unlocked test skips the lock once the instance exists. The second test, inside the
     * lock, stops two threads that both saw null from each creating an instance.
     */
    public static Player getInstance() {
        if (instance == null) {
            synchronized (Player.class) {
                if (instance == null) {
                    instance = new Player();
                }
            }
        }
        return instance;
    }

    /**
     * 开始播放
     *
     * @param filePath 音频文件地址 从本地路径获取
     */
    public void startPlay(final String filePath, final OnPlayingListener listener) {

        // An empty path returns before any listener method is called, so the caller gets no
        // callback at all in this case.
        if (StringUtils.isEmpty(filePath)) {
            JMLog.e("playback error : no file");
            return;
        }

        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            currStatus = IDLE;
        }

        // A player left in any other state, for example INITIALIZED from an earlier call that is
        // still preparing, is reset so that setDataSource is legal again.
        if (currStatus != IDLE) {
            mPlayer.reset();
            currStatus = IDLE;
        }

        try {
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // setDataSource may throw IOException. The catch below then releases the player and
            // reports onError.
            mPlayer.setDataSource(filePath);
            currStatus = INITIALIZED;
            // Playback starts inside the prepared callback, so onPrepare and onStart fire back to
            // back in the same callback.
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    currStatus = PREPARED;
                    JMLog.i("playback prepared");
                    if (listener != null) {
                        listener.onPrepare();
                    }
                    mPlayer.start();
                    currStatus = STARTED;
                    JMLog.i("playback started");
                    if (listener != null) {
                        listener.onStart();
                    }
                }
            });

            // The error path steps currStatus through ERROR, IDLE and END while it resets,
            // releases and drops the player, then frees the Visualizer.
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

                    // 释放音频可视化处理
                    if (visualizer != null) {
                        visualizer.release();
                        visualizer = null;
                    }

                    if (listener != null) {
                        // MEDIA_ERROR_UNKNOWN goes to onSystemError together with the path. Every
                        // other error code goes to onError.
                        if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                            listener.onSystemError(filePath);
                        } else {
                            listener.onError();
                        }
                    }

                    // Returning true tells MediaPlayer the error was handled, so it does not go on
                    // to call the completion listener as well.
                    return true;
                }
            });

            // On normal completion the player is stopped, reset and released, the Visualizer is
            // freed, and only then is onComplete called.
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

                    // 释放音频可视化处理
                    if (visualizer != null) {
                        visualizer.release();
                        visualizer = null;
                    }

                    if (listener != null) {
                        listener.onComplete();
                    }
                }
            });
            // prepareAsync returns at once. currStatus stays INITIALIZED until onPrepared sets
            // PREPARED and then STARTED.
            mPlayer.prepareAsync();
        } catch (IOException e) {
            // Reached when setDataSource or stream setup throws. The player is released the same
            // way as in the error callback.
            JMLog.e("playback failed");

            if (mPlayer != null) {
                mPlayer.reset();
                currStatus = IDLE;
                mPlayer.release();
                currStatus = END;
                mPlayer = null;
            }

            // 释放音频可视化处理
            if (visualizer != null) {
                visualizer.release();
                visualizer = null;
            }

            if (listener != null) {
                listener.onError();
            }
        }
    }

    /**
     * 媒体音频下载至本地缓存进行播放
     */
    public void retryLocalPlay(final String url, final OnPlayingListener listener) {
        // As in startPlay, an empty URL returns with no listener callback.
        if (StringUtils.isEmpty(url)) {
            JMLog.e("playback error : no file");
            return;
        }

        // Without a cache directory there is nowhere to store the download, so onError is reported
        // and no player is created.
        File localPath = MtApplication.getInstance().getCacheDir();
        if (localPath == null) {
            JMLog.e("no l cache dir.");
            if (listener != null) {
                listener.onError();
            }
            return;
        }

        // The file name is whole seconds of the clock: a reading of 12345678 ms gives "12345.aac".
        // Two calls in the same second therefore write to the same path.
        final String filePath = localPath.getAbsolutePath() + File.separator + System.currentTimeMillis() / 1000 + ".aac";
        try {
            // The boolean result is checked before the file is used. On false, onError is reported
            // and the player is left untouched.
            if (!CommonClient.downloadFile(url, filePath)) {
                if (listener != null) {
                    listener.onError();
                }
                return;
            }
            if (mPlayer == null) {
                mPlayer = new MediaPlayer();
                currStatus = IDLE;
            }

            // The same reset rule as in startPlay applies, so a player that is still busy is
            // returned to IDLE before the new data source is set.
            if (currStatus != IDLE) {
                mPlayer.reset();
                currStatus = IDLE;
            }

            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setDataSource(filePath);
            currStatus = INITIALIZED;

            // Listener setup and prepareAsync are posted to the main thread instead of being run
            // here, so they happen after this method returns.
            AppExecutors.getInstance().mainThread().post(new Runnable() {
                @Override
                public void run() {
                    // If stopPlay or another play call ran before this runnable, mPlayer is null
                    // or no longer INITIALIZED, and preparing is skipped.
                    if (mPlayer == null || currStatus != INITIALIZED) {
                        return;
                    }

                    mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            currStatus = PREPARED;
                            JMLog.i("playback l prepared");
                            if (listener != null) {
                                listener.onPrepare();
                            }
                            mPlayer.start();
                            currStatus = STARTED;
                            JMLog.i("playback l started");
                            if (listener != null) {
                                listener.onStart();
                            }
                        }
                    });

                    // Unlike startPlay, every error code here is reported through onError;
                    // onSystemError is not called from this path.
                    mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            JMLog.e("playback error l " + what + "\n\t" + extra);

                            // Teardown mirrors startPlay: ERROR, IDLE, then END as the player is
                            // reset and released and the Visualizer freed.
                            currStatus = ERROR;

                            mPlayer.reset();
                            currStatus = IDLE;

                            mPlayer.release();
                            currStatus = END;
                            mPlayer = null;

                            // 释放音频可视化处理
                            if (visualizer != null) {
                                visualizer.release();
                                visualizer = null;
                            }

                            // The downloaded file is deleted on error and after normal
                            // completion.
                            deleteFile(filePath);
                            if (listener != null) {
                                listener.onError();
                            }

                            return true;
                        }
                    });

                    mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            JMLog.i("playback l completed");
                            // Completion stops, resets and releases the player, deletes the
                            // downloaded copy and then reports onComplete.
                            currStatus = PLAYBACK_COMPLETED;
                            mPlayer.stop();
                            currStatus = STOPED;
                            mPlayer.reset();
                            currStatus = IDLE;
                            mPlayer.release();
                            currStatus = END;
                            mPlayer = null;

                            // 释放音频可视化处理
                            if (visualizer != null) {
                                visualizer.release();
                                visualizer = null;
                            }

                            deleteFile(filePath);
                            if (listener != null) {
                                listener.onComplete();
                            }
                        }
                    });
                    // The state stays INITIALIZED until onPrepared runs.
                    mPlayer.prepareAsync();
                }
            });
        } catch (IOException e) {
            // Any IOException from the try block lands here, including one from setDataSource on
            // the downloaded file.
            JMLog.e("playback l failed");

            if (mPlayer != null) {
                mPlayer.reset();
                currStatus = IDLE;
                mPlayer.release();
                currStatus = END;
                mPlayer = null;

                // 释放音频可视化处理
                if (visualizer != null) {
                    visualizer.release();
                    visualizer = null;
                }
            }

            if (listener != null) {
                listener.onError();
            }
        }
    }

    /**
     * 销毁文件
     *
     * @param filePath 文件地址
     */
    private void deleteFile(String filePath) {
        // Only an existing regular file is deleted. A missing path or a directory is skipped
        // without a log line.
        File file = new File(filePath);
        if (!(file.exists() && file.isFile())) {
            return;
        }
        if (file.delete()) {
            JMLog.i("unregister tmp file.");
        } else {
            JMLog.i("unregister tmp file fail.");
        }
    }

    /**
     * 停止播放
     */
    public void stopPlay() {
        JMLog.i("stop playing");

        // With no player there is nothing to stop, and currStatus is left as it is.
        if (mPlayer == null) {
            return;
        }
        try {
            // stop is called only from STARTED or PLAYBACK_COMPLETED, because MediaPlayer rejects
            // stop from Idle or Initialized. Every other state goes straight to reset.
            if (currStatus == STARTED || currStatus == PLAYBACK_COMPLETED) {
                mPlayer.stop();
                currStatus = STOPED;
            }
            mPlayer.reset();
            currStatus = IDLE;
            mPlayer.release();
            currStatus = END;
            mPlayer = null;

            // 释放音频可视化处理
            if (visualizer != null) {
                visualizer.release();
                visualizer = null;
            }
        } catch (Exception e) {
            // The exception is only printed. If it happens before mPlayer is nulled, the player
            // and currStatus stay at the last step reached.
            e.printStackTrace();
        }
    }

    /**
     * 语音播放就绪监听器
     */
    public interface OnPlayingListener {
        void onPrepare();          //准备工作完成，播放即将开始
        void onStart();            //开始播放
        void onError();            //播放过程中出现错误
        void onComplete();         //正常播放完毕
        void onSystemError(String filePath);     //系统错误
    }


    /**
     * 播放状态判断
     *
     * @return true — 播放中  false — 未播放
     */
    protected boolean isInPlaybackState() {
        // With a player present, this is true for INITIALIZED, PREPARING, STARTED, STOPED and
        // PAUSED. For example, after onPrepared has run, currStatus is STARTED and the result is
        // true.
        return !(mPlayer == null || currStatus == ERROR
                || currStatus == IDLE || currStatus == PREPARED || currStatus == END || currStatus == PLAYBACK_COMPLETED);
    }

    /**
     * 返回语音时长
     *
     * @return 语音时长 int
     */
    public int getDuration() {
        // INITIALIZED is excluded because MediaPlayer cannot report a duration before preparation,
        // so only the remaining playback states query the player.
        if (isInPlaybackState() && currStatus != INITIALIZED) {
            return mPlayer.getDuration();
        }

        // This gives 0 when there is no player, the player is not yet prepared, or the state is
        // outside the set listed above.
        return 0;
    }

    /**
     * 获取音频播放器ID
     *
     * @return int ID
     */
    public int getMediaPlayerId() {
        // The audio session id ties a Visualizer to this player's output. A live mPlayer is
        // required.
        return mPlayer.getAudioSessionId();
    }

    /**
     * 开启音频可视化处理
     */
    public void startVisualizer(final DBListener listener) {
        // Any previous Visualizer is released before a new one is attached to the current session,
        // so only one captures at a time.
        dbListener = listener;
        // 设置监听，获取分贝值
        if (visualizer != null) {
            visualizer.release();
        }
        visualizer = new Visualizer(Player.getInstance().getMediaPlayerId());

        // 音频可视化的转换类
        audioVisualConverter = new AudioVisualConverter();

        // 精度
        int captureSize = Visualizer.getCaptureSizeRange()[1];
        // 刷新频率
        int captureRate = Visualizer.getMaxCaptureRate() * 3 / 4;

        // captureSize is the largest size allowed by getCaptureSizeRange. captureRate is three
        // quarters of the maximum rate in millihertz: a maximum of 20000 gives 15000, about 15
        // captures per second.
        JMLog.i(String.format("精度: %s", captureSize));
        JMLog.i(String.format("刷新频率: %s", captureRate));

        // 设置精度
        visualizer.setCaptureSize(captureSize);
        // 设置监听器
        visualizer.setDataCaptureListener(dataCaptureListener, captureRate, true, true);
        // 缩放模式
        visualizer.setScalingMode(Visualizer.SCALING_MODE_NORMALIZED);
        // 打开
        visualizer.setEnabled(true);
    }

    /**
     * 数据监听回调
     */
    private final Visualizer.OnDataCaptureListener dataCaptureListener = new Visualizer.OnDataCaptureListener() {

        /**
         * 获取一段时间内的波形数据
         */
        @Override
        public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
        }

        /**
         * 获取一段时间内的波谱数据
         */
        @Override
        public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
            // 将音频的byte[]数据转换为实际的分贝值
            int result = audioVisualConverter.getVoiceSize(fft);
            // Both waveform and FFT capture are requested, but only FFT data is used. Each capture
            // is converted to one integer level and forwarded to dbListener.
            JMLog.i("当前分贝值：" + result);
            dbListener.dbUpdate(result);
        }
    };

}
