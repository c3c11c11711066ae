package org.cyridor.hello.chat.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Resizes a view from its current layout size to the target height and width.
 */
public class ViewSizeChangeAnimation extends Animation {
    private final View view;
    private final int initialHeight;
    private final int initialWidth;
    private final int targetHeight;
    private final int targetWidth;

    public ViewSizeChangeAnimation(View view, int targetHeight, int targetWidth) {
        this.view = view;
        this.initialHeight = view.getLayoutParams().height;
        this.initialWidth = view.getLayoutParams().width;
        this.targetHeight = targetHeight;
        this.targetWidth = targetWidth;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        view.getLayoutParams().height = initialHeight + (int) ((targetHeight - initialHeight) * interpolatedTime);
        view.getLayoutParams().width = initialWidth + (int) ((targetWidth - initialWidth) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
