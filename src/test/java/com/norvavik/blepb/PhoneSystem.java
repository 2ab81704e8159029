package com.norvavik.blepb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norvavik.blepb.common.powerconsumption.RemainingTimeService2;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowUsageStatsManager;

/** What the phone does around the phone-tab tests: battery broadcasts, installed apps, their use. */
final class PhoneSystem {
    static final long HOUR = 3600000L;

    /** RemainingTimeService2, created from the intent BLEPBApplication started it with. */
    static ServiceController<RemainingTimeService2> statisticsService() {
        return Bank.started(RemainingTimeService2.class);
    }

    /** The system's sticky battery broadcast. */
    static void battery(int level, int status, int plugged) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        intent.putExtra(BatteryManager.EXTRA_STATUS, status);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        app().sendStickyBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void install(String packageName, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** An app's foreground time over the last day. */
    static void used(String packageName, long ms) {
        long now = System.currentTimeMillis();
        shadowOf(app().getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(packageName)
                        .setFirstTimeStamp(now - 20 * HOUR).setLastTimeStamp(now).setTotalTimeInForeground(ms).build());
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
