/*
 * Text view that outlines itself with white corner brackets and shrinks its text until it fits the
 * width. The largest size is the text size at construction. Whenever the text or the width
 * changes, refitText steps down from it in 1 px steps on a separate paint, stopping at 8 px, and
 * applies the result in sp.
 */
package org.cyridor.hello.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CustomerTextView extends AppCompatTextView {

	public CustomerTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialise();
	}

	public CustomerTextView(Context context) {
		this(context, null);
	}

	public CustomerTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private Paint mTextPaint;

	private float mMaxTextSize;

	private static final float MIN_TEXT_SIZE = 8;


	private Paint paint = new Paint();

	@Override
	protected void onDraw(Canvas canvas) {

		paint.reset();
		Typeface fontFace = Typeface.create(Typeface.SANS_SERIF,
				Typeface.BOLD);
		paint.setTypeface(fontFace);
		float h = getHeight();
		float w = getWidth();
		paint.setColor(Color.WHITE);
		// Each corner bracket is 5 px thick with arms a third of the height long, e.g. with w 200
		// and h 60 the top-left arm covers x 0 to 20 and the top-right x 180 to 200; the text is
		// drawn afterwards, on top.
		canvas.drawRect(0, 0, h/3.00f, 5, paint);
		canvas.drawRect(w-h/3.00f, 0, w, 5, paint);

		canvas.drawRect(0, 0, 5, h/3.00f, paint);
		canvas.drawRect(0, h/3.00f*2, 5, h, paint);
		canvas.drawRect(w-5, 0, w, h/3.00f, paint);
		canvas.drawRect(w-5, h/3.00f*2, w, h, paint);

		canvas.drawRect(0, h-5, h/3.00f, h, paint);
		canvas.drawRect(w-h/3.00f, h-5, w, h, paint);

		super.onDraw(canvas);
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start,
			final int before, final int after) {
		refitText(text.toString(), this.getWidth());
		super.onTextChanged(text, start, before, after);
	}

	private void initialise() {

		mTextPaint = new TextPaint();
		mTextPaint.set(this.getPaint());
		mMaxTextSize = this.getTextSize();
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw,
			final int oldh) {
		if (w != oldw) {
			refitText(this.getText().toString(), w);
		}
	}

	private void refitText(final String text, final int textWidth) {

		// Zero width, as while the super constructor is still running and before initialise has
		// made mTextPaint, skips measuring.
		if (textWidth > 0) {
			final int availableWidth = textWidth - this.getPaddingLeft()
					- this.getPaddingRight();
			float trySize = mMaxTextSize;
			mTextPaint.setTextSize(trySize);
			while (mTextPaint.measureText(text) > availableWidth) {
				trySize -= 1;
				if (trySize <= MIN_TEXT_SIZE) {
					trySize = MIN_TEXT_SIZE;
					break;
				}
				mTextPaint.setTextSize(trySize);
			}
			// setTextSize(float) takes sp, so the pixel size is divided by scaledDensity, e.g. 30
			// px at 2.0 gives 15 sp.
			this.setTextSize(px2sp(getContext(), trySize));
		}
	}
	public static float px2sp(Context context, float pxValue) {  
	        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;  
	        return (pxValue / fontScale);  
	    } 
}
