/*
 * Draws its text range over a filled rounded rectangle in bgColor, with the text in textColor.
 * getSize reserves the text width plus 40 px. draw fills a rectangle 30 px wider than the text,
 * with 40-px corner radii, and starts the text 15 px in. The paint's original colour is restored
 * because the layout keeps using that paint.
 */
package org.cyridor.hello.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public class RoundBackgroundColorSpan extends ReplacementSpan {

    private int bgColor;

    private int textColor;

    public RoundBackgroundColorSpan(int bgColor, int textColor) {
        super();
        this.bgColor = bgColor;
        this.textColor = textColor;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        // For text 100 px wide, this reserves 140 px; the background spans 130 px and the text
        // runs from 15 to 115, which leaves a 10-px gap before the next character.
        return (int) paint.measureText(text, start, end) + 40;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {

        // 获取画笔原来的颜色，在绘制结束后还原画笔颜色
        int color = paint.getColor();
        // 设置矩形背景的颜色
        paint.setColor(bgColor);

        //  矩形范围可调节，想要哪里就改哪里 top表示文字顶部  bottom表示文字底部
        RectF oval = new RectF(x, top + 1, (int) (paint
                .measureText(text, start, end))+30 + x, bottom + 1);

        // 绘制一个圆角矩形（背景）
        canvas.drawRoundRect(oval, 40, 40, paint);

        // 设置文字颜色
        paint.setColor(textColor);

        // 绘制文字并在x轴做出偏移量dis，不然文字会紧贴着左边框，不好看
        float dis = 15;
        canvas.drawText(text, start, end, x + dis, y, paint);

        // 还原画笔颜色
        paint.setColor(color);

    }

}
