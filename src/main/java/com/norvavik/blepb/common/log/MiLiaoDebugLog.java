package com.norvavik.blepb.common.log;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The log file: once initialized, every MyLog line is appended to
 * external storage + folder + "yyyy-MM-dd.log" (one file a day).
 */
public class MiLiaoDebugLog {
    private static final String LEVELS = "??VDIWEA";
    private static File sLogDir = null;

    public static void initialize(Context context, String folder) {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        sLogDir = dir;
    }

    static synchronized void write(int priority, String tag, String msg) {
        if (sLogDir == null) {
            return;
        }
        Date now = new Date();
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now);
        FileWriter writer = null;
        try {
            writer = new FileWriter(new File(sLogDir, day + ".log"), true);
            writer.write(time + " " + LEVELS.charAt(priority) + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
