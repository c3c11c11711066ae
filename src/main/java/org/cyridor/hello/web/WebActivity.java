/*
 * Shows a web page whose address the server supplies for a key. onCreate reads the "tag" extra,
 * sets up the action bar, enables JavaScript and passes the tag to getParameterValue, which
 * fetches the URL on a network thread and loads it into webView on the UI thread; onDestroy then
 * releases the view.
 */
package org.cyridor.hello.web;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cyridor.library.yun.net.http.request.NetWrapper;
import org.cyridor.commonlibrary.json.JsonUtils;
import com.tencent.smtt.sdk.WebView;

import org.cyridor.commonlibrary.pool.AppExecutors;

import org.cyridor.hello.util.ViewHelper;

import org.cyridor.hello.BaseActivity;
import org.cyridor.hello.R;
import org.cyridor.hello.chat.customview.AutoSizeTextView;
import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends BaseActivity {

    public WebView webView;
    public ImageView switchChannelView, rightButton, leftButton;
    public AutoSizeTextView titleView;

    /**
     * Runs the lookup on the network executor to keep it off the main thread; on code "0" msg is
     * parsed as JSON and its "value" loaded as the URL, while any other code, a missing field or
     * an exception leaves the page blank.
     */
    public void getParameterValue(String key) {
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JsonUtils.Result rel = NetWrapper.getParameterValue(key);
                    if ("0".equals(rel.code)) {
                        JSONObject json = new JSONObject(rel.msg);
                        if(json.has("value")) {
                            // loadUrl has to run on the thread that owns the view, so it is posted
                            // rather than called from the network thread.
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        webView.loadUrl(json.getString("value"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } else if ("-1".equals(rel.code)) {
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        findViewById(R.id.actionbar).setBackgroundColor(Color.parseColor("#" + "FFFFFF"));
        // The tag is required: a missing extra makes the equals calls below throw a
        // NullPointerException.
        String tag = getIntent().getStringExtra("tag");
        switchChannelView = findViewById(R.id.iv_switch_channel);
        switchChannelView.setVisibility(View.GONE);
        rightButton = findViewById(R.id.bt_actionbar_right);
        rightButton.setVisibility(View.GONE);
        titleView = findViewById(R.id.actionbar_title);
        String title = "";
        // Any other tag leaves the title empty; the same tag is also the server lookup key.
        if(tag.equals("SYS_USER_AGREEMENT_URL")){
            title = "用户协议";
        }
        if(tag.equals("SYS_PRIVACY_POLICY_URL")){
            title = "隐私条款";
        }
        titleView.setText(title);
        titleView.setTextColor(Color.rgb(0, 0, 0));
        leftButton = findViewById(R.id.bt_actionbar_left);
        int padding = ViewHelper.dp2px(this , 10);
        leftButton.setPadding(padding, padding, padding, padding);
        leftButton.setImageResource(R.drawable.channel_left_back);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Must be assigned before getParameterValue runs, since its background task posts to
        // webView.
        webView = (WebView)findViewById(R.id.web_info);
        webView.getSettings().setJavaScriptEnabled(true);
        getParameterValue(tag);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the view's resources when the activity ends.
        if (webView != null)
            webView.destroy();
    }

}
