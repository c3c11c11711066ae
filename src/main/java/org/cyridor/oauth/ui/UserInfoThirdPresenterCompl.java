/*
 * Presenter behind the WeChat mobile-binding screen: it sends the code request and the
 * bind-and-register request on the shared network executor. One process-wide instance keeps its
 * view in a weak reference that setUserInfoThirdContractView replaces. The view must also be an
 * Activity, because results are posted with runOnUiThread after a cast. Only the bind request
 * reports back to the view; the code request just logs on success.
 */
package org.cyridor.oauth.ui;

import android.app.Activity;

import java.lang.ref.WeakReference;

import org.cyridor.commonlibrary.json.GsonUtils;
import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.oauth.bean.JMAuthInfo;
import org.cyridor.oauth.log.ALog;
import org.cyridor.oauth.net.NetWrapper;
import org.cyridor.oauth.utils.JMUserUtil;

public class UserInfoThirdPresenterCompl implements UserInfoThirdContract.Presenter {

    private static UserInfoThirdPresenterCompl INSTANCE;

    /**
     * Starts empty and is read only after the network call returns, so results are dropped when no
     * view is registered or the view has been collected.
     */
    private WeakReference<UserInfoThirdContract.View> userInfoViewRef = new WeakReference<UserInfoThirdContract.View>(null);

    public void setUserInfoThirdContractView(UserInfoThirdContract.View userInfoView){
        this.userInfoViewRef = new WeakReference<UserInfoThirdContract.View>(userInfoView);
    }


    /**
     * Creates the shared instance on first use; synchronized so that concurrent first calls cannot
     * create two.
     */
    public static synchronized UserInfoThirdPresenterCompl getInstance(){
        if(INSTANCE == null){
            INSTANCE = new UserInfoThirdPresenterCompl();
        }
        return INSTANCE;
    }

    /**
     * Only a "0" code is logged. Any other code is ignored, and no callback reaches the view in
     * either case.
     */
    @Override
    public void getCodeForCodeLogin(final String mobile) {
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                JsonUtils.Result result = NetWrapper.getDynamicPwd(mobile);
                if("0".equals(result.code)){
                    ALog.d("getDynamicPwd: 验证码获取成功");
                }
            }
        });
    }


    /**
     * All values, including wxAccessTokenExpired, are forwarded as given; UserInfoThirdActivity
     * passes null for that one.
     */
    @Override
    public void wechatBindMobileRegister(final String openid, final String mobile, final String verifyCode, final String nickname, final String sex,
                                         final String headPicUrl, final String wxUnionid,
                                         final String wxAccessToken, final String wxRefreshToken,
                                         final String wxAccessTokenExpired) {
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                JsonUtils.Result result = NetWrapper.wxBindMobileRegister(openid,mobile,verifyCode,nickname,sex,
                        headPicUrl,wxUnionid,wxAccessToken,wxRefreshToken,wxAccessTokenExpired);
                // The view is fetched after the blocking call, so a screen closed during the
                // request gets no callback.
                final UserInfoThirdContract.View userInfoView = userInfoViewRef.get();
                if(userInfoView == null){
                    return;
                }
                // On "0" the body is parsed into JMAuthInfo and stored via
                // JMUserUtil.newLoginInfo. loginSuccess is sent only if both steps succeed;
                // otherwise a fixed failure text is shown.
                if("0".equals(result.code)){
                    JMAuthInfo userInfo = GsonUtils.gsonToBean(result.msg, JMAuthInfo.class);
                    ALog.d("checkLogin: succ");
                    if(userInfo != null && JMUserUtil.getInstance().newLoginInfo(userInfo)){
                        ((Activity)userInfoView).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                userInfoView.loginSuccess();
                            }
                        });
                    }else{
                        ((Activity)userInfoView).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                userInfoView.loginFail("登录失败请重试");
                            }
                        });
                    }
                }else if("-1".equals(result.code)){
                    ((Activity)userInfoView).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A "-1" code shows a fixed network-error text.
                            userInfoView.loginFail("网络异常，请稍后重试");
                        }
                    });
                }else{
                    ((Activity) userInfoView).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Any other code shows the same fixed failure text as a failed parse,
                            // without the server's message body.
                            userInfoView.loginFail("登录失败请重试");
                        }
                    });
                }
            }
        });
    }


}
