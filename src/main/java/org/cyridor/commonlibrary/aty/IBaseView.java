/*
 * Navigation and toast contract implemented by BaseActivity: readyGo starts a BaseActivity
 * subclass, optionally with extras or a request code, and readyGoThenKill also finishes the
 * caller.
 */
package org.cyridor.commonlibrary.aty;

import android.os.Bundle;

public interface IBaseView {
    void toast(CharSequence content);
    void toast(int resourceId);
    void readyGo(Class<? extends BaseActivity> clazz);
    void readyGoThenKill(Class<? extends BaseActivity> clazz);
    void readyGo(Class<? extends BaseActivity> clazz, Bundle bundle);
    void readyGo(Class<? extends BaseActivity> clazz, int requestCode);
    void readyGo(Class<? extends BaseActivity> clazz, Bundle bundle, int requestCode);
    void readyGoThenKill(Class<? extends BaseActivity> clazz, Bundle bundle);
}
