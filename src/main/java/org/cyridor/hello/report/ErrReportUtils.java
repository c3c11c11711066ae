/*
 * Wraps crash capture, push registration, notification routing and analytics behind static
 * methods. init installs the crash handler, starts the SDK, registers for push and keeps the
 * device token in umDeviceToken, which saveDeviceToken and bindDeviceToken later forward to
 * ReportNet. Notification taps are turned into a type/action map by parseExtra. If
 * ReportListener.checkActive says the app is running, the tap is dispatched at once. Otherwise
 * type and action are parked in delayType/delayAction and the listener restarts the app, which
 * reads them once through getDelayType/getDelayAction. All state is static, and with no listener
 * set checkAlive is false and every listener call is skipped.
 */
package org.cyridor.hello.report;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.Map;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

public final class ErrReportUtils {
    /**
     * Pending notification type saved by restartFromBegin; it is cleared as soon as getDelayType
     * reads it.
     */
    private static String delayType;
    private static String delayAction;
    /**
     * Host callbacks. Every use is null-checked, so until one is set, navigation calls do nothing
     * and onRegistered is never delivered.
     */
    private static ReportListener reportListener;
    /**
     * Null until the push registration success callback runs; it is passed as-is to ReportNet.
     */
    private static String umDeviceToken;

    public static void setReportListener(ReportListener reportListener) {
        ErrReportUtils.reportListener = reportListener;
    }

    public static void preinit(Context context, String key, String channel) {
        UMConfigure.preInit(context,key,channel);
    }

