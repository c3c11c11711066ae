/*
 * Paints its own background as a RelativeLayout: a border whose sides are dashed thirds in mColor,
 * a filled inner rectangle in mFillColor, and an optional badge bitmap centred on the top edge.
 * The constructor reads colours, stroke width, badge resource and shape from the
 * DashBoardWithBadge styleable, falling back to the defaults. onDraw works on a shifted canvas,
 * saving and restoring around each stage, and then lets the superclass draw. setPadding keeps the
 * children inset from the border.
 */
package org.cyridor.hello.view.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import org.cyridor.hello.R;

public class DashBoardWithBadge extends RelativeLayout {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG| Paint.DITHER_FLAG);
    private final Bitmap mBitmap;
    private boolean mIsRectangle;

    private int mColor;
    private int mFillColor;
    private float mStrokeWidth;

    private static final float DEFAULT_STROKE_WIDTH=4.0F;
    private static final int DEFAULT_COLOR=0xff0000ff;
    private static final int DEFAULT_FILL_COLOR=0xff00ffff;

    private final RectF rect= new RectF();

    private final Path path=new Path();

    public DashBoardWithBadge(Context context) {
        this(context,null);
    }

    public DashBoardWithBadge(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public DashBoardWithBadge(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A ViewGroup without a background skips onDraw unless this is cleared.
        setWillNotDraw(false);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DashBoardWithBadge, 0, 0);
        try {
            mColor=typedArray.getColor(R.styleable.DashBoardWithBadge_dbb_color,DEFAULT_COLOR);
            mFillColor=typedArray.getColor(R.styleable.DashBoardWithBadge_dbb_fill_color,DEFAULT_FILL_COLOR);
            // The default stroke is 4 dp converted to pixels. A value from XML is rounded to whole
            // pixels.
            mStrokeWidth=typedArray.getDimensionPixelSize(R.styleable.DashBoardWithBadge_dbb_stroke_width,(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,DEFAULT_STROKE_WIDTH,
                    getResources().getDisplayMetrics()));
            // A null mBitmap means no badge: onDraw then neither shifts the content down nor draws
            // a bitmap.
            mBitmap=BitmapFactory.decodeResource(getResources(),typedArray.getResourceId(R.styleable.DashBoardWithBadge_dbb_badge,0));
            mIsRectangle=typedArray.getBoolean(R.styleable.DashBoardWithBadge_dbb_is_rectangle,false);
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        int measuredWidth=getMeasuredWidth();
        int measuredHeight=getMeasuredHeight();
        int badgeWidth=0;//badge宽高
        int badgeHalfWidth=0;
        if (mBitmap!=null){
            // The badge is one sixth of the width; for example, width 600 gives a 100 px badge.
            // The border moves down by half of that, 50 px, and its height shrinks by 50, so the
            // upper half of the badge sits above the border.
            badgeWidth=measuredWidth/6;
            badgeHalfWidth=badgeWidth/2;
            canvas.translate(0F,badgeHalfWidth);//整体向下平移,便于添加徽章
            measuredHeight-=badgeHalfWidth;
        }
        canvas.save();
        mPaint.reset();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mColor);
        mPaint.setStrokeWidth(mStrokeWidth);
        //绘制虚线
        path.reset();

        //绘制头尾部
        {
            // The stroke is centred on the path, so shifting by half its width keeps the whole
            // line inside the view. Each side is drawn as its first and last third with the middle
            // third left open; width 600 draws 0 to 200 and 400 to 600.
            canvas.translate(0F,mStrokeWidth/2);//向下去除外边框宽度一半
            path.lineTo(measuredWidth/3,0F);
            path.moveTo(measuredWidth*2/3,0F);
            path.lineTo(measuredWidth,0F);
            canvas.drawPath(path,mPaint);
            // Together with the earlier half-stroke shift, this places the same path at
            // measuredHeight minus half a stroke, which is the bottom edge.
            canvas.translate(0F,measuredHeight-mStrokeWidth);
            canvas.drawPath(path,mPaint);
            path.reset();
        }
        //绘制左右两边
        {
            // Moves back to y 0 and half a stroke in from the left edge. The same vertical path is
            // then drawn on the left and, after a shift of measuredWidth minus one stroke, on the
            // right.
            canvas.translate(mStrokeWidth/2,-(measuredHeight-mStrokeWidth/2));
            path.lineTo(0F,measuredHeight/3);
            path.moveTo(0F,measuredHeight*2/3);
            path.lineTo(0F,measuredHeight);
            canvas.drawPath(path,mPaint);
            canvas.translate(measuredWidth-mStrokeWidth,0);
            canvas.drawPath(path,mPaint);
            path.reset();
        }
        canvas.restore();

        mPaint.reset();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mFillColor);
        // The fill is inset by a full stroke on every side so it does not cover the border lines.
        canvas.drawRect(mStrokeWidth,mStrokeWidth,measuredWidth-mStrokeWidth,measuredHeight-mStrokeWidth,mPaint);
        mPaint.reset();
        if (mBitmap!=null){
            //徽章以顶边中点为中心绘制
            canvas.translate(measuredWidth/2,0F);
            // Rectangle mode draws a square whose side is four thirds of badgeWidth around the
            // top-edge midpoint; badgeWidth 100 gives -66 to 66. Otherwise the square is
            // badgeWidth wide, from -50 to 50.
            if (mIsRectangle){
                rect.set(-badgeWidth*2/3,-badgeWidth*2/3,badgeWidth*2/3,badgeWidth*2/3);
            }else {
                rect.set(-badgeHalfWidth,-badgeHalfWidth,badgeHalfWidth,badgeHalfWidth);
            }
            // A null source rect scales the whole bitmap into rect.
            canvas.drawBitmap(mBitmap,null,rect,mPaint);
        }
        // Pops back to the state saved on entry, undoing the badge and shift translations before
        // super.onDraw runs.
        canvas.restore();
        mPaint.reset();
        super.onDraw(canvas);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // The requested values are ignored. Every side gets twice the stroke width, truncated to
        // int; a 4.5 px stroke gives 9 px. This keeps the children clear of the border.
        int border=(int) (mStrokeWidth*2);
        super.setPadding(border,border,border,border);
    }
}
