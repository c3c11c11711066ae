package org.cyridor.hello.util;

import android.content.Context;

import org.cyridor.commonlibrary.json.GsonUtils;

import java.util.Map;

/**
 * Keeps a screen's switch states as JSON in the preferences file "settings_store", one entry per
 * key (e.g. the device IMEI).
 */
public final class SettingsStore {
    private static final String NAME = "settings_store";

    private SettingsStore() {
    }

    public static void save(Context context, String key, Map<String, Object> state) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit()
                .putString(key, GsonUtils.gsonString(state)).apply();
    }
}
