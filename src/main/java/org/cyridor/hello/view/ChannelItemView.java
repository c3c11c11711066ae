/*
 * Inflates the channel_item layout as a child row, reads its divider offsets, name, hint and hint
 * colour from ChannelItemView attributes, and paints grey vertical divider lines on itself. The
 * name and hint from XML are held in fields and copied into the child text views during the first
 * draw. The fields are then cleared, so later draws leave the texts alone.
 */
package org.cyridor.hello.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.cyridor.hello.R;

public class ChannelItemView extends LinearLayout {

	private String tv_name;
	private String tv_hint;
	private ColorStateList tv_color;
	
	private TextView channel_tv_name;
	private TextView channel_tv_hint;

    private int left = 0;
    private int right = 0;


	public ChannelItemView(Context context) {
		super(context);
	}

	public ChannelItemView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public ChannelItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addView(LayoutInflater.from(context).inflate(R.layout.channel_item, null));

		channel_tv_name = findViewById(R.id.channel_tv_name);
		channel_tv_hint = findViewById(R.id.channel_tv_hint);
        left = 0;
        right = 0;
		setCustomAttributes(context, attrs);
		
		// Without this a LinearLayout skips onDraw, so neither the dividers nor the pending texts
		// would appear.
		setWillNotDraw(false);
	}

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();
        if(w==0&&h==0)
            return;
        float x = getX();
        float y = getY();

        Paint paint = new Paint();
        paint.setStrokeWidth(3.0f);
        paint.setColor(Color.parseColor("#979797"));
        // Each line runs from 30 px below the top to 30 px above the bottom, e.g. 30 to 70 for a
        // height of 100. The left one sits at x = left, while the right one sits 3 px from the
        // right edge whatever the positive value of right.
        if(left>0)
        canvas.drawLine(left,30,left,h-30,paint);
        if(right>0)
        canvas.drawLine(w-3,30,w-3,h-30,paint);

        channel_tv_name.getPaint().setFakeBoldText(true);
        if(null!=tv_name){
            channel_tv_name.setText(tv_name);
            tv_name = null;
        }
        if(null!=tv_hint){
            channel_tv_hint.setText(tv_hint);
            tv_hint = null;
        }
    }

	private void setCustomAttributes(Context context, AttributeSet attrs) {

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ChannelItemView);

		left = a.getDimensionPixelSize(R.styleable.ChannelItemView_ch_left, 0);
        right = a.getDimensionPixelSize(R.styleable.ChannelItemView_ch_right, 0);

		tv_name = a.getNonResourceString(R.styleable.ChannelItemView_ch_tv_name);
        tv_hint = a.getNonResourceString(R.styleable.ChannelItemView_ch_tv_hint);

		tv_color = a.getColorStateList(R.styleable.ChannelItemView_ch_color);
		if (null!=tv_color){
			channel_tv_hint.setTextColor(tv_color);
		}
		
		a.recycle();
	
	}




}
