package org.cyridor.hello;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.yun.gps.GpsReceiver;
import com.cyridor.library.yun.net.NetworkReceiver;

import java.io.File;
import java.util.HashMap;

import org.cyridor.commonlibrary.aty.ActivityCollector;
import org.cyridor.hello.imchat.ImMainActivity;
import org.cyridor.hello.imchat.ImMainFragmentWeb;
import org.cyridor.hello.report.ErrReportUtils;
import org.cyridor.hello.thirdAd.JMADConfiguration;
import org.cyridor.oauth.JMConfiguration;
import org.cyridor.update.JMUpdateConfiguration;
import org.cyridor.update.MtUpdateService;
import org.cyridor.update.ServiceDialog;

/**
 * The application: the app-wide Context, a small store of preferences, and the start of the
 * modules that nothing else starts.
 */
public class MtApplication extends Application {
    public static final String WX_APPID = "WX_APP_ID_PLACEHOLDER";
    public static final String WX_AppSecret = "WX_APP_SECRET_PLACEHOLDER";
    private static final String UMENG_KEY = "UMENG_APP_KEY_PLACEHOLDER";
    private static final String UMENG_SECRET = "UMENG_MESSAGE_SECRET_PLACEHOLDER";
    private static final String AD_APP_KEY = "AD_APP_KEY_PLACEHOLDER";
    private static final String AD_APP_SECRET = "AD_APP_SECRET_PLACEHOLDER";
    private static final String CHANNEL = "cyridor";
    private static final String PREF_NAME = "mt_application";
    /** The FileProvider through which the downloaded update is handed to the installer. */
    static final String PROVIDER_AUTHORITY = "org.cyridor.hello.view.UploadFileProvider";

    private static MtApplication instance;

    public static MtApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ErrReportUtils.preinit(this, UMENG_KEY, CHANNEL);
        ErrReportUtils.init(this, UMENG_KEY, CHANNEL, 0, UMENG_SECRET);
        ErrReportUtils.initBrandPush(this);
        ErrReportUtils.setReportListener(reportListener);
        JMADConfiguration.getInstance().init(this, AD_APP_KEY, AD_APP_SECRET, false);
        JMADConfiguration.getInstance().channelKey(CHANNEL)
                .cyridorAppKey(JMLogin.getInstance().getAppkey())
                .cyridorAppSecret(JMLogin.getInstance().getSecret());
        JMConfiguration.getInstance().jmAppKey(JMLogin.getInstance().getAppkey())
                .jmSecret(JMLogin.getInstance().getSecret())
                .wechatAPPID(WX_APPID)
                .wechatAppSecret(WX_AppSecret)
                .authCallback(AdActivity.AUTH_CALLBACK)
                .enableWechat(true)
                .wechatClickListener(() -> WechatBridge.wechatLogin(this));
        // the code WeChat hands back (wxapi.WXEntryActivity) goes on to the sign-in screen
        WechatBridge.setListener(code -> JMConfiguration.getInstance().wechatCode(code));
        JMUpdateConfiguration.getInstance().channelKey(CHANNEL)
                .providerAuthorities(PROVIDER_AUTHORITY)
                .apkName(getString(R.string.app_name));
        GpsReceiver.register(this);
        NetworkReceiver.register(this);
        Starter.start(this);
        Starter.startBaidu(this);
    }

    /** Where a tapped push notification leads. */
    private static final ErrReportUtils.ReportListener reportListener = new ErrReportUtils.ReportListener() {
        @Override
        public void setWebAction(String action) {
            ImMainFragmentWeb.setAction(action);
        }

        @Override
        public void startToWeb(Context context, String action) {
            ImMainActivity.startToWeb(context, action);
        }

        @Override
        public void startToMain(Context context) {
            ImMainActivity.start(context);
        }

        @Override
        public void restartFromBegin(Context context) {
            context.startActivity(new Intent(context, AdActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }

        @Override
        public boolean checkActive() {
            return ActivityCollector.getInstance().findActivity(ImMainActivity.class) != null;
        }

        @Override
        public void onRegistered() {
            umengAddAlias();
        }
    };

    private static SharedPreferences preferences() {
        return instance.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
    }

    public static String get(String key, String def) {
        return preferences().getString(key, def);
    }

    public static void set(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    /**
     * True for the cold-start screen (the launcher), which the first-resume handling skips.
     */
    public static boolean checkAty(Activity now) {
        Intent intent = now.getIntent();
        return intent != null && Intent.ACTION_MAIN.equals(intent.getAction())
                && intent.hasCategory(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * Offers the downloaded update; on yes, hands the package to the system installer.
     */
    public static void startInstallAty(Activity activity) {
        HashMap<String, String> update = JMUpdateConfiguration.getInstance().getHashmap();
        if (update == null) {
            return;
        }
        new ServiceDialog(activity, update, dialog -> {
            dialog.dismiss();
            Uri apk = FileProvider.getUriForFile(activity, PROVIDER_AUTHORITY, new File(MtUpdateService.NEW_APK_PATH));
            activity.startActivity(new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(apk, "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK));
        }).show();
    }

    /** Lets the push service reach this account. */
    public static void umengAddAlias() {
        ErrReportUtils.addAlias(instance, MtNetUtil.getInstance().getAccountID(), "accountID");
    }
}
