/*
 * Shows the chat screen's bottom speak bar and turns presses on its voice button into recording
 * start and stop calls to an IRecordingActionListener. A press held for 300 ms starts a recording,
 * and letting go stops it. While recording, a RecordView overlay counts down the remaining seconds
 * on the caller's Handler and ends the recording at zero. The same listener also receives the
 * clicks on the praise, gift and problem buttons. show must run before the other methods do
 * anything, and dismiss resets the bar so that show can build it again.
 */
package org.cyridor.hello.chat.record;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.MtApplication;
import org.cyridor.hello.R;
import org.cyridor.hello.chat.customview.TextDrawable;
import org.cyridor.hello.chat.msgadapter.ParameterUtil;
import org.cyridor.hello.util.StateData;
import org.cyridor.hello.util.ViewHelper;
import org.cyridor.hello.util.bluetooth.BluetoothScoUtil;
import org.cyridor.hello.view.customview.ImageTextButton;

public class NormalRecordMode implements IRecordMode , View.OnTouchListener{

    private RelativeLayout normalSpeckLayout=null;

    private LinearLayout ll_bottom;
    /**
     * Together with a non-null normalSpeckLayout, this gates nearly every method. show sets both
     * and dismiss clears both.
     */
    private boolean normalSpeckAdded = false;
    private ImageTextButton ivSpeak = null;
    private ImageTextButton ivHelp = null;
    private ImageTextButton ivWeb = null;
    private final ImageTextButton ivBbs = null;
    private final ImageTextButton ivPalyback = null;
    private RelativeLayout  rlMore;
    private ImageView iv_triangle;
    private TextView tv_more;
    private ImageView iv_twoline;
    private TextDrawable mTvAnchorPraise;
    private TextDrawable mTvGift;
    private TextDrawable mTvProblem;
    private IRecordingActionListener listener;
    private RecordView recordView = null;
    /**
     * Tick length in milliseconds for the on-screen countdown.
     */
    private static final int INTERVAL = 1000;
    private Handler handler=null;
    private Activity mActivity=null;
    /**
     * Remaining recording time in milliseconds. showRecordingView overwrites it and each tick of
     * updateRunnable lowers it by INTERVAL.
     */
    private int maxRecordTime=7000;
    private RelativeLayout mRootLayout=null;
    /**
     * Becomes true only when holdRunnable fires, which happens once the voice button has stayed
     * pressed for 300 ms. Each new press and each dismiss clear it.
     */
    private boolean holding=false;

    public NormalRecordMode(IRecordingActionListener listener) {
        this.listener=listener;
    }

