package org.cyridor.commonlibrary.aty;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Keeps the screens at the scale they were laid out for: the system's font size setting does not
 * change the size of their text.
 */
final class AtyHelper {
    private AtyHelper() {
    }

    static void setScale(Activity activity) {
        Resources resources = activity.getResources();
        Configuration configuration = resources.getConfiguration();
        if (configuration.fontScale != 1f) {
            configuration.fontScale = 1f;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }
}
