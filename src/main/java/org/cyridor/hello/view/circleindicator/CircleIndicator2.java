package org.cyridor.hello.view.circleindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import org.cyridor.hello.R;

/**
 * A row of dots, one per page; the dot of the current page is lit and grows a little when its page
 * is selected.
 */
public class CircleIndicator2 extends LinearLayout {

    private static final float SELECTED_SCALE = 1.3f;

    private final int dotSize;
    private final int dotMargin;
    private final int selectedColor;
    private final int unselectedColor;
    private int lastPosition = -1;

    public CircleIndicator2(Context context) {
        this(context, null);
    }

    public CircleIndicator2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleIndicator2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleIndicator2, defStyleAttr, 0);
        dotSize = a.getDimensionPixelSize(R.styleable.CircleIndicator2_ci_width, (int) (5 * density + 0.5f));
        dotMargin = a.getDimensionPixelSize(R.styleable.CircleIndicator2_ci_margin, (int) (4 * density + 0.5f));
        selectedColor = a.getColor(R.styleable.CircleIndicator2_ci_selected_color, Color.WHITE);
        unselectedColor = a.getColor(R.styleable.CircleIndicator2_ci_unselected_color, Color.parseColor("#66FFFFFF"));
        a.recycle();
    }

    /**
     * Replaces the dots with count new ones and lights the one at currentPosition.
     */
    public void createIndicators(int count, int currentPosition) {
        removeAllViews();
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(dotSize, dotSize);
            params.leftMargin = dotMargin;
            params.rightMargin = dotMargin;
            addView(dot, params);
            paint(dot, i == currentPosition);
        }
        lastPosition = currentPosition < count ? currentPosition : -1;
    }

    public void animatePageSelected(int position) {
        if (position == lastPosition) {
            return;
        }
        View last = lastPosition >= 0 ? getChildAt(lastPosition) : null;
        if (last != null) {
            paint(last, false);
            last.animate().scaleX(1f).scaleY(1f).setDuration(150).start();
        }
        View current = getChildAt(position);
        if (current != null) {
            paint(current, true);
            current.animate().scaleX(SELECTED_SCALE).scaleY(SELECTED_SCALE).setDuration(150).start();
        }
        lastPosition = position;
    }

    private void paint(View dot, boolean selected) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(selected ? selectedColor : unselectedColor);
        dot.setBackground(drawable);
    }
}
