package org.cyridor.hello.chat.customview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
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

import com.cyridor.library.yun.PersistenceProfile;

import org.cyridor.commonlibrary.pool.AppExecutors;

import org.cyridor.hello.BaseActivity;
import org.cyridor.hello.R;
import org.cyridor.hello.web.WebActivity;

/**
 * Shows a consent screen that must be accepted before continuing. onCreate makes two ranges of the
 * description text clickable, one opening WebActivity for the privacy policy and one for the user
 * agreement. It also lists permission names beside their descriptions from two string arrays via
 * PolicyItemAdapter. The confirm button saves the consent flag on a disk executor, returns
 * RESULT_OK with "result" true and finishes. Back presses are swallowed, so confirm is the only
 * way out of the screen itself. A close-system-dialogs receiver is registered in onResume and
 * removed in onPause.
 */
public class PolicyDiaActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Parallel arrays read from resources in onCreate: index i of each array belongs to the same
     * permission, and the adapter reads both directly.
     */
    private String [] permissionNames;
    private String [] permissionDescs;

    /**
     * Left empty so the back key cannot dismiss the screen without consent being given.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.policy_activity_dia);

        permissionNames = getResources().getStringArray(R.array.permission_name_array);
        permissionDescs = getResources().getStringArray(R.array.permission_desc_array);

        findViewById(R.id.policy_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The write runs off the main thread and is not awaited: the result is delivered
                // and the activity finishes at once, so the flag may be stored after the caller
                // has already resumed.
                AppExecutors.getInstance().diskIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        PersistenceProfile.getInstance().setPolicy(getApplicationContext(), "true");
                    }});

                Intent i = new Intent();
                i.putExtra("result",true);
                setResult(Activity.RESULT_OK, i);
                finish();
            }
        });

        TextView policyDescView =  (TextView) findViewById(R.id.policy_desc);
        String policyDesc = getResources().getString(R.string.policy_Desc);
        SpannableString policySpan = new SpannableString(policyDesc);

        ClickableSpan privacyPolicySpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent();
                intent.setClass(PolicyDiaActivity.this, WebActivity.class);
                // Each span passes a different key string under "tag" rather than a URL.
                intent.putExtra("tag", "SYS_PRIVACY_POLICY_URL");
                PolicyDiaActivity.this.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Removes the default link underline; the blue colour comes from a separate
                // ForegroundColorSpan.
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan userAgreementSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent();
                intent.setClass(PolicyDiaActivity.this, WebActivity.class);
                intent.putExtra("tag", "SYS_USER_AGREEMENT_URL");
                PolicyDiaActivity.this.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        // Offsets are fixed character positions into R.string.policy_Desc: characters 53–58 and
        // 60–65 (end exclusive) become the two links. Editing or translating the string without
        // updating these moves the links. A string shorter than 66 characters makes setSpan throw
        // IndexOutOfBoundsException.
        policySpan.setSpan(privacyPolicySpan,53, 59, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        policySpan.setSpan(new ForegroundColorSpan(Color.BLUE), 53, 59, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        policySpan.setSpan(userAgreementSpan, 60,66,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        policySpan.setSpan(new ForegroundColorSpan(Color.BLUE), 60, 66, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        policyDescView.setText(policySpan);
        // LinkMovementMethod is what makes the ClickableSpans respond to taps; the transparent
        // highlight hides the pressed background.
        policyDescView.setMovementMethod(LinkMovementMethod.getInstance());
        policyDescView.setHighlightColor(Color.TRANSPARENT);

        RecyclerView recyclerView = findViewById(R.id.policy_recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(new PolicyItemAdapter());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause(){
        super.onPause();

        // Paired with onResume so the receiver exists only while the screen is in the foreground.
        unregisterHomeKeyReceiver();
    }

    @Override
    public void onResume(){
        super.onResume();
        registerHomeKeyReceiver();
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    /**
     * Non-null only between registerHomeKeyReceiver and unregisterHomeKeyReceiver.
     */
    private BroadcastReceiver homeKeyReceiver = null;
    public static final String REASON_KEY = "reason";
    public static final String HOME_KEY_VALUE = "homekey";
    public static final String RECENT_APPS_VALUE = "recentapps";

    public void registerHomeKeyReceiver() {
        homeKeyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                PolicyDiaActivity.this.handleCloseSystemDialogs(intent);
            }
        };
        // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast, for example, when home or recent apps is
        // pressed, with the trigger in the "reason" extra that is compared against the constants
        // above.
        final IntentFilter fil = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, fil);
    }

    public void unregisterHomeKeyReceiver() {
        // The null check turns a second call, or a call before any registration, into a no-op
        // instead of an IllegalArgumentException from unregisterReceiver.
        if (null != homeKeyReceiver) {
            unregisterReceiver(homeKeyReceiver);
            homeKeyReceiver = null;
        }
    }

    private void handleCloseSystemDialogs(Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            String reason = intent.getStringExtra(REASON_KEY);
            if(reason != null && !reason.equals(HOME_KEY_VALUE)) {
                if(reason.equals(RECENT_APPS_VALUE)){
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    public class PolicyItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        @Override
        public int getItemCount() {
            // The row count follows permissionNames alone.
            return permissionNames.length;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Guards against the two arrays differing in length: a row past the end of
            // permissionDescs is not filled in rather than throwing.
            if(position < permissionNames.length && position < permissionDescs.length){
                ItemViewHolder itemViewHolder = (ItemViewHolder)holder;
                itemViewHolder.titleView.setText(permissionNames[position]);
                itemViewHolder.descView.setText(permissionDescs[position]);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // Inflates with attachToRoot false, because RecyclerView attaches rows itself.
            return new ItemViewHolder( LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.policy_dia_item, viewGroup, false));
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder{
        private TextView titleView;
        private TextView descView;
        private View itemView;
        public  ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            // Looks up both views once per holder, so binding only has to set text.
            titleView = itemView.findViewById(R.id.policy_dia_item_title);
            descView  = itemView.findViewById(R.id.policy_dia_item_desc);
        }
    }
}
