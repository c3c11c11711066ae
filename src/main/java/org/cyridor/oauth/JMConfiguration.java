/*
 * Collects the settings for the login flow through one shared instance whose chained setters
 * return that instance. Most setters forward their value into static holders: keys go to
 * HeaderGen, WeChat ids and code to WechatResultHandler, and the wechat switch, slogan and logo to
 * JMLoginActivity. Only the auth callback and the WeChat click listener are kept on the instance
 * itself. Empty or null input is reported through ALog.e, which prints only when debug logging is
 * on, and leaves the earlier value in place. start opens JMLoginActivity, and reAuth closes the
 * loading dialog on the main thread.
 */
package org.cyridor.oauth;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.oauth.bean.JMAuthInfo;
import org.cyridor.oauth.log.ALog;
import org.cyridor.oauth.net.HeaderGen;
import org.cyridor.oauth.ui.JMALoading;
import org.cyridor.oauth.ui.JMLoginActivity;
import org.cyridor.oauth.utils.WechatResultHandler;

public final class JMConfiguration {
    private static volatile JMConfiguration instance;

    private JMConfiguration() {
    }

    /**
     * Receives the hosting activity together with the account and token data of a finished login.
     */
    public interface AuthCallback {
        void onSucc(AppCompatActivity context, JMAuthInfo jmAuthInfo);
    }

    public interface WechatClickListener {
        void onWechatClicked();
    }

    /**
     * Double-checked locking on a volatile field, so threads that race here all get the same
     * single instance.
     */
    public static JMConfiguration getInstance() {
        if (instance == null) {
            synchronized (JMConfiguration.class) {
                if (instance == null) {
                    instance = new JMConfiguration();
                }
            }
        }
        return instance;
    }

    private WechatClickListener wechatClickListener;

    private AuthCallback authCallback;

    public AuthCallback getAuthCallback() {
        return authCallback;
    }

    public WechatClickListener getWechatClickListener() {
        return wechatClickListener;
    }

    public JMConfiguration jmAppKey(String appKey) {
        if (TextUtils.isEmpty(appKey)) {
            ALog.e("jmAppKey 不可为空");
            // Returns the shared instance, which is this object once getInstance has created it.
            return instance;
        }
        // HeaderGen reads this value each time it builds headers, so it must be set before the
        // first network call.
        HeaderGen.setAppKey(appKey);
        return instance;
    }

    public JMConfiguration jmSecret(String secret) {
        if (TextUtils.isEmpty(secret)) {
            ALog.e("jmSecret 不可为空");
            return instance;
        }
        HeaderGen.setSecret(secret);
        return instance;
    }

    public JMConfiguration enableWechat(boolean enable) {
        JMLoginActivity.enableWechat(enable);
        return instance;
    }

    public JMConfiguration wechatClickListener(WechatClickListener wechatClickListener) {
        // Unlike the other setters, a null listener is accepted and clears any earlier one.
        this.wechatClickListener = wechatClickListener;
        return instance;
    }

    public JMConfiguration wechatAPPID(String wechatAPPID) {
        if (TextUtils.isEmpty(wechatAPPID)) {
            ALog.e("wechatAPPID 不可为空");
            return instance;
        }
        WechatResultHandler.setWechatAPPID(wechatAPPID);
        return instance;
    }

    public JMConfiguration wechatAppSecret(String wechatAppSecret) {
        if (TextUtils.isEmpty(wechatAppSecret)) {
            ALog.e("wechatAppSecret 不可为空");
            return instance;
        }
        WechatResultHandler.setWechatAppSecret(wechatAppSecret);
        return instance;
    }

    public JMConfiguration wechatCode(String code) {
        if (TextUtils.isEmpty(code)) {
            ALog.e("openId 不可为空");
            return instance;
        }
        WechatResultHandler.setCode(code);
        return instance;
    }

    public JMConfiguration authCallback(AuthCallback authCallback) {
        // A null callback is rejected and the earlier callback stays registered.
        if (authCallback == null) {
            ALog.e("authCallback 不可为空");
            return instance;
        }
        this.authCallback = authCallback;
        return instance;
    }

    public JMConfiguration slogan(String slogan) {
        JMLoginActivity.setSlogan(slogan);
        return instance;
    }

    public JMConfiguration logo(Drawable logo) {
        JMLoginActivity.setLogo(logo);
        return instance;
    }

    public void start(Context context) {
        // A null context logs an error and returns without starting anything.
        if (context == null) {
            ALog.e("jmAppKey 不可为空");
            return;
        }
        Intent intent = new Intent(context, JMLoginActivity.class);
        context.startActivity(intent);
    }

    public void reAuth() {
        // Posted to the main thread so reAuth may be called from any thread while the loading
        // dialog is closed on the UI thread.
        AppExecutors.getInstance().mainThread().post(
                new Runnable() {
                    @Override
                    public void run() {
                        JMALoading.getInstance().close();
                    }
                }
        );
    }
}
