package org.cyridor.hello.chat.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyridor.library.image.ImageLoaderUtils;

import org.cyridor.hello.view.customview.CircleImageView;

/**
 * Small SOS panel shown above a user on the map: the user's icon, a description, name and
 * distance, and a help and a close button. The setters return this so they can be chained.
 */
public class SosDetailView extends LinearLayout {
    private CircleImageView ivIcon;
    private TextView tvDescription;
    private TextView tvInfo;
    private String name = "";
    private String distance = "";
    private ButtonClickListener listener;

    public SosDetailView(Context context) {
        this(context, null);
    }

    public SosDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    private void setupView(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        setPadding(dp2px(2), 0, dp2px(2), 0);

        ivIcon = new CircleImageView(context);
        addView(ivIcon, new LayoutParams(dp2px(20), dp2px(20)));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        tvDescription = newText(context, 0xFFE53935);
        tvInfo = newText(context, 0xFF333333);
        texts.addView(tvDescription);
        texts.addView(tvInfo);
        LayoutParams textsParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        textsParams.leftMargin = dp2px(2);
        addView(texts, textsParams);

        TextView tvHelp = newText(context, Color.WHITE);
        tvHelp.setText("帮助");
        tvHelp.setBackgroundColor(0xFFE53935);
        tvHelp.setPadding(dp2px(3), dp2px(1), dp2px(3), dp2px(1));
        tvHelp.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClickHelp();
            }
        });
        addView(tvHelp);

        TextView tvClose = newText(context, 0xFF757575);
        tvClose.setText("×");
        tvClose.setPadding(dp2px(3), 0, 0, 0);
        tvClose.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClickClose();
            }
        });
        addView(tvClose);
    }

    private TextView newText(Context context, int color) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        textView.setTextColor(color);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        return textView;
    }

    public SosDetailView setDescription(String description) {
        tvDescription.setText(description);
        return this;
    }

    public SosDetailView setIcon(String url) {
        ImageLoaderUtils.loadWithError(getContext(), url, ivIcon);
        return this;
    }

    public SosDetailView setIcon(Bitmap bitmap) {
        ivIcon.setImageBitmap(bitmap);
        return this;
    }

    public SosDetailView setName(String name) {
        this.name = name;
        tvInfo.setText(this.name + " " + distance);
        return this;
    }

    public SosDetailView setDistance(String distance) {
        this.distance = distance;
        tvInfo.setText(name + " " + this.distance);
        return this;
    }

    public SosDetailView setListener(ButtonClickListener listener) {
        this.listener = listener;
        return this;
    }

    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public interface ButtonClickListener {
        void onClickClose();

        void onClickHelp();
    }
}
