/*
 * Draws a slide-to-send control: a red bar with a black outline, whose rounded right end follows a
 * horizontal finger drag, with an icon and a prompt inside that end. onMeasure derives every
 * geometry field from the height. onDraw reads those fields together with offset, and onTouchEvent
 * writes offset and requests redraws. Releasing after a rightward drag past twice the content
 * height calls the static callback and starts MtWaveActivity. After any release, a Timer repaints
 * every 100 ms and on its eleventh tick sets offset far negative.
 */
package org.cyridor.hello.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.Timer;
import java.util.TimerTask;

import org.cyridor.hello.MtWaveActivity;
import org.cyridor.hello.R;

public class RecordView extends AppCompatImageView{
    private Context context;
    private int strokeWidth = 2;        //边框宽
    private Path path = new Path();
    private Paint mPaint = new Paint();
    private int baseHeight = 0;
    private int baseWidth = 0;
    /**
     * Horizontal drag distance in pixels; onDraw adds rectHeightWithArc to it to get the bar's
     * right edge.
     */
    private int offset = 0;
    private int line;
    private RectF rect = new RectF();
    private int gapBetweenCircleAndInnerRect = 0;
    private int currentDrawedWidth = 0;
    private boolean isDrawText = true;
    private int innerRectWidth = 0;
    private Bitmap bitmap;
    private int rectHeightWithArc = 0;
    private int leftestCoordinate = 0;
    private int topestCoordinate = 0;
    private int rightestCoordinate = 0;
    private int bottomCoordinate = 0;
    private float xDown;
    private float xCurrent;
    private boolean iSlip;
    private static final  int TEXT_SIZE = 16;
    double count = 7;
    /**
     * Width granted by the parent's measure spec, which can differ from the measured width set in
     * onMeasure.
     */
    private int view_width;
    private Timer mTimer = null;
    private TimerTask mTask = null;
    protected boolean setFrame(int l, int t, int r, int b) {
        return super.setFrame(l, t, r, b);
    }
    /**
     * strokeWidth is converted from dp to pixels once, here, so every later use is already in
     * pixels; the icon bitmap is also decoded once and reused by every draw.
     */
    public RecordView(Context context, AttributeSet attr){
        super(context, attr);
        this.context = context;
        strokeWidth = dp2px(strokeWidth);
        bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.record_media);//获取资源图片
    }
    public RecordView(Context context){
        this(context,null);
        this.context = context;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        canvas.save();
        // The half-stroke shift keeps the top half of the outline, which is centred on the path,
        // from being cut off at the view's top.
        canvas.translate(getPaddingLeft(),getPaddingTop() + strokeWidth / 2);
        /**************draw rect border **************/
        currentDrawedWidth = offset + rectHeightWithArc;
        rect.setEmpty();
        int topEdgeEnd = 0;
        // Offset at or below zero: the cap is placed at the end of view_width, and the icon is
        // positioned from there.
        if(currentDrawedWidth <= rectHeightWithArc){
            rect.set(view_width-rectHeightWithArc,0,view_width,rectHeightWithArc);
            topEdgeEnd = view_width-rightestCoordinate;
            currentDrawedWidth = view_width;
        }else if(currentDrawedWidth >= rightestCoordinate){
            rect.set(rightestCoordinate - rectHeightWithArc,0,rightestCoordinate,rectHeightWithArc);
            topEdgeEnd = rightestCoordinate - rectHeightWithArc/2;
            currentDrawedWidth = rightestCoordinate;
        } else{
            // Otherwise the cap is a square from offset to offset + rectHeightWithArc and moves
            // with the finger; offset 50 and height 56 give a rect from 50 to 106.
            rect.set(offset, 0, currentDrawedWidth, rectHeightWithArc);
            topEdgeEnd = offset + rectHeightWithArc/2;
        }
        // Top edge to topEdgeEnd, a 180° arc from the top of rect round to its bottom, then back along
        // the bottom; the same path is filled red, then stroked black.
        path.reset();
        path.moveTo(0,0);
        path.lineTo(topEdgeEnd, 0);
        path.arcTo(rect,-90,180);
        path.lineTo(0,rectHeightWithArc);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.parseColor("#E64340"));
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path,mPaint);
        //画边框
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path,mPaint);

        //画图标
        int translateX = currentDrawedWidth - strokeWidth / 2 - gapBetweenCircleAndInnerRect - innerRectWidth - innerRectWidth / 2;
        int translateY = gapBetweenCircleAndInnerRect + strokeWidth / 2;
        canvas.translate(translateX, translateY);
        mPaint.reset();// 重置
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        rect.set(0,0,innerRectWidth,innerRectWidth);
        int bitmap_width=bitmap.getWidth();//获取图片宽度
        int bitmap_height=bitmap.getHeight();//获取图片高度
        rect.setEmpty();
        // A taller bitmap is scaled to innerRectWidth high and centred across it; a 48×72 bitmap
        // in a 36-px square gets scale 0.5 and width 24, and spans x 6 to 30.
        if(bitmap_height>innerRectWidth ){
            float scale = (float) innerRectWidth/(float)bitmap_height;
            float scaledWidth = bitmap_width*scale;
            float top = 0;
            float left =(innerRectWidth - scaledWidth)/2;
            float right = innerRectWidth/2+scaledWidth/2;
            Log.i("yy", bitmap_width + " " + bitmap_height+" "+innerRectWidth  + " " + scale);
            float bottom = innerRectWidth ;
            rect.set(left, top, right, bottom);
        }
        // A bitmap no taller than innerRectWidth is drawn at its own size, centered.
        if(bitmap_height<=innerRectWidth){
            float scaledWidth = bitmap_width;
            rect.set(innerRectWidth/2-scaledWidth/2, 0, (innerRectWidth+scaledWidth)/2, bitmap_height);
        }
        canvas.drawBitmap(bitmap, null,rect,mPaint);//绘制图片
        //画文字
        canvas.translate(0, innerRectWidth);
        String text = "";
        if(iSlip == true){
            text = (int)count + "秒后自动发送";
        } else{
            text = "右滑说话";
        }
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);//设置对齐方式
        // Text fills the height left under the icon minus 2 px, but the smaller of that and 16sp
        // is used.
        int textSize = baseHeight -translateY -innerRectWidth-2;
        textSize = sp2px(TEXT_SIZE) < textSize ? sp2px(TEXT_SIZE) : textSize;
        mPaint.setTextSize(textSize);
        // Places the text's vertical centre at gapBetweenCircleAndInnerRect/2 below the icon;
        // subtracting half the font height and the negative top metric turns that centre into a
        // baseline.
        int baseline = gapBetweenCircleAndInnerRect/2 - (mPaint.getFontMetricsInt().bottom - mPaint.getFontMetricsInt().top)/2 - mPaint.getFontMetricsInt().top;
        canvas.drawText(text,innerRectWidth/2,baseline,mPaint);
        //绘制右箭头
        int arrowsDis = dp2px(8);
        // Draws line strokes right of the bitmap rect, each 7dp higher and 3dp longer than the
        // last; a and b move together, so each stroke is horizontal.
        if(iSlip == true && line > 0){
            canvas.translate(rect.right + dp2px(3),0);
            mPaint.reset();
            mPaint.setStrokeWidth(dp2px(2));
            mPaint.setAntiAlias(true);
            mPaint.setColor(Color.BLACK);
            int a = 0;
            int b = 0;
            for(int i = 0;i < line;i++){
                canvas.drawLine(0,a,arrowsDis,b,mPaint);
                a = a - dp2px(7);
                arrowsDis = arrowsDis + dp2px(3);
                b = b - dp2px(7);
            }
        }
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        view_width = MeasureSpec.getSize(widthMeasureSpec);
        // Width is three times the content height plus horizontal padding; height 60 with no
        // padding gives 180.
        setMeasuredDimension(getPaddingLeft() + getPaddingRight() + (height - getPaddingTop() - getPaddingBottom()) * 3,height);
        // With a 4-px stroke and that height: baseHeight 52, baseWidth 176, rectHeightWithArc 56,
        // rightestCoordinate 178.
        baseHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - strokeWidth * 2;
        baseWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - strokeWidth;
        rectHeightWithArc = baseHeight + strokeWidth;
        leftestCoordinate = 0;
        topestCoordinate = 0;
        rightestCoordinate = baseWidth + strokeWidth/2;
        bottomCoordinate = baseHeight + strokeWidth;
        offset = view_width - rectHeightWithArc; //初始偏移为整个方框就剩下右边半圆
        int radius = baseHeight/2;
        // Side of the square inscribed in the cap's circle, radius·√2; radius 26 gives 36, so the
        // gap is 26 − 18 = 8.
        innerRectWidth =(int) Math.sqrt(radius * radius * 2);
        gapBetweenCircleAndInnerRect = radius - innerRectWidth/2;
    }
    private int dp2px(int dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
    }
    private int sp2px(int spValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, getResources().getDisplayMetrics());
    }
    /**
     * Returning true keeps MOVE and UP events coming after DOWN; positions are raw screen X.
     */
    public boolean onTouchEvent(final MotionEvent event) {
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopTimer();
                isDrawText = false;
                xDown = event.getRawX();
                xCurrent = event.getRawX();
                break;
            case MotionEvent.ACTION_UP:
                isDrawText = true;
                // Sends only on a rightward drag whose bar end passes twice baseHeight; with
                // baseHeight 52, that means beyond 104 px.
                if(xCurrent > xDown && currentDrawedWidth > baseHeight * 2){
                    if(mCallback != null)
                        mCallback.onSucc();
                    Intent i = new Intent(context, MtWaveActivity.class);
                    // Required when context is not an Activity, since starting an activity from
                    // another context needs a new task.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
                // (106 − 52)/10 gives −5, so the following draws take the offset ≤ 0 branch.
                offset = -(currentDrawedWidth - baseHeight) / 10;
                startTiemr();
                break;
            case MotionEvent.ACTION_MOVE:
                if(iSlip == false){
                    xCurrent = event.getRawX();
                    offset = (int)(xCurrent - xDown);
                    invalidate();
                }
                break;
            default:
                break;
        }
        return true;
    }
    /**
     * Static, so one callback is shared by every RecordView, and each setCallback replaces it for
     * all of them.
     */
    private static CallBack mCallback;

    public interface CallBack{
        void onSucc();
    }

    public static void setCallback(CallBack callback){
        mCallback = callback;
    }
    private synchronized void startTiemr(){
        // Stopping first clears mTimer, so the null check below holds and a new Timer runs each
        // task; a cancelled Timer cannot be rescheduled.
        stopTimer();
        mTask = new TimerTask() {
            // Tick counter; it shadows the count field that the countdown text reads.
            int count = 0;
            @Override
            public void run() {
                synchronized (RecordView.this) {
                    // Locks the same monitor as the synchronized methods, and drops ticks from a
                    // task that has already been replaced or cancelled.
                    if(mTask != this){
                        return;
                    }
                    if(count == 10){
                        offset = -10000;
                        // Runs on the Timer's thread, hence postInvalidate rather than invalidate.
                        postInvalidate();
                        stopTimer();
                    } else {
                        postInvalidate();
                        count++;
                    }
                }
            }
        };
        if(mTimer == null){
            mTimer = new Timer();
            mTimer.schedule(mTask,0,100);
        }
    }
    private synchronized void stopTimer(){
        if(mTimer != null){
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        if(mTask != null){
            mTask.cancel();
            mTask = null;
        }
    }

}
