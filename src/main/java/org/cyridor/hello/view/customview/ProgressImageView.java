/*
 * Shows a spinning circular progress drawable in place of an image until a real drawable is set.
 * The constructor reads stroke width and alpha from the ProgressImageView styled attributes,
 * builds the drawable and installs it through the superclass, so the view starts in the loading
 * state. startLoad and stopLoad run the animation, guarded by the started and attached flags.
 * setImageDrawable(null) switches back to the spinner, and detaching from the window stops it.
 */
package org.cyridor.hello.view.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import org.cyridor.hello.R;

/**
 * 带进度条的ImageView
 * 1.有默认加载状态、目标加载完成状态
 * 2.有view生命周期
 */
public class ProgressImageView extends androidx.appcompat.widget.AppCompatImageView {

    private static final float DEFAULT_STROKE_WIDTH = 1f;
    /**
     * Stroke width handed to the progress drawable, read from piv_stroke_width with a default of
     * 1.
     */
    private float mStrokeWidth = DEFAULT_STROKE_WIDTH; //圆圈的宽度

    private static final int DEFAULT_ALPHA = 255;
    private int mAlpha = DEFAULT_ALPHA;//圆圈颜色透明度

    /**
     * One drawable is made per view and reused each time setImageDrawable receives null.
     */
    private CircularProgressDrawable load;

    // 目前是否显示加载状态,默认为显示
    private boolean isProgress = true;

    /**
     * Keeps repeated startLoad or stopLoad calls from starting or stopping the drawable twice.
     */
    private boolean started = false;
    /**
     * Set and cleared only by the window attach and detach callbacks, and checked by startLoad.
     */
    private boolean attached;


    public ProgressImageView(Context context) {
        this(context, null);
    }

    public ProgressImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressImageView(Context context, AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressImageView, defStyle, 0);
        mStrokeWidth = a.getFloat(R.styleable.ProgressImageView_piv_stroke_width, DEFAULT_STROKE_WIDTH);
        mAlpha = a.getInt(R.styleable.ProgressImageView_piv_alpha, DEFAULT_ALPHA);
        a.recycle();
        initLoad(context);
    }

    private void initLoad(Context context) {
        load = new CircularProgressDrawable(context);
        load.setStrokeWidth(mStrokeWidth);
        load.setStyle(CircularProgressDrawable.DEFAULT);
        load.setAlpha(mAlpha);
        // Goes straight to the superclass so the override below is bypassed and isProgress keeps
        // its initial true.
        super.setImageDrawable(load);
    }

    /**
     * 开始加载
     */
    public void startLoad() {
        // All three must hold, so a call made before the view is attached does nothing and has to
        // be repeated once it is attached.
        if (attached && !started && isProgress) {
            load.start();
            started = true;
        }
    }

    /**
     * 结束加载
     */
    public void stopLoad() {
        if (started) {
            clearAnimation();
            load.stop();
            started = false;
        }
    }

    /**
     * 设置图片时，结束加载状态
     *
     * @param drawable 传入drawable为null时，显示加载状态
     *                 不为null时，显示图片
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        if (drawable == null) {
            //显示加载
            isProgress = true;
            // Only swaps the spinner back in; the animation does not restart until startLoad is
            // called again.
            drawable = load;
        } else {
            //显示图片
            isProgress = false;
        }
        super.setImageDrawable(drawable);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        // Resetting started here lets a later startLoad run again once the view is reattached.
        stopLoad();
    }
}
