package com.norvavik.blepb.application;

import android.app.Application;
import android.os.Handler;

public abstract class CommonApplication extends Application {

    public abstract String getChannel();

    protected static Handler sGlobalHandler;
    public static final String KEY_LOCAL_SERVER_TIME_OFFSET = "local_server_offset";
    public static long LOCAL_SERVER_TIME_OFFSET = 0;

    private static final int MIN_CACHE_SIZE = 3 * 1024 * 1024;
    private static final int MAX_CACHE_SIZE = 12 * 1024 * 1024;

    public String getSinaOpenSecret() {
        return null;
    }

    public int getAppId() {
        return 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Creates the shared handler only once; since onCreate runs on the main thread, the
        // handler posts to the main looper.
        if (sGlobalHandler == null) {
            sGlobalHandler = new Handler();
        }
    }

    public void finishMainActivity() {
    }

    public void restartMainActivity() {
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Handler getGlobalHandler() {
        return sGlobalHandler;
    }

    private static int REQUEST_CODE_FIRST = 101;
    private static Object lock = new Object();

    /**
     * Each call returns a distinct code, counting up from 101 (101, 102, …); the lock keeps
     * concurrent callers from getting the same value.
     */
    public static int getRequestCode() {
        synchronized (lock) {
            return REQUEST_CODE_FIRST++;
        }
    }
}
