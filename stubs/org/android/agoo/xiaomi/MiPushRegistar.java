// Stand-in for the Umeng vendor push channel (not served by any registry): plain Java in the SDK's package with only the member the app calls; there is no vendor push service here, so registering does nothing.
package org.android.agoo.xiaomi;

import android.content.Context;

public class MiPushRegistar {

    public static void register(Context context, String appId, String appKey) {
    }
}
