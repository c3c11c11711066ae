/*
 * Shows a search screen where typing reveals a row echoing the text, and tapping that row looks up
 * the entered phone number on a network thread. A successful lookup with a non-empty accountID
 * opens FriendDetailActivity, and every other outcome posts a toast. isSearching allows one lookup
 * at a time. mHandler is set to null in onPause and carries results back to the main thread, so
 * nothing is shown after the screen is paused.
 */
package org.cyridor.hello.imchat.relationship;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyridor.library.StringUtils;
import com.cyridor.library.yun.net.http.request.NetWrapper;
import com.cyridor.library.yun.net.http.response.SearchUserInfo;

import java.util.concurrent.atomic.AtomicBoolean;

import org.cyridor.commonlibrary.json.GsonUtils;
import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.LightBarActivity;
import org.cyridor.hello.R;

public class AddFriendActivity extends LightBarActivity implements View.OnClickListener {
    private EditText etSearch;
    private LinearLayout llAction;
    private TextView actionContent;

    /**
     * Main-thread Handler, recreated in onResume and set to null in onPause; the worker reads it
     * into a local once, so its null check and post use the same object.
     */
    private Handler mHandler = new Handler();

    public static void start(Context context) {
        if (context == null) return;
        Intent intent = new Intent(context, AddFriendActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);

        initStatusBar();
        initSearch();
        initQrCode();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mHandler == null) {
            mHandler = new Handler();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes pending toasts and navigation, then nulls the field so a worker that finishes
        // later posts nothing.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void initStatusBar() {
        ImageView iv = findViewById(R.id.iv_back);
        iv.setVisibility(View.VISIBLE);

        // getDimension returns pixels as a float, and the cast truncates (10.5 becomes 10); the
        // same value pads all four sides.
        int padding = (int) getResources().getDimension(R.dimen.status_bar_back_icon_padding);
        iv.setPadding(padding, padding, padding, padding);
        iv.setBackgroundResource(R.drawable.vector_left_angle);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView center = findViewById(R.id.tv_center);
        center.setVisibility(View.VISIBLE);
        center.setText("添加好友");

        ImageView ivr = findViewById(R.id.iv_right);
        ivr.setVisibility(View.GONE);
    }

    private void initSearch() {
        etSearch = findViewById(R.id.et_search);
        llAction = findViewById(R.id.search_action);
        actionContent = findViewById(R.id.search_action_content);

        llAction.setVisibility(View.GONE);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Hides the action row when the field is empty; otherwise shows it with the typed text
            // formatted into search_action_content.
            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (text.length() == 0) {
                    llAction.setVisibility(View.GONE);
                } else {
                    llAction.setVisibility(View.VISIBLE);
                    actionContent.setText(getResources().getString(R.string.search_action_content, text));
                }
            }
        });

        llAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field at tap time, so the search uses the current text.
                final String phone = etSearch.getText().toString();
                // Invalid numbers are rejected before the busy flag is touched, so they never
                // block a later search.
                if (!StringUtils.isMobileNO(phone)) {
                    toast("不是一个手机号");
                    return;
                }

                // compareAndSet lets only one tap start a worker; a tap while a search runs gets
                // the searching toast instead. The worker resets the flag to false before each of
                // its two exits.
                if (isSearching.compareAndSet(false, true)) {
                    AppExecutors.getInstance().networkIO().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on networkIO, off the main thread. Code "0" counts as success,
                            // "-1" gives the network toast, the user-not-found code gets its own
                            // toast, and any other code gives the generic failure toast.
                            JsonUtils.Result result = NetWrapper.searchUser(phone);
                            if ("0".equals(result.code)) {
                                // A success whose body does not parse to a user with an accountID
                                // is reported as a search failure.
                                final SearchUserInfo searchUserInfo =GsonUtils.gsonToBean(result.msg,SearchUserInfo.class);
                                if (searchUserInfo == null || TextUtils.isEmpty(searchUserInfo.accountID)){
                                    Handler handler = mHandler;
                                    if (handler != null) {
                                        handler.post(new ToastRunnable("搜索失败"));
                                    }
                                    // Reset here because this early return skips the reset at the
                                    // end of run.
                                    isSearching.set(false);
                                    return;
                                }
                                Handler handler = mHandler;
                                if (handler != null) {

                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Runs on the main thread; the post is dropped if
                                            // onPause clears the queue first.
                                            FriendDetailActivity.start(AddFriendActivity.this,searchUserInfo.accountID,2,null);
                                        }
                                    });
                                }
                            } else if ("-1".equals(result.code)) {
                                Handler handler = mHandler;
                                if (handler != null) {
                                    handler.post(new ToastRunnable("网络异常，请稍后再试"));
                                }
                            } else if ("ME0200809".equals(result.code)) {//用户不存在
                                Handler handler = mHandler;
                                if (handler != null) {
                                    handler.post(new ToastRunnable("未找到该用户"));
                                }
                            } else {
                                Handler handler = mHandler;
                                if (handler != null) {
                                    handler.post(new ToastRunnable("搜索失败"));
                                }
                            }
                            isSearching.set(false);
                        }
                    });
                } else {
                    toast("正在搜索...");
                }

            }
        });
    }

    /**
     * Wraps a message so each worker branch can post a toast to the handler's thread.
     */
    private class ToastRunnable implements Runnable{
        String toastStr;

        ToastRunnable(String string){
            this.toastStr=string;
        }

        @Override
        public void run() {
            toast(toastStr);
        }
    }

    private void toast(String msg) {
        Toast toast = Toast.makeText(AddFriendActivity.this, msg, Toast.LENGTH_LONG);
        // Centres the toast on screen, while AddDetailActivity places its toasts at the top.
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    private void initQrCode() {
        findViewById(R.id.tv_my_qr_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Declared last but initialised with the instance, before onCreate runs, so the click listener
     * always finds it set.
     */
    private final AtomicBoolean isSearching=new AtomicBoolean(false);

}
