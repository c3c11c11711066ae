/*
 * Builds in code a vertical stack that looks like a map marker. A SosDetailView card sits on top,
 * a circular avatar below it, and a small pointer image at the bottom, with both images centered
 * horizontally. setupView creates the children and works out pixel sizes, which the getters expose
 * so callers can position the layout. setText fills the card, and the setImageRes overloads set
 * the avatar; the Bitmap overload also sets the card icon.
 */
package org.cyridor.hello.view.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyridor.library.yun.MtUserInfo;

import org.cyridor.hello.R;
import org.cyridor.hello.chat.customview.SosDetailView;

public class SosLayoutForMap extends LinearLayout {
    private CircleImageView imageView;
    private ImageView imageViewPoint;
    private SosDetailView sos;

    /**
     * Measured in dp and used only to work out exceededWidth; the card's real size comes from
     * dimension resources.
     */
    private static final int TEXT_VIEW_WIDTH = 130;
    private static final int TEXT_VIEW_HEIGHT = 25;
    /**
     * The avatar side length in dp, used for both width and height.
     */
    private int IMAGE_VIEW_WIDTH = 32;
    /**
     * How far the card reaches past the avatar on each side, in px.
     */
    private int exceededWidth;
    private int imageWidth;
    private int textHeight;

    public SosLayoutForMap(Context context) {
        this(context, null);
    }

    public SosLayoutForMap(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SosLayoutForMap(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView(context);
    }


    /**
     * Called from the constructor. Declaring it final means a subclass cannot change what runs
     * during construction.
     */
    final void setupView(Context context) {
        setBackgroundColor(0x00000000);
        this.setOrientation(VERTICAL);
        // These wrap-content parameters are replaced if a parent adds this view with its own
        // LayoutParams.
        this.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        sos = new SosDetailView(context);
        LayoutParams textp = new LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.sos_detail_layout_width)
                , context.getResources().getDimensionPixelSize(R.dimen.sos_detail_layout_height));
        addView(sos, textp);

        imageView = new CircleImageView(context);
        imageView.setVisibility(VISIBLE);
        // The raw value 4 is passed without dp2px conversion.
        imageView.setBorderWidth(4);
        imageView.setBorderColor(Color.parseColor("#FF757591"));
        LayoutParams imagep = new LayoutParams(dp2px(IMAGE_VIEW_WIDTH), dp2px(IMAGE_VIEW_WIDTH));
        imagep.gravity = Gravity.CENTER_HORIZONTAL;
        addView(imageView, imagep);

        imageViewPoint = new CircleImageView(context);
        // The pointer is also a CircleImageView, sized 15 by 10 dp.
        LayoutParams pointp = new LayoutParams(dp2px(15), dp2px(10));
        pointp.gravity = Gravity.CENTER_HORIZONTAL;
        imageViewPoint.setImageResource(R.drawable.point_jiantou);
        addView(imageViewPoint, pointp);

        // Integer division runs first: (130 - 32) / 2 = 49 dp, which is 98 px at density 2.
        exceededWidth = dp2px((TEXT_VIEW_WIDTH - IMAGE_VIEW_WIDTH) / 2);
        imageWidth = dp2px(IMAGE_VIEW_WIDTH);
        textHeight = dp2px(TEXT_VIEW_HEIGHT);
    }

    public void setText(String name, String distance) {
        // The description text is fixed. The icon first comes from the current user's image URL
        // and is replaced if setImageRes(Bitmap) is called later. Both button callbacks are empty,
        // so the card's close and help buttons do nothing here.
        sos.setDescription("有卡友需要你的帮助")
                .setIcon(MtUserInfo.getInstance().getImageUrl())
                .setName(name)
                .setDistance("相距：" + distance)
                .setListener(new SosDetailView.ButtonClickListener() {
                    @Override
                    public void onClickClose() {
                    }

                    @Override
                    public void onClickHelp() {
                    }
                });

    }

    public void setImageBorderColor(int borderColor) {
        // The border width is set to 3 whenever the color changes, in place of the 4 set during
        // setup.
        imageView.setBorderWidth(3);
        imageView.setBorderColor(borderColor);
    }

    public void setImageRes(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        // Only this overload updates the card icon; the resource-id overload changes the avatar
        // alone.
        sos.setIcon(bitmap);
    }

    public void setImageRes(int intRes) {
        imageView.setImageResource(intRes);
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

    private int dp2px(final int dp) {
        // The cast truncates the result. For example, 15 dp at density 1.5 gives 22.5, which
        // becomes 22 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
