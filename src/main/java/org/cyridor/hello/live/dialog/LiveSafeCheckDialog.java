/*
 * Presents a check-in request described by a LiveCheckSignModel in a modal dialog, counts down its
 * hold time and reports the outcome to the server. The window is sized and the views are bound
 * first, then filled from the model, and the timer is started. The submit button and a device key
 * named "Y" report type 1, while timer expiry reports type 2. Each report runs on a network
 * thread, then the main thread shows a toast and dismisses the dialog, while back presses are
 * ignored.
 */
package org.cyridor.hello.live.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyridor.library.gps.Gps;
import com.cyridor.library.yun.net.http.request.NetWrapper;
import com.cyridor.library.yun.net.socket.data.chat.LiveCheckSignModel;
import com.luck.picture.lib.tools.ScreenUtils;

import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.R;
import org.cyridor.hello.chat.customview.AutoSizeTextView;
import org.cyridor.hello.chat.dialog.BaseDialog;
import org.cyridor.hello.chat.utils.RepeatUtils;
import org.cyridor.hello.util.ToastUtils;
import org.cyridor.hello.util.bluetooth.JMDeviceFunc;

public class LiveSafeCheckDialog extends BaseDialog {


    private View mBtnSubmit;
    private TextView mTvCountDownTimer;
    private AutoSizeTextView mTvCheckTip;
    private TextView mTvContent;
    private AutoSizeTextView mTvTitle;
    private TextView mTvBtnTitle;
    private LiveCheckSignModel model;
    private CountDownTimer mTimer;
    private String liveID;

    public LiveSafeCheckDialog(Context context) {
        super(context);
    }

    public LiveSafeCheckDialog(Context context, String liveID, LiveCheckSignModel model) {
        super(context);
        this.model = model;
        this.liveID = liveID;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.dialog_live_safe_check;
    }

    @Override
    protected void initView() {
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框窗口参数
        // Width and height are each 80% of the screen, so a 1080x1920 screen gives an 864x1536
        // window. scanForActivity unwraps the context to reach the Activity.
        p.width = (int) (ScreenUtils.getScreenWidth(scanForActivity(getContext())) * 0.8); //窗口宽度
        p.height = (int) (ScreenUtils.getScreenHeight(scanForActivity(getContext())) * 0.8);    //窗口高度
        getWindow().setAttributes(p);
        mBtnSubmit = findViewById(R.id.rl_submit);
        mTvCountDownTimer = findViewById(R.id.tv_countdown);
        mTvBtnTitle = findViewById(R.id.tv_btn_title);
        mTvCheckTip = findViewById(R.id.tv_check_tip);
        mTvContent = findViewById(R.id.tv_content);
        mTvTitle = findViewById(R.id.tv_title);
    }

    @Override
    protected void initData() {
        // This reads model and the views bound in initView, so it needs the model-taking
        // constructor and initView to have run first.
        mTvBtnTitle.setText(model.getBtnTitle());
        // The overload that takes a flags argument exists only from API 24 (N). Older devices use
        // the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mTvCheckTip.setText(Html.fromHtml(model.getCheckTip(), Html.FROM_HTML_MODE_LEGACY));
            mTvContent.setText(Html.fromHtml(model.getContent(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            mTvCheckTip.setText(Html.fromHtml(model.getCheckTip()));
            mTvContent.setText(Html.fromHtml(model.getContent()));
        }
        mTvTitle.setText(model.getTitle());
        startCountDown(model.getHoldTime());
    }

    private void startCountDown(int sec) {
        // Any running timer is cancelled first, so at most one countdown drives the label and
        // onFinish.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // The extra 300 ms makes the displayed seconds start at the full value. For sec = 10 the
        // total is 10300 ms, and the ticks show 10, 9, … down to 1 through integer division before
        // onFinish fires.
        mTimer = new CountDownTimer(sec * 1000 + 300, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTvCountDownTimer.setText(String.format("%s", millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // Expiry without confirmation reports type 2, as opposed to type 1 for the button
                // or key.
                reportLiveSafeCheck(2);
            }
        };
        mTimer.start();
    }

    @Override
    protected void initEvent() {
        mBtnSubmit.setOnClickListener(v -> {
            reportLiveSafeCheck(1);
        });
    }

    /**
     * Recursively unwraps ContextWrapper layers until an Activity is found. It returns null if
     * none is found or if the context is null.
     */
    private static Activity scanForActivity(Context context) {
        if (context == null) return null;
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return scanForActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling here keeps a stopped dialog from reaching onFinish and sending a type 2
        // report.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void reportLiveSafeCheck(int type) {
        // The call returns early when RepeatUtils.check is true for this key and 2000. This way
        // the button, the Y key and the timer pass through one shared gate.
        if (RepeatUtils.check("user_safe_check",2000)) {
            return;
        }
        // The request and the GPS readings run on the networkIO executor. The toast and dismiss
        // are posted back to the main thread because they touch the UI.
        AppExecutors.getInstance().networkIO().execute(() -> {
            Gps.getInstance().getLatestLat();
            JsonUtils.Result result = NetWrapper.reportLiveSafeCheck(liveID, model.getCheckSignID(), type, Gps.getInstance().getLatestLat(), Gps.getInstance().getLatestLon(),
                    Gps.getInstance().getLatestSpeed(), Gps.getInstance().getLatestbearing(), Gps.getInstance().getLatestaltitude(), getAddrStr());
            AppExecutors.getInstance().mainThread().post(() -> {
                // Only a result code of "0" picks the first message. The dialog is dismissed in
                // both branches.
                if ("0".equals(result.code)) {
                    ToastUtils.showShortToast(getContext(), "点到成功");
                } else {
                    ToastUtils.showShortToast(getContext(), "点到失败");
                }
                dismiss();
            });
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key code is mapped to a name by JMDeviceFunc. Only "Y" (case-insensitive) is
        // consumed, and only while the dialog is showing. All other keys go to the default
        // handling.
        String keyName = JMDeviceFunc.getKeyNameByKeyCode(keyCode);
        if (isShowing() && "Y".equalsIgnoreCase(keyName)) {
            reportLiveSafeCheck(1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        //不允许后退
    }

    /**
     * Supplies the address string sent as the last report argument. Subclasses can override it.
     */
    protected String getAddrStr() {
        return "";
    }

}
