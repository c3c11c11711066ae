/*
 * Initialises one shared DCControl at most once until it is torn down, and destroys it on deinit.
 * Both steps do nothing when CloudState reports the cloud installed. The inited flag makes
 * repeated calls harmless. Deinit takes the application instance as its context.
 */
package org.cyridor.hello.cloudcore;

import android.content.Context;

import com.cyridor.library.dcloud.DCControl;
import com.cyridor.library.log.MtLogUtil;
import com.cyridor.library.yun.CloudState;

import org.cyridor.hello.MtApplication;

/**
 * dc云初始化
 */
public class DCApplication {

    private static boolean inited = false;
    private static DCControl dcControl;

    public static void initDCloud(Context context) {
        if (inited) {
            return;
        }
        // Returning here leaves inited false, so a later call checks the cloud state again.
        if (CloudState.isCloudInstalled(context)) {
            return;
        }
        MtLogUtil.i("init DC control");
        // deInitDCloud nulls this field, so any init that follows a deinit builds a new DCControl.
        if (dcControl == null) {
            dcControl = new DCControl(context);
        }
        dcControl.init();
        inited = true;
    }

    public static void deInitDCloud() {
        if (!inited) {
            return;
        }
        if (CloudState.isCloudInstalled(MtApplication.getInstance())) {
            return;
        }
        MtLogUtil.i("deInit DC control");

        if (dcControl != null) {
            dcControl.destroy();
            dcControl = null;
        }
        inited = false;

    }

}
