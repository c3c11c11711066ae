// Stand-in for DKVideoPlayer 3.x (com.dueeeke packages, not served by any registry): plain Java in the library's package with only the members the app calls.
package com.dueeeke.videoplayer.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller laid over a VideoView. It keeps its control components (a private one, such as a PrepareView that sits in a
 * list item, is kept but not added as a child) and hands double taps to onDoubleTap. No media runs, so setProgress is
 * never called by the stand-in.
 */
public abstract class BaseVideoController extends FrameLayout {

    private final List<View> components = new ArrayList<>();
    private final GestureDetector gestureDetector;
    private boolean enableOrientation = true;

    public BaseVideoController(Context context) {
        this(context, null);
    }

    public BaseVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return BaseVideoController.this.onDoubleTap(e);
            }
        });
    }

    public void addControlComponent(View component) {
        addControlComponent(component, false);
    }

    public void addControlComponent(View component, boolean isPrivate) {
        if (component == null || components.contains(component)) return;
        components.add(component);
        if (!isPrivate) addView(component);
    }

    public void setEnableOrientation(boolean enableOrientation) {
        this.enableOrientation = enableOrientation;
    }

    /** Playback progress in ms; called while media plays. */
    protected void setProgress(int duration, int position) {
    }

    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
