/*
 * Shows short messages through one static AlarmDailog reference shared by all three methods. The
 * moment variant runs on the UI thread, reuses the current instance, and cancels it two seconds
 * after the latest call.
 */
package org.cyridor.hello.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class ToastUtils {
	private static AlarmDailog alarmDialog;
	private static int momentSeq;

	/**
	 * 显示短吐司
	 * @param context
	 * @param text
	 */
	public static void showShortToast(Context context, String text) {
		if (alarmDialog != null) {
			alarmDialog = null;
		}
		// Each call replaces the shared reference with a fresh instance, which a later
		// showMomentToast then reuses.
		alarmDialog = new AlarmDailog(context);
		alarmDialog.setShowText(text);
		alarmDialog.setDuration(Toast.LENGTH_SHORT);
		alarmDialog.show();
	}

	/**
	 * 显示长吐司
	 * @param context
	 * @param text
	 */
	public static void showLongToast(Context context, String text) {
		if (alarmDialog != null) {
			alarmDialog = null;
		}
		alarmDialog = new AlarmDailog(context);
		alarmDialog.setShowText(text);
		alarmDialog.show();
	}

	/**
	 * 弹出吐司
	 * @param activity
	 * @param context
	 * @param showMsg
	 */
	public static void showMomentToast(Activity activity, final Context context, final String showMsg) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (alarmDialog == null) {
					alarmDialog = new AlarmDailog(context);
					alarmDialog.setShowText(showMsg);
					alarmDialog.setDuration(Toast.LENGTH_SHORT);
					alarmDialog.show();
				} else {
					alarmDialog.setShowText(showMsg);
					alarmDialog.show();
				}

				final AlarmDailog shown = alarmDialog;
				// Only the newest call's delayed task cancels, so rapid calls keep the message up
				// until 2000 ms after the last one.
				final int seq = ++momentSeq;
				// Handler() binds to the current thread's looper, which is the UI thread inside
				// runOnUiThread.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (seq == momentSeq)
							shown.cancel();
					}
				}, 2000);
			}
		});
	}
}
