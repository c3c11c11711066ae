package org.cyridor.hello.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import org.cyridor.hello.R;

/**
 * An on/off switch: a rounded track with a round knob. A tap does not flip it by itself: with a
 * listener set, the listener is asked (toggleToOn / toggleToOff) and decides with toggleSwitch;
 * without one the switch flips at once.
 */
public class SwitchView extends View {

    public interface OnStateChangedListener {
        void toggleToOn(SwitchView view);

        void toggleToOff(SwitchView view);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private final int colorOn;
    private final int colorOff;
    private boolean opened;
    private OnStateChangedListener listener;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchView, defStyleAttr, 0);
        colorOn = a.getColor(R.styleable.SwitchView_sv_color_on, Color.parseColor("#FF4EBB7F"));
        colorOff = a.getColor(R.styleable.SwitchView_sv_color_off, Color.parseColor("#FFE3E3E3"));
        opened = a.getBoolean(R.styleable.SwitchView_sv_opened, false);
        a.recycle();
        setClickable(true);
        setOnClickListener(v -> {
            if (listener != null) {
                if (opened) {
                    listener.toggleToOff(this);
                } else {
                    listener.toggleToOn(this);
                }
            } else {
                toggleSwitch(!opened);
            }
        });
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        invalidate();
    }

    public void toggleSwitch(boolean open) {
        setOpened(open);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = height / 2f;
        track.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
        paint.setColor(opened ? colorOn : colorOff);
        canvas.drawRoundRect(track, radius, radius, paint);

        float inset = height / 10f;
        float knobRadius = radius - inset;
        float cx = opened ? track.right - radius : track.left + radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, track.centerY(), knobRadius, paint);
    }
}
