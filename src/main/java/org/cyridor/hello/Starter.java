/*
 * Wires app-wide activity hooks and starts background initialization. start installs three
 * callbacks on the ActivityCollector singleton, then hands SDK and resource setup to the
 * network-IO executor, so it returns before that setup finishes. The resume hook lazily creates
 * one shared EventStateless subscription and calls notifyBeforeData on it on each qualifying
 * resume. Its observer opens a TabScreenDialog on the main thread for table-screen messages.
 * startBaidu is a separate entry point that queues speech, initDCloud and alias setup onto the
 * main thread.
 */
package org.cyridor.hello;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.core.content.res.ResourcesCompat;

import com.github.promeg.pinyinhelper.Pinyin;
import com.github.promeg.tinypinyin.lexicons.android.cncity.CnCityDict;
import com.cyridor.library.oss.OssSaver;
import com.cyridor.library.profile.MtDeviceInfoUtil;
import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.yun.channel.EventStateless;
import com.cyridor.library.yun.channel.Observable;
import com.cyridor.library.yun.channel.ObserverStateless;
import com.cyridor.library.yun.channel.QNManager;
import com.cyridor.library.yun.net.oss.Saver;
import com.qiniu.droid.rtc.QNLogLevel;
import com.qiniu.droid.rtc.QNRTCEnv;

import org.cyridor.commonlibrary.aty.ActivityCollector;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.chat.ChatActivity;
import org.cyridor.hello.chat.dialog.TabScreenDialog;
import org.cyridor.hello.chat.interfaces.OnDialogClickListener;
import org.cyridor.hello.cloudcore.DCApplication;
import org.cyridor.hello.imchat.ImMainActivity;
import org.cyridor.hello.util.BaiduSpeecherUtil;
import org.cyridor.hello.util.SystemSoundUtil;
import org.cyridor.hello.util.bluetooth.AbsBlueToothControl;

public class Starter {

    public static void start(Context context) {
        ActivityCollector.getInstance().setAtyHook(hook);
        // The update action waits 2000 ms on the main thread and then reads whichever activity is
        // current at that moment; if none is in front, the install screen is skipped.
        ActivityCollector.getInstance().setUpdateAction(() -> AppExecutors.getInstance().mainThread().postDelayed(() -> {
            Activity activity = ActivityCollector.getInstance().currentActivity();
            if (activity == null) {
                return;
            }
            MtApplication.startInstallAty(activity);
        }, 2000));
        ActivityCollector.getInstance().setSpecialAtyListener(new ActivityCollector.SpecialAtyListener() {
            @Override
            public boolean onRule(Activity activity) {
                // Only ChatActivity and ImMainActivity count as special; onHint then receives
                // whether such a screen is open.
                return activity instanceof ChatActivity
                        || activity instanceof ImMainActivity;
            }

            @Override
            public void onHint(boolean open) {
                if (open) {
                    // Registration and unregistration use the application instance rather than the
                    // activity that matched the rule.
                    AbsBlueToothControl.getInstance().register(MtApplication.getInstance());
                } else {
                    AbsBlueToothControl.getInstance().unregister(MtApplication.getInstance());
                }
            }
        });
        // Everything below runs off the main thread, so code using MtNetUtil's drawables and icon
        // size, QNRTCEnv or Pinyin must not assume this setup is done when start returns.
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                MtDeviceInfoUtil.getInstance().init(context);
                SystemSoundUtil.getInstance().init(context);
                OssSaver.getInstance().init(context);
                Saver.getInstance().init(context);
                MtNetUtil.getInstance().setLikeDrawable(ResourcesCompat.getDrawable(
                        context.getResources(), R.drawable.heart, null));
                // fans
                MtNetUtil.getInstance().setMsgFansGroupImage(ResourcesCompat.getDrawable(
                        context.getResources(), R.drawable.ico_msg_fans_group, null));
                MtNetUtil.getInstance().setLikeIconSize(context.getResources().getInteger(R.integer.zan_hear_size));

                QNRTCEnv.setLogLevel(QNLogLevel.INFO);// DEBUG or INFO
                QNRTCEnv.init(context.getApplicationContext());
                QNRTCEnv.setLogFileEnabled(false);// 不写日志文件
                // 拼音
                Pinyin.init(Pinyin.newConfig().with(CnCityDict.getInstance(context)));
            }
        });

    }

    /**
     * Runs on each activity resume reported by ActivityCollector; onStop is left empty.
     */
    private final static ActivityCollector.AtyResumeStopHook hook = new ActivityCollector.AtyResumeStopHook() {
        @Override
        public void onResume(Activity before, Activity now) {
            // A resume with no previous activity whose target passes MtApplication.checkAty is
            // ignored, so it neither creates the subscription nor triggers notifyBeforeData.
            if (before == null && MtApplication.checkAty(now)) {
                return;
            }
            // The subscription is built once and kept in the static field. observerStateless is
            // already set here because static initialization finishes before any hook can run.
            if (eventStateless == null) {
                eventStateless = new EventStateless
                        .Builder()
                        .type(EventStateless.TYPE_NOTICE_TEXT)
                        .type(EventStateless.TYPE_TABLE_SCREEN)
                        .observer(observerStateless)
                        .notifyOnBackground()
                        .build();
                Observable.getInstance().register(eventStateless);
            }
            // Called on every qualifying resume, including the one that has just registered the
            // subscription.
            eventStateless.notifyBeforeData();
        }

        @Override
        public void onStop(Activity before, Activity now) {

        }
    };

    /**
     * Null until the first resume that passes the check above; it is never cleared or
     * unregistered.
     */
    private static EventStateless eventStateless;

    private static final ObserverStateless observerStateless = new ObserverStateless() {
        @Override
        public void newMsg(int functionTypeObserver) {
            // Only a TABLE_SCREEN message can open the dialog, and only if QNManager holds a table
            // screen, an account ID is set and ensureActivityState returns true.
            if ((functionTypeObserver != EventStateless.TYPE_NOTICE_TEXT || !QNManager.getInstance().hasNoticeText())
                    && functionTypeObserver == EventStateless.TYPE_TABLE_SCREEN
                    && QNManager.getInstance().getTableScreen() != null
                    && !TextUtils.isEmpty(MtNetUtil.getInstance().getAccountID())
                    && ActivityCollector.getInstance().ensureActivityState()) {
                // The current activity is read again on the main thread because it may have
                // changed or gone since the message arrived.
                AppExecutors.getInstance().mainThread().post(new Runnable() {
                    @Override
                    public void run() {
                        Activity activity = ActivityCollector.getInstance().currentActivity();
                        if (activity == null) {
                            return;
                        }
                        new TabScreenDialog(activity, new OnDialogClickListener() {
                            @Override
                            public void click(String info, String password) {
                            }
                        }).show();
                    }
                });
            }
        }
    };

    /**
     * 延迟执行
     */
    public static void startBaidu(Context context) {
        // Posting defers the three calls to a later main-loop turn, so they run in order after the
        // caller returns.
        AppExecutors.getInstance().mainThread().post(new Runnable() {
            @Override
            public void run() {
                BaiduSpeecherUtil.getInstance().initialTts();
                DCApplication.initDCloud(context);
                MtApplication.umengAddAlias();
            }
        });
    }
}
