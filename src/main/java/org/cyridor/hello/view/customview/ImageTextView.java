/*
 * Wraps an inflated image-and-text layout and offers chainable setters for its icon, text and text
 * colour. Only the two-argument constructor inflates the layout and finds the children. With the
 * other constructors the child fields stay null, so every setter does nothing except return this.
 */
package org.cyridor.hello.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.cyridor.hello.R;

public class ImageTextView extends LinearLayout {

    private TextView vit_text;
    private ImageView vit_image;

    /**
     * Inflates nothing, so vit_text and vit_image remain null.
     */
    public ImageTextView(Context context) {
        super(context);
    }

    public ImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as the root attaches the inflated views directly as children of this
        // layout.
        inflater.inflate(R.layout.view_image_text,this);
        vit_text = findViewById(R.id.vit_text);
        vit_image = findViewById(R.id.vit_image);
    }

    public ImageTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ImageTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The null check covers construction through any constructor that skipped inflation; returning
     * this allows chained calls.
     */
    public ImageTextView setImageRes(int iconRes){
        if (null != vit_image) {
            vit_image.setImageResource(iconRes);
        }
        return this;
    }

    public ImageTextView setText(String text){
        if (null != vit_text) {
            vit_text.setText(text);
        }
        return this;
    }

    public ImageTextView setTextColor(int color){
        if (null != vit_text) {
            vit_text.setTextColor(color);
        }
        return this;
    }
}
