/*
 * Driver-mode speak panel. show inflates a bottom-aligned layout into the host root and wires its
 * close and report buttons to listener callbacks, while the speak button is handled as a
 * press-and-hold gesture. showRecordingView overlays a RecordView and counts its remaining
 * milliseconds down once a second on the caller's Handler, sending onRecordOver when the count
 * reaches zero. dismiss ends recording, tears down the overlay and removes the panel.
 * driverSpeckAdded and driverSpeakLayout together gate every panel and overlay method, and attach
 * and detach of auto upload are flag guarded so each logs once per state change.
 */
package org.cyridor.hello.chat.record;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyridor.library.log.JMLog;

import java.util.concurrent.atomic.AtomicBoolean;

import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.R;
import org.cyridor.hello.camera2.UploadRuleRunnable;
import org.cyridor.hello.chat.msgadapter.ParameterUtil;
import org.cyridor.hello.util.StateData;

public class DriverRecordMode implements IRecordMode, View.OnClickListener, View.OnTouchListener {

    /**
     * Countdown step in milliseconds: it is both the repost delay and the amount subtracted per
     * tick, so the shown seconds fall by one each tick.
     */
    private static final int INTERVAL = 1000;
    private RelativeLayout driverSpeakLayout = null;
    private TextView tv_title = null;
    private TextView tv_close = null;
    private RelativeLayout tvRoadConditionsReport = null;
    private RelativeLayout tvReportInfringe = null;
    private RelativeLayout tv_click_say = null;
    private RelativeLayout tvCertificatedAccident = null;
    /**
     * True between a successful show and dismiss; the overlay methods check it together with
     * driverSpeakLayout.
     */
    private boolean driverSpeckAdded = false;
    private final GuideView guideView = null;
    private IRecordingActionListener listener;
    private UploadRuleRunnable.Trigger triggerForUi;
    /**
     * Atomic flag so attach and detach only act on a real state change; show followed by onResume
     * attaches once, not twice.
     */
    private final AtomicBoolean isTriggerAttached = new AtomicBoolean(false);
    private RecordView recordView = null;
    private Handler handler = null;
    private Activity mActivity = null;
    /**
     * Remaining recording time in milliseconds, replaced by each showRecordingView and lowered by
     * updateRunnable; 7000 only holds before the first call.
     */
    private int maxRecordTime = 7000;
    private RelativeLayout mRootLayout = null;
    /**
     * Set by holdRunnable once a press lasts past the hold delay; ACTION_CANCEL sends
     * onStartRecord(false) only when this is true.
     */
    private boolean holding = false;

    public DriverRecordMode(IRecordingActionListener listener, UploadRuleRunnable.Trigger triggerForUi) {
        this.listener = listener;
        this.triggerForUi = triggerForUi;
    }

    @Override
    public void onResume() {
        attachAutoUpload();
    }

    @Override
    public void onPause() {
        detachAutoUpload();
    }

