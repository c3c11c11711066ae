/*
 * Shows a web page whose address the server supplies, chosen by the "tag" extra from the launching
 * intent. onCreate styles the action bar, picks a title for the two known tags and enables
 * JavaScript, then calls getParameterValue. That method fetches the parameter on the network
 * executor, parses the response message as JSON and posts loadUrl of its "value" field back to the
 * WebView's thread. The WebView is destroyed in onDestroy.
 */
package org.cyridor.hello.chat.policy;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.cyridor.library.yun.net.http.request.NetWrapper;
import com.tencent.smtt.sdk.WebView;

import org.cyridor.commonlibrary.aty.BaseActivity;
import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.R;
import org.cyridor.hello.chat.customview.AutoSizeTextView;
import org.cyridor.hello.util.ViewHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends BaseActivity {
    WebView web_info;
    ImageView iv_switch_channel;
    ImageView bt_actionbar_left;
    ImageView bt_actionbar_right;
    AutoSizeTextView actionbar_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        findViewById(R.id.actionbar).setBackgroundColor(Color.parseColor("#FFFFFF"));

        // The extra is required: if it is absent, tag is null and the equals calls below throw.
        String tag = getIntent().getStringExtra("tag");

        iv_switch_channel = (ImageView) findViewById(R.id.iv_switch_channel);
        iv_switch_channel.setVisibility(View.GONE);

        bt_actionbar_right = (ImageView) findViewById(R.id.bt_actionbar_right);
        bt_actionbar_right.setVisibility(View.GONE);

        actionbar_title = (AutoSizeTextView) findViewById(R.id.actionbar_title);
        // Any tag other than the two known ones leaves the title empty, but the fetch still runs
        // with that tag.
        String title = "";
        if (tag.equals("SYS_USER_AGREEMENT_URL")) {
            title = "用户协议";
        }
        if (tag.equals("SYS_PRIVACY_POLICY_URL")) {
            title = "隐私条款";
        }
        actionbar_title.setText(title);
        actionbar_title.setTextColor(Color.rgb(0, 0, 0));

        bt_actionbar_left = (ImageView) findViewById(R.id.bt_actionbar_left);
        // 10 dp is converted to pixels, so the back button's touch area scales with screen
        // density.
        int padding = ViewHelper.dp2px(this,10);

        bt_actionbar_left.setPadding(padding, padding, padding, padding);
        bt_actionbar_left.setImageResource(R.drawable.channel_left_back);
        bt_actionbar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        web_info = (WebView) findViewById(R.id.web_info);
        // JavaScript is switched on before any URL is loaded, so it applies to the fetched page.
        web_info.getSettings().setJavaScriptEnabled(true);
        //协议内容加载
        getParameterValue(tag);
    }

    /**
     * @param tag 参数标签
     */
    public void getParameterValue(String tag) {
        // Code "0" means success, "-1" is logged as a network error and any other code as a data
        // error. Any exception, including a JSONException from parsing msg, is caught and printed,
        // so on failure the WebView stays blank.
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JsonUtils.Result result = NetWrapper.getParameterValue(tag);
                    Log.d("tag", "run: "+result);
                    if ("0".equals(result.code)) {
                        String msg = result.msg;
                        Log.d("tag", "run: "+msg);
                        // msg must be the text of a JSON object. Without a "value" key nothing is
                        // loaded.
                        JSONObject valueJson = new JSONObject(msg);
                        if (valueJson.has("value")){
                            // The page is loaded through web_info.post so that loadUrl runs on the
                            // WebView's UI thread instead of the executor thread.
                            web_info.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Log.d("tag", "run: "+valueJson.getString("value"));
                                        web_info.loadUrl(valueJson.getString("value"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } else if("-1".equals(result.code)) {
                        Log.e("getParameterValue", "getParameterValue: 网络异常");
                    }else{
                        Log.e("getParameterValue", "getParameterValue: 数据异常");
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
        // The null check keeps onDestroy from throwing if onCreate did not get as far as finding
        // the WebView.
        if (web_info != null)
            web_info.destroy();
    }
}
