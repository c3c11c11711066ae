/*
 * Draws a button with a filled circular badge near its top edge, set to the right of the
 * horizontal center, that shows a count. Attributes set the badge size and colors at inflation.
 * setNotificationNumber stores the count and requests a redraw, and draw paints the normal button
 * first, then the badge on top whenever the count is positive.
 */
package org.cyridor.hello.view.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.cyridor.library.StringUtils;

import org.cyridor.hello.R;

public class ButtonWithCircleBadge extends AppCompatButton {

    /**
     * Count shown in the badge; zero or below hides the badge, and 100 or more is shown as 99+.
     */
    private int notificationNumber;
    private Paint mPaint;
    /**
     * Badge radius in pixels; it is replaced on each draw while the button has text, so the
     * configured size only holds when the text is empty.
     */
    private float circleSize = 20;
    private int circleColor;
    private int textColor;

    /**
     * Reads no attributes, so the circle and text colors stay 0 and the radius stays 20.
     */
    public ButtonWithCircleBadge(Context context) {
        super(context);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    public ButtonWithCircleBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
        initProperty(context, attrs);

    }

    public ButtonWithCircleBadge(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initProperty(context, attrs);
    }

    /**
     * Reads the bcb_ attributes with defaults of 20, red and white, then recycles the TypedArray
     * once the values are copied out.
     */
    private void initProperty(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ButtonWithCircleBadge);
        circleSize = typedArray.getDimension(R.styleable.ButtonWithCircleBadge_bcb_circle_size, 20);
        circleColor = typedArray.getColor(R.styleable.ButtonWithCircleBadge_bcb_circle_color, Color.RED);
        textColor = typedArray.getColor(R.styleable.ButtonWithCircleBadge_bcb_text_color, Color.WHITE);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        typedArray.recycle();
    }

    @Override
    public void draw(Canvas canvas) {
        // The button draws first so the badge is painted over its content.
        super.draw(canvas);
        drawRedCircle(canvas);
    }

    private void drawRedCircle(Canvas canvas) {
        if (notificationNumber <= 0) {
            return;
        }
        String content = getText().toString();
        float lineSingleTextSize = 0;
        if (!StringUtils.isEmpty(content)) {

            // The loop leaves lineSingleTextSize equal to the width of the first character.
            float widthArr[] = new float[content.length()];
            getPaint().getTextWidths(content, widthArr);
            int index = content.indexOf("\n");
            for (int i = 0, l = widthArr.length; i < l; i++) {
                if (i == 0) {
                    lineSingleTextSize = widthArr[i];
                }
                if (index == i) {
                    break;
                }

            }
            if (notificationNumber <= 0) {
                return;
            }
            // badge radius follows the width of the first character
            circleSize = lineSingleTextSize / 3;

        }
        // For example, a first character 30 px wide gives radius 10: the circle centers at width/2
        // + 20, 10 px from the top, and the count uses 15 px text with its baseline at y 15.
        mPaint.setColor(circleColor);

        canvas.drawCircle(getWidth() / 2 + circleSize * 2, circleSize, circleSize, mPaint);
        mPaint.setColor(textColor);
        mPaint.setTextSize(circleSize / 2 * 3);
        mPaint.setTextAlign(Paint.Align.CENTER);

        // Counts of 100 or more are drawn as 99+, placed further left than a plain number.
        if (notificationNumber < 100) {
            canvas.drawText(String.valueOf(notificationNumber), getWidth() / 2 + circleSize * 2, circleSize / 2 * 3, mPaint);
        } else {
            canvas.drawText("99+", getWidth() / 2 + circleSize - 2, circleSize / 2 * 3, mPaint);

        }
    }

    /**
     * Redraws only when the count changes, so repeated values skip invalidate.
     */
    public void setNotificationNumber(int number) {
        if (number != notificationNumber) {
            notificationNumber = number;
            invalidate();
        }
    }
}
