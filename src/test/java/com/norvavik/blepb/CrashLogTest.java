package com.norvavik.blepb;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An uncaught exception lands in the dated log file, then reaches the handler that was there before. */
@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {

    @Test
    public void uncaughtExceptionIsLoggedThenHandedOn() throws Exception {
        AtomicReference<Throwable> previous = new AtomicReference<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> previous.set(error));
        Application app = RuntimeEnvironment.getApplication();
        app.onCreate();

        RuntimeException crash = new IllegalStateException("power bank crash 42");
        Thread thread = new Thread(() -> { throw crash; });
        thread.start();
        thread.join();

        assertSame(crash, previous.get());
        File log = new File(Environment.getExternalStorageDirectory(), "ZIMI_BLEPB/logs/"
                + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + ".log");
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("power bank crash 42"));
        assertTrue(text.contains("CrashLogTest"));
    }
}
