/*
 * Static helpers record microphone audio to a file and play local or downloaded audio, sharing one
 * MediaRecorder, one MediaPlayer and an isWorking flag. Each start method first refuses to run
 * while isWorking is set, then stops any current recording and playback, so normally only one task
 * is active. isWorking becomes true once recording starts or playback is prepared. It is cleared
 * by the stop methods and by the error and completion callbacks. retryLocalPlay downloads a URL
 * into the cache directory, plays the copy and deletes it when playback ends or fails.
 */
package com.cyridor.library.voice;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.cyridor.library.log.JMLog;

import java.io.File;
import java.io.IOException;

import org.cyridor.commonlibrary.net.CommonClient;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.MtApplication;

/**
 * 用于录音和播放语音。
 * 可以直接使用static方法调用。
 */

public final class Voice {

    private static MediaRecorder mRecorder = null;
    private static MediaPlayer mPlayer = null;
    /**
     * While true, startRecording, startPlaying and retryLocalPlay return at once. It is still
     * false while a player is preparing, so a start during preparation interrupts that player.
     */
    private static boolean isWorking = false;

    /**
     * The path handed back by stopRecording. It is set before the stop calls in startRecording, so
     * ending an old recording there returns the new path.
     */
    private static String currRecordingPath;

    /**
     * 录音api状态：
     *
     * @Uninitialized,录音未初始化状态 ->reste()
     * @Initialized,初始化状态 -> setAudioSource()->Initialized
     * @DataSourceConfigured,数据源配置状态 ->setOutputFormat() setOutputFile()setAudioEncoder()->DataSourceConfigured
     * @RecErr,录音错误状态 ->-1 error callback<-stop..start
     * @Prepare,录音准备状态->prepare()->Prepared
     * @Recording,录音中 ->record->recording
     * <p>
     * 播放api状态：
     * @Idle,空闲状态
     * @Initialized,配置成功状态->setDataSource(...)Initialized
     * @Prepare,准备就绪状态->prepare() ->Prepared
     * @Started,播放状态->start()>Started(errorcallback)
     * @Paused,暂停状态->pause() Paused
     * @Stopped,停止状态->stop Stopped
     * @PlaybackCompleted,播放结束状态 onCompletion->PlaybackCompleted
     * <p>
     * 录音过程中没有播放 mediarecorder自带此操作
     * 播放、录音过程中直接录音、播放 停止当前任务 ，开始新任务（录音、播放暂未启用对比标志位）
     * 录音、播放暂不使用状态机
     */

