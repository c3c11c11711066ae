package org.cyridor.hello.view.customview.RoundedImageView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import org.cyridor.hello.R;

/**
 * An image with rounded corners. The corners are cut from the area inside the padding, so
 * padding shows as a margin around the rounded picture.
 */
public class JMRoundedImageView extends AppCompatImageView {

    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private float cornerRadius;

    public JMRoundedImageView(Context context) {
        this(context, null);
    }

    public JMRoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JMRoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.JMRoundedImageView, defStyleAttr, 0);
        cornerRadius = a.getDimension(R.styleable.JMRoundedImageView_riv_corner_radius, 0);
        a.recycle();
        if (getScaleType() == ScaleType.FIT_CENTER) {
            setScaleType(ScaleType.CENTER_CROP);
        }
    }

    /**
     * The radius is in pixels.
     */
    public void setCornerRadius(float radius) {
        this.cornerRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cornerRadius <= 0) {
            super.onDraw(canvas);
            return;
        }
        rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        clipPath.reset();
        clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
