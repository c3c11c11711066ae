/*
 * A bottom popup with switch and cancel buttons that confirms by itself after a countdown.
 * showModeChooseView stores the listener, shows the popup and starts a one-second tick on the main
 * thread; each tick updates the tip text until the count runs out and then calls onConfirm.
 * Neither a button nor the countdown closes the popup: the listener must call dismiss, which also
 * stops the tick and drops the listener.
 */
package org.cyridor.hello.chat.customview;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.R;
import org.cyridor.hello.chat.msgadapter.ParameterUtil;
import org.cyridor.hello.chat.utils.PopWindowUtils;

public class ModeChooseView implements View.OnClickListener {

    private boolean isShowing = false;
    private PopWindowUtils popWindow;
    private PopButtonListener listener;
    //倒计时提示，10秒后自动切换
    private TextView tip = null;
    private static final String tip_text = "s后自动切换";

    /**
     * Reset to 11 on each show; the first tick, one second later, lowers it to 10 and shows
     * "10s后自动切换", and the eleventh tick, eleven seconds after showing, reaches 0.
     */
    private int initValue = 11;

    /**
     * One fixed Runnable instance, so removeCallbacks in dismiss finds the pending post; on
     * reaching 0 it calls onConfirm once and stops reposting.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            initValue--;
            if (initValue <= 0) {
                if (isShowing && popWindow != null && listener != null) {
                    listener.onConfirm();
                }
            } else {
                if (isShowing && popWindow != null && tip != null) {
                    String localTip = initValue + tip_text;
                    tip.setText(localTip);
                }
                AppExecutors.getInstance().mainThread().postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // This guard also makes button clicks after dismiss do nothing, since dismiss clears
        // listener.
        if (listener == null || popWindow == null  || !isShowing) {
            //未显示或监听为空，直接返回
            return;
        }
        int id = v.getId();
        if (id == R.id.mode_chooser_switch) {
            //确认切换
            listener.onConfirm();
        } else if (id == R.id.mode_chooser_cancel) {
            //取消弹窗
            listener.onCancel();
        }
    }

    public void showModeChooseView(Activity activity, RelativeLayout relativeLayout, PopButtonListener listener) {
        if (popWindow != null || isShowing) {
            //已经展示，直接返回
            return;
        }
        this.listener = listener;
        LayoutInflater inflater = LayoutInflater.from(activity);
        RelativeLayout layout = (RelativeLayout)inflater.inflate(R.layout.layout_change_mode, null, false);
        Button confirm = layout.findViewById(R.id.mode_chooser_switch);
        Button cancel = layout.findViewById(R.id.mode_chooser_cancel);
        tip = layout.findViewById(R.id.tv_switch_tip);
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);
        // Full screen width, height from ParameterUtil.driveSpeakViewHeight, and outside touches
        // do not dismiss it, so it closes only through dismiss.
        popWindow = new PopWindowUtils.PopupWindowBuilder(activity)
                .setView(layout)
                .size(ParameterUtil.screenWidth(activity), ParameterUtil.driveSpeakViewHeight(activity))
                .enableOutsideTouchableDissmiss(false)
                .setAnimationStyle(R.style.PopupAnimation)
                .create()
                .showAtLocation(relativeLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        isShowing = true;
        startAutoConfirm();
    }

    public void dismiss() {
        if (popWindow != null && isShowing) {
            tip = null;
            popWindow.dissmiss();
            popWindow = null;
            isShowing = false;
            listener = null;
            //取消自动决定
            AppExecutors.getInstance().mainThread().removeCallbacks(runnable);
        }
    }

    //开启自动决定
    private void startAutoConfirm() {
        initValue = 11;
        AppExecutors.getInstance().mainThread().postDelayed(runnable, 1000);
    }

    public interface PopButtonListener {

        void onConfirm();

        void onCancel();
    }

}
