/*
 * Shows a top-anchored dialog with a title and scrollable content that cannot be cancelled, and
 * can read both aloud through VoiceManager's text-to-speech. A Builder collects the texts, flags
 * and dismissal callbacks. show() inflates the view, opens the dialog and starts speech. The
 * confirm button, an upward swipe past a quarter of the view's height, and the end of speech when
 * closeAfterRead is set all lead into dismiss(). dismiss() acts once per instance: it stops
 * speech, closes the dialog, then fires the configured runnables and the listener.
 */
package org.cyridor.hello.chat.utils;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyridor.library.StringUtils;

import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.R;
import org.cyridor.hello.chat.msgadapter.ParameterUtil;
import org.cyridor.hello.util.VoiceManager;

public class TitleTextWindow implements View.OnTouchListener, View.OnClickListener {
    private final Activity mContext;
    private LinearLayout linearLayout;
    private Dialog dialog;
    private WindowManager wm;

    private final String txid;
    private final String title;
    private final String content;
    private boolean isRead = false;
    private boolean closeAfterRead = false;
    private final Runnable bgAction;
    private final Runnable fgAction;
    private final Runnable action;
    private final DismissListener dismissListener;
    /**
     * Tag of the current speech request, compared with the tag in listener callbacks so events for
     * other utterances are ignored; it stays null until show() assigns it.
     */
    private String currTag;
    /**
     * Set by the first dismiss() call, so later calls from the button, the swipe or speech
     * completion do nothing.
     */
    private boolean dismissed = false;

    public interface DismissListener {
        void onDismiss();
    }

    TitleTextWindow(Builder builder) {
        mContext = builder.context;
        txid = builder.txid;
        title = builder.title;
        content = builder.content;
        isRead = builder.isRead;
        closeAfterRead = builder.closeAfterRead;
        action = builder.action;
        bgAction = builder.bgAction;
        fgAction = builder.fgAction;
        dismissListener = builder.listener;
    }
    
    /**
     * 实现立即显示动画
     */
    private void animShow() {
        // Slides the layout from one full measured height above its place down to zero over 200
        // ms, so the view must already be measured.
        ObjectAnimator animator = ObjectAnimator.ofFloat(linearLayout, "translationY", -linearLayout.getMeasuredHeight(), 0);
        animator.setDuration(200);
        animator.start();
    }

    /**
     * 停止朗读并关闭对话框
     */
    private void animDismiss() {
        // Speech is stopped before the early return below, so it stops even when the view is no
        // longer attached.
        if (isRead) VoiceManager.getInstance().stopTts();
        // If the layout was never created or has no parent, the dialog is left as it is.
        if (linearLayout == null || linearLayout.getParent() == null) return;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void show() {
        // The dialog is shown before speech starts; each call builds a new view and a new dialog.
        createTitleView();

        if (isRead) {
            if (closeAfterRead) {
                // The listener is registered before ttsText so the completion of this utterance
                // cannot be missed. It removes itself on completion, error or stop, and only
                // completion closes the window.
                VoiceManager.getInstance().addTtsListener(new VoiceManager.TTSListener() {
                    @Override
                    public void onTtsComplete(String tag) {
                        // currTag is null only before it is assigned below, so any tag is accepted
                        // in that span. The close is handed to mHandler and runs on its looper
                        // thread.
                        if (currTag == null || currTag.equals(tag)) {
                            VoiceManager.getInstance().removeTtsListener(this);
                            mHandler.sendEmptyMessage(20);
                        }
                    }

                    @Override
                    public void onTtsError(String tag) {
                        if (currTag == null || currTag.equals(tag)) {
                            VoiceManager.getInstance().removeTtsListener(this);
                        }
                    }

                    @Override
                    public void onStop(String tag) {
                        if (currTag == null || currTag.equals(tag)) {
                            VoiceManager.getInstance().removeTtsListener(this);
                        }
                    }

                    @Override
                    public void onPause(String tag) {/*do nothing*/}

                    @Override
                    public void onResume(String tag) {/*do nothing*/}
                });
            }
            // Without a text id, a fresh UUID tags the utterance. For example, title "Alert" with
            // content "Road closed" is spoken as "Alert Road closed".
            currTag = txid == null ? StringUtils.getUUID() : txid;
            VoiceManager.getInstance().ttsText(title + " " + content, false, currTag);
        }
    }

    public boolean isShow() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dismissed) return;
        dismissed = true;
        animDismiss();

