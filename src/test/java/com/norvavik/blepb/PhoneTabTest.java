package com.norvavik.blepb;

import static org.junit.Assert.assertEquals;
import static com.norvavik.blepb.PhoneSystem.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.BatteryManager;
import android.os.Looper;

import com.norvavik.blepb.activity.PhoneActivity;
import com.norvavik.blepb.common.powerconsumption.RemainingTimeService2;
import com.norvavik.blepb.common.powerconsumption.Utils;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;

/** The phone tab and its rules. The service keeps its state in static fields: each test begins on battery, walks end charging. */
@RunWith(RobolectricTestRunner.class)
public class PhoneTabTest {
    private static final int CHARGING = BatteryManager.BATTERY_STATUS_CHARGING, DISCHARGING = BatteryManager.BATTERY_STATUS_DISCHARGING;
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<RemainingTimeService2> service;

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void phoneTabShowsLevelAndTimeLeft() {
        PhoneSystem.battery(50, DISCHARGING, 0);
        service = PhoneSystem.statisticsService();
        Activity phone = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("50", text(phone.findViewById(R.id.phone_progress_bar_tv)));
        assertEquals("剩余电量", text(phone.findViewById(R.id.phone_tv)));
        // 50 levels x 720 s (the default), with the apps' share: x 100/80
        assertEquals("12小时30分钟", text(phone.findViewById(R.id.phone_on_time_num)));

        PhoneSystem.battery(50, CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("充电中", text(phone.findViewById(R.id.phone_tv)));
        // AC: (60-50) x 100 + 30 x 100 + 10 x 100 + 240 s
        assertEquals("1小时27分钟", text(phone.findViewById(R.id.phone_on_time_num)));
        assertEquals("预计1小时27分钟后充满", text(phone.findViewById(R.id.phone_time)));

        PhoneSystem.battery(100, BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_AC);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("已充满", text(phone.findViewById(R.id.phone_on_time_num)));
    }

    private int minutesOnBattery(int level) {
        PhoneSystem.battery(level, DISCHARGING, 0);
        return RemainingTimeService2.getBatteryTimeRemainingEx(app);
    }

    private int minutesToFull(int level) {
        PhoneSystem.battery(level, CHARGING, BatteryManager.BATTERY_PLUGGED_USB);
        return RemainingTimeService2.getChargeTimeRemainingEx(app);
    }

    @Test
    public void timeLeftAddsUpTheLevelsOfEachPeriod() {
        // seconds per level saved from earlier runs, periods <=30, <=60, <=90, <100, 100
        app.getSharedPreferences(app.getPackageName(), 0).edit()
                .putString("spacetimeDIS", "100, 200, 300, 400, 0")
                .putString("spacetimeUSB", "50, 60, 70, 80, 300").commit();
        PhoneSystem.battery(100, DISCHARGING, 0);
        service = PhoneSystem.statisticsService();
        // on battery: the levels below, each at its period's seconds, x 100/80 for the apps
        assertEquals(22000 * 125 / 100 / 60, minutesOnBattery(100));
        assertEquals(18400 * 125 / 100 / 60, minutesOnBattery(91));
        assertEquals(18000 * 125 / 100 / 60, minutesOnBattery(90));
        assertEquals(9300 * 125 / 100 / 60, minutesOnBattery(61));
        assertEquals(9000 * 125 / 100 / 60, minutesOnBattery(60));
        assertEquals("on battery it only shrinks", 9000 * 125 / 100 / 60, minutesOnBattery(65));
        assertEquals(3200 * 125 / 100 / 60, minutesOnBattery(31));
        assertEquals(3000 * 125 / 100 / 60, minutesOnBattery(30));
        assertEquals(0, minutesOnBattery(0));
        // on USB: the levels still to go, each at its period's seconds, plus the last 300 s at 100%
        assertEquals((20 * 50 + 30 * 60 + 30 * 70 + 10 * 80 + 300) / 60, minutesToFull(10));
        assertEquals((30 * 60 + 30 * 70 + 10 * 80 + 300) / 60, minutesToFull(30));
        assertEquals((29 * 60 + 30 * 70 + 10 * 80 + 300) / 60, minutesToFull(31));
        assertEquals("to full it only shrinks", (29 * 60 + 30 * 70 + 10 * 80 + 300) / 60, minutesToFull(20));
        assertEquals((10 * 80 + 300) / 60, minutesToFull(90));
        assertEquals((9 * 80 + 300) / 60, minutesToFull(91));
        assertEquals(300 / 60, minutesToFull(100));
    }

    @Test
    public void formatElapsedTime2() {
        assertEquals("计算中…", Utils.formatElapsedTime2(app, -1));
        assertEquals("1小时", Utils.formatElapsedTime2(app, 60));
        assertEquals("1小时1分钟", Utils.formatElapsedTime2(app, 61));
        assertEquals("2小时", Utils.formatElapsedTime2(app, 120));
        assertEquals("25小时5分钟", Utils.formatElapsedTime2(app, 1505));
    }

    @Test
    public void capacityFromTheAssetTable() throws Exception {
        ShadowBuild.setModel("MI 2S");
        PhoneSystem.battery(80, DISCHARGING, 0);
        service = PhoneSystem.statisticsService();
        for (int i = 0; i < 200 && RemainingTimeService2.getPowerDischargeTimes(app, 2000) != 1.0f; i++) {
            Thread.sleep(50);
        }
        // a 3000 mAh charge is 1.5 times this phone's 2000 mAh battery
        assertEquals(1.5f, RemainingTimeService2.getPowerDischargeTimes(app, 3000), 0);
    }
}
