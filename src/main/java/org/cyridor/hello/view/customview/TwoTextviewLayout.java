/*
 * Inflates a two-TextView layout into this LinearLayout, keeps references to both TextViews, and
 * draws a rectangular outline in the vip color around its own bounds. Only the second TextView can
 * be changed from outside, through the two setSecondTv overloads.
 */
package org.cyridor.hello.view.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.cyridor.hello.R;

public class TwoTextviewLayout extends LinearLayout {

    private final TextView one;
    private final TextView second;

    public TwoTextviewLayout(Context context) {
        this(context, null);
    }

    public TwoTextviewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoTextviewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // With attachToRoot set to true, the inflated views become direct children of this layout.
        LayoutInflater.from(context).inflate(R.layout.two_textview_layout, this, true);
        one = (TextView) findViewById(R.id.one);
        // Both lookups rely on ids from the inflated layout; a missing id would leave the final
        // field null.
        second = (TextView) findViewById(R.id.second);
    }

    /**
     * 画布绘制
     */
    private Paint mPaint = new Paint();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only delegates, so measuring is left entirely to LinearLayout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //canvas提供有关画布的Paint设置方法，Style,Color,Join等
        mPaint.setColor(getResources().getColor(R.color.vip));
        mPaint.setStyle(Paint.Style.STROKE);//设置空心
        // The stroke is centered on the rectangle's edges, so about 2.5 px of it falls outside the
        // view bounds and is clipped.
        mPaint.setStrokeWidth(5);   //在空心下有效
        //Rect float left, float top, float right, float bottom
        //Rectangle (矩形)
        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), mPaint);
        //清空画笔属性
        mPaint.reset();

        super.onDraw(canvas);
    }

    public void setSecondTv(Spannable span) {
        // Passing a Spannable keeps its styling spans in the displayed text.
        second.setText(span);
    }

    public void setSecondTv(String span) {
        second.setText(span);
    }
}
