package org.cyridor.hello.chat.sweepstake;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.cyridor.library.yun.channel.OnlineUser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.cyridor.commonlibrary.pool.AppExecutors;

/**
 * A looping wheel of user names. totalScrollY is how far the wheel has turned in pixels; the row
 * at the middle of the view is the selected one. smoothScroll lines the nearest row up with the
 * middle in small steps (SmoothScrollTimerTask), which report through the handler: 1000 redraws,
 * 3000 tells that the wheel has stopped.
 */
public class LoopView extends View {

    public enum ACTION {
        DAGGLE
    }

    private static final int MSG_INVALIDATE = 1000;
    private static final int MSG_SELECTED = 3000;
    private static final float TEXT_SIZE_SP = 20;
    /**
     * Row height as a multiple of the text size.
     */
    private static final float LINE_SPACING = 2.2f;

    public int totalScrollY;
    public OnItemSelectedListener onItemSelectedListener;
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_INVALIDATE) {
                invalidate();
            } else if (msg.what == MSG_SELECTED && onItemSelectedListener != null) {
                postDelayed(new OnItemSelectedRunnable(LoopView.this), 200L);
            }
        }
    };

    private final List<OnlineUser> items = new ArrayList<>();
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int itemHeight;
    private int initPosition;
    private ScheduledFuture<?> mFuture;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TEXT_SIZE_SP * context.getResources().getDisplayMetrics().scaledDensity;
        centerPaint.setTextSize(textSize);
        centerPaint.setColor(Color.parseColor("#FF333333"));
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setFakeBoldText(true);
        outerPaint.setTextSize(textSize * 0.8f);
        outerPaint.setColor(Color.parseColor("#FFAFAFAF"));
        outerPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.parseColor("#FFFF681E"));
        linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        itemHeight = (int) (textSize * LINE_SPACING);
    }

    public void setItems(List<OnlineUser> list) {
        items.clear();
        items.addAll(list);
        invalidate();
    }

    public void setInitPosition(int initPosition) {
        this.initPosition = initPosition;
        totalScrollY = 0;
        invalidate();
    }

    /**
     * Index of the row at the middle, counted from the start of the list.
     */
    public int getSelectedItem() {
        if (items.isEmpty()) {
            return -1;
        }
        int rows = Math.round((float) totalScrollY / itemHeight);
        return mod(initPosition + rows, items.size());
    }

    public void smoothScroll(ACTION action) {
        cancelFuture();
        int offset = mod(totalScrollY, itemHeight);
        offset = offset > itemHeight / 2 ? itemHeight - offset : -offset;
        mFuture = AppExecutors.getInstance().scheduler().scheduleWithFixedDelay(
                new SmoothScrollTimerTask(this, offset), 0, 10, TimeUnit.MILLISECONDS);
    }

    public void cancelFuture() {
        if (mFuture != null && !mFuture.isCancelled()) {
            mFuture.cancel(true);
            mFuture = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (items.isEmpty()) {
            return;
        }
        int centerY = getHeight() / 2;
        int centerX = getWidth() / 2;
        // Whole rows turned, and how far the wheel is into the next row.
        int partial = mod(totalScrollY, itemHeight);
        int rows = (totalScrollY - partial) / itemHeight;
        int half = centerY / itemHeight + 1;
        for (int i = -half; i <= half + 1; i++) {
            OnlineUser user = items.get(mod(initPosition + rows + i, items.size()));
            // Turning the wheel moves the rows up.
            float rowCenter = centerY + i * itemHeight - partial;
            boolean center = Math.abs(rowCenter - centerY) < itemHeight / 2f;
            Paint paint = center ? centerPaint : outerPaint;
            float baseline = rowCenter - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(user.nickName == null ? "" : user.nickName, centerX, baseline, paint);
        }
        float top = centerY - itemHeight / 2f;
        float bottom = centerY + itemHeight / 2f;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);
    }

    /**
     * Remainder that is never negative, for a wheel turned backwards.
     */
    private static int mod(int value, int divisor) {
        return ((value % divisor) + divisor) % divisor;
    }
}