    @Override
    public void show(Activity activity, RelativeLayout rootLayout) {
        // Only the first call after construction or after dismiss inflates and wires the bar.
        // Repeated calls do nothing.
        if (!normalSpeckAdded &&normalSpeckLayout==null) {
            ViewHelper.setScale(activity);
            normalSpeckLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.layout_chat_speak_bottom, null, false);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Pins the bar to the bottom edge of the root layout, full width, with its height set
            // by its content.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            rootLayout.addView(normalSpeckLayout, layoutParams);
            ivSpeak = normalSpeckLayout.findViewById(R.id.normal_bottom_voice);
            ll_bottom = (LinearLayout) normalSpeckLayout.findViewById(R.id.ll_bottom);
            iv_twoline = normalSpeckLayout.findViewById(R.id.iv_twoline);
            rlMore = (RelativeLayout) normalSpeckLayout.findViewById(R.id.rl_more);
            iv_triangle = normalSpeckLayout.findViewById(R.id.iv_triangle);
            tv_more = normalSpeckLayout.findViewById(R.id.tv_more);
            mTvAnchorPraise = normalSpeckLayout.findViewById(R.id.tv_anchor_praise);
            mTvGift = normalSpeckLayout.findViewById(R.id.tv_gift);
            mTvProblem = normalSpeckLayout.findViewById(R.id.tv_problem);
            mTvAnchorPraise.setOnClickListener(v -> {
                listener.onAnchorPraise(false);
            });
            // A long press reports true and returns true to consume the event, so the plain click
            // handler above does not fire as well.
            mTvAnchorPraise.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onAnchorPraise(true);
                    return true;
                }
            });
            mTvGift.setOnClickListener(v -> {
                listener.onGift();
            });
            mTvProblem.setOnClickListener(v -> {
                listener.onProblem();
            });
            rlMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showpopwindow(ll_bottom, iv_triangle, tv_more, iv_twoline);
                }
            });
            // Hold and release on the voice button go through onTouch below, not through a click
            // listener.
            ivSpeak.setOnTouchListener(this);
            normalSpeckAdded = true;
        }
    }

    /**
     * Countdown tick. Starting from 3000, the ticks show "2s", then "1s", and the third tick
     * reaches 0, shows "0s", hides the overlay and sends onRecordOver.
     */
    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            maxRecordTime -= INTERVAL;
            if (maxRecordTime > 0) {
                // 重新执行任务
                if(recordView!=null){
                    recordView.setText(maxRecordTime / 1000 + "s");
                }
                // Reposting itself keeps a single chain of ticks running until the time runs out
                // or dismissRecordingView removes it.
                handler.postDelayed(this, INTERVAL);
            } else {
                handler.removeCallbacks(updateRunnable);
                maxRecordTime = 0;
                if(recordView!=null){
                    recordView.setText(maxRecordTime / 1000 + "s");
                }
                // Only hides the overlay, so the RecordView stays available for the next
                // showRecordingView.
                dismissRecordingView(mActivity,mRootLayout);
                if(listener!=null)
                    listener.onRecordOver();
            }
        }
    };



    /**
     * onRecordOver is sent before removeRecordingView tears down the overlay.
     */
    @Override
    public void dismiss(Activity activity, RelativeLayout rootlayout) {
        if (this.normalSpeckAdded && normalSpeckLayout != null) {
            holding=false;
            if(listener!=null)
                listener.onRecordOver();
            removeRecordingView(activity,rootlayout);
            normalSpeckAdded = false;
            // The overlay goes first, while the references it needs are still set, and then the
            // bar itself is removed.
            rootlayout.removeView(normalSpeckLayout);
            StateData.setSpeed(true);
            ivSpeak = null;
            ivHelp = null;
            ivWeb = null;
            // Clearing the layout together with normalSpeckAdded lets the next show inflate a
            // fresh bar.
            normalSpeckLayout = null;
        }
    }

    /**
     * Stores the activity, root and handler for the tick's later use, resets the countdown and
     * posts the first tick one interval ahead.
     */
    @Override
    public void showRecordingView(Activity activity, RelativeLayout rootlayout, Handler handler,int millisRecordTime) {
        if (this.normalSpeckAdded && normalSpeckLayout != null) {
            this.mActivity=activity;
            this.mRootLayout=rootlayout;
            this.handler=handler;
            this.maxRecordTime=millisRecordTime;
            // Removes any pending tick before a new one is posted, so two chains never decrement
            // the same counter.
            dismissRecordingView(activity,rootlayout);
            // The first call builds the overlay and later calls reuse the hidden one. visible
            // passes the new duration, so the mode label follows it.
            if(recordView==null) {
                recordView = new RecordView(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.ALIGN_PARENT_BOTTOM, 0) {
                    @Override
                    protected void onClickSpeak() {
                        listener.onStartRecord(false);
                    }
                };
                recordView.addRecordView(activity, rootlayout, maxRecordTime,false);
            }else{
                recordView.visible(millisRecordTime);
            }
            // Integer division drops partial seconds. 30000 shows "30s" and 6500 shows "6s".
            recordView.setText(maxRecordTime/1000 + "s");
            handler.postDelayed(updateRunnable, INTERVAL);
        }
    }

    /**
     * Hides the overlay and stops the countdown without sending onRecordOver. handler is non-null
     * here because showRecordingView assigns it before recordView can exist.
     */
    @Override
    public void dismissRecordingView(Activity activity,RelativeLayout rootlayout) {
        if (this.normalSpeckAdded && normalSpeckLayout != null) {
            if(recordView!=null) {
                handler.removeCallbacks(updateRunnable);
                recordView.gone();
            }
        }
    }

    /**
     * Full teardown of the overlay. It also drops handler and activity references. This only
     * happens if an overlay was ever created.
     */
    private void removeRecordingView(Activity activity,RelativeLayout rootlayout) {
        if (this.normalSpeckAdded && this.normalSpeckLayout != null) {
            if(recordView!=null) {
                handler.removeCallbacks(updateRunnable);
                recordView.removeRecordView(activity, rootlayout);
                recordView = null;
                handler=null;
                mActivity=null;
                mRootLayout=null;
            }
        }
    }


    /**
     * Runs on the main thread 300 ms after ACTION_DOWN unless the release cancels it first.
     */
    private final Runnable holdRunnable=new Runnable() {
        @Override
        public void run() {
            holding=true;
            if(listener!=null){
                listener.onStartRecord(true);
            }
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(v.getId()==R.id.normal_bottom_voice){
            // Returning true on DOWN is what makes the button receive the later UP or CANCEL
            // events. holding is reset so that a previous press cannot count.
            if(event.getAction()== MotionEvent.ACTION_DOWN){
                holding=false;
                AppExecutors.getInstance().mainThread().postDelayed(holdRunnable,300);
                return true;
            }else if(event.getAction()== MotionEvent.ACTION_UP || event.getAction()== MotionEvent.ACTION_CANCEL){
                // A release within 300 ms cancels the pending hold, so onStartRecord(true) is
                // never sent. An UP still sends onStartRecord(false) in that case.
                AppExecutors.getInstance().mainThread().removeCallbacks(holdRunnable);
                // A cancelled press sends the stop only once the hold has started a recording.
                if(listener!=null && (holding || event.getAction()== MotionEvent.ACTION_UP)){
                    listener.onStartRecord(false);
                }
                return true;
            }
        }
        // Other actions, such as MOVE, and other views are left unconsumed.
        return false;
    }

    @Override
    public void bluetoothTurn(boolean turn) {
    }

    @Override
    public void headsetConnect(boolean turn) {
        // Passes the headset state on to BluetoothScoUtil, together with the application context.
        BluetoothScoUtil.getInstance().headsetConnect(MtApplication.getInstance(), turn);
    }

    @Override
    public int getHeight(Activity activity) {
        // The required height is the speak bar's height plus the chat list's height, both taken
        // from ParameterUtil.
        return ParameterUtil.normalSpeakViewHeight(activity)+ParameterUtil.chatRecycleViewHeight(activity);
    }

    /**
     * Empty hook for subclasses. The "more" click hands it the bottom row, triangle, label and
     * divider views.
     */
    protected void showpopwindow(View view_more_menu, ImageView iv, TextView tv, ImageView iv_line) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void changeChatMenu() {
        // The three menu fields are assigned in show, so this and changeLiveMenu need show to have
        // run first.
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
    public View getView() {
        return  normalSpeckLayout;
    }

    @Override
    public int getMenuHeight() {
        // getHeight returns 0 until the bar has been laid out, and after dismiss the layout
        // reference is null.
        return normalSpeckLayout.getHeight();
    }
}
