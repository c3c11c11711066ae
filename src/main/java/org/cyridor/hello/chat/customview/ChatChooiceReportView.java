/*
 * A centered popup for reporting an account: the user picks one of three reasons, then confirms or
 * cancels. show inflates the layout, wires every button to this listener and highlights the
 * "other" reason; onClick moves the highlight and the chosen code into type; confirm sends the
 * report on the network executor and then dismisses. popWindow and isShowing together mark whether
 * the popup is up, so show does nothing while it is and dismiss does nothing while it isn't.
 */
package org.cyridor.hello.chat.customview;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyridor.library.yun.net.http.request.NetWrapper;

import org.cyridor.commonlibrary.aty.ActivityCollector;
import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.R;
import org.cyridor.hello.chat.utils.PopWindowUtils;

public class ChatChooiceReportView implements View.OnClickListener {

    private boolean isShowing = false;
    private PopWindowUtils popWindow;
    private TextView tvFraudulent;
    private TextView tvObscene;
    private TextView tvOther;

    /**
     * Target of the report, fixed for the object's life and read from the network thread in
     * report().
     */
    private final String accountID;
    private static final String FRAUDULENT = "0";
    private static final String OBSCENE = "1";
    private static final String OTHER = "2";
    /**
     * Reason code sent to the server; starts as OTHER to match the black background that show
     * gives the "other" button.
     */
    private String type = OTHER;

    public ChatChooiceReportView(String accountID) {
        this.accountID = accountID;
    }

    public void show(Activity activity, View root) {
        if (popWindow != null || isShowing) {
            //已经显示，直接return
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated without a parent, so the popup size comes from the dimen values passed to the
        // builder below.
        RelativeLayout layout = (RelativeLayout)inflater.inflate(R.layout.layout_chooice_report, null, false);
        tvFraudulent = layout.findViewById(R.id.report_fraudulent);
        tvObscene = layout.findViewById(R.id.report_obscene);
        tvOther = layout.findViewById(R.id.report_other);
        layout.findViewById(R.id.confirm_report).setOnClickListener(this);
        layout.findViewById(R.id.cancel_report).setOnClickListener(this);
        tvFraudulent.setOnClickListener(this);
        tvObscene.setOnClickListener(this);
        tvOther.setOnClickListener(this);
        tvFraudulent.setBackgroundResource(R.drawable.chat_report_button_gray_bg);
        tvObscene.setBackgroundResource(R.drawable.chat_report_button_gray_bg);
        tvOther.setBackgroundResource(R.drawable.chat_report_button_black_bg);
        popWindow = new PopWindowUtils.PopupWindowBuilder(activity)
                .setView(layout)
                .size(activity.getResources().getDimensionPixelSize(R.dimen.report_layout_width),
                        activity.getResources().getDimensionPixelSize(R.dimen.report_layout_height))
                .enableOutsideTouchableDissmiss(true)
                .create()
                .showAtLocation(root, Gravity.CENTER, 0, 0);
        isShowing = true;
    }

    public void dismiss() {
        // The text views are cleared along with the popup, and the selection branches in onClick
        // use them, so those branches rely on being reached only while the popup is shown.
        if (popWindow != null && isShowing) {
            popWindow.dissmiss();
            popWindow = null;
            isShowing = false;
            tvFraudulent = null;
            tvObscene = null;
            tvOther = null;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each reason branch sets type, gives the chosen button the black background and the other
        // two the gray one, so exactly one reason is highlighted.
        if (id == R.id.report_fraudulent) {
            type = FRAUDULENT;
            tvOther.setBackgroundResource(R.drawable.chat_report_button_gray_bg);
            tvObscene.setBackgroundResource(R.drawable.chat_report_button_gray_bg);
            tvFraudulent.setBackgroundResource(R.drawable.chat_report_button_black_bg);
        } else if (id == R.id.report_obscene) {
            type = OBSCENE;
            tvOther.setBackgroundResource(R.drawable.chat_report_button_gray_bg);
            tvFraudulent.setBackgroundResource(R.drawable.chat_report_button_gray_bg);
            tvObscene.setBackgroundResource(R.drawable.chat_report_button_black_bg);
        } else if (id == R.id.report_other) {
            type = OTHER;
            tvObscene.setBackgroundResource(R.drawable.chat_report_button_gray_bg);
            tvFraudulent.setBackgroundResource(R.drawable.chat_report_button_gray_bg);
            tvOther.setBackgroundResource(R.drawable.chat_report_button_black_bg);
        } else if (id == R.id.confirm_report) {
            //确定
            report();
            dismiss();
        } else if (id == R.id.cancel_report) {
            //取消
            dismiss();
        }
    }

    private void report() {
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                JsonUtils.Result result = NetWrapper.report(type, accountID);
                String localTip = result.msg;
                // Codes "0" and "-1" get local messages; any other code shows the message text the
                // server returned.
                if ("0".equals(result.code)) {
                    localTip = "已提交举报信息";
                } else if ("-1".equals(result.code)) {
                    localTip = "网络异常，请稍后再试";
                }
                ActivityCollector.getInstance().showCurrTip(localTip);
            }
        });
    }
}
