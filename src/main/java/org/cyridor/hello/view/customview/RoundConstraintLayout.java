/*
 * Draws a rounded rectangle behind the children of a ConstraintLayout, either filled or as an
 * outline, in a color taken from attributes. The constructor converts the default stroke width and
 * corner radius from dp to pixels, then lets RoundLinerLayout attributes override them, and
 * rewrites the padding. onDraw rebuilds the paint and the rectangle from these fields on every
 * pass. setStrokeColor is the only runtime setter, and it triggers a redraw.
 */
package org.cyridor.hello.view.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.cyridor.hello.R;

public class RoundConstraintLayout extends ConstraintLayout {

    /**
     * A single Paint is reused for every draw, and its style is reset in each onDraw.
     */
    private Paint mPaint = new Paint();

    /**
     * Pixel values; the float constant below is in dp.
     */
    private int strokeWidth;
    public final static float DEFAULT_STROKE_WIDTH = 2.0f;

    private int cornerRadius;
    public final static float DEFAULT_CORNER_RADIUS = 2.0f;

    /**
     * An ARGB int that stays fully transparent unless the attribute or setStrokeColor supplies a
     * color, so nothing visible is drawn by default.
     */
    private int strokeColor = 0x00000000;

    private RectF mRectF;

    /**
     * When true the rectangle is filled; when false only its outline is drawn, using strokeWidth.
     */
    private boolean mContentFull = DETAULT_CONTENT_FULL;

    public final static boolean DETAULT_CONTENT_FULL = true;


    public RoundConstraintLayout(Context context) {
        this(context, null);
    }

    public RoundConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundConstraintLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // ViewGroups skip onDraw by default, so without this line the rectangle would never be
        // painted.
        setWillNotDraw(false);

        DisplayMetrics mDisplayMetrics = context.getResources().getDisplayMetrics();

        // The cast truncates the result. For example, 2 dp at density 3 gives 6 px, and at density
        // 1.5 it gives 3 px.
        strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_STROKE_WIDTH, mDisplayMetrics);
        cornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_CORNER_RADIUS, mDisplayMetrics);

        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundLinerLayout);

        // getDimensionPixelSize falls back to the dp-derived default when the attribute is absent.
        strokeWidth = mTypedArray.getDimensionPixelSize(R.styleable.RoundLinerLayout_rll_border_width, strokeWidth);
        cornerRadius = mTypedArray.getDimensionPixelSize(R.styleable.RoundLinerLayout_rll_corner_radius, cornerRadius);
        strokeColor = mTypedArray.getColor(R.styleable.RoundLinerLayout_rll_stroke_color, Color.TRANSPARENT);
        mContentFull = mTypedArray.getBoolean(R.styleable.RoundLinerLayout_rll_content_full, DETAULT_CONTENT_FULL);

        mTypedArray.recycle();

        mRectF = new RectF();

        int lp = 0;
        int tp = 0;
        int rp = 0;
        int bp = 0;
        // Each side keeps its existing padding unless that padding is zero, in which case the dp
        // default is used instead. Both defaults are 0, so a zero side stays zero.
        lp = getPaddingLeft() == 0 ?
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_LR_PADDING, mDisplayMetrics)
                : getPaddingLeft();
        tp = getPaddingTop() == 0 ?
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_TB_PADDING, mDisplayMetrics)
                : getPaddingTop();
        rp = getPaddingRight() == 0 ?
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_LR_PADDING, mDisplayMetrics)
                : getPaddingRight();
        bp = getPaddingBottom() == 0 ?
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_TB_PADDING, mDisplayMetrics)
                : getPaddingBottom();
        // 解决布局padding问题，使避免显示在圆角边框内
        this.setPadding(lp, tp, rp, bp);
    }

    /**
     * These are static constants, so they are already set when the constructor above reads them,
     * even though they are declared after it.
     */
    public final static float DEFAULT_LR_PADDING = 0.0f;
    public final static float DEFAULT_TB_PADDING = 0.0f;

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Only delegates. Children are drawn here, after onDraw, so they appear on top of the
        // rectangle.
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // In fill mode the stroke width is never set, so the paint keeps its initial width.
        if (mContentFull) {
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        } else {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(strokeWidth);
        }
        mPaint.setAntiAlias(true);
        mPaint.setColor(strokeColor);

        // Every side is inset by half the stroke. For example, width 300 and stroke 6 give a
        // rectangle from 3 to 297.
        mRectF.left = mRectF.top = (strokeWidth * 0.5f);
        mRectF.right = this.getMeasuredWidth() - (strokeWidth * 0.5f);
        mRectF.bottom = this.getMeasuredHeight() - (strokeWidth * 0.5f);

        // The same pixel radius is used for the x and y corners.
        canvas.drawRoundRect(mRectF, cornerRadius, cornerRadius, mPaint);

        super.onDraw(canvas);
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        // invalidate schedules onDraw, which picks up the new color.
        invalidate();
    }

}
