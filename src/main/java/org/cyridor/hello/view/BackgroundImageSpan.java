package org.cyridor.hello.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

/**
 * Replacement span that draws a rounded background, a drawable, the span's characters
 * imgIndexStart..imgIndexEnd (counted from the span's start) centred over the drawable, and the
 * rest of the span after the drawable.
 */
public class BackgroundImageSpan extends ReplacementSpan {

    private Drawable drawable;
    private int textColor = Color.WHITE;
    private int bgColor = Color.TRANSPARENT;
    private int imgIndexStart = 0;
    private int imgIndexEnd = 1;
    private int imgTextSize = 20;
    public BackgroundImageSpan() {
    }

    public BackgroundImageSpan( int textSize,int textColor,int bgColor,int start, int end, Drawable drawable ) {
        this.textColor = textColor;
        this.imgTextSize = textSize;
        this.drawable = drawable;
        this.bgColor = bgColor;
        this.imgIndexStart = start;
        this.imgIndexEnd = end;
    }

    /**
     * Set in getSize from the width of one CJK character and read in draw, so it stays 0 until
     * getSize has run.
     */
    int textAveargeWidth = 0;
    /**
     *
     * Render the span
     * 这里 由于setSpan的 start 0表示从数据的最左边开始放置图片 end 1 表示占据1个字符空间 所有要想
     * 实现多文本起始 只能采用传textIndex的办法
     * */
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, Paint paint)
    {
        int oldColor = paint.getColor();
        paint.setColor(bgColor);
        // The background is 35px plus the character width times the span length, e.g. 4 characters
        // at 20px give 35 + 80 = 115px.
        RectF oval = new RectF(x, top+1, x+35+textAveargeWidth*(end-start), bottom+1);

        canvas.drawRoundRect(oval, 40, 40, paint);

        // Bounds are relative to the span's x and line top: left x + 15, top top + 8, width
        // bottom - top - 8. With x 0, top 0 and bottom 60 the bounds are (15, 8, 67, 52).
        drawable.setBounds((int) x + 15, top + 8, (int) x + bottom - top - 8 + 15, bottom - 8);
        drawable.draw(canvas);
        paint.setColor(textColor);

        TextPaint textPaint = getCustomTextPaint(paint);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
        // centerOffset is how far the text's vertical middle sits from the line's middle, and
        // subtracting it from y centres the text. Example: ascent -20, descent 6, y 40, top 0,
        // bottom 50 give baseline 33, centre 25, centerOffset 8, so it draws at 40 - 8 + 2 = 34 with
        // imgTextSize 20.
        int baseline = (fontMetricsInt.ascent + y + y
                + fontMetricsInt.descent) / 2;
        int lineCenter = (top + bottom) / 2;
        int centerOffset = baseline - lineCenter;
        canvas.drawText(text,start+imgIndexStart,start+imgIndexEnd,drawable.getBounds().centerX(),y-centerOffset+imgTextSize/10f,textPaint);

        // The remaining characters use the caller's paint and start 15px past the drawable's
        // width from the span's x.
        canvas.drawText(text,start+imgIndexEnd,end,x+drawable.getBounds().width()+15,y,paint);

        // The paint is shared with the rest of the text layout, so its colour is put back.
        paint.setColor(oldColor);
    }

    /**
     *  Return measure Size
     * */
    @Override
    public int getSize(Paint paint, CharSequence text, int startIndex, int endIndex,
                       Paint.FontMetricsInt metricsInt)
    {
        // The width counts the span's characters, e.g. 3 at 20px per character gives
        // 50 + 60 = 110. metricsInt is left unchanged, so the line height is not altered.
        textAveargeWidth = (int) paint.measureText("一", 0, 1);
        return 50 + textAveargeWidth*(endIndex-startIndex);
    }

    private TextPaint getCustomTextPaint(Paint srcPaint) {
        TextPaint textPaint = new TextPaint(srcPaint);
        // -1 keeps the source paint's size. Any other value is treated as dp and scaled by
        // density.
        if (imgTextSize!=-1){
            textPaint.setTextSize(this.imgTextSize * textPaint.density);
        }

        return textPaint;
    }

    /**
     * Throws ClassCastException for any drawable that is not a BitmapDrawable.
     */
    public static final Bitmap drawableToBitmap(final Drawable drawable){
        return ((BitmapDrawable)drawable).getBitmap();
    }

    /**
     * Builder for creating {@link BackgroundImageSpan} instances.
     */
    public static final class Builder {
        private int textColor = Color.WHITE;
        private int bgColor = Color.TRANSPARENT;
        private int imgIndexStart = 0;
        private int imgIndexEnd = 1;
        private int imgTextSize = 20;
        private Drawable drawable;

        private Builder() {
        }

        public static Builder aBackgroundImageSpan() {
            return new Builder();
        }

        public Builder withTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder withBgColor(int bgColor) {
            this.bgColor = bgColor;
            return this;
        }

        public Builder withImgIndexStart(int imgIndexStart) {
            this.imgIndexStart = imgIndexStart;
            return this;
        }

        public Builder withImgIndexEnd(int imgIndexEnd) {
            this.imgIndexEnd = imgIndexEnd;
            return this;
        }

        public Builder withImgTextSize(int imgTextSize) {
            this.imgTextSize = imgTextSize;
            return this;
        }

        public Builder withDrawable(Drawable drawable) {
            this.drawable = drawable;
            return this;
        }

        /**
         * Unset fields keep the defaults above. If withDrawable was never called, the drawable is
         * null, which draw cannot handle.
         */
        public BackgroundImageSpan build() {
            return new BackgroundImageSpan(imgTextSize,textColor, bgColor, imgIndexStart, imgIndexEnd, drawable);
        }
    }
}
