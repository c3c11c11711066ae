package org.cyridor.hello;

import android.app.Activity;
import android.os.Bundle;

import com.cyridor.library.StringUtils;
import com.cyridor.library.log.JMLog;
import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.yun.AppProfile;
import com.cyridor.library.yun.MtUserInfo;
import com.cyridor.library.yun.net.data.login.MtLoginInfo;
import com.cyridor.library.yun.net.http.request.NetWrapper;

import org.cyridor.commonlibrary.net.CommonDataListener;
import org.cyridor.commonlibrary.net.CommonException;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.imchat.ImMainActivity;
import org.cyridor.hello.report.ErrReportUtils;
import org.cyridor.hello.thirdAd.JMADConfiguration;
import org.cyridor.oauth.JMConfiguration;
import org.cyridor.update.JMUpdateConfiguration;

/**
 * The launcher. It shows the splash ad, then opens the main screens when an account has signed
 * in before, or else the sign-in screens. An account that signs in is logged in to the app's
 * server, which hands out its token and socket addresses; then its chat socket starts and the main
 * screens open.
 */
public class AdActivity extends Activity {
    /** Where the sign-in module hands the account that signed in. */
    static final JMConfiguration.AuthCallback AUTH_CALLBACK = (activity, info) -> {
        MtNetUtil.getInstance().setAccountID(info.accountID);
        MtNetUtil.getInstance().setAccessToken(info.accessToken);
        MtNetUtil.getInstance().setMobile(info.mobile);
        // on a refusal the sign-in screen stays, its loading closed
        login(activity, () -> JMConfiguration.getInstance().reAuth());
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!JMADConfiguration.getInstance().splash(this, AdActivity::goOn)) {
            goOn(this);
        }
        finish();
    }

    private static void goOn(Activity from) {
        if (StringUtils.isEmpty(MtNetUtil.getInstance().getAccountID())
                || StringUtils.isEmpty(MtNetUtil.getInstance().getAccessToken())) {
            JMLogin.auth(from);
        } else {
            login(from, () -> JMLogin.auth(from));
        }
    }

    private static void login(Activity from, Runnable refused) {
        NetWrapper.start(11, new CommonDataListener<MtLoginInfo>() {
            @Override
            public void onSuccess(MtLoginInfo info) {
                boolean ok = MtUserInfo.getInstance().login(from, info) && MtUserInfo.getInstance().alreadyLogin(info);
                AppExecutors.getInstance().mainThread().post(() -> {
                    if (ok) {
                        AppProfile.getInstance().startAlive();
                        // the signed-in account asks the update server for a newer version
                        JMUpdateConfiguration.getInstance().accountID(MtNetUtil.getInstance().getAccountID())
                                .imei(MtNetUtil.getInstance().getImei())
                                .start(from);
                        // a push tapped while the app was closed leads where it would have led
                        String type = ErrReportUtils.getDelayType();
                        String action = ErrReportUtils.getDelayAction();
                        if (ErrReportUtils.TYPE_WEB.equals(type) && !StringUtils.isEmpty(action)) {
                            ImMainActivity.startToWeb(from, action);
                        } else {
                            ImMainActivity.start(from);
                        }
                        from.finish();
                    } else {
                        refused.run();
                    }
                });
            }

            @Override
            public void onFailure(CommonException e) {
                JMLog.w("login failed: " + e.getMessage());
                AppExecutors.getInstance().mainThread().post(refused);
            }

            @Override
            public void onError(String type, String msg) {
                JMLog.w("login refused: " + type + " " + msg);
                AppExecutors.getInstance().mainThread().post(refused);
            }
        });
    }
}
