package org.cyridor.hello.util;

import android.content.Context;

/**
 * The app's shared preferences file "mt_shard".
 */
public class MtShardUtil {

    private static final String NAME = "mt_shard";

    private MtShardUtil() {
    }

    /**
     * Removes everything stored in the file, e.g. at logout.
     */
    public static void clear(Context context) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
