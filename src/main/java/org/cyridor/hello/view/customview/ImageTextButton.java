package org.cyridor.hello.view.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.cyridor.hello.R;

/**
 * A button made of an icon above a short label.
 */
public class ImageTextButton extends LinearLayout {

    private final ImageView imageView;
    private final TextView textView;

    public ImageTextButton(Context context) {
        this(context, null);
    }

    public ImageTextButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);

        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageTextButton, defStyleAttr, 0);
        imageView.setImageDrawable(a.getDrawable(R.styleable.ImageTextButton_itb_icon));
        textView.setText(a.getText(R.styleable.ImageTextButton_itb_text));
        if (a.hasValue(R.styleable.ImageTextButton_itb_text_color)) {
            textView.setTextColor(a.getColorStateList(R.styleable.ImageTextButton_itb_text_color));
        }
        if (a.hasValue(R.styleable.ImageTextButton_itb_text_size)) {
            textView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
                    a.getDimension(R.styleable.ImageTextButton_itb_text_size, textView.getTextSize()));
        }
        a.recycle();
    }

    public void setIcon(int resId) {
        imageView.setImageResource(resId);
    }

    public void setIcon(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    public void setButtonText(CharSequence text) {
        textView.setText(text);
    }
}
