package org.cyridor.hello;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * The application: the app-wide Context, a small store of preferences, and the start of the
 * modules that nothing else starts.
 */
public class MtApplication extends Application {
    public static final String WX_APPID = "WX_APP_ID_PLACEHOLDER";
    public static final String WX_AppSecret = "WX_APP_SECRET_PLACEHOLDER";
    private static final String PREF_NAME = "mt_application";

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
}
