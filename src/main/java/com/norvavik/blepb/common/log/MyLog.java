package com.norvavik.blepb.common.log;

import android.util.Log;

/**
 * Logs to logcat and, once {@link MiLiaoDebugLog#initialize} ran, to the dated log file.
 * Lines below the log level (android.util.Log priorities) are dropped.
 */
public class MyLog {
    private static final String TAG = "BLEPB";
    private static int sLogLevel = Log.INFO;

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static void v(String msg) {
        log(Log.VERBOSE, msg);
    }

    public static void d(String msg) {
        log(Log.DEBUG, msg);
    }

    public static void i(String msg) {
        log(Log.INFO, msg);
    }

    public static void warn(String msg) {
        log(Log.WARN, msg);
    }

    public static void e(String msg) {
        log(Log.ERROR, msg);
    }

    private static void log(int priority, String msg) {
        if (priority < sLogLevel) {
            return;
        }
        Log.println(priority, TAG, msg);
        MiLiaoDebugLog.write(priority, TAG, msg);
    }
}
