package com.norvavik.blepb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static com.norvavik.blepb.PhoneSystem.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.norvavik.blepb.activity.PhoneActivity;
import com.norvavik.blepb.activity.PhoneReportActivity;
import com.norvavik.blepb.common.powerconsumption.RemainingTimeService2;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPackageManager;

/** The weekly phone report and its share. */
@RunWith(RobolectricTestRunner.class)
public class PhoneReportTest {

    @Test
    public void weeklyReportAndShare() throws Exception {
        PhoneSystem.install("com.example.music", "Music", 0);
        PhoneSystem.install("com.example.chat", "Chat", 0);
        PhoneSystem.install("com.android.phone", "Phone", ApplicationInfo.FLAG_SYSTEM);
        Drawable music = new ColorDrawable(1), chat = new ColorDrawable(2);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.setUnbadgedApplicationIcon("com.example.music", music);
        pm.setUnbadgedApplicationIcon("com.example.chat", chat);
        PhoneSystem.used("com.example.chat", PhoneSystem.HOUR);
        PhoneSystem.used("com.example.music", 3 * PhoneSystem.HOUR);
        PhoneSystem.used("com.android.phone", 4 * PhoneSystem.HOUR);
        PhoneSystem.battery(80, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        ServiceController<RemainingTimeService2> service = PhoneSystem.statisticsService();

        Activity phone = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        phone.findViewById(R.id.phone_report_layout).performClick();
        Intent intent = shadowOf(phone).getNextStartedActivity();
        Activity report = Robolectric.buildActivity(PhoneReportActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        SimpleDateFormat day = new SimpleDateFormat("MM.dd");
        long now = System.currentTimeMillis();
        assertEquals(day.format(new Date(now - 6 * 24 * PhoneSystem.HOUR)) + " - " + day.format(new Date(now)),
                text(report.findViewById(R.id.week_text)));
        // one record this week (the one the report just added), no charging time recorded
        assertEquals("1", text(report.findViewById(R.id.charge_num)));
        assertEquals("0.0", text(report.findViewById(R.id.charge_time)));
        // top apps by use, without the system app
        assertSame(music, ((ImageView) report.findViewById(R.id.img1)).getDrawable());
        assertSame(chat, ((ImageView) report.findViewById(R.id.img2)).getDrawable());
        assertEquals(View.INVISIBLE, report.findViewById(R.id.img3).getVisibility());

        report.findViewById(R.id.share_layout).performClick();
        Intent chooser = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        File jpeg = new File(Environment.getExternalStorageDirectory(), "ZIMI_BLEPB/bleReport.jpg");
        assertEquals(Uri.fromFile(jpeg), send.getParcelableExtra(Intent.EXTRA_STREAM));
        byte[] bytes = Files.readAllBytes(jpeg.toPath());
        assertEquals(0xffd8, (bytes[0] & 0xff) << 8 | bytes[1] & 0xff);
        service.destroy();
    }
}
