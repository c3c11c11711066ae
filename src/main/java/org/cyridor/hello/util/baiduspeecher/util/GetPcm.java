/*
 * Plays raw 16-bit stereo PCM at 8000 Hz through a streaming AudioTrack, from a file path or an
 * InputStream, with one background thread per playback. A single shared instance holds the current
 * track and a volatile state that the start, stop and worker code all read. startPlayPCM stops any
 * running track, and the worker's constructor, still on the caller's thread, installs a new track
 * as current before the thread starts. The worker marks PLAYING and copies chunks until the data
 * ends or stopPlay moves the state away, then calls finishPlay. finishPlay reports STOP_PLAY and
 * IDLE only while that worker's track is still current.
 */
package org.cyridor.hello.util.baiduspeecher.util;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import com.cyridor.library.log.JMLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.cyridor.hello.util.baiduspeecher.listener.CompleteListener;

/**
 * Desc:PCM播放
 */

public class GetPcm {

    private static final String TAG = "rustApp";

    // 声音采样频率
    private static final int AUDIO_FREQUENCY = 8000;

    // 声音采样频率
    private static final int AUDIO_TEST_FREQUENCY = 8000;

    // 声音播放设置
    private static final int PLAY_CHANNEL_CONFIG = AudioFormat.CHANNEL_OUT_STEREO;

    // 声音的编码方式
    private static final int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    // 播放缓冲区相对最小缓冲区的倍数
    private static final int PLAY_AUDIO_BUFFER_TIMES = 5;

    /**
     * Created eagerly, so the null check in getInstance only ever returns this object.
     */
    private static GetPcm instance = new GetPcm();

    //录音/播放状态
    public enum WindState {
        ERROR, IDLE, RECORDING, // 录音中
        STOP_RECORD, PLAYING, // 播放中
        STOP_PLAY
    }

    private OnState onStateListener;// 状态监听
    private AudioTrack track;

    /**
     * Volatile so worker threads see the STOP_PLAY written by stopPlay and leave their copy loops
     * without taking the lock.
     */
    private volatile WindState state = WindState.IDLE;


    private File tmpPCMFile = null;
    /**
     * Bound to the main looper, so OnState callbacks run on the UI thread whatever thread changed
     * the state.
     */
    private Handler mainHandler;

    private GetPcm() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static GetPcm getInstance() {
        if (instance == null) {
            instance = new GetPcm();
        }
        return instance;
    }

    /**
     * Reports STOP_PLAY and then IDLE, on success and on failure, but only for the thread that owns
     * the current track, so listeners see the return to IDLE of the latest playback.
     */
    private synchronized void finishPlay(AudioTrack ownTrack) {
        if (track == ownTrack) {
            state = WindState.STOP_PLAY;
            notifyState(state);
            state = WindState.IDLE;
            notifyState(state);
        }
    }

