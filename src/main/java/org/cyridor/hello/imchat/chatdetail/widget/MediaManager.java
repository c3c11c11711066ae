package org.cyridor.hello.imchat.chatdetail.widget;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.cyridor.library.log.JMLog;

/**
 * Plays one voice message at a time through a single shared MediaPlayer.
 */
public class MediaManager {

    private static MediaPlayer mMediaPlayer;

    /**
     * True from a successful playSound until reset, release, an error or the end of playback.
     */
    private static boolean isStart;

    private MediaManager() {
    }

    /**
     * Stops whatever is playing and plays path, which may be a local file or a url. The listener
     * runs on the main thread when playback ends; a path that cannot be played only logs.
     */
    public static synchronized void playSound(Context context, String path, MediaPlayer.OnCompletionListener onCompletionListener) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    JMLog.e("voice play error " + what + " " + extra);
                    isStart = false;
                    mp.reset();
                    return true;
                }
            });
        } else {
            mMediaPlayer.reset();
        }
        isStart = false;
        try {
            mMediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build());
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    isStart = false;
                    if (onCompletionListener != null) {
                        onCompletionListener.onCompletion(mp);
                    }
                }
            });
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mMediaPlayer.setDataSource(path);
            // Prepared off the main thread, since a received voice plays from its url.
            mMediaPlayer.prepareAsync();
            isStart = true;
        } catch (Exception e) {
            JMLog.e("voice play failed: " + path + " " + e.getMessage());
            mMediaPlayer.reset();
        }
    }

    public static synchronized boolean isStart() {
        return isStart;
    }

    /**
     * Stops playback and keeps the player for the next message.
     */
    public static synchronized void reset() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
        }
        isStart = false;
    }

    public static synchronized void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        isStart = false;
    }
}
