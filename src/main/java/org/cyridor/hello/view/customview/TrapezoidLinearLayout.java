/*
 * Paints a semi-transparent filled trapezoid behind the children of a LinearLayout. It is full
 * width at the top, and its right edge slants inward by 20 dp at the bottom. The constructor sets
 * up the paint and adds right padding equal to the slant, and onDraw rebuilds the path from the
 * measured size on each pass.
 */
package org.cyridor.hello.view.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import org.cyridor.hello.util.ViewHelper;

public class TrapezoidLinearLayout extends LinearLayout {
    private Path path = new Path();
    private Paint paint = new Paint();

    public TrapezoidLinearLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup without a background skips onDraw unless this is cleared.
        setWillNotDraw(false);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);//设置填充样式
        paint.setStrokeWidth(1);//设置画笔宽度
        paint.setColor(Color.parseColor("#77FFFF00"));
        // This assigns the field declared just below it. The value is converted once to pixels and
        // reused for the padding and the path.
        coner = ViewHelper.dp2px(context, 20);
        // Replaces any padding from XML with right padding only, equal to the slant.
        this.setPadding(0, 0, coner, 0);
    }

    private int coner;

    @Override
    protected void onDraw(Canvas canvas) {
        // The background is drawn here first, then the trapezoid; children are drawn afterwards in
        // dispatchDraw, so they appear on top.
        super.onDraw( canvas);
        /**设置路径的起点和锁点*/
        int w = this.getMeasuredWidth();
        int h = this.getMeasuredHeight();

        path.reset();
        // For example, with w=300, h=100 and coner=60 px, the path goes (0,0) → (300,0) →
        // (240,100) → (0,100) and back to the start.
        path.moveTo(0, 0);
        path.lineTo(w, 0);
        path.lineTo(w - coner, h);
        path.lineTo(0, h);
        path.lineTo(0, 0);
        canvas.drawPath(path, paint);//画出路径
    }
}
