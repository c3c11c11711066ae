/*
 * Receives the payment result that WeChat delivers through the WeChat API from WechatShare, both
 * at creation and when a new intent reaches an existing instance. onResp logs the error code,
 * shows a short toast for success, a general error or a user cancel, and then finishes.
 */
package org.cyridor.hello.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.cyridor.hello.WechatShare;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXPayEntryActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WechatShare.getApi(getApplicationContext()).handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // The new intent is both stored and dispatched, so a second result reaching this activity
        // still reaches onResp.
        WechatShare.getApi(getApplicationContext()).handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

        // Codes other than these three, such as an auth denial, produce no toast.
        switch (resp.errCode){
            case BaseResp.ErrCode.ERR_OK:
                Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_COMM:
                Toast.makeText(this, "订单异常，请联系客服", Toast.LENGTH_SHORT).show();

                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(this, "取消支付", Toast.LENGTH_SHORT).show();
                break;
        }

        // Runs after every response, whether or not a toast was shown.
        finish();

    }
}
