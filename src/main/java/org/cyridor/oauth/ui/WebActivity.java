/*
 * Shows a web page in a WebView under a white action bar whose left button closes the activity.
 * The intent's "tag" extra is either loaded directly as a URL when "nowLoad" is true, or treated
 * as a key resolved on a network thread through NetWrapper. In that case the reply's JSON "value"
 * is loaded back on the UI thread. The title comes from the "title" extra unless the tag matches
 * one of two fixed keys, and the WebView is destroyed in onDestroy.
 */
package org.cyridor.oauth.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.oauth.R;
import org.cyridor.oauth.log.ALog;
import org.cyridor.oauth.net.NetWrapper;
import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends AppCompatActivity {
    private WebView web_info;

    private ImageView iv_switch_channel;
    private ImageView bt_actionbar_right;
    private JMAAutoSizeTextView actionbar_title;
    private ImageView bt_actionbar_left;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jma_activity_web);

        View actionbar = findViewById(R.id.actionbar);
        actionbar.setBackgroundColor(Color.parseColor("#FFFFFF"));

        final Intent intent = getIntent();
        String tag = intent.getStringExtra("tag");
        String title = intent.getStringExtra("title");
        boolean nowLoad = intent.getBooleanExtra("nowLoad", false);

        iv_switch_channel =  findViewById(R.id.iv_switch_channel);
        iv_switch_channel.setVisibility(View.GONE);

        bt_actionbar_right =  findViewById(R.id.bt_actionbar_right);
        bt_actionbar_right.setVisibility(View.GONE);

        actionbar_title = findViewById(R.id.actionbar_title);

        // Precondition: the intent must carry a "tag" extra, since equals is called on it. The two
        // fixed keys override any title passed in.
        if(tag.equals("SYS_USER_AGREEMENT_URL")){
            title = "用户协议";
        }

        if(tag.equals("SYS_PRIVACY_POLICY_URL")){
            title = "隐私条款";
        }

        // A null or empty title shows an empty label rather than the text "null".
        actionbar_title.setText(TextUtils.isEmpty(title)?"":title);
        actionbar_title.setTextColor(Color.rgb(0,0,0));

        bt_actionbar_left = findViewById(R.id.bt_actionbar_left);

        // For example, 10 dp on a screen with density 2.0 gives 20 px of padding on every side.
        int padding = dp2px(this, 10);
        bt_actionbar_left.setPadding( padding,padding,padding,padding);
        bt_actionbar_left.setImageResource(R.drawable.channel_left_back);
        bt_actionbar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        web_info = findViewById(R.id.web_info);
        // JavaScript is switched on before either loadUrl path runs, so the first page load
        // already runs scripts.
        web_info.getSettings().setJavaScriptEnabled(true);

        // When true, the tag is itself the URL. When false, it is a parameter key whose URL is
        // fetched remotely.
        if (nowLoad == true) {
            web_info.loadUrl(tag);
        }else{
            getParameterValue(tag);
        }

    }

    /**
     * Converts through the display metrics and truncates. For example, 10 dp at density 1.5 gives
     * 15.0, then 15.
     */
    private int dp2px(Context context, int dp) {

        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Runs the lookup on the networkIO executor. Code "0" means the msg is parsed as JSON, and
     * "-1" and any other code are only logged. Any exception is printed and swallowed, so a failed
     * lookup leaves the page blank.
     */
    public void getParameterValue(String key) {
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JsonUtils.Result result = NetWrapper.getParameterValue(key);
                    if ("0".equals(result.code)) {
                        final JSONObject jsonObject = new JSONObject(result.msg);
                        // A reply without a "value" field loads nothing.
                        if (jsonObject.has("value")) {
                            // post hands loadUrl to the WebView's own thread, since the WebView
                            // must not be touched from the network thread.
                            web_info.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        ALog.d("val: " + jsonObject.getString("value"));
                                        web_info.loadUrl(jsonObject.getString("value"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } else if ("-1".equals(result.code)){
                        ALog.e("getParameterValue: 网络异常");
                    }else{
                        ALog.e("getParameterValue: 数据异常");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards destroy in case web_info was never assigned.
        if (web_info != null)
            web_info.destroy();
    }

}
