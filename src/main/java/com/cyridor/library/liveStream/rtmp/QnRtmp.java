/*
 * Plays one stream URL as a process-wide ILiveStreamer singleton built on PLMediaPlayer. create
 * builds a player and prepares it asynchronously. When prepared, it plays or stays paused
 * according to switchSourceStayPlaying, then reports through the single status listener. The
 * isWorking flag gates every control call, and isPlaying gates pause and resume. Volume fades run
 * on a CountDownTimer. Completion and most errors release the player, which resets both flags.
 */
package com.cyridor.library.liveStream.rtmp;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.PowerManager;

import com.cyridor.library.StringUtils;
import com.cyridor.library.liveStream.ILiveStreamer;
import com.cyridor.library.log.JMLog;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnPreparedListener;

import java.io.IOException;

public class QnRtmp implements ILiveStreamer {

    private PLMediaPlayer mMediaPlayer = null;
    private AVOptions mAVOptions;

    private static volatile QnRtmp instance = null;


    private QnRtmp() {

    }

    /**
     * Double-checked locking, with the volatile field, ensures one instance is created even under
     * concurrent first calls.
     */
    public static ILiveStreamer getInstance() {
        if (instance == null) {
            synchronized (QnRtmp.class) {
                if (instance == null) {
                    instance = new QnRtmp();
                }
            }
        }
        return instance;
    }

    /**
     * Holds only one listener, and each set call replaces the previous one.
     */
    private ILiveStreamer.StatusListener listener;

    @Override
    public void setOnStatusListener(ILiveStreamer.StatusListener statusListener) {
        this.listener = statusListener;
    }


    /**
     * Current volume in percent, starting at 100. Fades keep it on multiples of 10 between 10 and
     * 100. turnVolumeTo accepts 1 to 100.
     */
    private int curr = 100;
    private boolean isDown = false;