    /**
     * @param path 需要录入的路径
     * @注意：录制路径不允许为空
     */
    public static boolean startRecording(final String path, final OnRecordErrorListener listener) {
        // A recording or a prepared playback blocks a new recording. The caller gets false and no
        // callback.
        if (isWorking) {
            JMLog.w("is working 1");
            return false;
        }
        // The stop calls release any previous recorder and player, so the recorder below is
        // normally created fresh.
        currRecordingPath = path;
        //停止当前录音与播放
        stopRecording();
        stopPlaying();

        if (mRecorder == null)
            mRecorder = new MediaRecorder();

        //录入声音源
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        //输出格式
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        //输出音频路径
        mRecorder.setOutputFile(path);
        //录音编码格式
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // 设置通道
        mRecorder.setAudioChannels(2);
        // 设置比特率
        mRecorder.setAudioEncodingBitRate(16000);   // 每秒编码比特率 ps: 与音频的质量比例等有关
        // 设置音频采样率 Hz
        mRecorder.setAudioSamplingRate(8000);
        // If prepare fails, the recorder is released and listener.onError is called without a null
        // check, so the listener must not be null.
        try {
            //编码准备
            mRecorder.prepare();
        } catch (IOException e) {
            JMLog.e("record voice prepare() failed");
            mRecorder.release();
            mRecorder = null;
            listener.onError();
            return false;
        }
        //开始编码录入
        try {
            // Any exception from start is handled the same way as a prepare failure.
            mRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            mRecorder.release();
            mRecorder = null;
            listener.onError();
            return false;
        }
        isWorking = true;
        //监听错误警告
        mRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            // stopRecording clears isWorking before the listener is told about the error.
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                JMLog.i("record voice err");
                stopRecording();
                listener.onError();
            }
        });
        return true;
    }


    public interface OnRecordErrorListener {
        void onError();
    }

    /**
     * 停止并销毁录音类
     * sequence of operation:
     * setAudioSource(); setOutputFormat(); setOutputFile(); setprepare(); start(); stop(); reset();
     */
    public static String stopRecording() {
        // If stop throws, the recorder is still released, isWorking is cleared, and null
        // is returned.
        JMLog.i("stop recording");
        try {
            if (mRecorder != null) {
                mRecorder.stop();
                mRecorder.release();
                mRecorder = null;
            }
            isWorking = false;
            // Returns the last stored path even when no recorder existed.
            return currRecordingPath;
        } catch (Exception e) {
            JMLog.e("stop recording ex");
            e.printStackTrace();
            if (mRecorder != null) {
                mRecorder.release();
                mRecorder = null;
            }
            isWorking = false;
            return null;
        }
    }

    /**
     * 播放准备
     */
    public static void startPlaying(final String filePath, final OnPlayingListener listener) {
        // An active recording or prepared playback makes this return silently, with no callback.
        if (isWorking) {
            JMLog.w("is working 2");
            return;
        }
        stopRecording();
        stopPlaying();
        // stopPlaying has just released and nulled mPlayer, so a new player is made here.
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        }
        try {
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mPlayer.setDataSource(filePath);
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // isWorking is set only once preparation finishes, so it guards the playing
                    // phase but not the preparing phase.
                    isWorking = true;
                    listener.onPrepare();
                    JMLog.i("playback prepared");
                    mPlayer.start();
                    JMLog.i("playback started");
                    listener.onStart();
                }
            });

            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    JMLog.e("playback error " + what + "\n\t" + extra);
                    isWorking = false;

                    stopPlaying();
                    // MEDIA_ERROR_UNKNOWN goes to onSystemError together with the path. Other
                    // codes go to onError. Returning true keeps MediaPlayer from also calling the
                    // completion listener.
                    if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                        listener.onSystemError(filePath);
                    } else {
                        listener.onError();
                    }
                    return true;
                }
            });

            // 回调播放成功
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    JMLog.i("playback completed");
                    isWorking = false;

                    // stopPlaying releases the finished player before onComplete, so a new play
                    // can start from the callback.
                    stopPlaying();
                    listener.onComplete();
                }
            });
            // Callbacks fire later. Until onPrepared runs, isWorking stays false.
            mPlayer.prepareAsync();
        } catch (IOException e) {
            // Reached when setDataSource throws. The player is released before onError.
            JMLog.e("playback failed");
            stopPlaying();
            listener.onError();
        }
    }

    public interface OnPlayingListener {
        void onPrepare();
        void onStart();
        void onError();
        void onComplete();
        void onSystemError(String filePath);
    }

    public static void retryLocalPlay(final String url, final OnPlayingListener listener) {
        if (isWorking) {
            JMLog.w("is working");
            return;
        }
        stopRecording();
        stopPlaying();

        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        }

        File localPath = MtApplication.getInstance().getCacheDir();
        if (localPath == null) {
            JMLog.e("no cache dir.");
            listener.onError();
            return;
        }

        // Named by whole seconds of the clock, as in Player: 12345678 ms gives "12345.aac".
        final String filePath = localPath.getAbsolutePath() + File.separator + System.currentTimeMillis() / 1000 + ".aac";
        try {
            // The boolean result decides whether playback goes ahead. On false, only onError is
            // reported.
            if (!CommonClient.downloadFile(url, filePath)) {
                listener.onError();
                return;
            }
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setDataSource(filePath);

            // Listener setup and prepareAsync run later on the main thread, reading mPlayer as it
            // is at that time.
            AppExecutors.getInstance().mainThread().post(new Runnable() {
                @Override
                public void run() {

                    mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            isWorking = true;
                            listener.onPrepare();
                            JMLog.i("playback prepared");
                            mPlayer.start();
                            JMLog.i("playback started");
                            listener.onStart();
                        }
                    });
                    mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                            JMLog.e("playback error " + what + "\n\t" + extra);
                            isWorking = false;

                            stopPlaying();
                            // The player is released before the downloaded copy is deleted, then
                            // the error is reported.
                            deleteFile(filePath);
                            listener.onError();
                            return true;
                        }
                    });
                    mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            JMLog.i("playback completed");
                            isWorking = false;

                            stopPlaying();
                            // After normal completion the copy is deleted before onComplete.
                            deleteFile(filePath);
                            listener.onComplete();
                        }
                    });
                    mPlayer.prepareAsync();
                }
            });
        } catch (IOException e) {
            JMLog.e("playback failed");
            stopPlaying();
            // Removes the downloaded file if it exists, since it will not be played.
            deleteFile(filePath);
            listener.onError();
        }
    }

    /**
     * 销毁文件。
     */
    private static void deleteFile(String filePath) {
        File file = new File(filePath);
        // A missing path or a directory is skipped silently.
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
     * Stops playback, then recording. The final assignment clears isWorking even if stopPlaying's
     * outer try failed before doing so.
     */
    public static void interruptPlaying() {
        stopPlaying();
        stopRecording();
        isWorking = false;
    }

    public static void stopPlaying() {
        JMLog.i("stop playing");
        try {
            if (mPlayer != null) {
                // stop is called in every state. If it throws, reset and release still run.
                try {
                    mPlayer.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                mPlayer.reset();
                mPlayer.release();
                mPlayer = null;
            }
            // Cleared even when there was no player.
            isWorking = false;
        } catch (Exception e) {
            // If reset or release throws, mPlayer stays set and isWorking keeps its previous
            // value.
            e.printStackTrace();
        }
    }

}
