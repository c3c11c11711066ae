/*
 * Shows a consent screen that the user can leave only by confirming. The screen has a list of
 * permission names with their descriptions, and a description text with two tappable ranges that
 * open WebActivity for the privacy policy or the user agreement. Confirming saves the policy flag
 * on a background executor, returns RESULT_OK to the caller and finishes. A receiver for
 * ACTION_CLOSE_SYSTEM_DIALOGS is registered in onResume and removed in onPause, so it exists only
 * while the screen is in the foreground.
 */
package org.cyridor.hello.chat.policy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyridor.library.yun.PersistenceProfile;

import org.cyridor.commonlibrary.aty.BaseActivity;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.R;

public class PolicyDiaActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Parallel arrays indexed by list position: entry i of titleArr goes with entry i of descArr.
     * The adapter takes its row count from titleArr alone.
     */
    private String[] titleArr;
    private String[] descArr;

    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    /**
     * Null whenever no receiver is registered; unregisterHomeKeyReceiver relies on this to skip a
     * second unregister.
     */
    private BroadcastReceiver mHomeReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.policy_activity_dia);

        // Both arrays must be loaded before the adapter is attached at the end of onCreate,
        // because binding reads them directly.
        titleArr = getResources().getStringArray(R.array.permission_name_array);
        descArr = getResources().getStringArray(R.array.permission_desc_array);
        findViewById(R.id.policy_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written on the network executor, and finish() does not wait for it,
                // so the write may complete after this activity is gone.
                AppExecutors.getInstance().networkIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        PersistenceProfile.getInstance().setPolicy(getApplicationContext(), "true");
                    }
                });

                Intent intent = new Intent();
                intent.putExtra("result", true);
                // The caller can also read the boolean "result" extra, which is always true here.
                setResult(RESULT_OK, intent);
                // setResult must come before finish() for the caller to receive RESULT_OK and the
                // extra.
                finish();
            }
        });
        TextView textView = (TextView) findViewById(R.id.policy_desc);

        String policyDesc=getResources().getString(R.string.policy_Desc);
        SpannableString spannableString = new SpannableString(policyDesc);

        // Both spans launch WebActivity and differ only in the "tag" extra. WebActivity uses that
        // tag to pick its title and to ask the server for the page address.
        ClickableSpan privacyPolicySpan=new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                //这里可以进行跳转响应的Aty
                Intent intent=new Intent();
                intent.setClass(PolicyDiaActivity.this,WebActivity.class);
                intent.putExtra("tag","SYS_PRIVACY_POLICY_URL");
                startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                //去除超链接的下划线
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan userAgreementSpan=new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                //这里可以进行跳转响应的Aty
                Intent intent=new Intent();
                intent.setClass(PolicyDiaActivity.this,WebActivity.class);
                intent.putExtra("tag","SYS_USER_AGREEMENT_URL");
                startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                //去除超链接的下划线
                ds.setUnderlineText(false);
            }
        };
        //设置点击事件
        spannableString.setSpan(privacyPolicySpan,53,59, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The spans use fixed character offsets into policy_Desc with an exclusive end, so 53..59
        // and 60..66 each cover six characters. If the resource text changes, these numbers must
        // move with it. An end past the string length makes setSpan throw.
        spannableString.setSpan(new ForegroundColorSpan(Color.BLUE),53,59,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(userAgreementSpan,60,66, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.BLUE),60,66,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // ClickableSpans receive taps only when LinkMovementMethod is installed. The transparent
        // highlight hides the colour block that would otherwise flash over a pressed link.
        textView.setText(spannableString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);

        // A vertical list with one row per permission, filled by PAdapter from titleArr and
        // descArr.
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.policy_recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(new PAdapter());
    }

    /**
     * Because super is not called, the back key neither finishes the activity nor sets a result,
     * so the confirm button is the exit on this screen.
     */
    @Override
    public void onBackPressed() {
        //屏蔽返回键
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registering on every resume is balanced by unregistering on every pause, so at most one
        // receiver is live at a time.
        registerHomeKeyReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterHomeKeyReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds a new receiver on each call and keeps it in mHomeReceiver so that
     * unregisterHomeKeyReceiver can find it.
     */
    public void registerHomeKeyReceiver(){
        mHomeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                homeFinish(intent);
            }
        };
        IntentFilter intentFilter=new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(mHomeReceiver,intentFilter);
    }

    /**
     * The null check and reset let this run safely even if nothing was registered.
     */
    public void unregisterHomeKeyReceiver(){
        if (mHomeReceiver!=null){
            unregisterReceiver(mHomeReceiver);
            mHomeReceiver=null;
        }
    }

    /**
     * Handles only ACTION_CLOSE_SYSTEM_DIALOGS. The "reason" extra can be missing, so it is
     * null-checked before it is compared with "homekey" or "recentapps".
     */
    private void homeFinish(Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            if (reason != null) {
                if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                    //Home键监听
                } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                    //recent键监听
                }
            }
        }
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * Row count is titleArr.length, while binding also indexes descArr. With 5 titles and 4
     * descriptions, row 4 hits the guard and is left unbound, so it shows the layout defaults or a
     * recycled row's text.
     */
    private class PAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.policy_dia_item, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (position >= titleArr.length || position >= descArr.length){
                return;
            }

            Holder h = (Holder) holder;
            h.titleTv.setText(titleArr[position]);
            h.descTv.setText(descArr[position]);
        }

        @Override
        public int getItemCount() {
            return titleArr.length;
        }
    }

    /**
     * Looks up the title and description views once per inflated row, so binding does not search
     * the hierarchy again.
     */
    private class Holder extends RecyclerView.ViewHolder {
        private final TextView titleTv;
        private final TextView descTv;
        private final View mView;

        public Holder(View itemView) {
            super(itemView);
            mView = itemView;
            titleTv = (TextView) itemView.findViewById(R.id.policy_dia_item_title);
            descTv = (TextView) itemView.findViewById(R.id.policy_dia_item_desc);
        }
    }
}
