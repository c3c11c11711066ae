/*
 * A lazily created singleton that sets the music stream volume through AudioManager and remembers
 * one earlier level so a temporary change can be undone. The raise-to and lower-to methods first
 * resync from the system and then move the volume in one direction only; restoreToPrevious returns
 * to the level saved by the last such change, while each step method makes its new level the
 * restore point.
 */
package com.cyridor.library.voice;

import android.content.Context;
import android.media.AudioManager;

import org.cyridor.hello.MtApplication;

public class MtVolumeUtil {
    private static final int ERROR_VALUE = -1;
    private static final int MIN_VOLUME = 0;
    /**
     * volatile lets the double-checked lock in getInstance hand out only a fully built instance.
     */
    private static volatile MtVolumeUtil instance;
    private AudioManager am;
    private int maxVolume = 15;
    /**
     * Stays -1 when no AudioManager was obtained, so getCurrentVolume then reports -1.
     */
    private int currVolume = ERROR_VALUE;
    private int previousVolume = ERROR_VALUE;

    private MtVolumeUtil() {
        am = (AudioManager) MtApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            currVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            previousVolume = currVolume;
        }
    }

    public static MtVolumeUtil getInstance() {
        if (instance == null) {
            synchronized (MtVolumeUtil.class) {
                if (instance == null) {
                    instance = new MtVolumeUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the cached level, which is stale if the volume changed outside this class since the
     * last resync.
     */
    public int getCurrentVolume() {
        return currVolume;
    }

    public int maxValue() {
        if (am != null) {
            maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
        return maxVolume;
    }

    private void reset() {
        if (am != null) {
            maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            previousVolume = currVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
    }

    public void upperToIfCurrLesser(int limitVol, boolean showUi) {
        // Resyncing sets previous equal to the live level, so if nothing changes below, a later
        // restore does nothing. Example: live 3, limit 8, max 15 sets the volume to 8 and keeps 3
        // as previous. A limit outside 0 to max is ignored, not clamped.
        reset();
        if (limitVol < MIN_VOLUME || limitVol > maxVolume) {
            return;
        }
        int limit = Math.min(limitVol, maxVolume);
        if (am != null && limit > currVolume) {
            previousVolume = currVolume;
            am.setStreamVolume(AudioManager.STREAM_MUSIC, limit,
                    showUi ? AudioManager.FLAG_SHOW_UI : 0);
            currVolume = limit;
        }
    }

    public void lowerToIfCurrGreater(int volume, boolean showUi) {
        reset();
        if (volume < MIN_VOLUME || volume > maxVolume) {
            return;
        }
        if (am != null && volume < currVolume) {
            previousVolume = currVolume;
            am.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
                    showUi ? AudioManager.FLAG_SHOW_UI : 0);
            currVolume = volume;
        }
    }

    public void restoreToPrevious(boolean showUi) {
        // After a restore, previous and current match, so a second call does nothing.
        if (am != null && previousVolume != currVolume) {
            am.setStreamVolume(AudioManager.STREAM_MUSIC, previousVolume,
                    showUi ? AudioManager.FLAG_SHOW_UI : 0);
            currVolume = previousVolume;
        }
    }

    public void upper(boolean showUi) {
        if (am != null) {
            am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                    showUi ? AudioManager.FLAG_SHOW_UI : 0);
            // The stepped level becomes the restore point, so restoreToPrevious cannot undo a
            // step.
            currVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            previousVolume = currVolume;
        }
    }

    public void lower(boolean showUi) {
        if (am != null) {
            am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                    showUi ? AudioManager.FLAG_SHOW_UI : 0);
            currVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            previousVolume = currVolume;
        }
    }
}
