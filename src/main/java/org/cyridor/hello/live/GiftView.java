/*
 * Adds a full-size gift layout as a child of a given ConstraintLayout, and removes it when that
 * layout is tapped or dismiss is called. isAdded and mainLayout together keep it from being added
 * twice. Adding and removing the child slide the parent layout by its own height.
 */
package org.cyridor.hello.live;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.cyridor.hello.R;
import org.cyridor.hello.util.ViewHelper;

public class GiftView {

    private ConstraintLayout mainLayout = null;
    private boolean isAdded = false;

    public void show(Activity activity, ConstraintLayout liveActiveLayout) {
        if (!isAdded && mainLayout == null) {
            ViewHelper.setScale(activity);
            mainLayout = (ConstraintLayout) LayoutInflater.from(activity).inflate(R.layout.view_anchor_gift, null, false);
            // A tap anywhere on the full-size overlay removes it.
            mainLayout.setOnClickListener(view -> {
                dismiss(activity, liveActiveLayout);
            });

            LayoutTransition transition = new LayoutTransition();
            //增加布局时的动画
            ObjectAnimator animIn = ObjectAnimator.ofFloat(liveActiveLayout, "translationY", liveActiveLayout.getHeight(), 0);
            transition.setAnimator(LayoutTransition.APPEARING, animIn);
            //取消布局时的动画
            ObjectAnimator animOut = ObjectAnimator.ofFloat(liveActiveLayout, "translationY", 0, liveActiveLayout.getHeight());
            transition.setAnimator(LayoutTransition.DISAPPEARING, animOut);
            // Sets the duration of the transition's animations to 200 ms.
            transition.setDuration(200);
            liveActiveLayout.setLayoutTransition(transition);
            // Fills the parent in both directions; the bottom constraint pins it to the parent's
            // bottom edge.
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
            params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            liveActiveLayout.addView(mainLayout, params);
            isAdded = true;
        }

    }

    public void dismiss(Activity activity, ConstraintLayout liveActiveLayout) {
        if (isAdded && mainLayout != null) {
            // Removing the child triggers the DISAPPEARING animator set up in show, if the
            // transition is still installed.
            liveActiveLayout.removeView(mainLayout);
            mainLayout = null;
            isAdded = false;
        }
    }

}
