/*
 * Singleton that gathers update settings through fluent setters and starts MtUpdateService. Each
 * setter logs and ignores an empty value, keeping the earlier one, and returns the shared instance
 * so calls can chain. Package-private setters let same-package code record whether an update is
 * available and a string map. setCanUpdate and setUpdatableListener each fire canUpdate() when the
 * flag is true and a listener exists, so the callback comes whichever of them is called second.
 */
package org.cyridor.update;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;

import org.cyridor.commonlibrary.JMCLLog;

public final class JMUpdateConfiguration {
    /**
     * Stays false until setCanUpdate(true).
     */
    private boolean canUpdate = false;//是否可以更新

    /**
     * These settings are package-private, so code in the same package reads them directly.
     */
    String accountID;//账号ID
    String imei;
    String channelKey;
    private HashMap<String, String> hashmap;

    private UpdatableListener updatableListener;//升级回调接口

    String providerAuthorities;
    String apkName;//apk文件名称

    private volatile static JMUpdateConfiguration instance;

    private JMUpdateConfiguration() {
    }

    public static JMUpdateConfiguration getInstance() {
        if (instance == null) {
            synchronized (JMUpdateConfiguration.class) {
                if (instance == null) {
                    instance = new JMUpdateConfiguration();
                }
            }
        }
        return instance;
    }

    public JMUpdateConfiguration accountID(String accountID) {
        if (TextUtils.isEmpty(accountID)) {
            JMCLLog.e("accountID 不可为空");
            // Returns instance, which is the same object as this, since the private constructor is
            // only reached through getInstance.
            return instance;
        }
        this.accountID = accountID;
        return instance;
    }

    public JMUpdateConfiguration imei(String imei) {
        if (TextUtils.isEmpty(imei)) {
            JMCLLog.e("imei 不可为空");
            return instance;
        }
        this.imei = imei;
        return instance;
    }

    public JMUpdateConfiguration channelKey(String channelKey) {
        if (TextUtils.isEmpty(channelKey)) {
            JMCLLog.e("渠道不可为空");
            return instance;
        }
        this.channelKey = channelKey;
        return instance;
    }

    public JMUpdateConfiguration providerAuthorities(String providerAuthorities) {
        if (TextUtils.isEmpty(providerAuthorities)) {
            JMCLLog.e("providerAuthorities 不可为空");
            return instance;
        }
        this.providerAuthorities = providerAuthorities;
        return instance;
    }

    public JMUpdateConfiguration apkName(String apkName) {
        if (TextUtils.isEmpty(apkName)) {
            JMCLLog.e("apkName 不可为空");
            return instance;
        }
        this.apkName = apkName;
        return instance;
    }

    /**
     * Only starts the service and does not check that the settings were filled in.
     */
    public void start(Context act) {
        Intent it = new Intent(act, MtUpdateService.class);
        act.startService(it);
    }

    /**
     * 设置升级监听
     *
     * @param updatableListener Update listeners
     */
    void setUpdatableListener(UpdatableListener updatableListener) {
        this.updatableListener = updatableListener;
        // Fires at once if an update was already flagged before the listener arrived.
        if (canUpdate && updatableListener != null) {
            updatableListener.canUpdate();
        }
    }

    /**
     * @return 是否可以升级
     */
    boolean isCanUpdate() {
        return canUpdate;
    }

    /**
     * @param canUpdate 是否可以升级
     */
    void setCanUpdate(boolean canUpdate) {
        this.canUpdate = canUpdate;
        // Each call with true fires the callback again, while false fires nothing.
        if (canUpdate && updatableListener != null) {
            updatableListener.canUpdate();
        }
    }

    public HashMap<String, String> getHashmap() {
        return hashmap;
    }

    /**
     * Package-private, while the getter is public.
     */
    void setHashmap(HashMap<String, String> hashmap) {
        this.hashmap = hashmap;
    }

    interface UpdatableListener {
        void canUpdate();
    }
}
