/*
 * Builds a transparent vertical layout with a circular, white-bordered image centred above a white
 * caption, and sizes both children in dp converted to pixels. All three constructors lead to
 * setupView, which creates the children and caches three pixel measurements. The setters pass
 * straight through to the child views, and setImageRes loads the image from a URI string through
 * ImageLoaderUtils. The getters return the cached sizes, and mark is an extra string that the view
 * only stores.
 */
package org.cyridor.hello.view.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyridor.library.image.ImageLoaderUtils;

public class ImageTextLayout extends LinearLayout {

    private TextView textView;
    private CircleImageView imageView;
    /**
     * Size in dp, used for both the width and the height, so the image stays square; it is read
     * only during setupView.
     */
    private int IMAGE_VIEW_WIDTH = 50;
    private static final int TEXT_VIEW_WIDTH = 100;
    private static final int TEXT_VIEW_HEIGHT = 25;
    /**
     * Pixels by which the caption sticks out past the image on each side, e.g. (100 - 50) / 2 = 25
     * dp before conversion.
     */
    private int exceededWidth;
    private int imageWidth;
    private int textHeight;

    private String mark;

    public ImageTextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView(context);
    }

    public ImageTextLayout(Context context) {
        this(context, null);
    }

    public ImageTextLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Adds the image first and the caption second, and that order sets their top-to-bottom
     * placement in the vertical layout.
     */
    final void setupView(Context context) {
        setBackgroundColor(Color.TRANSPARENT);
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // image view
        imageView = new CircleImageView(context);
        imageView.setBorderWidth(1);
        imageView.setBorderColor(Color.WHITE);
        LayoutParams imageParams = new LayoutParams(dp2px(IMAGE_VIEW_WIDTH), dp2px(IMAGE_VIEW_WIDTH));
        imageParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(imageView, imageParams);

        //text view
        textView = new TextView(context);
        textView.setTextSize(12);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        // Single line plus END ellipsizing means a caption wider than 100 dp is cut off with an
        // ellipsis instead of wrapping.
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams paramsText = new LayoutParams(dp2px(TEXT_VIEW_WIDTH), dp2px(TEXT_VIEW_HEIGHT));
        paramsText.gravity = Gravity.CENTER_HORIZONTAL;
        addView(textView, paramsText);

        // The halving is integer division in dp before conversion, so an odd width difference
        // drops half a dp.
        exceededWidth = dp2px((TEXT_VIEW_WIDTH - IMAGE_VIEW_WIDTH) / 2);
        imageWidth = dp2px(IMAGE_VIEW_WIDTH);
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
     * Raises the border width from the 1 set in setupView to 3, along with the new colour.
     */
    public void setImageBorderColor(int color) {
        //可根据项目修改
        imageView.setBorderWidth(3);
        imageView.setBorderColor(color);
    }

    public void setImageRes(String uri) {
        ImageLoaderUtils.loadImageView(getContext(), uri, imageView);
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
     * The cast truncates, e.g. 25 dp at density 1.5 gives 37.5 and returns 37.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    public String getMark() {
        return mark;
    }

    /**
     * The layout itself never reads this value; it is only returned by getMark.
     */
    public void setMark(String mark) {
        this.mark = mark;
    }
}
