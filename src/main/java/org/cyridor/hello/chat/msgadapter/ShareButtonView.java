/*
 * Adds a transparent text button to the bottom-right corner of a parent RelativeLayout, just above
 * the normal speaking bar. It slides in from the right when added and out to the right when
 * removed, through LayoutTransitions set on the parent. It moves up and down by the
 * drive-to-normal height difference. One ObjectAnimator serves all four actions, with its property
 * name and values reset each time. isMoveUp makes the moves alternate, and removeView resets it.
 */
package org.cyridor.hello.chat.msgadapter;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ShareButtonView {
    private TextView shareButton = null;
    private boolean shareButtonAdded = false;

    /**
     * The LayoutTransition supplies the animator's target for appearing and disappearing, and
     * setTarget supplies it for the vertical moves.
     */
    private ObjectAnimator animator = ObjectAnimator.ofFloat(null, "translationX", 0f);
    private boolean isMoveUp = false;


    public void addView(Activity activity,RelativeLayout relativeLayout) {
        if (shareButtonAdded || shareButton != null) return;
        shareButton = new TextView(activity);
        shareButton.setBackgroundColor(Color.TRANSPARENT);
        shareButton.setText("路况\n分享");
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ParameterUtil.shareButtonWidth(activity), ParameterUtil.shareButtonWidth(activity));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // A bottom margin equal to the normal speaking bar height keeps the button just above that
        // bar.
        layoutParams.bottomMargin = ParameterUtil.normalSpeakViewHeight(activity);
        animator.setPropertyName("translationX");
        // Starts shifted right by the button's own width, then slides to its place; for a width of
        // 100 px, translationX goes from 100 to 0.
        animator.setFloatValues(ParameterUtil.shareButtonWidth(activity), 0);
        animator.setDuration(2000);
        LayoutTransition transition = new LayoutTransition();
        transition.setDuration(2000);

        transition.setAnimator(LayoutTransition.APPEARING, animator);

        // The transition stays on the parent for later child changes until it is replaced, as
        // ChatMsgView.addRecycle does by setting it to null.
        relativeLayout.setLayoutTransition(transition);
        relativeLayout.addView(shareButton, layoutParams);
        shareButtonAdded = true;

    }

    public void removeView(Activity activity,RelativeLayout relativeLayout) {
        if (!shareButtonAdded || shareButton == null) return;
        animator.setPropertyName("translationX");
        // Reverses the appearing slide: translationX goes from 0 to the button width while the
        // button is removed.
        animator.setFloatValues(0, ParameterUtil.shareButtonWidth(activity));
        LayoutTransition transition = new LayoutTransition();
        transition.setDuration(2000);
        transition.setAnimator(LayoutTransition.DISAPPEARING, animator);
        relativeLayout.setLayoutTransition(transition);
        relativeLayout.removeView(shareButton);
        shareButton = null;
        shareButtonAdded = false;
        isMoveUp = false;
    }

    public void moveUp(Activity activity) {
        if (!shareButtonAdded || shareButton == null) return;
        if (isMoveUp) {
            return;
        }
        animator.setTarget(shareButton);
        animator.setPropertyName("translationY");
        // With a single value, the animation runs from the current translationY to minus the
        // height difference.
        animator.setFloatValues(-ParameterUtil.normalAndDirverDiff(activity));
        animator.setDuration(1000);
        AccelerateInterpolator interpolator = new AccelerateInterpolator();
        // The interpolator stays on the shared animator and applies to its later uses until
        // moveDown replaces it.
        animator.setInterpolator(interpolator);
        animator.start();
        isMoveUp = true;
    }

    public void moveDown(Activity activity) {
        if (!shareButtonAdded || shareButton == null) return;
        if (!isMoveUp) {
            return;
        }
        animator.setTarget(shareButton);
        animator.setPropertyName("translationY");
        // Both ends are given, so the button always returns to translationY 0.
        animator.setFloatValues(-ParameterUtil.normalAndDirverDiff(activity), 0f);
        animator.setDuration(1000);
        DecelerateInterpolator interpolator = new DecelerateInterpolator();
        animator.setInterpolator(interpolator);
        animator.start();
        isMoveUp = false;
    }


}
