/*
 * A text view that paints a light filled circle with an "LV" label at its left edge, then draws
 * its normal text shifted right. On each draw, the label is measured with the current text size,
 * and the canvas is translated so the inherited drawing lands after the label. The translation is
 * undone at the end of the draw.
 */
package org.cyridor.hello.view.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class LevelView extends AppCompatTextView {

    /**
     * Copy of the view's text paint, used to measure and draw the label; mPaint fills the circle.
     */
    private Paint paint = new TextPaint();
    private Paint mPaint = new Paint();

    private Rect leftRect = new Rect();
    private Rect rect = new Rect();
    private CircleTextView tvLeft;
    private TextView tvRight;
    private Context context;

    public LevelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Copies the text paint's settings once; the text size is refreshed on every draw because
        // it can change later.
        paint.set(getPaint());
        mPaint.setColor(Color.parseColor("#D4E9FA"));
    }

    public LevelView(Context context) {
        this(context, null);
    }

    public LevelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        float textSize = getTextSize();
        paint.setTextSize(textSize);
        float levelTextWidth = paint.measureText("LV");
        leftRect.left = 0;
        leftRect.top = 0;
        leftRect.right = (int) (levelTextWidth + 4);
        leftRect.bottom = (int) (levelTextWidth + 4);
        // Circle centred at half the label width horizontally and half the view height vertically,
        // so its diameter equals the label's width.
        canvas.drawCircle(levelTextWidth / 2, getMeasuredHeight() / 2, levelTextWidth / 2, mPaint);
        // Everything drawn afterward, including super.onDraw's text, moves right by the label
        // width plus 4 px.
        canvas.translate(levelTextWidth + 4, 0);
        // An x of -(width + 4) cancels the translation, so the label starts at 0. The y value
        // centres the glyphs: with height 40, ascent -12 and descent 3, y = 20 - (-9 / 2) = 24.5.
        canvas.drawText("LV", -(levelTextWidth + 4), getMeasuredHeight() / 2f - (paint.ascent() + paint.descent()) / 2, paint);
        super.onDraw(canvas);
        // Restores the untranslated canvas that was saved at the start.
        canvas.restore();
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
    }
}
