package org.cyridor.hello;

import android.app.Activity;

import org.cyridor.oauth.JMConfiguration;

/**
 * The app's account keys, with which its requests are signed, and the way to the sign-in
 * screens.
 */
public final class JMLogin {
    private static final String APP_KEY = "JM_APP_KEY_PLACEHOLDER";
    private static final String SECRET = "JM_APP_SECRET_PLACEHOLDER";
    private static final JMLogin instance = new JMLogin();

    private JMLogin() {
    }

    public static JMLogin getInstance() {
        return instance;
    }

    public String getAppkey() {
        return APP_KEY;
    }

    public String getSecret() {
        return SECRET;
    }

    /** Opens the sign-in screens. */
    public static void auth(Activity activity) {
        JMConfiguration.getInstance().start(activity);
    }
}
