/*
 * Turns media-button broadcasts carrying a KeyEvent into calls on an OnBlueToothMediaListener.
 * Play/pause, play, pause and headset hook all map to onPlay; previous, next, volume up, volume
 * down and back each have their own callback. The listener is also stored in StateData, so an
 * instance whose setter was never called fetches it on its first broadcast. The key's action is
 * not tested, so every delivered event with a matching code fires its callback.
 */
package org.cyridor.hello.util.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.cyridor.library.log.JMLog;

import org.cyridor.hello.util.StateData;
import org.cyridor.hello.util.Utils;

public class BlueToothMediaReceiver extends BroadcastReceiver {

    private OnBlueToothMediaListener onBlueToothMediaListener;

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // With no KeyEvent each test below uses code 0, which is KEYCODE_UNKNOWN and matches none
        // of them, so nothing fires.
        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        JMLog.i("Action ---->" + action + "  KeyEvent----->" + keyEvent);
        if (onBlueToothMediaListener == null) {
            // May still be null if no setter call has stored a listener; each branch below checks
            // before calling.
            onBlueToothMediaListener = StateData.getOnBlueToothMediaListener();
        }
        // Events are dropped whenever Utils.acceptTouch() returns false, before any key code is
        // examined.
        if (!Utils.acceptTouch()) {
            return;
        }

        // The three play and pause codes share onPlay, leaving the listener to decide whether to
        // start or stop.
        if ((keyEvent != null ? keyEvent.getKeyCode() : 0) == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || (keyEvent != null ? keyEvent.getKeyCode() : 0) == KeyEvent.KEYCODE_MEDIA_PLAY || (keyEvent != null ? keyEvent.getKeyCode() : 0) == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            if (onBlueToothMediaListener != null) {
                onBlueToothMediaListener.onPlay();
            }
        }

        // A headset hook press is handled the same as play/pause.
        if ((keyEvent != null ? keyEvent.getKeyCode() : 0) == KeyEvent.KEYCODE_HEADSETHOOK) {
            if (onBlueToothMediaListener != null) {
                onBlueToothMediaListener.onPlay();
            }
        }

        if ((keyEvent != null ? keyEvent.getKeyCode() : 0) == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
            if (onBlueToothMediaListener != null) {
                onBlueToothMediaListener.onPrevious();
            }
        }

        if ((keyEvent != null ? keyEvent.getKeyCode() : 0) == KeyEvent.KEYCODE_MEDIA_NEXT) {
            if (onBlueToothMediaListener != null) {
                onBlueToothMediaListener.onNext();
            }
        }

        if ((keyEvent != null ? keyEvent.getKeyCode() : 0) == KeyEvent.KEYCODE_VOLUME_UP) {
            if (onBlueToothMediaListener != null) {
                onBlueToothMediaListener.onVolumeUp();
            }
        }

        if ((keyEvent != null ? keyEvent.getKeyCode() : 0) == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (onBlueToothMediaListener != null) {
                onBlueToothMediaListener.onVolumeDown();
            }
        }

        if ((keyEvent != null ? keyEvent.getKeyCode() : 0) == KeyEvent.KEYCODE_BACK) {
            if (onBlueToothMediaListener != null) {
                onBlueToothMediaListener.onBack();
            }
        }
    }

    public interface OnBlueToothMediaListener {
        void onPlay();

        void onPrevious();

        void onNext();

        void onVolumeUp();

        void onVolumeDown();

        void onBack();
    }

    /**
     * Storing the listener in StateData as well lets any other instance of this receiver find it.
     */
    public void setOnBlueToothMediaListener(OnBlueToothMediaListener onBlueToothMediaListener) {
        this.onBlueToothMediaListener = onBlueToothMediaListener;
        JMLog.d("setOnBlueToothMediaListener: " + this.onBlueToothMediaListener);
        StateData.setOnBlueToothMediaListener(onBlueToothMediaListener);
    }
}
