/*
 * Draws a grid of lines, 1 px wide and in a fixed dark colour, on a RelativeLayout once setInf has
 * supplied the cell sizes and the area to cover, and stops after clearLine. Both methods only
 * change fields and schedule a redraw, and onDraw reads those fields on each pass.
 */
package org.cyridor.hello.view.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 在布局上绘制网格线
 */
public class GridRelativeLayoutForeGround extends RelativeLayout {

    private int screenH;
    private int screenW;
    private int horGrid = 100;
    private int verGrid = 100;
    private Canvas myCanvas;
    private boolean initOver = false;

    public GridRelativeLayoutForeGround(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public GridRelativeLayoutForeGround(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public GridRelativeLayoutForeGround(Context context, AttributeSet attrs,
                                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        myCanvas = canvas;
        Paint paint = new Paint();
        paint.setColor(Color.rgb(35, 51, 61));//设置画笔颜色
        paint.setStrokeWidth(1.0f);//设置画笔宽度

        // Gives one line per cell boundary plus one; for example, screenH 1920 with verGrid 100
        // gives 20 lines. verGrid and horGrid must be non-zero.
        int horNum = screenH / verGrid + 1;
        int verNum = screenW / horGrid + 1;

        // Before setInf, or after clearLine, no lines are drawn.
        if (initOver) {
            for (int i = 0; i < horNum; i++) {
                // Each line sits 1 px before a multiple of the cell size, so the first is at -1,
                // just above the top edge, and the rest at 99, 199 and so on.
                canvas.drawLine(0, i * verGrid - 1, screenW, i * verGrid - 1, paint);
            }
            for (int i = 0; i < verNum; i++) {
                canvas.drawLine(i * horGrid - 1, 0, i * horGrid - 1, screenH, paint);
            }
        }
    }

    /**
     * 设置网格参数并重绘
     *
     * @param verGrid  垂直方向格子
     * @param horGrid  水平方向格子
     * @param screenW  屏幕宽
     * @param screenH  屏幕高
     */
    public void setInf(int verGrid, int horGrid, int screenW, int screenH) {
        this.verGrid = verGrid;
        this.horGrid = horGrid;
        this.screenW = screenW;
        this.screenH = screenH;
        initOver = true;
        // postInvalidate schedules the redraw on the UI thread, so setInf and clearLine may be
        // called from any thread.
        postInvalidate();
    }

    public void clearLine() {
        initOver = false;
        postInvalidate();
    }
}
