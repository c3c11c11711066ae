/*
 * Row that inflates channel_item into itself and shows an icon, a bold name and a hint. Content
 * comes from the XML attributes or from setChannelItem, which maps one of the four MODEL_
 * constants to a drawable and two string resources. Either way the values are only stored in
 * pending fields. onDraw copies them into the child views on the next draw and clears each field,
 * so each value is applied once.
 */
package org.cyridor.hello.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.cyridor.hello.R;

public class ChannelItemView2 extends LinearLayout {

	private String tv_name;
	private String tv_hint;
	private ColorStateList tv_color;
	private Drawable drawable;

	private TextView channel_tv_name;
	private TextView channel_tv_hint;
	private ImageView channel_img;

	public static final int MODEL_ROAD = 1;
	public static final int MODEL_TOWNSMEN = 2;
	public static final int MODEL_CUSTOM = 3;
	public static final int MODEL_NEAR = 4;
	private int type = 0;

	public ChannelItemView2(Context context) {
		super(context);
	}

	public ChannelItemView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Passing this as the root attaches the inflated views directly, so the findViewById calls
		// that follow find them.
		LayoutInflater.from(context).inflate(R.layout.channel_item, this);

		channel_tv_name = (TextView)findViewById(R.id.channel_tv_name);
		channel_tv_hint = (TextView)findViewById(R.id.channel_tv_hint);
		channel_img = (ImageView)findViewById(R.id.channel_img);

		setCustomAttributes(context, attrs);
		setWillNotDraw(false);
	}

	private void setCustomAttributes(Context context, AttributeSet attrs) {

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ChannelItemView);

		tv_name = a.getNonResourceString(R.styleable.ChannelItemView_ch_tv_name);
        tv_hint = a.getNonResourceString(R.styleable.ChannelItemView_ch_tv_hint);

		tv_color = a.getColorStateList(R.styleable.ChannelItemView_ch_color);
		// The starting icon is the LinearLayout divider drawable; when none is set it is null and
		// onDraw leaves the image view as inflated.
		drawable = getDividerDrawable();
		if (null!=tv_color){
			channel_tv_hint.setTextColor(tv_color);
		}
		a.recycle();

	}

	private void setItem(int res,String name,String hint){
		drawable = getResources().getDrawable(res);
		tv_name = name;
		tv_hint = hint;
	}

	/**
	 * Stores the new values without requesting a redraw, so they appear when the view next draws.
	 */
	public void setChannelItem(int type){
		int channel_img_id = 0;
		String channel_name = null;
		String channel_hint = null;
		switch (type){
			case MODEL_ROAD:
				channel_img_id = R.drawable.road;
				channel_name = getResources().getString(R.string.channel_road);
				channel_hint = getResources().getString(R.string.channel_road_hint);
				break;
			case MODEL_CUSTOM:
				channel_img_id = R.drawable.custom;
				channel_name = getResources().getString(R.string.channel_custom);
				channel_hint = getResources().getString(R.string.channel_custom_hint);
				break;
			case MODEL_NEAR:
				channel_img_id = R.drawable.near;
				channel_name = getResources().getString(R.string.channel_near);
				channel_hint = getResources().getString(R.string.channel_near_hint);
				break;
			case MODEL_TOWNSMEN:
				channel_img_id = R.drawable.townsmen;
				channel_name = getResources().getString(R.string.channel_townsmen);
				channel_hint = getResources().getString(R.string.channel_townsmen_hint);
				break;
			default:
				break;
		}

		// Any value other than the four constants, such as 0, leaves channel_img_id at 0 and
		// changes nothing.
		if (channel_img_id!=0){
			setItem(channel_img_id,channel_name,channel_hint);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int w = getWidth();
		int h = getHeight();
		// Before the first layout both sizes are 0, and returning here keeps the pending values
		// for a later draw.
		if(w==0&&h==0)
			return;

		channel_tv_name.getPaint().setFakeBoldText(true);
		if(null!=tv_name){
			channel_tv_name.setText(tv_name);
			tv_name = null;
		}
		if(null!=tv_hint){
			channel_tv_hint.setText(tv_hint);
			tv_hint = null;
		}
		if (null!=drawable){
			channel_img.setImageDrawable(drawable);
			drawable = null;
		}
	}
}
