package org.cyridor.hello.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.cyridor.hello.MtApplication;

/**
 * How the "返回行车记录仪" card leaves the app, as configured in the preferences file
 * "launch_settings": mode 1 starts the launcher activity targetClass of targetPackage, mode 2 sends
 * a broadcast with broadcastAction carrying extrasJson; any other mode (the default 0) only closes
 * the screen.
 */
public final class LaunchSettings {
    private static final String NAME = "launch_settings";

    private LaunchSettings() {
    }

    private static SharedPreferences preferences() {
        return MtApplication.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static int getLaunchMode() {
        return preferences().getInt("launchMode", 0);
    }

    public static String getTargetPackage() {
        return preferences().getString("targetPackage", null);
    }

    public static String getTargetClass() {
        return preferences().getString("targetClass", null);
    }

    public static String getBroadcastAction() {
        return preferences().getString("broadcastAction", null);
    }

    public static String getExtrasJson() {
        return preferences().getString("extrasJson", null);
    }
}
