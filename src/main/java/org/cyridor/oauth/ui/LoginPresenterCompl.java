/*
 * Runs login, registration, password-reset and verification-code requests on the shared network
 * executor and reports each outcome to one registered view on its UI thread. A single process-wide
 * instance holds that view through a weak reference set by setLoginContractView. Each public
 * request wraps a blocking NetWrapper call in a Runnable and passes the JsonUtils.Result to one of
 * four handlers: checkLoginResult, checkLoginThirdResult, changeSucc or checkSucc. Every handler
 * branches on result.code, where "0" is success, "-1" is a network failure and any other code is
 * an error whose text comes from the response body.
 */
package org.cyridor.oauth.ui;

import android.app.Activity;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

import org.cyridor.commonlibrary.json.GsonUtils;
import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.oauth.bean.JMAuthInfo;
import org.cyridor.oauth.net.NetWrapper;
import org.cyridor.oauth.utils.JMUserUtil;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenterCompl implements LoginContract.Presenter{
    private static LoginPresenterCompl INSTANCE;

    private static final String GET_DYNAMIC_PWD = "getDynamicPwd";

    /**
     * Held weakly so the singleton does not keep an activity alive. It starts empty, so results
     * that arrive before a view is registered, or after it has been collected, are dropped. It is
     * read only after the network call returns, so a result goes to whichever view is registered
     * at that moment.
     */
    WeakReference<LoginContract.View> loginViewRef = new WeakReference<LoginContract.View>(null);
    /**
     * Replaces any earlier view. The object passed in must also be an Activity, because every
     * handler casts it to Activity to call runOnUiThread.
     */
    public void setLoginContractView(LoginContract.View loginView){
        this.loginViewRef = new WeakReference<LoginContract.View>(loginView);
    }


    /**
     * Creates the shared instance on first use; synchronized so that concurrent first calls cannot
     * create two.
     */
    public static synchronized LoginPresenterCompl getInstance(){
        if(INSTANCE == null){
            INSTANCE = new LoginPresenterCompl();
        }
        return INSTANCE;
    }

    /**
     * The request blocks, so it runs on the network executor and this method returns at once. The
     * outcome arrives later through loginSuccess or loginFail.
     */
    @Override
    public void normalLogin(String mobile, String password) {
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                JsonUtils.Result result = NetWrapper.checkLogin(mobile, password);
                checkLoginResult(result);
            }
        });
    }

    /**
     * Same flow as normalLogin, but authenticates with a code requested earlier through
     * getCodeForCodeLogin.
     */
    @Override
    public void codeLogin(String mobile, String code) {
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                JsonUtils.Result result = NetWrapper.checkVerifyCodeLogin(mobile, code);
                checkLoginResult(result);
            }
        });
    }

    @Override
    public void thirdLogin() {

    }

    private static final String GET_REGISTER_VERIFY_CODE = "getRegisterVerifyCode";

    /**
     * Routed through checkLoginResult, so a successful registration also stores the returned
     * account as the new login and reports loginSuccess rather than a separate registration
     * callback.
     */
    @Override
    public void registerAccount(String mobile, String password, String verifyCode) {
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                JsonUtils.Result result = NetWrapper.registerUser(mobile, password, verifyCode);
                checkLoginResult(result);
            }
        });
    }

    /**
     * The argument is sent to NetWrapper.wxCheckMoblie. The result goes to checkLoginThirdResult,
     * which reports thirdLoginFail for any code other than "0" or "-1".
     */
    @Override
    public void thirdCheckMobile(String wxUnionid) {
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                JsonUtils.Result result = NetWrapper.wxCheckMoblie(wxUnionid);
                checkLoginThirdResult(result);
            }
        });
    }

    /**
     * Runs on the network thread; only the view callbacks are posted to the UI thread.
     */
    private void checkLoginResult(JsonUtils.Result result){
        final LoginContract.View loginView = loginViewRef.get();
        if(loginView == null){
            return;
        }
        // On "0" the body is parsed into JMAuthInfo and handed to JMUserUtil.newLoginInfo. Success
        // is reported only when parsing yields an object and that call returns true; otherwise a
        // fixed retry message is shown.
        if("0".equals(result.code)){
            JMAuthInfo userInfo = GsonUtils.gsonToBean(result.msg, JMAuthInfo.class);
            if(userInfo != null && JMUserUtil.getInstance().newLoginInfo(userInfo)){
                ((Activity)loginView).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginView.loginSuccess();
                    }
                });
            }else{
                ((Activity)loginView).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginView.loginFail("登录失败请重试");
                    }
                });
            }
        }else if("-1".equals(result.code)){
            ((Activity)loginView).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A "-1" code shows a fixed network-error text, with no detail taken from the
                    // body.
                    loginView.loginFail("网络异常，请稍后重试");
                }
            });
        }else{
            ((Activity) loginView).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The body is tried as a JSON object and its "msg" field is preferred. For
                    // example, a body of {"code":1,"msg":"wrong password"} shows "wrong password".
                    // A body that is not JSON, or has no "msg" field, or has an empty one, makes
                    // TextUtils.isEmpty true, so the raw body is shown instead; the parse
                    // exception is only printed.
                    String mag = "";
                    JSONObject json = null;
                    try{
                        json = new JSONObject(result.msg);
                        if(json.has("msg")){
                            mag = json.getString("msg");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(!TextUtils.isEmpty(mag)){
                        loginView.loginFail(mag);
                    }else{
                        loginView.loginFail(result.msg);
                    }
                }
            });
        }
    }


    /**
     * Handles "0" and "-1" the same way as checkLoginResult; only the last branch differs.
     */
    private void checkLoginThirdResult(JsonUtils.Result result){
        final LoginContract.View loginView = loginViewRef.get();
        if(loginView == null){
            return;
        }
        if("0".equals(result.code)){
            JMAuthInfo userInfo = GsonUtils.gsonToBean(result.msg, JMAuthInfo.class);
            if(userInfo != null && JMUserUtil.getInstance().newLoginInfo(userInfo)){
                ((Activity)loginView).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginView.loginSuccess();
                    }
                });
            }else{
                ((Activity)loginView).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginView.loginFail("登录失败请重试");
                    }
                });
            }
        }else if("-1".equals(result.code)){
            ((Activity)loginView).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loginView.loginFail("网络异常，请稍后重试");
                }
            });
        }else{
            ((Activity) loginView).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // thirdLoginFail carries no message, so the response body is not shown here
                    // and the view decides what follows.
                    loginView.thirdLoginFail();
                }
            });
        }
    }


    private static final String UPDATE_USER_PWD = "updateUserPwd";
    /**
     * The new password is passed twice to updateUserPwd, once for each password argument. The
     * outcome goes to changeSucc, so success calls pwsChangeSuccess.
     */
    @Override
    public void createNewPassword(final String mobile, final String password, final String verifyCode) {
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                JsonUtils.Result result = NetWrapper.updateUserPwd(mobile, password,password, verifyCode);
                changeSucc(result);
            }
        });
    }

    /**
     * All three code requests share checkSucc, so the single getCodeSuccess callback does not tell
     * the view which request succeeded.
     */
    @Override
    public void getCodeForCodeLogin(final String mobile) {
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                JsonUtils.Result result = NetWrapper.getDynamicPwd(mobile);
                checkSucc(result,GET_DYNAMIC_PWD);
            }
        });
    }

    /**
     * Same flow as getCodeForCodeLogin, using the registration code endpoint.
     */
    @Override
    public void getCodeForRegisterAccount(final String mobile) {
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                JsonUtils.Result result = NetWrapper.getRegisterVerifyCode(mobile);
                checkSucc(result,GET_REGISTER_VERIFY_CODE);
            }
        });
    }

    private static final String RESET_PWD_VERIFY_CODE = "resetPwdVerifyCode";

    /**
     * Same flow again, for the password-reset code endpoint.
     */
    @Override
    public void getCodeForCreateNewPassword(final String mobile) {
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                JsonUtils.Result result = NetWrapper.resetPwdVerifyCode(mobile);
                checkSucc(result,RESET_PWD_VERIFY_CODE);
            }
        });
    }

    /**
     * Matches checkSucc except that success calls pwsChangeSuccess. Failures are still reported
     * through loginFail.
     */
    private void changeSucc(JsonUtils.Result result){
        final LoginContract.View loginView = loginViewRef.get();
        if(loginView == null){
            return;
        }
        if("0".equals(result.code)){
            ((Activity)loginView).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loginView.pwsChangeSuccess();
                }
            });
        }else if("-1".equals(result.code)){
            ((Activity) loginView).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loginView.loginFail("网络异常，请稍后重试");
                }
            });
        }else{
            // The body first passes through JsonUtils.getMsg on the network thread. That result is
            // then parsed again for a "msg" field on the UI thread, and if the second parse fails
            // or finds nothing, the getMsg result itself is shown.
            final String msg = JsonUtils.getMsg(result.msg);
            ((Activity) loginView).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String mag = "";
                    JSONObject json = null;
                    try{
                        json = new JSONObject(msg);
                        if(json.has("msg")){
                            mag = json.getString("msg");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // mag stays "" unless a "msg" field was found, since getString returns the
                    // field's text.
                    if(!mag.equals("")){
                        loginView.loginFail(mag);
                    }else{
                        loginView.loginFail(msg);
                    }
                }
            });
        }
    }

    /**
     * Reports the outcome of a verification-code request: "0" calls getCodeSuccess, and failures
     * use the same two-step message extraction as changeSucc.
     */
    private void checkSucc(JsonUtils.Result result, String tag){
        final LoginContract.View loginView = loginViewRef.get();
        if(loginView == null){
            return;
        }
        if("0".equals(result.code)){
            ((Activity)loginView).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loginView.getCodeSuccess();
                }
            });
        }else if("-1".equals(result.code)){
            ((Activity) loginView).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loginView.loginFail("网络异常，请稍后重试");
                }
            });
        }else{
            final String msg = JsonUtils.getMsg(result.msg);
            ((Activity) loginView).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String mag = "";
                    JSONObject json = null;
                    try{
                        json = new JSONObject(msg);
                        if(json.has("msg")){
                            mag = json.getString("msg");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(!mag.equals("")){
                        loginView.loginFail(mag);
                    }else{
                        loginView.loginFail(msg);
                    }
                }
            });
        }
    }
}
