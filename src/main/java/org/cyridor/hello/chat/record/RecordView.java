/*
 * Shows a recording overlay inside a RelativeLayout, with a countdown text, a voice-level meter
 * and a speak button. addRecordView inflates a landscape or portrait layout, fades it in and
 * starts a 100 ms loop that maps the recorder's dB reading to a meter image level. gone and reShow
 * hide and show the overlay and stop or restart that loop, while removeRecordView fades it out and
 * drops it. recAdded and recordLayout are set and cleared together, and most methods act only when
 * both show an attached overlay. Subclasses override onClickSpeak to handle taps on the speak
 * button.
 */
package org.cyridor.hello.chat.record;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cyridor.library.voice.Recorder;

import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.R;

public class RecordView {
    private boolean recAdded = false;
    private ConstraintLayout recordLayout=null;
    private ImageView ivRecordShower=null;
    private TextView tvSepakMode;
    private View btnSpeak;
    private TextView tvTime;

    /**
     * One animator serves both fades. addRecordView and removeRecordView each reset its values,
     * duration and interpolator before they use it.
     */
    private final ObjectAnimator animator = ObjectAnimator.ofFloat(recordLayout, "alpha", 0f);
    private int playingLevel = 0;
    /**
     * Meter loop. Each step is a strict greater-than test, so 90 dB gives level 3, 84 gives 2, and
     * anything at or below 52 gives 0.
     */
    private final Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            if (ivRecordShower != null) {
                int db=Recorder.getInstance().getDB();
                if (db > 100) {
                    ivRecordShower.setImageLevel(4);
                }else if(db > 84){
                    ivRecordShower.setImageLevel(3);
                }else if(db > 68){
                    ivRecordShower.setImageLevel(2);
                }else if(db > 52){
                    ivRecordShower.setImageLevel(1);
                }else{
                    ivRecordShower.setImageLevel(0);
                }
                // The loop reposts itself every 100 ms. It ends when removeCallbacks runs or once
                // ivRecordShower has been cleared.
                AppExecutors.getInstance().mainThread().postDelayed(this, 100);
            }
        }
    };

    private final int width;
    private final int height;
    private final int rule;
    private final int bottomMargin;

    /**
     * Layout size, one RelativeLayout rule and the bottom margin are fixed here and applied each
     * time the overlay is attached.
     */
    public RecordView(int width,int height,int rule, int bottomMargin) {
        this.width=width;this.height=height;this.rule=rule;this.bottomMargin=bottomMargin;
    }


    /**
     * The first call inflates and attaches the overlay. Once it is attached, a call only re-shows
     * it and updates the mode label, so activity and rootlayout go unused on that path.
     */
    public void addRecordView(Activity activity, RelativeLayout rootlayout,int maxRecordTime,boolean disClick) {
        if (!recAdded && recordLayout == null) {
            // Landscape and portrait each inflate their own layout, and both must contain the ids
            // looked up below.
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                recordLayout = (ConstraintLayout) LayoutInflater.from(activity).inflate(R.layout.land_play_back_view, null, false);
            } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                recordLayout = (ConstraintLayout) LayoutInflater.from(activity).inflate(R.layout.play_back_view, null, false);
            }
            tvTime=recordLayout.findViewById(R.id.tv_record_view_time);
            ivRecordShower = recordLayout.findViewById(R.id.iv_record_shower);
            tvSepakMode = recordLayout.findViewById(R.id.tv_speak_mode);
            btnSpeak = recordLayout.findViewById(R.id.btn_speak);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    width,
                    height);
            layoutParams.addRule(rule);
            layoutParams.bottomMargin = bottomMargin;
            animator.setPropertyName("alpha");
            animator.setFloatValues(0.0f, 1.0f);
            animator.setDuration(500);
            animator.setInterpolator(new AccelerateInterpolator());
            // Setting a new transition on the root replaces any transition the root had, so the
            // fade-in applies to the overlay's appearance.
            LayoutTransition trans = new LayoutTransition();
            trans.setAnimator(LayoutTransition.APPEARING, animator);
            rootlayout.setLayoutTransition(trans);
            ivRecordShower.setImageResource(R.drawable.voice_playback_level);
            ivRecordShower.setImageLevel(0);
            if(disClick) {
                // swallow clicks so they do not reach views underneath
                recordLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
            btnSpeak.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickSpeak();
                }
            });
            rootlayout.addView(recordLayout, layoutParams);
            recAdded = true;
            // The meter's first reading comes 500 ms later, in step with the fade-in duration.
            AppExecutors.getInstance().mainThread().postDelayed(loopRunnable, 500);
        }else
            reShow();
        // Only the exact durations 7000 and 30000 get a mode label. Any other value hides it until
        // a later call with one of those durations.
        tvSepakMode.setVisibility(View.VISIBLE);
        if(maxRecordTime == 7000){
            tvSepakMode.setText("自动发送");
        }else if(maxRecordTime == 30000){
            tvSepakMode.setText("松开发送");
        }else {
            tvSepakMode.setVisibility(View.GONE);
        }
    }

    /**
     * Callbacks are removed first, so the meter loop stops even when nothing is attached.
     */
    public void removeRecordView(Activity activity, RelativeLayout rootlayout) {
        AppExecutors.getInstance().mainThread().removeCallbacks(loopRunnable);
        if (this.recAdded && this.recordLayout != null) {
            animator.setPropertyName("alpha");
            animator.setFloatValues(1.0f, 0.0f);
            animator.setDuration(500);
            animator.setInterpolator(new DecelerateInterpolator());
            LayoutTransition trans = new LayoutTransition();
            trans.setAnimator(LayoutTransition.DISAPPEARING, animator);
            rootlayout.setLayoutTransition(trans);
            // The DISAPPEARING transition set just above fades the overlay out over 500 ms as it
            // is removed.
            rootlayout.removeView(recordLayout);
            tvTime=null;
            ivRecordShower = null;
            recordLayout = null;
            recAdded = false;
        }
    }

    /**
     * Since recAdded and recordLayout change together, this reaches addRecordView only when the
     * overlay is attached. That call takes the reShow branch, so the null arguments are never
     * used.
     */
    public void visible(int maxRecordTime){
        if(this.recordLayout != null || this.recAdded){
            addRecordView(null,null,maxRecordTime,false);
        }
    }

    /**
     * Only a GONE overlay is made visible and its loop restarted, so a second call cannot start a
     * second meter chain.
     */
    public void reShow(){
        if (this.recAdded && this.recordLayout != null) {
            if(this.recordLayout.getVisibility()== View.GONE) {
                this.recordLayout.setVisibility(View.VISIBLE);
                playingLevel = 0;
                AppExecutors.getInstance().mainThread().postDelayed(loopRunnable, 500);
            }
        }
    }

    /**
     * Stops the meter first, then hides the overlay if it is visible. The view stays attached so
     * it can be shown again.
     */
    public void gone() {
        AppExecutors.getInstance().mainThread().removeCallbacks(loopRunnable);
        if (this.recAdded && this.recordLayout != null) {
            if(this.recordLayout.getVisibility()== View.VISIBLE) {
                this.recordLayout.setVisibility(View.GONE);
                playingLevel = 0;
            }
        }
    }
    /**
     * Does nothing unless the overlay is attached, so countdown ticks after removal are ignored.
     */
    public void setText(String msg){
        if (this.recAdded && this.recordLayout != null) {
             if(tvTime!=null){
                 tvTime.setText(msg);
             }
        }
    }

    /**
     * Does nothing by default. NormalRecordMode overrides it to send onStartRecord(false).
     */
    protected void onClickSpeak(){

    }


}
