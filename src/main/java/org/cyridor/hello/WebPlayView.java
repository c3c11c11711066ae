/*
 * Shows a centered 220×220 dp playback overlay on a RelativeLayout and animates it while audio
 * plays. addRecordView inflates the overlay once, sets its image to a drawable stepped by image
 * level and starts loopRunnable. loopRunnable reposts itself every 500 ms on the main thread and
 * advances the level. The stop button or a direct removeRecordView call cancels the loop, detaches
 * the overlay and clears the view fields so a later add inflates a fresh one. The stop button also
 * stops VoiceManager playback.
 */
package org.cyridor.hello;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.util.ViewHelper;
import org.cyridor.hello.util.VoiceManager;
import org.cyridor.hello.view.customview.CircleImageView;

public class WebPlayView {

    /**
     * recAdded and recordLayout together mark whether the overlay is attached; both are set on add
     * and cleared on remove.
     */
    private boolean recAdded = false;
    private RelativeLayout recordLayout;
    private CircleImageView stopButton;

    private ImageView ivRecordShower;
    /**
     * Not reset by addRecordView, so after a re-add the image starts at level 0 but the first tick
     * continues from the stored value.
     */
    private int playingLevel = 0;

    private final Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            // The loop ends without reposting once removeRecordView has cleared the image view.
            if (ivRecordShower == null) {
                return;
            }
            // Cycles 0→1→2→3→4→0, and any value outside 0..4 resets to 0. For example, at level 4
            // the next tick shows level 0.
            switch (playingLevel) {
                case 0:
                    playingLevel = 1;
                    ivRecordShower.setImageLevel(playingLevel);
                    break;
                case 1:
                    playingLevel = 2;
                    ivRecordShower.setImageLevel(playingLevel);
                    break;
                case 2:
                    playingLevel = 3;
                    ivRecordShower.setImageLevel(playingLevel);
                    break;
                case 3:
                    playingLevel = 4;
                    ivRecordShower.setImageLevel(playingLevel);
                    break;
                case 4:
                    playingLevel = 0;
                    ivRecordShower.setImageLevel(playingLevel);
                    break;
                default:
                    playingLevel = 0;
                    ivRecordShower.setImageLevel(playingLevel);
                    break;
            }

            // Keeps the animation stepping every 500 ms until removeCallbacks cancels the pending
            // run.
            AppExecutors.getInstance().mainThread().postDelayed(this, 500);
        }
    };

    public void addRecordView(Activity activity, RelativeLayout rootLayout) {
        // A second call while attached is ignored, which also keeps a second loop from starting.
        if (recAdded || recordLayout != null) {
            return;
        }

        // Inflated with a null parent, so the layout comes from the RelativeLayout.LayoutParams
        // built below.
        recordLayout = (RelativeLayout) LayoutInflater.from(activity)
                .inflate(R.layout.web_play_back_view, null, false);

        stopButton = recordLayout.findViewById(R.id.web_tv_record_view_time);

        ivRecordShower = recordLayout.findViewById(R.id.web_iv_record_shower);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewHelper.dp2px(activity, 220),
                ViewHelper.dp2px(activity, 220));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        ivRecordShower.setImageResource(R.drawable.voice_playback_level);
        ivRecordShower.setImageLevel(0);

        rootLayout.addView(recordLayout, layoutParams);
        recAdded = true;
        // The empty listener makes the overlay clickable, so taps on it don't reach the views
        // underneath.
        recordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // nothing
            }
        });
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeRecordView(activity, rootLayout);
                VoiceManager.getInstance().stopPlay();
            }
        });
        // The first level change comes 500 ms after the overlay appears.
        AppExecutors.getInstance().mainThread().postDelayed(loopRunnable, 500);
    }

    public void removeRecordView(Activity activity, RelativeLayout rootLayout) {
        // Callbacks are removed before the guard, so a pending loop is cancelled even when nothing
        // is attached.
        AppExecutors.getInstance().mainThread().removeCallbacks(loopRunnable);
        if (!recAdded || recordLayout == null) {
            return;
        }
        rootLayout.removeView(recordLayout);
        stopButton = null;
        ivRecordShower = null;
        recordLayout = null;
        recAdded = false;
    }
}
