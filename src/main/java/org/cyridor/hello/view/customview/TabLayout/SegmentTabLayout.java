package org.cyridor.hello.view.customview.TabLayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.cyridor.hello.R;
import org.cyridor.hello.view.customview.TabLayout.listener.OnTabSelectListener;

/**
 * A row of equal tabs inside a rounded frame; the current tab is filled. Only a tap on a tab tells
 * the listener; setCurrentTab changes the tab silently.
 */
public class SegmentTabLayout extends LinearLayout {

    private int currentTab = 0;
    private OnTabSelectListener listener;
    private final int selectColor;
    private final int textSelectColor;
    private final int textUnselectColor;
    private final float cornerRadius;

    public SegmentTabLayout(Context context) {
        this(context, null);
    }

    public SegmentTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SegmentTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SegmentTabLayout, defStyleAttr, 0);
        // By default the current tab is a white block with dark text; the others show white text.
        selectColor = a.getColor(R.styleable.SegmentTabLayout_tl_indicator_color, Color.WHITE);
        textSelectColor = a.getColor(R.styleable.SegmentTabLayout_tl_textSelectColor, Color.parseColor("#333333"));
        textUnselectColor = a.getColor(R.styleable.SegmentTabLayout_tl_textUnselectColor, Color.WHITE);
        cornerRadius = a.getDimension(R.styleable.SegmentTabLayout_tl_corner_radius,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
        a.recycle();

        GradientDrawable frame = new GradientDrawable();
        frame.setCornerRadius(cornerRadius);
        frame.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()), selectColor);
        setBackground(frame);
    }

    public void setTabData(String[] titles) {
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(titles[i]);
            tab.setOnClickListener(v -> {
                if (currentTab == position) {
                    if (listener != null) {
                        listener.onTabReselect(position);
                    }
                } else {
                    setCurrentTab(position);
                    if (listener != null) {
                        listener.onTabSelect(position);
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        if (currentTab >= titles.length) {
            currentTab = 0;
        }
        updateTabs();
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
        updateTabs();
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    private void updateTabs() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == currentTab;
            tab.setTextColor(selected ? textSelectColor : textUnselectColor);
            if (selected) {
                GradientDrawable fill = new GradientDrawable();
                fill.setColor(selectColor);
                // Only the outer corners of the end tabs are rounded, so the fill meets the frame.
                float r = cornerRadius;
                float left = i == 0 ? r : 0;
                float right = i == count - 1 ? r : 0;
                fill.setCornerRadii(new float[]{left, left, right, right, right, right, left, left});
                tab.setBackground(fill);
            } else {
                tab.setBackground(null);
            }
        }
    }
}