    /**
     * Ticks every 200 over 2000, which is about ten steps of 10. That is enough to fade from 100
     * down to 10, or from 10 up to 100.
     */
    private CountDownTimer timer = new CountDownTimer(2000, 200) {
        @Override
        public void onTick(long l) {
            if (mMediaPlayer == null || !isWorking) {
                return;
            }
            // Fading down from 100 gives 90, 80 and so on to 10, after which ticks change nothing.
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
            mMediaPlayer.setVolume(curr / 100f, curr / 100f);
        }

        @Override
        public void onFinish() {
            // At the end, a down fade settles at 1 rather than 0, because turnVolumeTo ignores 0.
            // An up fade settles at 100.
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

    @Override
    public void turnVolumeTo(int volume) {

        // Cancels any running fade first, so the fade cannot overwrite this value. Values outside
        // 1 to 100 still cancel the fade but leave the volume unchanged.
        timer.cancel();
        if (mMediaPlayer == null || !isWorking) {
            return;
        }
        if (volume > 0 && volume <= 100) {
            curr = volume;
            mMediaPlayer.setVolume(volume / 100f, volume / 100f);
        }
    }

    @Override
    public void graduallyDown() {
        if (mMediaPlayer == null || !isWorking) {
            return;
        }
        if (curr > 0) {
            isDown = true;
            // Snaps to a multiple of 10 with a minimum of 10 before fading. For example 47 becomes
            // 40 and 1 becomes 10.
            curr -= curr % 10;
            curr = curr < 10 ? 10 : curr;
            timer.start();
        }
    }

    @Override
    public void graduallyUp() {
        if (mMediaPlayer == null || !isWorking) {
            return;
        }
        if (curr < 100) {
            isDown = false;
            // The same snapping as in graduallyDown, so an up fade from 47 goes 40, 50 and on to
            // 100.
            curr -= curr % 10;
            curr = curr < 10 ? 10 : curr;
            timer.start();
        }
    }

    @Override
    public boolean pause() {
        // Returns true only when it actually paused the stream. switchPlayingStatus relies on this
        // result.
        if (mMediaPlayer != null && isWorking && isPlaying) {
            mMediaPlayer.pause();
            isPlaying = false;
            if (listener != null) {
                listener.onPause();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean resume() {
        // Returns true only when it actually started playback.
        if (mMediaPlayer != null && isWorking && !isPlaying) {
            mMediaPlayer.start();
            isPlaying = true;
            if (listener != null) {
                listener.onPlaying();
            }
            return true;
        }
        return false;
    }


    private boolean isPlaying = false;
    /**
     * Decides whether the next prepared source starts playing. It defaults to true, so the first
     * stream plays on its own.
     */
    private boolean switchSourceStayPlaying = true;
    private boolean isWorking = false;


    @Override
    public void switchPlayingStatus() {
        if (isPlaying) {
            // A successful pause stores false, so a later create prepares the new source paused. A
            // successful resume stores true.
            switchSourceStayPlaying = !pause();
        } else {
            switchSourceStayPlaying = resume();
        }
    }

    @Override
    public boolean isPlaying() {
        return isPlaying;
    }

    @Override
    public boolean isWorking() {
        return isWorking;
    }


    private String mFilePath = null;


    @Override
    public void create(Context context, String inFilePath) {

        // Skips rebuilding only for the same non-empty path while already working. Any other call
        // rebuilds the player.
        if (!StringUtils.isEmpty(inFilePath) && inFilePath.equals(this.mFilePath) && isWorking) {
            return;
        }

        this.mFilePath = inFilePath;

        createPlayer(context);
    }


    @Override
    public void release() {
        if (isWorking || mMediaPlayer != null) {
            releasePlayer();
        }
    }


    /**
     * 准备就绪 回调
     */
    private PLOnPreparedListener mOnPreparedListener = new PLOnPreparedListener() {
        @Override
        public void onPrepared(int preparedTime) {

            JMLog.i("fuck " + curr / 100f);
            // Applies the current volume before starting, so a fade level carries over to a new
            // source.
            mMediaPlayer.setVolume(curr / 100f, curr / 100f);

            if (!switchSourceStayPlaying) {
                // The player is started and then paused, so it ends up prepared but paused.
                // Listeners then get onCreated followed by onPause.
                mMediaPlayer.start();
                mMediaPlayer.pause();


                isPlaying = false;
            } else {
                mMediaPlayer.start();

                isPlaying = true;
            }
            if (listener != null) {
                listener.onCreated();
                if (isPlaying) {
                    listener.onPlaying();
                } else {
                    listener.onPause();
                }
            }
        }
    };


    /**
     * 播放完成 回调
     */
    private PLOnCompletionListener mOnCompletionListener = new PLOnCompletionListener() {
        @Override
        public void onCompletion() {
            // Releasing resets isWorking and isPlaying and fires onRelease. A new create call is
            // needed to play again.
            release();
        }
    };

    /**
     * 错误回调
     */
    private PLOnErrorListener mOnErrorListener = new PLOnErrorListener() {
        @Override
        public boolean onError(int errorCode) {
            // 错误码 -3 不处理，其余错误释放播放器
            if (errorCode != -3) {
                // After this, pause and resume return false until create runs again.
                release();
                return true;
            }
            return false;
        }
    };


    private void createPlayer(Context context) {
        // releasePlayer nulls the player, so the branch below always builds a new PLMediaPlayer
        // with fresh listeners. Any current listener gets onRelease before the new source starts.
        releasePlayer();

        mAVOptions = new AVOptions();
        mAVOptions.setInteger("timeout", 20 * 1000);
        // 解码加速开关，0 表示禁用（软解）
        mAVOptions.setInteger("mediacodec", 0);
        mAVOptions.setInteger("start-position", 0);
        mAVOptions.setInteger("log-level", 5);
        if (mMediaPlayer == null) {
            mMediaPlayer = new PLMediaPlayer(context/*Activity中使用 mContext 可能会内存泄露，可使用 getApplicationContext()*/, mAVOptions);
            mMediaPlayer.setLooping(false);

            mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
            mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
            mMediaPlayer.setOnErrorListener(mOnErrorListener);
            mMediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
        }

        try {
            // isWorking becomes true only if neither call throws. If one does, the player object
            // remains but every control call is ignored, and release still frees it.
            mMediaPlayer.setDataSource(mFilePath);
            mMediaPlayer.prepareAsync();
            isWorking = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private void releasePlayer() {
        // Flags are reset and onRelease fires even when no player exists.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        isPlaying = false;
        isWorking = false;
        if (listener != null) {
            listener.onRelease();
        }
    }

    @Override
    public void initListener(boolean needCommon) {
    }


    @Override
    public void checkNeedResume() {
    }
}
