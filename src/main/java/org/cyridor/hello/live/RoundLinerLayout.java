/*
 * Draws a rounded rectangle in strokeColor behind a LinearLayout's children, either filled or as
 * an outline. Stroke width, corner radius, color and fill mode come from XML attributes, with dp
 * defaults. setStrokeColor changes the color at runtime and redraws; the recharge grid uses it to
 * mark the chosen row.
 */
package org.cyridor.hello.live;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.LinearLayout;

import org.cyridor.hello.R;

public class RoundLinerLayout extends LinearLayout {

    private Paint mPaint;
    private RectF mRectF;

    /**
     * 描边宽度
     */
    private int strokeWidth;
    /**
     * 描边颜色
     */
    private int strokeColor;
    /**
     * 圆角半径
     */
    private int cornerRadius;
    /**
     * 是否内容填充
     */
    private boolean mContentFull;

    // 默认的圆角半径
    public static final float DEFAULT_CORNER_RADIUS = 2;
    // 默认的圆描边宽度
    public static final float DEFAULT_STROKE_WIDTH = 2;
    // 默认的左右padding
    public static final float DEFAULT_LR_PADDING = 0;
    // 默认的上下padding
    public static final float DEFAULT_TB_PADDING = 0;
    //默认的内容填充状态
    public static final boolean DETAULT_CONTENT_FULL = true;

    public RoundLinerLayout(Context context) {
        this(context, null);
    }

    public RoundLinerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundLinerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // ViewGroups skip onDraw by default; without this call the rounded rectangle would never
        // be drawn.
        setWillNotDraw(false);
        mPaint = new Paint();

        // Defaults are converted from dp to pixels first and then overridden by any XML value; for
        // example, 2dp at density 3.0 gives 6px.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        strokeWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_STROKE_WIDTH, displayMetrics);
        cornerRadius = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_CORNER_RADIUS, displayMetrics);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundLinerLayout);
        strokeWidth = ta.getDimensionPixelSize(R.styleable.RoundLinerLayout_rll_border_width, strokeWidth);
        cornerRadius = ta.getDimensionPixelSize(R.styleable.RoundLinerLayout_rll_corner_radius, cornerRadius);
        // With no color attribute the shape is transparent, so nothing shows until setStrokeColor
        // is called.
        strokeColor = ta.getColor(R.styleable.RoundLinerLayout_rll_stroke_color, Color.TRANSPARENT);
        mContentFull = ta.getBoolean(R.styleable.RoundLinerLayout_rll_content_full, DETAULT_CONTENT_FULL);
        ta.recycle();

        mRectF = new RectF();

        // 设置padding
        int padding_left = getPaddingLeft() == 0 ? (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_LR_PADDING, displayMetrics) : getPaddingLeft();
        int padding_right = getPaddingRight() == 0 ? (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_LR_PADDING, displayMetrics) : getPaddingRight();
        int padding_top = getPaddingTop() == 0 ? (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_TB_PADDING, displayMetrics) : getPaddingTop();
        int padding_bottom = getPaddingBottom() == 0 ? (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_TB_PADDING, displayMetrics) : getPaddingBottom();
        // Each side keeps its own padding; a zero side is replaced by the default, which is 0dp,
        // so the applied padding equals the original.
        setPadding(padding_left, padding_top, padding_right, padding_bottom);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    /**
     * Runs before the children are drawn, so the shape sits beneath them. The paint's stroke width
     * is set only in outline mode, while the half-stroke inset applies in both modes.
     */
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

        // All edges are inset by half the stroke; for example, width 100 and stroke 6 give left 3
        // and right 97.
        mRectF.left = mRectF.top = (strokeWidth) * 0.5f;
        mRectF.right = getMeasuredWidth() - (strokeWidth) * 0.5f;
        mRectF.bottom = getMeasuredHeight() - (strokeWidth) * 0.5f;

        // Both radii are cornerRadius, so each corner is a circular arc.
        canvas.drawRoundRect(mRectF, cornerRadius, cornerRadius, mPaint);
        super.onDraw(canvas);
        //不完美：应该在构造函数中初始化，而不是在onDraw中，以便提高性能
    }

    /**
     * invalidate schedules onDraw, which reads the new color.
     */
    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        invalidate();
    }
}
