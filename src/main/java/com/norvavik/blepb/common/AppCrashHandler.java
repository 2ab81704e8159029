package com.norvavik.blepb.common;

import android.content.Context;
import android.util.Log;

import com.norvavik.blepb.common.log.MyLog;

/**
 * Logs an uncaught exception with its stack trace through MyLog (so into the log file),
 * then hands it on to the handler that was the default before this one.
 */
public class AppCrashHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    private AppCrashHandler(Thread.UncaughtExceptionHandler defaultHandler) {
        mDefaultHandler = defaultHandler;
    }

    public static AppCrashHandler getAppCrashHandler(Context context) {
        return new AppCrashHandler(Thread.getDefaultUncaughtExceptionHandler());
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        MyLog.e("uncaught exception in thread " + thread.getName() + "\n" + Log.getStackTraceString(ex));
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
