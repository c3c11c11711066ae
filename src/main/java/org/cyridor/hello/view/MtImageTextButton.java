package org.cyridor.hello.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import org.cyridor.hello.R;

/**
 * A tile with an icon (id img) above a label (id tv), inflated from mt_image_text_button. The
 * screen that holds it sets the icon and the label.
 */
public class MtImageTextButton extends LinearLayout {

    public MtImageTextButton(Context context) {
        this(context, null);
    }

    public MtImageTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setClickable(true);
        LayoutInflater.from(context).inflate(R.layout.mt_image_text_button, this, true);
    }
}