    /**
     * 停止播放
     */
    public synchronized void stopPlay() {
        // Only changes the state and stops output here; the worker releases the track and reports
        // STOP_PLAY and IDLE as it leaves its loop.
        if (!isIdle() && track != null) {
            state = WindState.STOP_PLAY;
            try {
                track.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void startPlayPCM(String pcmPath) {
        // pcmPath    存放的路径
        JMLog.d(TAG + "当前播放状态为：" + isIdle());
        if (!isIdle()) {
            // Skips stop on a track that was never initialized or is already stopped, since stop
            // on an uninitialized AudioTrack throws IllegalStateException.
            if (track != null && track.getState() != AudioTrack.STATE_UNINITIALIZED && track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                try {
                    track.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }

        File mPCMFile = new File(pcmPath);
        new AudioTrackPlayThread(mPCMFile).start();
    }

    public synchronized void startPlayPCM(InputStream is) {
        JMLog.d(TAG + "当前播放状态为：" + isIdle());
        if (!isIdle()) {
            if (track != null) {
                try {
                    track.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
        new AudioTrackPlayInputStreamThread(is).start();
    }

    public synchronized boolean isIdle() {
        return WindState.IDLE.equals(state);
    }

    private synchronized void notifyState(final WindState state) {
        if (onStateListener != null) {
            // Each post captures the value passed in, so two calls in a row, as in finishPlay,
            // arrive as STOP_PLAY then IDLE in that order even after the field changes.
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    onStateListener.onStateChanged(state);
                }
            });

        }
    }

    private CompleteListener listener = null;

    public void setCompleteListener(CompleteListener l) {
        listener = l;
    }

    public interface OnState {
        /**
         * 当前状态
         */
        void onStateChanged(WindState state);
    }

    private class AudioTrackPlayThread extends Thread {
        /**
         * 150000 bytes: at 8000 Hz, 2 channels and 2 bytes per sample (32000 bytes per second) one
         * chunk is about 4.7 s of sound, and a stop request is checked only between chunks.
         */
        int bufferSize = 100 * 1500;
        File mPCMFile = null;
        private final AudioTrack mTrack;

        AudioTrackPlayThread(File file) {
            setPriority(Thread.MAX_PRIORITY);// 最高优先级
            mPCMFile = file;
            int playBufSize = AudioTrack.getMinBufferSize(AUDIO_FREQUENCY, // 采样频率
                    PLAY_CHANNEL_CONFIG, // 频道
                    AUDIO_ENCODING); // 格式

            // The device minimum for this format times five, giving the stream more room than the
            // smallest workable buffer.
            playBufSize *= PLAY_AUDIO_BUFFER_TIMES;

            // Runs in the constructor on the caller's thread inside synchronized startPlayPCM, so
            // the shared field points at this track before run begins and an older worker's
            // finishPlay no longer matches.
            track = new AudioTrack(AudioManager.STREAM_MUSIC,// 声音类型
                    AUDIO_FREQUENCY,//采样频率
                    PLAY_CHANNEL_CONFIG,//频道
                    AUDIO_ENCODING,//格式
                    playBufSize,//缓冲区
                    AudioTrack.MODE_STREAM);//播放方式
            mTrack = track;
        }

        @Override
        public void run() {
            super.run();
            // Uses the track captured at construction, so a later start that replaces the shared
            // field doesn't change which track this worker plays and releases.
            AudioTrack track = mTrack;

            boolean isSuccess = true;
            state = WindState.PLAYING;
            notifyState(state);

            // Try-with-resources closes the file on both paths; a missing file throws before play
            // and lands in the catch, which releases the track and reports ERROR.
            try (FileInputStream mInputStream = new FileInputStream(mPCMFile)) {
                track.play();//开始播放

                byte[] data = new byte[bufferSize];
                while (state.equals(WindState.PLAYING)) {
                    int read = mInputStream.read(data);
                    if (read >= 0) {
                        track.write(data, 0, read);
                    } else {
                        break;
                    }
                }

                // True only when the loop ended at end of file; if stopPlay changed the state
                // first, this is false and onComplete is skipped.
                isSuccess = state.equals(WindState.PLAYING);
                track.stop();//停止
                track.release();//释放播放资源

            } catch (Exception e) {
                JMLog.e("rustApp" + "AudioTrackPlayThread:" + e);
                isSuccess = false;
                track.release();
                // ERROR is posted here, and finishPlay below still posts STOP_PLAY and IDLE when
                // this track is current.
                notifyState(WindState.ERROR);

                if (listener != null) {
                    listener.onError(null);
                }

            }

            finishPlay(track);

            // onComplete fires only when playback ran to the end without an exception. The error
            // path has already sent onError with null.
            if (isSuccess && listener != null) {
                listener.onComplete(null);

            }
        }
    }


    private class AudioTrackPlayInputStreamThread extends Thread {
        /**
         * 15000 bytes, about 0.47 s at 32000 bytes per second, so a stop request takes effect
         * sooner than in the file thread.
         */
        int bufferSize = 100 * 150;
        InputStream mInputStream = null;
        private final AudioTrack mTrack;


        AudioTrackPlayInputStreamThread(InputStream is) {
            setPriority(Thread.MAX_PRIORITY);// 最高优先级
            mInputStream = is;
            int playBufSize = AudioTrack.getMinBufferSize(AUDIO_FREQUENCY, // 采样频率
                    PLAY_CHANNEL_CONFIG, // 频道
                    AUDIO_ENCODING); // 格式

            playBufSize *= PLAY_AUDIO_BUFFER_TIMES;

            track = new AudioTrack(AudioManager.STREAM_MUSIC,// 声音类型
                    AUDIO_FREQUENCY,//采样频率
                    PLAY_CHANNEL_CONFIG,//频道
                    AUDIO_ENCODING,//格式
                    playBufSize,//缓冲区
                    AudioTrack.MODE_STREAM);//播放方式
            mTrack = track;
        }

        @Override
        public void run() {
            super.run();
            AudioTrack track = mTrack;

            boolean isSuccess = true;
            state = WindState.PLAYING;
            notifyState(state);
            try {
                track.play();//开始播放

                byte[] data = new byte[bufferSize];
                while (state.equals(WindState.PLAYING)) {
                    int read = mInputStream.read(data);
                    if (read >= 0) {
                        track.write(data, 0, read);
                    } else {
                        break;
                    }
                }
                // False when stopPlay ended the loop early; reaching end of stream with the state
                // still PLAYING counts as success.
                isSuccess = state.equals(WindState.PLAYING);
                track.stop();//停止
                track.release();//释放播放资源
            } catch (Exception e) {
                JMLog.e("rustApp" + "AudioTrackPlayThread:" + e);
                isSuccess = false;
                track.release();
                notifyState(WindState.ERROR);
                if (listener != null) {
                    listener.onError(null);
                }

            }
            // Runs after both the normal and the error path, so a current track always returns the
            // reported state to IDLE.
            finishPlay(track);

            if (isSuccess && listener != null) {
                listener.onComplete(null);
            }
        }
    }
}
