package org.cyridor.hello;

import android.view.View;
import android.widget.TextView;

import org.cyridor.update.VersionU;

/**
 * 关于产品: the app's name and version. Opened from the settings screen.
 */
public class MtAboutActivity extends MtBaseActivity {

    public static MtAboutActivity instance;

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
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_mt_about);
        instance = this;
    }

    @Override
    public void initViews() {
        TextView version = (TextView) findViewById(R.id.tv_ver_about);
        version.setText(getString(R.string.app_name) + " " + VersionU.getVersionName(this));
    }

    @Override
    public void initListeners() {
        findViewById(R.id.img_back_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void initExtras() {

    }
}
