package org.cyridor.hello.live;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import org.cyridor.hello.R;

/**
 * TextView that draws a rounded rectangle in strokeColor behind its text, either filled or as an
 * outline. It reads the same attributes as RoundLinerLayout.
 */
public class RoundTextView extends AppCompatTextView {

    private final Paint mPaint = new Paint();
    private final RectF mRectF = new RectF();
    private int strokeWidth;
    private int strokeColor;
    private int cornerRadius;
    private boolean mContentFull;

    public RoundTextView(Context context) {
        this(context, null);
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public RoundTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RoundLinerLayout.DEFAULT_STROKE_WIDTH, context.getResources().getDisplayMetrics());
        cornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RoundLinerLayout.DEFAULT_CORNER_RADIUS, context.getResources().getDisplayMetrics());
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundLinerLayout);
        strokeWidth = ta.getDimensionPixelSize(R.styleable.RoundLinerLayout_rll_border_width, strokeWidth);
        mContentFull = ta.getBoolean(R.styleable.RoundLinerLayout_rll_content_full, RoundLinerLayout.DETAULT_CONTENT_FULL);
        cornerRadius = ta.getDimensionPixelSize(R.styleable.RoundLinerLayout_rll_corner_radius, cornerRadius);
        strokeColor = ta.getColor(R.styleable.RoundLinerLayout_rll_stroke_color, Color.TRANSPARENT);
        ta.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mContentFull) {
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        } else {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(strokeWidth);
        }
        mPaint.setAntiAlias(true);
        mPaint.setColor(strokeColor);
        mRectF.left = mRectF.top = strokeWidth * 0.5f;
        mRectF.right = getMeasuredWidth() - strokeWidth * 0.5f;
        mRectF.bottom = getMeasuredHeight() - strokeWidth * 0.5f;
        canvas.drawRoundRect(mRectF, cornerRadius, cornerRadius, mPaint);
        // The text is drawn on top of the shape.
        super.onDraw(canvas);
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        invalidate();
    }
}
