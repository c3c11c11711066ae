/*
 * Requests and abandons audio focus for the whole process through static state. Both calls fetch
 * the AudioManager from the application when it is not yet held, then use the listener-based API
 * below Android O and a cached AudioFocusRequest from O onwards. Focus changes reach one shared
 * callback, which passes them to a single registered AudioStateListener: loss and transient loss
 * both become onAudioFocusLoss, gain becomes onAudioFocusGain, and any other change is dropped.
 */
package com.cyridor.library.voice;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

import org.cyridor.hello.MtApplication;

public class AudioFocusUtil {
    private static AudioManager mAudioManager;
    private static AudioFocusRequest mAudioFocusRequest;
    private static AudioManager.OnAudioFocusChangeListener mFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    if (mListener != null) {
                        mListener.onAudioFocusLoss();
                    }
                    break;

                case AudioManager.AUDIOFOCUS_GAIN:
                    if (mListener != null) {
                        mListener.onAudioFocusGain();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (mListener != null) {
                        mListener.onAudioFocusLoss();
                    }
                    break;
            }
        }
    };

    /**
     * Only one listener is held; setting another replaces it, and null stops forwarding.
     */
    private static AudioStateListener mListener;

    /**
     * 获取音频焦点
     */
    public static boolean requestFocus() {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) MtApplication.getInstance()
                    .getSystemService(Context.AUDIO_SERVICE);
        }
        int result = AudioManager.AUDIOFOCUS_REQUEST_FAILED;
        if (mAudioManager != null) {
            // Below O the request is a transient gain on the music stream; from O it asks for full
            // gain with media usage and accepts a delayed grant.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                mAudioManager = (AudioManager) MtApplication.getInstance().getSystemService
                        (Context.AUDIO_SERVICE);
                result = mAudioManager.requestAudioFocus(mFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            } else {
                if (mAudioFocusRequest == null) {
                    // Built once and kept so that abandonFocus can give back the same request
                    // object.
                    mAudioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                            .setAudioAttributes(new AudioAttributes.Builder()
                                    .setUsage(AudioAttributes.USAGE_MEDIA)
                                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                                    .build())
                            .setAcceptsDelayedFocusGain(true)
                            .setOnAudioFocusChangeListener(mFocusChangeListener)
                            .build();
                }
                result = mAudioManager.requestAudioFocus(mAudioFocusRequest);
            }
        }
        // A delayed grant counts as false here, though focus may still arrive later through the
        // callback.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result;
    }

    /**
     * 放弃焦点
     */
    public static boolean abandonFocus() {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) MtApplication.getInstance()
                    .getSystemService(Context.AUDIO_SERVICE);
        }
        int result = AudioManager.AUDIOFOCUS_REQUEST_FAILED;
        if (mAudioManager != null && mFocusChangeListener != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                result = mAudioManager.abandonAudioFocus(mFocusChangeListener);
            } else {
                // From O, abandoning before any request was built leaves the result as failed and
                // returns false.
                if (mAudioFocusRequest != null) {
                    result = mAudioManager.abandonAudioFocusRequest(mAudioFocusRequest);
                }
            }
        }
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result;
    }

    public static void setAudioStateListener(AudioStateListener listener) {
        mListener = listener;
    }

    public interface AudioStateListener {
        void onAudioFocusLoss();

        void onAudioFocusGain();
    }
}
