/*
 * Landscape speak panel. show inflates a bottom-left panel, wires its report, record, praise, gift
 * and problem buttons to listener callbacks, and treats its voice button as a press-and-hold
 * gesture. While attached, a scheduled task runs two UploadRuleRunnable rules every second and
 * forwards their triggers to triggerForUi; show, dismiss, onResume and onPause attach and detach
 * it behind one atomic flag. showRecordingView overlays a RecordView that counts down remaining
 * milliseconds each second on the caller's Handler and reports onRecordOver at zero. dismiss stops
 * the task, tears down the overlay and removes the panel.
 */
package org.cyridor.hello.chat.record;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyridor.library.log.JMLog;
import com.cyridor.library.yun.MtUserInfo;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.MtApplication;
import org.cyridor.hello.R;
import org.cyridor.hello.camera2.UploadRuleRunnable;
import org.cyridor.hello.chat.customview.TextDrawable;
import org.cyridor.hello.chat.msgadapter.ParameterUtil;
import org.cyridor.hello.util.StateData;
import org.cyridor.hello.util.ViewHelper;
import org.cyridor.hello.util.bluetooth.BluetoothScoUtil;
import org.cyridor.hello.view.customview.ImageTextButton;

public class LandRecordMode implements IRecordMode, View.OnTouchListener {

    /**
     * Countdown step in milliseconds, used both as the repost delay and as the amount taken off
     * maxRecordTime per tick.
     */
    private static final int INTERVAL = 1000;
    /**
     * Handle of the scheduled rule task; non-null only while attached, then cancelled and cleared
     * by detachAutoUpload.
     */
    private Future<?> future;
    private View mBtnRoadReport;
    private View mBtnReportViolation;
    private View mBtnRecord;

    private LinearLayout normalSpeckLayout = null;
    private boolean normalSpeckAdded = false;
    private ImageTextButton ivSpeak = null;
    private IRecordingActionListener listener;
    /**
     * Handed only to the gif rule each time the task is attached.
     */
    private final UploadRuleRunnable.Reporter reporter;
    private final Trigger triggerForUi;
    /**
     * Makes attach and detach act once per state change, so show followed by onResume schedules
     * one task, not two.
     */
    private final AtomicBoolean isTriggerAttached = new AtomicBoolean(false);
    private RecordView recordView = null;

    private Handler handler = null;
    private Activity mActivity = null;
    /**
     * Remaining recording time in milliseconds, set by showRecordingView, lowered by
     * updateRunnable and clamped at 0.
     */
    private int maxRecordTime = 7000;
    private RelativeLayout mRootLayout = null;
    private boolean holding = false;

    private TextDrawable mTvAnchorPraise;
    private TextDrawable mTvGift;
    private TextDrawable mTvProblem;

    public LandRecordMode(IRecordingActionListener listener, Trigger triggerForUi, UploadRuleRunnable.Reporter reporter) {
        this.listener = listener;
        this.triggerForUi = triggerForUi;
        this.reporter = reporter;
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
    public void bluetoothTurn(boolean isConnect) {

    }

    @Override
    public void show(Activity activity, RelativeLayout root) {
        if (!normalSpeckAdded && normalSpeckLayout == null) {
            ViewHelper.setScale(activity);
            normalSpeckLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.layout_land_chat_speak_bottom, null, false);
            //创建参数
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            //设置位置为底部
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // With ALIGN_PARENT_BOTTOM this pins the panel to the bottom-left corner of the root.
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            //将按到view添加到布局中
            root.addView(normalSpeckLayout, lp);

            initSpeakView();
            normalSpeckAdded = true;
            // Starts the rule task as soon as the panel is on screen; the flag keeps a later
            // onResume from adding a second task.
            attachAutoUpload();
        }
    }

    @Override
    public void dismiss(Activity activity, RelativeLayout root) {
        if (normalSpeckAdded && normalSpeckLayout != null) {
            // Order matters: the task stops, the listener hears onRecordOver, and the overlay is
            // removed while normalSpeckAdded is still true, since removeRecordingView returns
            // early once it is false.
            holding = false;
            detachAutoUpload();
            if (listener != null) {
                listener.onRecordOver();
            }
            removeRecordingView(activity, root);
            normalSpeckAdded = false;
            root.removeView(normalSpeckLayout);
            StateData.setSpeed(true);
            // Clearing the layout reference along with the flag lets a later show inflate and
            // attach a fresh panel.
            ivSpeak = null;
            normalSpeckLayout = null;
        }
    }