    @Override
    public void show(Activity activity, RelativeLayout mRoot) {
        // Inflates only once; a repeated show while the panel is present does nothing.
        if (!driverSpeckAdded && driverSpeakLayout == null) {
            context = activity;
            driverSpeakLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.layout_speak_place, null, false);
            //创建参数
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            //设置位置为底部
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // 关闭布局过渡动画
            mRoot.setLayoutTransition(null);
            //将按到view添加到布局中
            mRoot.addView(driverSpeakLayout, lp);

            initSpeakView();

            driverSpeckAdded = true;
            attachAutoUpload();
        }
    }

    @Override
    public void dismiss(Activity activity, RelativeLayout mRoot) {
        if (driverSpeckAdded && driverSpeakLayout != null) {
            // Clears the hold state, stops auto upload and tells the listener recording is over
            // before the overlay and panel are torn down.
            holding = false;
            detachAutoUpload();
            triggerForUi = null;
            if(listener != null) {
                listener.onRecordOver();
            }
            // Must run before driverSpeckAdded is cleared, because removeRecordingView returns
            // early once that flag is false.
            removeRecordingView(activity, mRoot);

            driverSpeckAdded = false;
            mRoot.setLayoutTransition(null);
            mRoot.removeView(driverSpeakLayout);
            StateData.setSpeed(false);
        }
    }

    @Override
    public View getView() {
        return driverSpeakLayout;
    }

    private void initSpeakView() {
        tv_title = driverSpeakLayout.findViewById(R.id.tv_title);
        tv_close = driverSpeakLayout.findViewById(R.id.tv_close);
        tvRoadConditionsReport=driverSpeakLayout.findViewById(R.id.tv_road_conditions_report);
        tvReportInfringe=driverSpeakLayout.findViewById(R.id.tv_report_infringe);
        tvCertificatedAccident=driverSpeakLayout.findViewById(R.id.tv_certificated_accident);
        tv_click_say = driverSpeakLayout.findViewById(R.id.tv_click_say);

        tv_close.setOnClickListener(this);
        tvRoadConditionsReport.setOnClickListener(this);
        tvReportInfringe.setOnClickListener(this);
        tvCertificatedAccident.setOnClickListener(this);

        tv_click_say.setOnTouchListener(this);
    }



    private void attachAutoUpload() {
        if (isTriggerAttached.compareAndSet(false, true)) {
            JMLog.i("attach auto");
        }
    }

    private void detachAutoUpload() {
        if (isTriggerAttached.compareAndSet(true, false)) {
            JMLog.i("detach auto");
        }
    }

    @Override
    public void changeChatMenu() {

    }

    @Override
    public void changeLiveMenu() {

    }

    @Override
    public int getMenuHeight() {
        // Measured height of the inflated panel; needs show to have run first, and is 0 until
        // Android has laid the panel out.
        return driverSpeakLayout.getHeight();
    }

    @Override
    public void bluetoothTurn(boolean isConnect) {

    }



    @Override
    public int getHeight(Activity mActivity) {
        // Space reserved for this mode: the driver speak panel plus the chat list, both sized by
        // ParameterUtil for the given activity.
        return ParameterUtil.driveSpeakViewHeight(mActivity)+ ParameterUtil.chatRecycleViewHeight(mActivity);
    }

    @Override
    public void showRecordingView(Activity mActivity, RelativeLayout mRootLayout, Handler handler, int remain) {
        // Acts only while the panel is shown. The handler is kept because updateRunnable reposts
        // on it and dismiss and remove cancel on it.
        if (driverSpeckAdded && driverSpeakLayout != null) {
            this.mActivity = mActivity;
            this.mRootLayout = mRootLayout;
            this.handler = handler;
            this.maxRecordTime = remain;
            // Cancels any countdown left from an earlier call, so only one updateRunnable chain
            // runs at a time.
            dismissRecordingView(mActivity, mRootLayout);

            // The overlay is built once and reused; later calls only make it visible again with
            // the new time.
            if (recordView == null) {
                recordView = new RecordView(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.CENTER_IN_PARENT, 0) {
                    @Override
                    protected void onClickSpeak() {
                        // Tapping speak inside the overlay sends the same onStartRecord(false) as
                        // releasing the speak button.
                        listener.onStartRecord(false);
                    }
                };
                recordView.addRecordView(mActivity, mRootLayout, maxRecordTime, false);
            } else {
                recordView.visible(maxRecordTime);
            }
            // Whole seconds, rounded down by integer division: remain 7500 shows 7s.
            recordView.setText(maxRecordTime / 1000 + "s");
            handler.postDelayed(updateRunnable, INTERVAL);
        }
    }

    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            // Trace with remain 7000: the label reads 7s, then 6s, 5s and so on each second; once
            // it reads 1s, the next tick reaches 0, shows 0s, hides the overlay and calls
            // onRecordOver. With 7500 the label runs 7s down to 0s at 500, and the last tick's
            // -500 is clamped to 0.
            maxRecordTime = maxRecordTime - INTERVAL;
            if (maxRecordTime > 0) {
                if (recordView != null) {
                    recordView.setText(maxRecordTime / 1000 + "s");
                }
                handler.postDelayed(this, INTERVAL);
            } else {
                handler.removeCallbacks(this);

                maxRecordTime = 0;
                if (recordView != null) {
                    recordView.setText(maxRecordTime / 1000 + "s");
                }
                dismissRecordingView(mActivity, mRootLayout);
                if (listener != null) {
                    listener.onRecordOver();
                }
            }
        }
    };

    @Override
    public void dismissRecordingView(Activity activity, RelativeLayout mRootLayout) {
        // Hides rather than removes the overlay so showRecordingView can reuse it, and cancels the
        // pending tick so none fires on a hidden view.
        if (driverSpeckAdded
                && mRootLayout != null
                && recordView != null) {
            handler.removeCallbacks(updateRunnable);
            recordView.gone();
        }
    }

    /**
     * Drops the record view and every reference taken in showRecordingView.
     */
    private void removeRecordingView(Activity activity, RelativeLayout container) {
        if (!driverSpeckAdded
                || driverSpeakLayout == null
                || recordView == null) {
            return;
        }
        // The countdown is cancelled before the handler reference it was posted on is cleared
        // below.
        handler.removeCallbacks(updateRunnable);
        // Removes the overlay from the root stored by showRecordingView.
        recordView.removeRecordView(activity, mRootLayout);
        recordView = null;
        handler = null;
        mActivity = null;
        mRootLayout = null;
    }

    @Override
    public void headsetConnect(boolean isConnect) {

    }
    /**
     * 长按说话
     */
    private final Runnable holdRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs only if the finger stays down for the 300 ms delay posted on ACTION_DOWN, which
            // marks the gesture as a long press.
            holding = true;
            if (listener != null) {
                listener.onStartRecord(true);
            }
        }
    };

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (view.getId() == R.id.tv_click_say) {
            // Returning true on ACTION_DOWN claims the gesture, so its later UP or CANCEL reaches
            // this listener.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                holding = false;
                AppExecutors.getInstance().mainThread().postDelayed(holdRunnable, 300);
                return true;
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // Any release removes a pending hold and sends onStartRecord(false), whether or
                // not holdRunnable already sent onStartRecord(true).
                AppExecutors.getInstance().mainThread().removeCallbacks(holdRunnable);
                if(listener != null) {
                    listener.onStartRecord(false);
                }
                return true;

            } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                // A cancelled gesture sends onStartRecord(false) only when a long press had
                // already started; a cancelled short press sends nothing.
                AppExecutors.getInstance().mainThread().removeCallbacks(holdRunnable);
                if (holding && listener != null) {
                    listener.onStartRecord(false);
                }
                return true;
            }
        }
        return false;
    }

    private Context context;

    @Override
    public void onClick(View v) {
        // Each panel button forwards to its own listener callback; clicks from any other id are
        // ignored.
        int id = v.getId();
        if (id == R.id.tv_close) {
            if (listener != null) {
                listener.onRequestExitDriverMode();
            }
        } else if (id == R.id.tv_road_conditions_report) {
            if (listener != null) {
                listener.onRoadConditionsReport();
            }
        } else if (id == R.id.tv_report_infringe) {
            if (listener != null) {
                listener.onReportInfringe();
            }
        } else if (id == R.id.tv_certificated_accident) {
            if (listener != null) {
                listener.onCertificatedAccident();
            }
        }
    }
}
