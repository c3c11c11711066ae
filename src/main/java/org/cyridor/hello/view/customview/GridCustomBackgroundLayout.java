/*
 * Draws an evenly spaced grid of lines as a RelativeLayout's own content, with line counts, colour
 * and stroke width read from the GridBackgroundLayout styleable. The constructor sets defaults and
 * then overrides them from XML attributes. On each pass, onDraw divides the measured size into
 * equal gaps and draws one line per count along each axis.
 */
package org.cyridor.hello.view.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import org.cyridor.hello.R;
import org.cyridor.hello.util.ViewHelper;

public class GridCustomBackgroundLayout extends RelativeLayout {

    private static final float DEFAULT_STROKE_WIDTH = 10.0F;
    private Rect rect;

    private Paint mPaint;
    private int mHorizontalLineNum=7;//水平方向线数
    private int mVerticalLineNum=7;//垂直方向线数
    private float mStrokeWidth;
    private int mColor;
    private Context mContext;
    private static final int DEFAULT_NUM=7;

    public GridCustomBackgroundLayout(Context context) {
        this(context,null);
    }

    public GridCustomBackgroundLayout(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public GridCustomBackgroundLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        mContext=context;
        mColor=getResources().getColor(R.color.grid_line);
        mPaint=new Paint(Paint.ANTI_ALIAS_FLAG| Paint.DITHER_FLAG);
        mStrokeWidth=DEFAULT_STROKE_WIDTH;
        rect =new Rect();
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.GridBackgroundLayout, 0, 0);
        try {
            mHorizontalLineNum=typedArray.getInteger(R.styleable.GridBackgroundLayout_gbl_horizontal_num,DEFAULT_NUM);
            mVerticalLineNum=typedArray.getInteger(R.styleable.GridBackgroundLayout_gbl_vertical_num,DEFAULT_NUM);
            mColor=typedArray.getColor(R.styleable.GridBackgroundLayout_gbl_color,getResources().getColor(R.color.grid_line));
            // DEFAULT_STROKE_WIDTH is used directly as pixels, without dp conversion, unlike a
            // dimension read from XML.
            mStrokeWidth=typedArray.getDimension(R.styleable.GridBackgroundLayout_gbl_stroke_width,DEFAULT_STROKE_WIDTH);
        } finally {
            typedArray.recycle();
        }
        initBitmap();
    }

    private void initBitmap() {
        BitmapFactory.Options opts=new BitmapFactory.Options();
        opts.inJustDecodeBounds=true;
        opts.inSampleSize= Math.min(opts.outHeight/ ViewHelper.dp2px(mContext,20),opts.outWidth/ViewHelper.dp2px(mContext,20));
        if (opts.inSampleSize==0){
            opts.inSampleSize=1;
        }
        opts.inJustDecodeBounds=false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int measuredWidth=getMeasuredWidth();
        int measuredHeight=getMeasuredHeight();
        // n lines split a side into n+1 equal gaps. For example, width 800 with 7 vertical lines
        // gives a gap of 100 and lines at x 100 through 700. Integer division drops any remainder,
        // and a count of -1 would divide by zero.
        int horizontalGap=measuredWidth/(mVerticalLineNum+1);
        int verticalGap=measuredHeight/(mHorizontalLineNum+1);
        mPaint.reset();
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setColor(mColor);
        mPaint.setStrokeWidth(mStrokeWidth);

        //绘制水平方向
        for (int i=1;i<=mHorizontalLineNum;i++){
            // Horizontal lines are spaced by the height-based gap and span the full measured
            // width.
            canvas.drawLine(0,i*verticalGap,measuredWidth,i*verticalGap,mPaint);
        }
        //绘制垂直方向
        for (int i=1;i<=mVerticalLineNum;i++){
            canvas.drawLine(i*horizontalGap,0,i*horizontalGap,measuredHeight,mPaint);
        }
        mPaint.reset();

        super.onDraw(canvas);
    }
}
