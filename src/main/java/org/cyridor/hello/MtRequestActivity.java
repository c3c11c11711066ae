package org.cyridor.hello;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.cyridor.hello.util.ViewHelper;

/**
 * The request screen of the older main screen; MtMainActivity only closes it together with its
 * other pages.
 */
public class MtRequestActivity extends Activity {

    public static MtRequestActivity instance;

    public static int dip2px(Context context, float dip) {
        return ViewHelper.dp2px(context, dip);
    }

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
