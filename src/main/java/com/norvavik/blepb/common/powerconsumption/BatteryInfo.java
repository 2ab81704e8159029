package com.norvavik.blepb.common.powerconsumption;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Per-app use over the last day from UsageStatsManager (foreground time, the only per-app
 * figure Android gives an app; needs PACKAGE_USAGE_STATS), as each app's share of all apps' use.
 */
public class BatteryInfo {
	private static final long ONE_DAY_MS = 24 * 60 * 60 * 1000L;

	private Context mContext;
	private double mMinPercentOfTotal = 0;

	public BatteryInfo(Context context) {
		mContext = context;
	}

	/** Apps whose share (percent) is below this are left out. */
	public void setMinPercentOfTotal(double minPercentOfTotal) {
		mMinPercentOfTotal = minPercentOfTotal;
	}

	/** Apps with their share of the total, those under the minimum left out, largest first. */
	public List<BatterySipper> getBatteryStats() {
		List<BatterySipper> list = new ArrayList<BatterySipper>();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return list;
		}
		long now = System.currentTimeMillis();
		UsageStatsManager usm = (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);
		HashMap<String, BatterySipper> apps = new HashMap<String, BatterySipper>();
		double total = 0;
		for (UsageStats stats : usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - ONE_DAY_MS, now)) {
			long time = stats.getTotalTimeInForeground();
			if (time <= 0) {
				continue;
			}
			BatterySipper sipper = apps.get(stats.getPackageName());
			if (sipper == null) {
				apps.put(stats.getPackageName(), new BatterySipper(mContext, stats.getPackageName(), time, 0));
			} else {
				sipper.setValue(sipper.getValue() + time);
			}
			total += time;
		}
		for (BatterySipper sipper : apps.values()) {
			sipper.setPercentOfTotal(sipper.getValue() * 100 / total);
			if (sipper.getPercentOfTotal() >= mMinPercentOfTotal) {
				list.add(sipper);
			}
		}
		Collections.sort(list, new Comparator<BatterySipper>() {
			public int compare(BatterySipper a, BatterySipper b) {
				return Double.compare(b.getPercentOfTotal(), a.getPercentOfTotal());
			}
		});
		return list;
	}

	/** Package name -> whole percent, without the system apps that were not updated. */
	public HashMap<String, String> getBatteryStatsNoSystem() {
		HashMap<String, String> map = new HashMap<String, String>();
		PackageManager pm = mContext.getPackageManager();
		for (BatterySipper sipper : getBatteryStats()) {
			try {
				ApplicationInfo appInfo = pm.getApplicationInfo(sipper.getPackageName(), 0);
				if (((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0)
						&& ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)) {
					continue;
				}
			} catch (PackageManager.NameNotFoundException e) {
				continue;
			}
			map.put(sipper.getPackageName(), Math.round(sipper.getPercentOfTotal()) + "");
		}
		return map;
	}
}