    @Override
    public View getView() {
        return normalSpeckLayout;
    }

    @Override
    public void headsetConnect(boolean isConnect) {
        // Passes the headset state to the Bluetooth SCO helper with the application context, not
        // the activity.
        BluetoothScoUtil.getInstance().headsetConnect(MtApplication.getInstance(), isConnect);
    }

    private void initSpeakView() {
        ivSpeak = normalSpeckLayout.findViewById(R.id.normal_bottom_voice);
        mBtnRoadReport = normalSpeckLayout.findViewById(R.id.ll_road_report);
        mBtnReportViolation = normalSpeckLayout.findViewById(R.id.ll_report_violation);
        mBtnRecord = normalSpeckLayout.findViewById(R.id.ll_record);
        mTvAnchorPraise = normalSpeckLayout.findViewById(R.id.tv_anchor_praise);
        mTvGift = normalSpeckLayout.findViewById(R.id.tv_gift);
        mTvProblem = normalSpeckLayout.findViewById(R.id.tv_problem);

        // Praise tells a tap (false) from a long click (true); the long click returns true, which
        // consumes it so no click follows.
        mTvAnchorPraise.setOnClickListener(view -> listener.onAnchorPraise(false));
        mTvAnchorPraise.setOnLongClickListener(v -> {
            listener.onAnchorPraise(true);
            return true;
        });
        mTvGift.setOnClickListener(view -> listener.onGift());
        mTvProblem.setOnClickListener(view -> listener.onProblem());
        mBtnRoadReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickRoadReport();
            }
        });
        mBtnReportViolation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickReportViolation();
            }
        });
        mBtnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickRecord();
            }
        });
        ivSpeak.setOnTouchListener(this);
    }
    @Override
    public void changeChatMenu() {
        // Chat menu hides the three live actions; needs show to have run, since initSpeakView
        // looks these views up.
        mTvAnchorPraise.setVisibility(View.GONE);
        mTvGift.setVisibility(View.GONE);
        mTvProblem.setVisibility(View.GONE);
    }

    @Override
    public void changeLiveMenu() {
        mTvAnchorPraise.setVisibility(View.VISIBLE);
        mTvGift.setVisibility(View.VISIBLE);
        mTvProblem.setVisibility(View.VISIBLE);
    }

    @Override
    public int getMenuHeight() {
        // Measured panel height; needs a shown panel and is 0 before the first layout pass.
        return normalSpeckLayout.getHeight();
    }
    /**
     * 长按说话
     */
    private final Runnable holdRunnable = new Runnable() {
        @Override
        public void run() {
            // Reached only when the finger stays down for the full 300 ms posted on ACTION_DOWN.
            holding = true;
            if (listener != null) {
                listener.onStartRecord(true);
            }
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        if (v.getId() == R.id.normal_bottom_voice) {
            // Consuming ACTION_DOWN makes the later UP or CANCEL of this gesture arrive here.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                holding = false;
                AppExecutors.getInstance().mainThread().postDelayed(holdRunnable, 300);
                return true;
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // Every release removes a pending hold and sends onStartRecord(false), after a
                // long press or a quick tap alike.
                AppExecutors.getInstance().mainThread().removeCallbacks(holdRunnable);
                if (listener != null) {
                    listener.onStartRecord(false);
                }
                return true;

            } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                // Cancellation reports only if holdRunnable already ran; a short press that is
                // cancelled sends nothing.
                AppExecutors.getInstance().mainThread().removeCallbacks(holdRunnable);
                if (holding && listener != null) {
                    listener.onStartRecord(false);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public int getHeight(Activity mActivity) {
        // Space for this mode: the normal speak panel plus the chat list, each sized by
        // ParameterUtil.
        return ParameterUtil.normalSpeakViewHeight(mActivity) + ParameterUtil.chatRecycleViewHeight(mActivity);
    }

    private void attachAutoUpload() {

        // Only the first caller builds and schedules the rules until the next detach resets the
        // flag.
        if (isTriggerAttached.compareAndSet(false, true)) {
            JMLog.i("attach auto");
            // Gaps and distances are read when attaching, so new values take effect on the next
            // attach. The normal rule triggers with normal true.
            final UploadRuleRunnable normalRule = new UploadRuleRunnable(MtUserInfo.getInstance().getCamGap(), MtUserInfo.getInstance().getCamDis(), new UploadRuleRunnable.Trigger() {
                @Override
                public void trigger() {
                    if (triggerForUi != null) {
                        triggerForUi.trigger(true);
                    }
                }
            }, "normal");
            // The gif rule triggers with normal false and is the only rule given the reporter.
            final UploadRuleRunnable gifRule = new UploadRuleRunnable(MtUserInfo.getInstance().getGifGap(), MtUserInfo.getInstance().getGifDis(), new UploadRuleRunnable.Trigger() {
                @Override
                public void trigger() {
                    if (triggerForUi != null) {
                        triggerForUi.trigger(false);
                    }
                }
            }, "gif");
            gifRule.setReporter(reporter);
            // Both rules run in turn inside one task, first after 1000 ms and then 1000 ms after
            // each run ends, so a slow run delays the next check instead of overlapping it.
            future = AppExecutors.getInstance().scheduler().scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    normalRule.run();
                    gifRule.run();
                }
            }, 1000, 1000, TimeUnit.MILLISECONDS);
        }
    }

    private void detachAutoUpload() {
        if (isTriggerAttached.compareAndSet(true, false)) {
            JMLog.i("detach auto");
            if (future != null) {
                // cancel(true) also interrupts a run in progress; clearing the handle lets the
                // next attach schedule a new task.
                future.cancel(true);
                future = null;
            }
        }
    }

    @Override
    public void showRecordingView(Activity mActivity, RelativeLayout mRootLayout, Handler handler, int remain) {
        // Acts only while the panel is shown; the handler is kept because the countdown posts on
        // it and dismiss and remove cancel on it.
        if (normalSpeckAdded && normalSpeckLayout != null) {
            this.mActivity = mActivity;
            this.mRootLayout = mRootLayout;
            this.handler = handler;
            this.maxRecordTime = remain;
            // Clears a countdown left from an earlier call so ticks never double up.
            dismissRecordingView(mActivity, mRootLayout);

            if (recordView == null) {
                // Built once and then only shown again; this overlay aligns to the parent bottom,
                // where the driver overlay is centred.
                recordView = new RecordView(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.ALIGN_PARENT_BOTTOM, 0) {
                    @Override
                    protected void onClickSpeak() {
                        listener.onStartRecord(false);
                    }
                };
                recordView.addRecordView(mActivity, mRootLayout, maxRecordTime, false);
            } else {
                recordView.visible(maxRecordTime);
            }
            recordView.setText(maxRecordTime / 1000 + "s");
            handler.postDelayed(updateRunnable, INTERVAL);
        }
    }

    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            // Trace with remain 6500: the label reads 6s, then 5s, 4s, 3s, 2s, 1s, and 0s at 500;
            // the next tick gives -500, which is clamped to 0 before the overlay hides and
            // onRecordOver is sent.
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
                // Hides the overlay before the listener hears onRecordOver.
                dismissRecordingView(mActivity, mRootLayout);
                if (listener != null) {
                    listener.onRecordOver();
                }
            }
        }
    };

    @Override
    public void dismissRecordingView(Activity mActivity, RelativeLayout mRootLayout) {
        if (normalSpeckAdded
                && normalSpeckLayout != null
                && recordView != null) {
            handler.removeCallbacks(updateRunnable);
            recordView.gone();
        }
    }

    /**
     * Clears every reference taken in showRecordingView.
     */
    private void removeRecordingView(Activity mActivity, RelativeLayout mRootLayout) {
        if (!normalSpeckAdded
                || normalSpeckLayout == null
                || recordView == null) {
            return;
        }
        // Cancels the pending tick before the handler reference is cleared below.
        handler.removeCallbacks(updateRunnable);
        recordView.removeRecordView(mActivity, mRootLayout);
        recordView = null;
        handler = null;
        this.mActivity = null;
        this.mRootLayout = null;
    }

    protected void showpopwindow(View parent, ImageView wave, TextView tv, ImageView speakLoading) {

    }


    /**
     * Callback that triggers an upload
     */
    public interface Trigger {
        /**
         * Triggers an upload
         */
        void trigger(boolean normal);
    }

}
