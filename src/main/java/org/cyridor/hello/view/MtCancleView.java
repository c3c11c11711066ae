/*
 * Close control that inflates dialog_cancle_view and counts down in its text view. initCancleView
 * must run first: it builds the inner timer bound to the text and image, and start, cancle and
 * setFlag all act on that timer. When the countdown ends, the text view is removed from the
 * layout, the layout's background is cleared and the image is shown at 36 dp with the cancle
 * drawable. Passing true to initCancleView shows that image from the start.
 */
package org.cyridor.hello.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyridor.library.yun.util.MtAppUtil;

import org.cyridor.hello.R;

public class MtCancleView extends LinearLayout {
	private Context context;
	private ImageView img;

	public MtCancleView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.dialog_cancle_view, this, true);
		layout = (RelativeLayout) findViewById(R.id.rlt_cancle);
		img = (ImageView) findViewById(R.id.img_cancle_view);
		tv = (TextView) findViewById(R.id.tv_cancle_view);
	}

	private RelativeLayout layout;
	private TextView tv;
	private MtCountDownTimer downTimer;

	public void initCancleView(long time, long interval,boolean flag){
		downTimer = new MtCountDownTimer(time, interval, tv, img);
		if(flag){
			img.getLayoutParams().height = MtAppUtil.dip2px(context, 36);
			img.getLayoutParams().width = MtAppUtil.dip2px(context, 36);
			img.setBackgroundResource(R.drawable.cancle);
		}
	}
	public void start(){
		if(null!=downTimer){
			downTimer.start();
		}
	}

	public void cancle(){
		if(null!=downTimer){
			downTimer.cancel();
		}
	}
	public void cancleView(){
		if(null!=layout){
			layout.removeAllViews();
		}
		cancle();
	}
	
	/**
	 * Throws a NullPointerException if called before initCancleView, as downTimer is still null.
	 */
	public void setFlag(boolean flag){
		downTimer.flag = flag;
	}

	class MtCountDownTimer extends CountDownTimer {

		private TextView view;
		private ImageView img;
		private boolean flag;

		/**
		 * @param millisInFuture
		 *            The number of millis in the future from the call to
		 *            {@link #start()} until the countdown is done and
		 *            {@link #onFinish()} is called.
		 * @param countDownInterval
		 *            The interval along the way to receive {@link #onTick(long)}
		 *            callbacks.
		 */
		MtCountDownTimer(long millisInFuture, long countDownInterval, TextView view, ImageView img) {
			super(millisInFuture, countDownInterval);
			this.view = view;
			this.img = img;
			this.flag = true;
		}

		@Override
		public void onFinish() {
			layout.removeView(view);
			layout.setBackground(null);
			img.getLayoutParams().height = MtAppUtil.dip2px(context, 36);
			img.getLayoutParams().width = MtAppUtil.dip2px(context, 36);
			img.setBackgroundResource(R.drawable.cancle);
			cancel();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Seconds come from integer division, e.g. 4500 ms left shows 4; the flag picks one of
			// the two messages and is true unless setFlag changes it.
			if (flag) {
				view.setText(millisUntilFinished / 1000 + "s后自动关闭");
			} else {
				view.setText(millisUntilFinished / 1000 + "s后手动关闭");
			}
		}

	}
}
