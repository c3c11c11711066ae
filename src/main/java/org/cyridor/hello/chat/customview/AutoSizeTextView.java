/*
 * A TextView that shrinks its font so the text, measured as one line, fits the width left after
 * padding. Whenever the text or the width changes, refitText starts again from the size captured
 * at construction, measures with a separate TextPaint copy and lowers the size one pixel at a
 * time, stopping at a 10-pixel floor.
 */
package org.cyridor.hello.chat.customview;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 根据控件宽度动态缩小字体大小，使文本能在可用宽度内显示，
 * 原理是用TextPaint测量文本宽度，超出时逐步减小字号
 */
public class AutoSizeTextView extends AppCompatTextView {

    private Paint paint;
    /**
     * In pixels, like getTextSize(); text that still overflows at this size is left overflowing.
     */
    private static final float MIN_TEXT_SIZE = 10.f;
    /**
     * Kept apart because refitText calls setTextSize, so getTextSize() afterwards returns the
     * shrunk size rather than the starting one.
     */
    private float mMaxTextSize;
    private Paint mTextPaint;

    public AutoSizeTextView(Context context) {
        this(context, null);
    }

    public AutoSizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoSizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialise();
        paint = new Paint();

    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        // Before layout getWidth() is 0, so refitText returns at once; this also covers calls made
        // from the superclass constructor, before initialise has created mTextPaint.
        refitText(text.toString(), this.getWidth());
        super.onTextChanged(text, start, before, after);
    }

    /**
     * Creates the measuring paint and remembers the initial text size.
     */
    private void initialise() {
        // 创建一个原来TextView中的TextPaint
        mTextPaint = new TextPaint();
        mTextPaint.set(getPaint());
        // 获取设置的初始字体大小
        mMaxTextSize = getTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw) {
            refitText(getText().toString(), w);
        }
    }

    // 核心代码
    private void refitText(String text, int viewWidth) {
        // 宽度必须大于0
        if (viewWidth <= 0) {
            return;
        }
        // 可用宽度，去掉左右内边距
        int targetWidth = viewWidth - this.getPaddingLeft() - this.getPaddingRight();
        // 获取初始的字体大小，初始为设置的字体大小
        float realTextSize = mMaxTextSize;
        // 设置测量用画笔的字体大小
        mTextPaint.setTextSize(realTextSize);
        // 在固定的text，进行循环重新设置字体大小
        while (mTextPaint.measureText(text) > targetWidth) {
            // 进行循环一次减一次
            realTextSize--;
            // 不小于最小字体大小
            if (realTextSize <= MIN_TEXT_SIZE) {
                realTextSize = MIN_TEXT_SIZE;
                break;
            }
            mTextPaint.setTextSize(realTextSize);
        }
        // 设置新的文字的大小
        setTextSize(px2sp(getContext(), realTextSize));
    }


    /**
     * 将px值转换为sp值，保证文字大小不变
     *
     * @param pxValue （DisplayMetrics类中属性scaledDensity）
     */
    public static float px2sp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return pxValue / fontScale;
    }


}
