package org.cyridor.hello.report;

import android.content.Context;

/**
 * 全局异常捕获：未捕获的异常先上报友盟，再交给系统原来的处理器
 */
final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static volatile CrashHandler instance;
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    static CrashHandler getInstance() {
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null) {
                    instance = new CrashHandler();
                }
            }
        }
        return instance;
    }

    void init(Context context) {
        this.context = context.getApplicationContext();
        // initialised again, it keeps the handler it found the first time
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        JMReportLog.e("crash in " + t.getName() + ": " + e);
        ErrReportUtils.reportError(context, e);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }
}
