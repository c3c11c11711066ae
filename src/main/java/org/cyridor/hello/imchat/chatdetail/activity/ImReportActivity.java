/*
 * Lets the user select one or more of five report reasons and submit them. Each reason view
 * toggles its own boolean flag and recolours its outline. Submit is refused while no flag is set;
 * otherwise it shows a loading dialog and posts a runnable that, after 1500 ms, closes the dialog,
 * shows a success toast and finishes the activity. The pending runnable is kept in a field so it
 * can be posted again in onStart after onStop has removed it.
 */
package org.cyridor.hello.imchat.chatdetail.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import org.cyridor.hello.LightBarActivity;
import org.cyridor.hello.R;
import org.cyridor.hello.live.RoundTextView;
import org.cyridor.hello.view.dialog.LoadingDialog;

public class ImReportActivity extends LightBarActivity implements View.OnClickListener{

    /**
     * Launches the screen with an intent that carries no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ImReportActivity.class);
        context.startActivity(intent);
    }

    private final Handler mHandler = new Handler();

    /**
     * Set only between an accepted submit click and the runnable running. The runnable clears it
     * first, so a later onStart won't post it again once it has fired.
     */
    private Runnable mPendingSubmit;

    private RoundTextView tvReport1;
    private RoundTextView tvReport2;
    private RoundTextView tvReport3;
    private RoundTextView tvReport4;
    private RoundTextView tvReport5;

    /**
     * One selection flag per reason view above, all false at start. Submit checks all five and
     * needs at least one true.
     */
    private boolean b_1_reported;
    private boolean b_2_reported;
    private boolean b_3_reported;
    private boolean b_4_reported;
    private boolean b_5_reported;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_report_user);

        findViewById(R.id.activity_im_report_back).setOnClickListener(v -> {
            finish();
        });

        findViewById(R.id.report_user_submit).setOnClickListener(v -> {
            if (!b_1_reported && !b_2_reported && !b_3_reported && !b_4_reported && !b_5_reported){
                Toast.makeText(this, "至少选择一项", Toast.LENGTH_SHORT).show();
            } else {
                LoadingDialog.getInstance().initLoadingDialogAndShow(this, "正在提交...");
                // Nothing is sent from this runnable. The success toast and finish depend only on
                // the fixed 1500 ms delay elapsing.
                mPendingSubmit = () -> {
                    mPendingSubmit = null;
                    LoadingDialog.getInstance().close();
                    Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
                    finish();
                };
                mHandler.postDelayed(mPendingSubmit, 1500);
            }
        });

        tvReport1 = findViewById(R.id.report_user_1);
        tvReport2 = findViewById(R.id.report_user_2);
        tvReport3 = findViewById(R.id.report_user_3);
        tvReport4 = findViewById(R.id.report_user_4);
        tvReport5 = findViewById(R.id.report_user_5);

        tvReport1.setOnClickListener(this);
        tvReport2.setOnClickListener(this);
        tvReport3.setOnClickListener(this);
        tvReport4.setOnClickListener(this);
        tvReport5.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The repost waits the full 1500 ms again. So a stop 1000 ms in restarts the wait rather
        // than resuming with 500 ms left.
        if (mPendingSubmit != null) {
            mHandler.postDelayed(mPendingSubmit, 1500);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops the pending submit callback while stopped; onStart posts it again so the dialog
        // close, success toast and finish run after the user returns.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        // Each branch flips one flag and picks the stroke colour from the new value: vip when
        // selected, light gray when not. A second click on the same view deselects it. Views with
        // other ids change nothing.
        int ID = v.getId();
        if ( ID == R.id.report_user_1){
            b_1_reported = !b_1_reported;
            tvReport1.setStrokeColor(getResources().getColor(b_1_reported ? R.color.vip : R.color.report_user_light_gray));
        } else if (ID == R.id.report_user_2){
            b_2_reported = !b_2_reported;
            tvReport2.setStrokeColor(getResources().getColor(b_2_reported ? R.color.vip : R.color.report_user_light_gray));
        } else if (ID == R.id.report_user_3){
            b_3_reported = !b_3_reported;
            tvReport3.setStrokeColor(getResources().getColor(b_3_reported ? R.color.vip : R.color.report_user_light_gray));
        } else if (ID == R.id.report_user_4){
            b_4_reported = !b_4_reported;
            tvReport4.setStrokeColor(getResources().getColor(b_4_reported ? R.color.vip : R.color.report_user_light_gray));
        } else if (ID == R.id.report_user_5){
            b_5_reported = !b_5_reported;
            tvReport5.setStrokeColor(getResources().getColor(b_5_reported ? R.color.vip : R.color.report_user_light_gray));
        }
    }
}
