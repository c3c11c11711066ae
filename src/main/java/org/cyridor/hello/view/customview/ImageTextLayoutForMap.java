/*
 * Builds a transparent vertical marker for map use, stacking three children: a circular image with
 * a thick border, a small pointer image, and a caption that starts hidden. All three constructors
 * lead to setupView, which adds the children in that top-to-bottom order and caches pixel sizes
 * derived from dp constants. The image can be set from either a Bitmap or a drawable resource id.
 * The getters expose the cached sizes, so code can measure the marker without laying it out.
 */
package org.cyridor.hello.view.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.cyridor.hello.R;

public class ImageTextLayoutForMap extends LinearLayout {

    private TextView textView;
    private CircleImageView imageView;
    /**
     * A 32 dp square, smaller than the 50 dp used by ImageTextLayout.
     */
    private int IMAGE_VIEW_WIDTH = 32;
    private static final int TEXT_VIEW_WIDTH = 130;
    private static final int TEXT_VIEW_HEIGHT = 25;
    private int exceededWidth;
    private int imageWidth;
    private int textHeight;
    /**
     * A 15 by 10 dp pointer image shown between the circle and the caption.
     */
    private ImageView imageViewPoint;

    public ImageTextLayoutForMap(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView(context);
    }

    public ImageTextLayoutForMap(Context context) {
        this(context, null);
    }

    public ImageTextLayoutForMap(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    final void setupView(Context context) {
        setBackgroundColor(Color.TRANSPARENT);
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // image view
        imageView = new CircleImageView(context);
        // A border of 4 in a fixed colour; setImageBorderColor later replaces both the width and
        // the colour.
        imageView.setBorderWidth(4);
        imageView.setBorderColor(Color.parseColor("#FF757591"));
        LayoutParams imageParams = new LayoutParams(dp2px(IMAGE_VIEW_WIDTH), dp2px(IMAGE_VIEW_WIDTH));
        imageParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(imageView, imageParams);

        // Added after the circle and before the caption, so it sits directly under the circular
        // image.
        imageViewPoint = new CircleImageView(context);
        LayoutParams pointParams = new LayoutParams(dp2px(15), dp2px(10));
        pointParams.gravity = Gravity.CENTER_HORIZONTAL;
        imageViewPoint.setImageResource(R.drawable.point_jiantou);
        addView(imageViewPoint, pointParams);

        //text view
        textView = new TextView(context);
        // Starts GONE and takes no space; setText does not change visibility, so callers must show
        // it themselves.
        textView.setVisibility(GONE);
        textView.setTextSize(14);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        // Unlike ImageTextLayout, no single-line setting is applied here, only END ellipsizing
        // inside a fixed 25 dp height.
        textView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams paramsText = new LayoutParams(dp2px(TEXT_VIEW_WIDTH), dp2px(TEXT_VIEW_HEIGHT));
        paramsText.gravity = Gravity.CENTER_HORIZONTAL;
        addView(textView, paramsText);

        // (130 - 32) / 2 = 49 dp on each side, computed with integer division before conversion to
        // pixels.
        exceededWidth = dp2px((TEXT_VIEW_WIDTH - IMAGE_VIEW_WIDTH) / 2);
        imageWidth = dp2px(IMAGE_VIEW_WIDTH);
        // Always reports the 25 dp caption height in pixels, even while the caption is GONE.
        textHeight = dp2px(TEXT_VIEW_HEIGHT);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextColor(int color){
        textView.setTextColor(color);
    }

    public void setBlod(){
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    public void setTextSize(int size){
        textView.setTextSize(size);
    }

    /**
     * Sets the border width to 3, down from the initial 4, when the colour changes.
     */
    public void setImageBorderColor(int color) {
        //可根据项目修改
        imageView.setBorderWidth(3);
        imageView.setBorderColor(color);
    }

    /**
     * Overload for a decoded bitmap; the resource-id overload below covers drawables.
     */
    public void setImageRes(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    public void setImageRes(int resId) {
        imageView.setImageResource(resId);
    }

    public int getExceededWidth() {
        return exceededWidth;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getTextHeight() {
        return textHeight;
    }

    /**
     * Truncates toward zero, e.g. 15 dp at density 2.75 gives 41.25 and returns 41.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }
}
