package org.cyridor.oauth.ui;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Shrinks the text in 1px steps from the size it had at construction so it fits the view's width
 * on one measure, stopping at MIN_TEXT_SIZE.
 */
public class JMAAutoSizeTextView extends AppCompatTextView {

    // Minimum text size for this text view
    private static final float MIN_TEXT_SIZE = 10;

    private Paint paint = new Paint();

    // Text size that is set from code. This acts as a starting point for
    // resizing
    private float mMaxTextSize;

    // Default constructor override
    public JMAAutoSizeTextView(Context context) {
        this(context, null);
    }

    // Default constructor when inflating from XML file
    public JMAAutoSizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    // Default constructor override
    public JMAAutoSizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialise();
    }

    // When text changes, refit it to the current width
    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        // getWidth() is 0 before the first layout, so refitText does nothing until onSizeChanged
        // supplies a real width.
        refitText(text.toString(), getWidth());
        super.onTextChanged(text, start, before, after);
    }

    private Paint mTextPaint;
    private void initialise() {
        mTextPaint = new TextPaint();
        mTextPaint.set(this.getPaint());
        // getTextSize() is in pixels, so every refit starts from this pixel size, not from the
        // last fitted size.
        mMaxTextSize = getTextSize();
    }

    // If the text view width changed, refit the text to the new width
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only a width change triggers a refit; a height-only change keeps the current size.
        if (w != oldw) {
            refitText(getText().toString(), w);
        }
    }

    private void refitText(String text, int textWidth) {
        if (textWidth > 0) {
            // Padding is subtracted so the text fits the content area.
            int availableWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();
            float trySize = mMaxTextSize;

            mTextPaint.setTextSize(trySize);
            // Example: starting at 40px, text that fits only at 33px or below ends at 33px. If it
            // still does not fit at 11px, the loop stops at MIN_TEXT_SIZE even though the text is
            // still too wide.
            while ((mTextPaint.measureText(text) > availableWidth)) {
                trySize -= 1;
                if (trySize <= MIN_TEXT_SIZE) {
                    trySize = MIN_TEXT_SIZE;
                    break;
                }
                mTextPaint.setTextSize(trySize);
            }

            // setTextSize(float) takes sp, so the pixel size is converted back. Example: 30px at
            // scaledDensity 3 gives 10sp.
            this.setTextSize(px2sp(getContext(), trySize));
        }
    }

    public static float px2sp(Context c, float pxValue) {
        return pxValue / c.getResources().getDisplayMetrics().scaledDensity;
    }
}
