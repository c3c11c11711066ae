package org.cyridor.hello;

import android.app.Activity;
import android.os.Bundle;

/**
 * The clause screen of the older main screen; MtMainActivity only closes it together with its
 * other pages.
 */
public class MtClauseActivity extends Activity {

    public static MtClauseActivity instance;

    /**
     * Does nothing when no instance is open. It clears the reference after finishing.
     */
    public static void finishActivity() {
        if (instance != null) {
            instance.finish();
            instance = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