    /**
     * deviceType is not read here; the device type is always DEVICE_TYPE_PHONE.
     */
    public static void init(Context context, String key, String channel, int deviceType, String appSecret) {
        //全局异常捕获
        CrashHandler.getInstance().init(context);

        // SDK logging is switched off right after initialisation.
        UMConfigure.init(context,key,channel,UMConfigure.DEVICE_TYPE_PHONE,appSecret);
        UMConfigure.setLogEnabled(false);
        PushAgent mPushAgent = PushAgent.getInstance(context);
        //注册推送服务 每次调用register都会回调该接口
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                JMReportLog.i("u push agent ："+"-------->  " + deviceToken);
                // The token is stored before notifying the listener, so onRegistered can call
                // saveDeviceToken or bindDeviceToken and pass a non-null token.
                umDeviceToken = deviceToken;
                if (reportListener != null){
                    reportListener.onRegistered();
                }
            }
            @Override
            public void onFailure(String errCode, String errDesc) {
                // A failure is only logged: umDeviceToken keeps any earlier value and onRegistered
                // is not called.
                JMReportLog.e("注册失败：-------->  " + "s:" + errCode + ",s1:" + errDesc);
            }
        });
        // launchApp and openUrl only delegate; openActivity and dealWithCustomAction choose
        // between immediate navigation and a deferred restart.
        mPushAgent.setNotificationClickHandler(new UmengNotificationClickHandler(){

            @Override
            public void launchApp(Context context, UMessage msg) {
                super.launchApp(context, msg);
            }

            @Override
            public void openUrl(Context context, UMessage uMessage) {
                super.openUrl(context, uMessage);
            }

            @Override
            public void openActivity(Context context, UMessage uMessage) {
                Map<String, String> map = parseExtra(uMessage);
                // When the app is active, type "main" opens directly and "web" first passes action
                // to setWebAction. Any other or missing type clears stale delayed values before
                // opening. For example, extras {type=web, action=X} call setWebAction("X"), then
                // open.
                if (checkAlive()){
                    if (map != null && !map.isEmpty()) {
                        String type = map.get(TYPE);
                        if (!TextUtils.isEmpty(type)) {
                            switch (type) {
                                case TYPE_MAIN:
                                    super.openActivity(context, uMessage);
                                    break;
                                case TYPE_WEB:
                                    String action = map.get(ACTION);
                                    if (!TextUtils.isEmpty(action)) {
                                        setWebAction(action);
                                    }
                                    super.openActivity(context, uMessage);
                                    break;
                                default:
                                    clearDelay();
                                    super.openActivity(context, uMessage);
                                    break;
                            }
                        } else {
                            clearDelay();
                            super.openActivity(context, uMessage);
                        }
                    } else {
                        clearDelay();
                        super.openActivity(context, uMessage);
                    }
                }else {
                    // The app is not active, so the route is saved and the listener restarts the
                    // app.
                    restartFromBegin(context,map);
                }
            }

            @Override
            public void dealWithCustomAction(Context context, UMessage uMessage) {
                Map<String, String> map = parseExtra(uMessage);
                if (checkAlive()){
                    if (map != null && !map.isEmpty()) {
                        String type = map.get(TYPE);
                        String action = map.get(ACTION);
                        // Only type "web" with a non-empty action opens the web page; extras
                        // {type=web} with no action fall back to startToMain.
                        if (!TextUtils.isEmpty(action) && !TextUtils.isEmpty(type) && TYPE_WEB.equals(type)) {
                            startToWeb(context, action);
                        } else {
                            startToMain(context);
                        }
                    } else {
                        startToMain(context);
                    }
                }else {
                    restartFromBegin(context,map);
                }
            }

        });
    }

    /**
     * True only when a listener is set and reports itself active.
     */
    static boolean checkAlive(){
        return reportListener!=null && reportListener.checkActive();
    }

    static void restartFromBegin(Context context, Map<String, String> map) {
        // A null or empty map clears earlier delayed values, so a stale route is not replayed
        // after the restart.
        if (map != null && !map.isEmpty()) {
            delayType = map.get(TYPE);
            delayAction = map.get(ACTION);
        } else {
            clearDelay();
        }
        if (reportListener != null){
            reportListener.restartFromBegin(context);
        }
    }

    static void startToMain(Context context) {
        if (reportListener != null){
            reportListener.startToMain(context);
        }
    }

    static void startToWeb(Context context, String url) {
        if (reportListener != null){
            reportListener.startToWeb(context,url);
        }
    }

    static void setWebAction(String action) {
        if (reportListener != null){
            reportListener.setWebAction(action);
        }
    }

    /**
     * Copies the notification extras, dropping entries whose key or value is null, so {type=web,
     * action=null} becomes {type=web}. Null is returned only when iteration throws
     * ClassCastException.
     */
    public static Map<String, String> parseExtra(UMessage uMessage) {
        Map<String, String> exMap = null;
        try {
            exMap = new HashMap<>();
            Map<String, String> extra = uMessage.extra;
            for (Map.Entry<String, String> entry : extra.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (key != null&& value != null) {
                    exMap.put(key, value);
                }
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
            return null;
        }
        return exMap;
    }

    /**
     * Keys and values read from the notification extras by the click handlers and
     * restartFromBegin.
     */
    public static final String TYPE = "type";
    public static final String TYPE_WEB = "web";
    public static final String TYPE_MAIN = "main";
    public static final String ACTION = "action";
    public static final String LOGIN_ATTACH = "login_attach";
    public static final String LOGIN_DESTROY = "login_destroy";

    public static void setDelayType(String delayType) {
        ErrReportUtils.delayType = delayType;
    }

    /**
     * Read-once: the stored type is returned and cleared, so a second call returns null.
     */
    public static String getDelayType() {
        String temp = delayType;
        delayType = null;
        return temp;
    }

    public static void setDelayAction(String delayAction) {
        ErrReportUtils.delayAction = delayAction;
    }

    /**
     * Read-once like getDelayType: the stored action is returned and then cleared.
     */
    public static String getDelayAction() {
        String action = delayAction;
        delayAction = null;
        return action;
    }

    /**
     * Drops both pending values together, so a type is never left paired with an action from an
     * older notification.
     */
    public static void clearDelay(){
        delayType = null;
        delayAction = null;
    }

    /**
     * Implemented by the host app. checkActive picks between immediate navigation and
     * restartFromBegin, and onRegistered signals that a device token is available.
     */
    public interface ReportListener{
        void setWebAction(String action);
        void startToWeb(Context context, String action);
        void startToMain(Context context);
        void restartFromBegin(Context context);
        boolean checkActive();
        void onRegistered();
    }

    /**
     * Registers the device-vendor push channels with the application; two of them take inline
     * credentials.
     */
    public static void initBrandPush(Application application){
        //oppo
        OppoRegister.register(application,"OPPO_APP_KEY_PLACEHOLDER", "OPPO_APP_SECRET_PLACEHOLDER");
        //小米
        MiPushRegistar.register(application,"XIAOMI_APP_ID_PLACEHOLDER", "XIAOMI_APP_KEY_PLACEHOLDER");
        //华为
        HuaWeiRegister.register(application);
        //vivo
        VivoRegister.register(application);
    }

    public static void UMStart(Context context) {
        PushAgent.getInstance(context).onAppStart();
    }

    /**
     * The alias result is only logged; failure is not reported back to the caller.
     */
    public static void addAlias(Context context, String alias, String type) {
        PushAgent.getInstance(context).setAlias(alias, type, new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
                JMReportLog.d("set alias: " + isSuccess + "---" + message);
            }
        });
    }

    public static void reportError(Context context, Throwable e){
        MobclickAgent.reportError(context,e);
    }

    public static void reportError(Context context, String e){
        MobclickAgent.reportError(context,e);
    }

    public static void onEvent(Context context, String event) {
        MobclickAgent.onEvent(context,event);
    }

    /**
     * Pair with onResume in each activity's lifecycle for session tracking.
     */
    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    /**
     * Sends whatever token is stored, which is null if push registration has not yet succeeded.
     */
    public static void saveDeviceToken(String key, String secret, String weChat, String appId){
        ReportNet.saveDeviceToken(key,secret,weChat,appId,umDeviceToken);
    }

    /**
     * Like saveDeviceToken, this depends on a successful registration for a non-null token.
     */
    public static void bindDeviceToken(String key, String secret, String weChat, String appId){
        ReportNet.bindDeviceToken(key,secret,weChat,appId,umDeviceToken);
    }

}
