package org.cyridor.hello.cropper.cutter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.Nullable;

import com.cyridor.library.log.JMLog;

/**
 * 裁剪控件: shows a picture under a fixed crop frame of the given ratio. The picture can be dragged
 * and pinch-zoomed, and turned in steps of 90 degrees; it always covers the frame. shutter() cuts
 * the framed part out of the (turned) picture.
 */
public class YmageCutterView extends View {
    /** Longest side the source is decoded to. */
    private static final int MAX_SIDE = 2048;
    /** Share of the view's width or height the frame may take. */
    private static final float FRAME_SHARE = 0.85f;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final Matrix matrix = new Matrix();
    private final RectF frame = new RectF();
    private final ScaleGestureDetector scaleDetector;

    private float ratioW = 1;
    private float ratioH = 1;
    private Bitmap source;
    /** The source turned by degrees; the same object as source at 0 degrees. */
    private Bitmap rotated;
    private int degrees;
    private float lastX, lastY;
    private int lastPointer = -1;

    public YmageCutterView(Context context) {
        this(context, null);
    }

    public YmageCutterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        shadePaint.setColor(0x99000000);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                keepCovered();
                invalidate();
                return true;
            }
        });
    }

    /**
     * @param ratio "w:h", e.g. "16:9"; anything unreadable or not positive gives 1:1
     */
    public void setRatio(String ratio) {
        ratioW = 1;
        ratioH = 1;
        if (ratio != null) {
            String[] parts = ratio.split(":");
            if (parts.length == 2) {
                try {
                    float w = Float.parseFloat(parts[0].trim());
                    float h = Float.parseFloat(parts[1].trim());
                    if (w > 0 && h > 0) {
                        ratioW = w;
                        ratioH = h;
                    }
                } catch (NumberFormatException e) {
                    JMLog.w("bad crop ratio " + ratio);
                }
            }
        }
        layoutFrame();
        fitImage();
        invalidate();
    }

    /**
     * Decodes the picture at path, scaled down so its longest side is at most 2048.
     */
    public void setSrc(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample <<= 1;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            JMLog.e("can't decode " + path);
        }
        releaseRotated();
        if (source != null) {
            source.recycle();
        }
        source = bitmap;
        rotated = bitmap;
        degrees = 0;
        fitImage();
        invalidate();
    }

    /**
     * Shows the source turned clockwise by degrees (0, 90, 180 or 270), fitted to the frame again.
     */
    public void rotate(int degrees) {
        if (source == null) return;
        this.degrees = degrees % 360;
        releaseRotated();
        if (this.degrees == 0) {
            rotated = source;
        } else {
            Matrix turn = new Matrix();
            turn.postRotate(this.degrees);
            rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), turn, true);
        }
        fitImage();
        invalidate();
    }

    /**
     * Back to the unturned source, fitted to the frame.
     */
    public void reset() {
        rotate(0);
    }

    /**
     * The part of the picture inside the frame, or null when there is no picture.
     */
    @Nullable
    public Bitmap shutter() {
        if (rotated == null || rotated.isRecycled() || frame.isEmpty()) return null;
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) return null;
        RectF area = new RectF(frame);
        inverse.mapRect(area);
        int left = Math.max(0, Math.round(area.left));
        int top = Math.max(0, Math.round(area.top));
        int right = Math.min(rotated.getWidth(), Math.round(area.right));
        int bottom = Math.min(rotated.getHeight(), Math.round(area.bottom));
        if (right <= left || bottom <= top) return null;
        Bitmap crop = Bitmap.createBitmap(rotated, left, top, right - left, bottom - top);
        // createBitmap hands back the picture itself when the frame holds all of it; a copy keeps
        // the result alive after recyclebitmap().
        if (crop == rotated) {
            crop = rotated.copy(rotated.getConfig() != null ? rotated.getConfig() : Bitmap.Config.ARGB_8888, false);
        }
        return crop;
    }

    /**
     * Recycles the shown (turned) picture and the source; the view shows nothing afterwards.
     */
    public void recyclebitmap() {
        releaseRotated();
        if (source != null) {
            source.recycle();
            source = null;
        }
        rotated = null;
        invalidate();
    }

    private void releaseRotated() {
        if (rotated != null && rotated != source) {
            rotated.recycle();
        }
        rotated = source;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutFrame();
        fitImage();
    }

    /** Centres the largest frame of the ratio that fits in FRAME_SHARE of the view. */
    private void layoutFrame() {
        float maxW = getWidth() * FRAME_SHARE;
        float maxH = getHeight() * FRAME_SHARE;
        if (maxW <= 0 || maxH <= 0) {
            frame.setEmpty();
            return;
        }
        float w = maxW;
        float h = w * ratioH / ratioW;
        if (h > maxH) {
            h = maxH;
            w = h * ratioW / ratioH;
        }
        float l = (getWidth() - w) / 2f;
        float t = (getHeight() - h) / 2f;
        frame.set(l, t, l + w, t + h);
    }

    /** Scales the picture so it just covers the frame and centres it on the frame. */
    private void fitImage() {
        matrix.reset();
        if (rotated == null || frame.isEmpty()) return;
        float scale = Math.max(frame.width() / rotated.getWidth(), frame.height() / rotated.getHeight());
        matrix.postScale(scale, scale);
        matrix.postTranslate(frame.centerX() - rotated.getWidth() * scale / 2f,
                frame.centerY() - rotated.getHeight() * scale / 2f);
    }

    /** Grows the picture back to cover the frame and moves it so no gap shows inside the frame. */
    private void keepCovered() {
        if (rotated == null || frame.isEmpty()) return;
        RectF shown = new RectF(0, 0, rotated.getWidth(), rotated.getHeight());
        matrix.mapRect(shown);
        float need = Math.max(frame.width() / shown.width(), frame.height() / shown.height());
        if (need > 1f) {
            matrix.postScale(need, need, frame.centerX(), frame.centerY());
            shown.set(0, 0, rotated.getWidth(), rotated.getHeight());
            matrix.mapRect(shown);
        }
        float dx = 0, dy = 0;
        if (shown.left > frame.left) dx = frame.left - shown.left;
        else if (shown.right < frame.right) dx = frame.right - shown.right;
        if (shown.top > frame.top) dy = frame.top - shown.top;
        else if (shown.bottom < frame.bottom) dy = frame.bottom - shown.bottom;
        matrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (rotated == null) return false;
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastPointer = event.getPointerId(0);
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int index = event.findPointerIndex(lastPointer);
                if (index < 0) break;
                if (!scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX(index) - lastX, event.getY(index) - lastY);
                    keepCovered();
                    invalidate();
                }
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When the tracked finger lifts, another one takes over without a jump.
                int up = event.getActionIndex();
                if (event.getPointerId(up) == lastPointer) {
                    int next = up == 0 ? 1 : 0;
                    lastPointer = event.getPointerId(next);
                    lastX = event.getX(next);
                    lastY = event.getY(next);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastPointer = -1;
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rotated != null && !rotated.isRecycled()) {
            canvas.drawBitmap(rotated, matrix, bitmapPaint);
        }
        if (frame.isEmpty()) return;
        Path shade = new Path();
        shade.setFillType(Path.FillType.EVEN_ODD);
        shade.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        shade.addRect(frame, Path.Direction.CW);
        canvas.drawPath(shade, shadePaint);
        canvas.drawRect(frame, framePaint);
    }
}
