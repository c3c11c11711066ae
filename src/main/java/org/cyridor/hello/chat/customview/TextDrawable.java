package org.cyridor.hello.chat.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import org.cyridor.hello.R;

/**
 * A text with an icon on its left whose size can be set (td_drawable_size); without a size the
 * icon keeps its own.
 */
public class TextDrawable extends AppCompatTextView {

    private int drawableSize;

    public TextDrawable(Context context) {
        this(context, null);
    }

    public TextDrawable(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextDrawable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextDrawable, defStyleAttr, 0);
        drawableSize = a.getDimensionPixelSize(R.styleable.TextDrawable_td_drawable_size, 0);
        Drawable left = a.getDrawable(R.styleable.TextDrawable_td_drawable_left);
        a.recycle();
        if (left != null) {
            putDrawableLeft(left);
        }
    }

    public void setDrawableLeft(int resId) {
        putDrawableLeft(ContextCompat.getDrawable(getContext(), resId));
    }

    private void putDrawableLeft(Drawable drawable) {
        if (drawable != null) {
            int width = drawableSize > 0 ? drawableSize : drawable.getIntrinsicWidth();
            int height = drawableSize > 0 ? drawableSize : drawable.getIntrinsicHeight();
            drawable.setBounds(0, 0, width, height);
        }
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawable, drawables[1], drawables[2], drawables[3]);
    }
}
