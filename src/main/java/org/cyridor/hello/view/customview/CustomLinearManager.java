/*
 * Extends LinearLayoutManager so that vertical scrolling can be switched off and on at runtime
 * through setAllow, and turns off predictive item animations.
 */
package org.cyridor.hello.view.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public class CustomLinearManager extends LinearLayoutManager {

    private boolean isAllow = true;

    public CustomLinearManager(Context context) {
        super(context);
    }

    public CustomLinearManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CustomLinearManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setAllow(boolean isAllow) {
        this.isAllow = isAllow;
    }

    @Override
    public boolean canScrollVertically() {
        // When isAllow is false this returns false whatever the orientation. Horizontal scrolling
        // is left unchanged.
        return isAllow && super.canScrollVertically();
    }

    // 动画支持部分
    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Returning false means RecyclerView skips the predictive pre-layout pass during item
        // changes.
        return false;
    }
}