        // After the dialog closes, the callbacks run in this order: action synchronously on the
        // caller's thread, fgAction posted to the main thread, bgAction queued on the network
        // executor, and last the listener, also synchronously.
        if (action != null) {
            action.run();
        }
        if (fgAction != null) {
            AppExecutors.getInstance().mainThread().post(fgAction);
        }
        if (bgAction != null) {
            AppExecutors.getInstance().networkIO().execute(bgAction);
        }

        if (dismissListener != null) dismissListener.onDismiss();
    }

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismiss();
        }
    };

    private void createTitleView() {
        // Inflated with a null parent, so explicit MATCH_PARENT and WRAP_CONTENT params are set
        // below.
        linearLayout = (LinearLayout) View.inflate(mContext, R.layout.header_toast, null);
        TextView tv_title = linearLayout.findViewById(R.id.title_text_window_title);
        TextView tv_content = linearLayout.findViewById(R.id.title_text_window_content);
        TextView confirm = linearLayout.findViewById(R.id.title_text_window_confirm);
        // Lets long content scroll inside its TextView.
        tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        tv_title.setOnClickListener(this);
        tv_content.setOnClickListener(this);
        confirm.setOnClickListener(this);
        
        tv_title.setText(title);
        tv_content.setText(content);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(params);
        linearLayout.setOnTouchListener(this);

        dialog = new Dialog(mContext, R.style.CustomDialogStyle);
        // Back presses and outside touches cannot close the dialog; it closes only through
        // dismiss().
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(linearLayout);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // The window takes the full screen width and is pinned to the top.
            lp.width = ParameterUtil.screenWidth(mContext); // 宽度
            dialogWindow.setAttributes(lp);
            dialogWindow.setGravity(Gravity.TOP);
            dialogWindow.setWindowAnimations(R.style.DialogTopmAnim); // 添加动画
        }

        dialog.show();
    }

    /**
     * Raw Y of the last ACTION_DOWN, the reference point for drag offsets.
     */
    private int downY;
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = (int) event.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                int moveY = (int) event.getRawY();
                int offsetY = moveY - downY;
                // Only upward drags move the view; downward offsets are ignored, so the panel
                // never moves below its resting place.
                if (offsetY < 0) {
                    linearLayout.setTranslationY(offsetY);
                }
                break;

            case MotionEvent.ACTION_UP:
                // Dismisses once the view is dragged up more than a quarter of its height. With a
                // 400 px view, a 120 px drag exceeds 100 and closes it, while an 80 px drag snaps
                // back to 0.
                if (Math.abs(linearLayout.getTranslationY()) > linearLayout.getMeasuredHeight() / 4D) {
                    dismiss();

                } else {
                    linearLayout.setTranslationY(0);
                }
                break;
        }

        // Returns true to consume every touch, so the drag keeps receiving move and up events.
        return true;
    }

    @Override
    public void onClick(View v) {
        // Title and content clicks match no case and do nothing.
        switch (v.getId()) {
            case R.id.title_text_window_confirm:
            case R.id.title_text_window_up_arrow:
                dismiss();
                break;
        }
    }

    /**
     * Collects the settings for a TitleTextWindow. Every field defaults to null or false, and
     * build() copies them into a new window unchanged.
     */
    public static class Builder{
        Activity context;
        String txid;
        String title;
        String content;
        boolean isRead = false;
        boolean closeAfterRead = false;
        Runnable bgAction;  // background thread on dismiss.
        Runnable fgAction;  // main thread on dismiss.
        Runnable action;    // current thread on dismiss.
        DismissListener listener;

        public Builder(){}

        public Builder context(Activity context) {
            this.context = context;
            return this;
        }

        public Builder textId(String txid) {
            this.txid = txid;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder dismissListener(DismissListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Sets whether the title and content are spoken when show() runs.
         */
        public Builder readWhenShowing(boolean readWhenShowing) {
            isRead = readWhenShowing;
            return this;
        }

        /**
         * Has effect only together with readWhenShowing(true).
         */
        public Builder closeAfterRead(boolean closeAfterRead) {
            this.closeAfterRead = closeAfterRead;
            return this;
        }

        public Builder backgroundAction(Runnable bgAction) {
            this.bgAction = bgAction;
            return this;
        }

        public Builder foregroundAction(Runnable fgAction) {
            this.fgAction = fgAction;
            return this;
        }

        public Builder currThreadAction(Runnable action) {
            this.action = action;
            return this;
        }

        public TitleTextWindow build() { return new TitleTextWindow(this); }
    }
}
