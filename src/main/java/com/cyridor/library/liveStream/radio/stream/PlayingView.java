package com.cyridor.library.liveStream.radio.stream;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 电台播放动画：几根竖条随播放起伏，stop 后回到静止的矮条。
 */
public class PlayingView extends View {

    private static final int BAR_COUNT = 4;
    /**
     * 每帧间隔(ms)
     */
    private static final long FRAME_DELAY = 120;
    /**
     * 静止时竖条高度占比
     */
    private static final float IDLE_LEVEL = 0.3f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean isPlaying = false;
    private int step = 0;

    private final Runnable frameRunnable = new Runnable() {
        @Override
        public void run() {
            step++;
            invalidate();
            postDelayed(this, FRAME_DELAY);
        }
    };

    public PlayingView(Context context) {
        this(context, null);
    }

    public PlayingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#FFFFE88E"));
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * 开始播放动画
     */
    public void start() {
        isPlaying = true;
        // 先移除再投递，重复调用也只有一条帧循环
        removeCallbacks(frameRunnable);
        post(frameRunnable);
    }

    /**
     * 停止播放动画
     */
    public void stop() {
        isPlaying = false;
        removeCallbacks(frameRunnable);
        step = 0;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isPlaying) {
            removeCallbacks(frameRunnable);
            post(frameRunnable);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(frameRunnable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        // 竖条与间隔等宽
        float barWidth = width / (float) (BAR_COUNT * 2 - 1);
        float bottom = getPaddingTop() + height;
        for (int i = 0; i < BAR_COUNT; i++) {
            float level = IDLE_LEVEL;
            if (isPlaying) {
                level = IDLE_LEVEL + (1 - IDLE_LEVEL) * (float) Math.abs(Math.sin((step + i * 2) * 0.6));
            }
            float left = getPaddingLeft() + i * 2 * barWidth;
            canvas.drawRect(left, bottom - height * level, left + barWidth, bottom, paint);
        }
    }
}
