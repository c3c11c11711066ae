/*
 * Card that inflates card_view into itself and exposes setters for a round main image, an icon, a
 * main text, a hint and a title, each forwarding to one child view. The setters with and without
 * Default in their names reach the same image view and text view.
 */
package org.cyridor.hello.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.cyridor.hello.R;

public class MtCardView extends LinearLayout {
	private MtRoundImageView iv;
	private TextView tv;
	private View view;
	private ImageView icon;
	private TextView hint;
	private TextView tv_name_card;

	/**
	 * Used when declared in XML; inflates card_view like the code-built constructor and
	 * looks up its children.
	 */
	public MtCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Passing this with true attaches the inflated views to the card, so the lookups that
		// follow find them.
		LayoutInflater.from(context).inflate(R.layout.card_view, this, true);
		view = findViewById(R.id.rlt_main);
		iv = (MtRoundImageView) findViewById(R.id.img_icon_card);
		tv = (TextView) findViewById(R.id.tv_llt_card);
		icon = (ImageView) findViewById(R.id.img_logo_card);
		hint = (TextView) findViewById(R.id.tv_hint);
		tv_name_card = (TextView) findViewById(R.id.tv_name_card);
	}

	public MtCardView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.card_view, this, true);
		view = findViewById(R.id.rlt_main);
		iv = (MtRoundImageView) findViewById(R.id.img_icon_card);
		tv = (TextView) findViewById(R.id.tv_llt_card);
		icon = (ImageView) findViewById(R.id.img_logo_card);
		hint = (TextView) findViewById(R.id.tv_hint);
		tv_name_card = (TextView) findViewById(R.id.tv_name_card);
	}
	/**
	 * Returns the layout params of the inner rlt_main view, not of this card.
	 */
	public ViewGroup.LayoutParams getParams(){
		return   view.getLayoutParams();
	}
	public void setDefaultImageResource(int id) {
		iv.setImageResource(id);
	}
	
	public void setDefaultTextViewText(String text) {
		tv.setText(text);
	}
	
	public void setImageResource(int id) {
		iv.setImageResource(id);
	}

	public void setImageBitmap(Bitmap bitmap) {
		iv.setImageBitmap(bitmap);
	}
	/**
	 * Exposes the same round image view that the image setters use.
	 */
	public ImageView getIV(){
		return iv;
	}
	public void setIconImageResource(int id) {
		icon.setImageResource(id);
	}

	public void setText(String text) {
		tv.setText(text);
	}
	public void setHintText(String text) {
		hint.setText(text);
	}
	public void setTitleText(String text) {
		tv_name_card.setText(text);
	}

	/**
	 * Only the main text changes colour; the hint and title keep theirs.
	 */
	public void setTextColor(int color) {
		tv.setTextColor(color);
	}

}
