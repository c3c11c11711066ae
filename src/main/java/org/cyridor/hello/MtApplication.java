package org.cyridor.hello;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.cyridor.library.profile.MtNetUtil;

import java.io.File;
import java.util.HashMap;

import org.cyridor.hello.report.ErrReportUtils;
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
    }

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
