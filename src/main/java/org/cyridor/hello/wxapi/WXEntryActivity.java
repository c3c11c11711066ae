/*
 * Receives the results that WeChat delivers after a login or share request, passing the launching
 * intent to the WeChat API from WechatShare, which calls back onReq or onResp. A response whose
 * transaction is "login" stores its auth code through WechatCodeUtil.setCode. Any other response
 * records its transaction id in WechatCodeUtil.transactionList: true on success, false otherwise.
 * The activity finishes as soon as a response arrives and shows a toast for cancel, denial, other
 * error codes, or a login reply of the wrong type.
 */
package org.cyridor.hello.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.cyridor.hello.WechatCodeUtil;
import org.cyridor.hello.WechatShare;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    //登录返回消息
    private static final int RETURN_MSG_TYPE_LOGIN = 1;
    //分享返回消息
    private static final int RETURN_MSG_TYPE_SHARE = 2;


    private final String GetCodeRequest="https://api.weixin.qq.com/sns/oauth2/access_token?appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code";
    private final String GetUserInfo="https://api.weixin.qq.com/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dispatches the launching intent, so onReq or onResp runs with this activity as handler.
        WechatShare.getApi(getApplicationContext()).handleIntent(getIntent(), this);

        Log.d("Mytag", "onCreate: ");
    }
    @Override
    public void onReq(BaseReq req)
    {
        Log.d("Mytag", "onReq: ");
        req.getType();
    }

    @Override
    public void onResp(BaseResp baseResp)
    {
        //关闭掉当前 WXEntryActivity
        finish();

        // Only the exact transaction string "login" marks a login reply; a null transaction counts
        // as non-login.
        boolean wxLoginFlag = "login".equals(baseResp.transaction);

        String message = "";

        if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) baseResp;
        }

        //根据错误码针对不同的请求做不同的处理
        switch (baseResp.errCode)
        {
            //用户同意
            case BaseResp.ErrCode.ERR_OK:
                // A successful non-login reply records true and returns here, so it skips both the
                // false entry and the toast below.
                if (!wxLoginFlag) {
                    WechatCodeUtil.transactionList.put(baseResp.transaction, true);
                    return;
                } else {
                    //登录获取code,判断是否是我们请求的返回
                    if (baseResp instanceof SendAuth.Resp)
                    {
                        //请求code成功，保存code
                        WechatCodeUtil.setCode(((SendAuth.Resp) baseResp).code);
                    }else
                    {
                        // A successful login reply that is not a SendAuth.Resp carries no code, so
                        // only a failure toast is shown.
                        message="请求微信信息失败";
                    }



                }
                break;
            //用户取消
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                message = "发送取消";
                break;
            //用户拒绝授权
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                message="发送被拒绝";
                break;
            default:
                message = "发送返回";
                break;
        }

        // Reached by non-login replies only on a non-OK code, since ERR_OK already returned above.
        if (!wxLoginFlag) {
            WechatCodeUtil.transactionList.put(baseResp.transaction,false);
        }

        // A login that stored its code leaves message empty, so no toast appears.
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent() returns the new one; handleIntent then
        // finishes the activity when it yields false.
        setIntent(intent);
        //给IWXAPI添加执行回调
        if(!handleIntent(getIntent(), this)) {
            finish();
        }
    }
    /**
     * 获取WeChat API执行结果
     * @param intent
     * @param weixinApiEventHandler  WeChat API结果处理函数
     * @return
     */
    public boolean handleIntent(Intent intent, IWXAPIEventHandler weixinApiEventHandler)
    {
        // A null intent is reported as unhandled without touching the WeChat API.
        if(intent == null) {
            return false;
        }

        return WechatShare.getApi(getApplicationContext()).handleIntent(intent, weixinApiEventHandler);
    }

}
