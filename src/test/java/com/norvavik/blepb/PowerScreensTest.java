package com.norvavik.blepb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.norvavik.blepb.PhoneSystem.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.BatteryManager;
import android.view.View;
import android.widget.ListView;

import com.norvavik.blepb.activity.PhoneActivity;
import com.norvavik.blepb.activity.PhoneOpimizationFinishActivity;
import com.norvavik.blepb.activity.PowerConsumptionActivity;
import com.norvavik.blepb.activity.PowerOptimizationActivity;
import com.norvavik.blepb.common.powerconsumption.RemainingTimeService2;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The power ranking and the one-key optimisation, opened from the phone tab. */
@RunWith(RobolectricTestRunner.class)
public class PowerScreensTest {

    private static ActivityManager.RunningAppProcessInfo process(String name) {
        return new ActivityManager.RunningAppProcessInfo(name, 1, new String[] { name });
    }

    @Test
    public void rankingListsAppsByShareOfUse() {
        PhoneSystem.install("com.example.music", "Music", 0);
        PhoneSystem.install("com.example.chat", "Chat", 0);
        PhoneSystem.install("com.android.phone", "Phone", ApplicationInfo.FLAG_SYSTEM);
        PhoneSystem.used("com.example.chat", PhoneSystem.HOUR);
        PhoneSystem.used("com.example.music", 4 * PhoneSystem.HOUR);
        PhoneSystem.used("com.example.chat", 2 * PhoneSystem.HOUR);
        PhoneSystem.used("com.android.phone", 1 * PhoneSystem.HOUR);
        PhoneSystem.used("com.example.idle", 0);

        Activity phone = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        phone.findViewById(R.id.look).performClick();
        Activity ranking = Robolectric.buildActivity(PowerConsumptionActivity.class,
                shadowOf(phone).getNextStartedActivity()).setup().get();
        ListView list = ranking.findViewById(R.id.listview);
        shadowOf(list).populateItems();
        String rows = "";
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows += text(row.findViewById(R.id.appName)) + " " + text(row.findViewById(R.id.progress_percent)) + ",";
        }
        assertEquals("Music 50%,Chat 38%,Phone 13%,", rows);
        ranking.findViewById(R.id.back).performClick();
        assertTrue(ranking.isFinishing());
    }

    @Test
    public void optimisationClosesRunningUserAppsAndShowsTheTimeGained() {
        PhoneSystem.install("com.example.music", "Music", 0);
        PhoneSystem.install("com.android.phone", "Phone", ApplicationInfo.FLAG_SYSTEM);
        ActivityManager am = RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class);
        shadowOf(am).setProcesses(Arrays.asList(process("com.norvavik.blepb"), process("com.android.phone"),
                process("com.example.music")));
        PhoneSystem.battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        ServiceController<RemainingTimeService2> service = PhoneSystem.statisticsService();
        // 50 levels x 720 s, x 100/(80 + 0.4 for the one running app)
        assertEquals(36000 * 1000 / 804 / 60, RemainingTimeService2.getBatteryTimeRemainingEx(RuntimeEnvironment.getApplication()));

        Activity phone = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        phone.findViewById(R.id.power_saving_mode).performClick();
        Activity optimise = Robolectric.buildActivity(PowerOptimizationActivity.class,
                shadowOf(phone).getNextStartedActivity()).setup().get();
        ListView list = optimise.findViewById(R.id.listview);
        shadowOf(list).populateItems();
        assertEquals(1, list.getChildCount());
        assertEquals("Music", text(list.getChildAt(0).findViewById(R.id.appName)));

        optimise.findViewById(R.id.process_button).performClick();
        assertEquals("com.example.music", shadowOf(am).getBackgroundPackage());
        Intent finish = shadowOf(optimise).getNextStartedActivity();
        assertEquals(PhoneOpimizationFinishActivity.class.getName(), finish.getComponent().getClassName());
        // the system ends the closed app's process
        shadowOf(am).setProcesses(Arrays.asList(process("com.norvavik.blepb"), process("com.android.phone")));
        Activity done = Robolectric.buildActivity(PhoneOpimizationFinishActivity.class, finish).setup().get();
        assertEquals("12", text(done.findViewById(R.id.used_hour)));
        assertEquals("30", text(done.findViewById(R.id.used_mintue)));
        service.destroy();
    }
}
