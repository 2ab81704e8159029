/*
 * Static helpers and constants for power-consumption reporting. They turn minute, second and byte
 * counts into display text through string resources. They read battery level and status from an
 * intent's BatteryManager extras. They query ActivityManager's running processes to list or count
 * packages. No mutable state is shared: every method is static and stands alone, except that
 * formatElapsedTimeex builds on formatSeconds and getUserAppsCount logs through Log.
 */
package com.norvavik.blepb.common.powerconsumption;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.BatteryManager;

import com.norvavik.blepb.R;
import com.norvavik.blepb.common.log.MyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * General Utilities class.
 * 
 */
public class Utils {
	private static final String TAG = "PowerConsumption";
	
	public final static String SERVER_URL = "https://service.example/project/sp96/api/phone-log";
	public final static String SERVER_URL2 = "http://service.example/project/sp96/api/phone-battery-cap";
	
	public final static String APP_NAMES = "appnames";
	public final static String APP_COUNT = "appcount";
	public final static String PERIOD = "period";
	
	public final static String BT_STATUS = "bluetooth";
	public final static String WIFI_STATUS = "wifi";
	public final static String SCREEN_STATUS = "screen";
	
	// full charge value
	public final static int KFULL_VALUE = 100;
	/**
	 * Charge thresholds derived from KFULL_VALUE, giving 100, 90, 60 and 30.
	 */
	public final static int K100_VALUE = KFULL_VALUE;
	public final static int K90_VALUE = (KFULL_VALUE - 10 );
	public final static int K60_VALUE = (KFULL_VALUE - 40 );
	public final static int K30_VALUE = (KFULL_VALUE - 70 );	
	/**
	 * Period indexes 0 to 4, in the same order as the thresholds from 30 up to full.
	 */
	public final static int PERIOD_K30 = 0;
	public final static int PERIOD_K60 = 1;
	public final static int PERIOD_K90 = 2;
	public final static int PERIOD_K100 = 3;
	public static final int PERIOD_KFULL = 4;
	
	public static final String SHARED_KEY_LASTCHECK 						= "lastCheckDate";
	public static final String SHARED_KEY_NEWREPORT 						= "newReport";
	public final static String TIME_PERCENT 								= "timepercent";
	
	public static final String SHARED_KEY_BATTERYVOLUME 					= "batteryVoume";
	public final static int BATTERY_VOLUME_DEFAULT 							= 3001;
	
	public static final String SHARED_KEY_SPACETIME_AC 								= "spacetimeAC";
	public static final String SHARED_KEY_SPACETIME_USB 							= "spacetimeUSB";
	public static final String SHARED_KEY_SPACETIME_DISCHARGE 						= "spacetimeDIS";
	public final static int CHARGESTATUS_AC 										= 0;
	public final static int CHARGESTATUS_USB 										= 1;
	public final static int CHARGESTATUS_DISCHARGE 									= 2;
	public final static String PHONE_CHARGE_STATUS 									= "charge_state";
	
	
	/**
	 * Every message is prefixed with TAG and written at info level through MyLog.
	 */
	public static void Log(String message){
		MyLog.i(TAG+": "+message);
	}
	
	public static boolean isAppRunning(Context context, String pkgName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
	    for(Iterator<ActivityManager.RunningAppProcessInfo> iter = runningApps.iterator(); iter.hasNext(); ) {
	    	ActivityManager.RunningAppProcessInfo rapi = iter.next();
	    	// The process name must equal pkgName exactly, so a process running under a suffixed
	    	// name such as "pkg:remote" does not match.
	    	if(rapi.processName.equals(pkgName)) {
	    		return true;
	    	}
	    }
	    return false;
	}

	/**
	 * 24 * 60 gives 1440 minutes per day.
	 */
	private static final int MINUTES_PER_HOUR = 60;
	private static final int MINUTES_PER_DAY = MINUTES_PER_HOUR * 24;

	public final static String PHONE_MODEL = "model";
	public final static String PHONE_SN = "sn";
	public final static String PHONE_PLATFORM = "platform";
	public final static String APP_VERSION = "appversion";
	
	/**
	 * 时间格式化，日-小时-分钟
	 * @param context
	 * @param minutes
	 * @return
	 */
	public static String formatElapsedTime(Context context, int minutes) {
		StringBuilder sb = new StringBuilder();
		long days = 0L;
		long hours = 0L;
		// Days are peeled off first, then hours from the remainder: 1500 minutes gives days=1 with
		// 60 left, then hours=1 with 0 left, so the days string gets (1, 1, 0).
		if (minutes >= MINUTES_PER_DAY) {
			days = minutes / MINUTES_PER_DAY;
			minutes -= days * MINUTES_PER_DAY;
		}
		if (minutes >= MINUTES_PER_HOUR) {
			hours = minutes / MINUTES_PER_HOUR;
			minutes -= hours * MINUTES_PER_HOUR;
		}
		// The largest nonzero unit picks the format, so a whole number of days still shows hours
		// and minutes, possibly as zeros. Negative input skips both divisions and falls into the
		// minutes format.
		if (days > 0) {
			sb.append(context.getString(
					R.string.battery_history_days,
					days, hours, minutes));
		} else if (hours > 0) {
			sb.append(context.getString(
					R.string.battery_history_hours,
					hours, minutes));
		} else {
			sb.append(context.getString(
					R.string.battery_history_minutes,
					minutes));
		}
		return sb.toString();
	}
	
	/**
	 * 时间格式化，小时-分钟
	 * @param context
	 * @param minutes
	 * @return
	 */
	public static String formatElapsedTime2(Context context, int minutes) {
		StringBuilder sb = new StringBuilder();
		String str = null;

		// A negative count is a marker rather than a duration; it is shown as the report_doing
		// text.
		if(minutes < 0)//still in compiling
		{
			str = context.getString(R.string.report_doing);
		}
		else{
			long hours = 0L;
			if (minutes >= MINUTES_PER_HOUR) {
				hours = minutes / MINUTES_PER_HOUR;
				minutes -= hours * MINUTES_PER_HOUR;
			}
			if (hours > 0) {
				// Exact hours use the hours-only format: 120 minutes gives hours=2, minutes=0 and
				// prints only the hours. Under an hour, including 0, the minutes format is used.
				if(minutes > 0)
					sb.append(context.getString(R.string.battery_history_hours,hours, minutes));
				else
					sb.append(context.getString(R.string.battery_history_hours_only, hours));
			} else {
				sb.append(context.getString(R.string.battery_history_minutes,
						minutes));
			}
			str = sb.toString();
		}

		return str;
	}
	public static String formatElapsedTimeex(Context context, int minutes){
		StringBuilder sb = new StringBuilder();
		// The minutes are converted to seconds, then rounded by formatSeconds to whole hours plus
		// 0.5 or 1, so 90 minutes prints as "1.5" followed by the hour label.
		float  hours = formatSeconds(minutes*60); 
		String str = Float.toString(hours);
		
		sb.append(str);			
		sb.append(context.getString(R.string.hour));
		return sb.toString();
	}
  
	/**
	 * 流量格式化，MB or KB or Bytes
	 * @param context
	 * @param value
	 * @return
	 */
	public static String formatBytes(Context context, double  value) {
		String retStr;
		// Both branches divide by 1000, not 1024, and truncate to whole thousandths before
		// formatting. 1,500,000 gives 1500/1000 = "1.50 MB"; 2048 gives (int)204.8 = 204, then
		// /100 = "2.04 KB". Exactly 1,000,000 falls into the KB branch as "1000.00 KB".
		if (value > 1000000){
			float v = (int)(value/1000)/1000f;
			retStr = String.format("%.2f MB", v);
		}else if (value > 1024){
			float v = (int)(value/10)/100f;
			retStr = String.format("%.2f KB", v);
		}else{
			retStr = String.format("%d bytes", (int)value);
		}
		return retStr;
	}

	/**
	 * 电量格式化，百分数
	 * @param batteryChangedIntent
	 * @return
	 */
	public static String getBatteryPercentage(Intent batteryChangedIntent) {
	      int level = batteryChangedIntent
	              .getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
	      int scale = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_SCALE,
	              100);
	      // Integer arithmetic truncates: level 150 on scale 255 gives 15000/255 = 58, so "58%". A
	      // scale extra of 0 would throw ArithmeticException.
	      return String.valueOf(level * 100 / scale) + "%";
	 }

	public static String getBatteryStatus(Resources res, Intent batteryChangedIntent) {
       final int status = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_STATUS,
               BatteryManager.BATTERY_STATUS_UNKNOWN);
       // The unknown text is the fallback for any status code not matched below.
       String statusString = res.getString(R.string.battery_info_status_unknown);
       
       if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
           statusString = res.getString(R.string.battery_info_status_charging);
           
           // Add the power source
           int plugType = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
           // A plug type of 0 adds no source. Any nonzero type other than AC gets the USB label.
           if (plugType > 0)
           {
        	   statusString = statusString + " " + res.getString(
                       (plugType == BatteryManager.BATTERY_PLUGGED_AC) ? R.string.battery_info_status_charging_ac:R.string.battery_info_status_charging_usb);

           }
       } else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
           statusString = res.getString(R.string.battery_info_status_discharging);
       } else if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
           statusString = res.getString(R.string.battery_info_status_not_charging);
       } else if (status == BatteryManager.BATTERY_STATUS_FULL) {
           statusString = res.getString(R.string.battery_info_status_full);
       }
       
       return statusString;
     }
  
	
  	public static PackageInfo getPackageInfo(Context context) {
		PackageInfo pi = null;

        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            
        } catch (PackageManager.NameNotFoundException e) {
        	
        }
        
        // The caller never receives null. When the package lookup fails, an empty PackageInfo with
        // unset fields is returned instead.
        if (pi == null) {
            pi = new PackageInfo();
        }
        
        return pi;
	}
  	
  	
  /**
   * change a string to a int object.
   * @param input--the string that will be changed to int.
   * @return a int, 0 if error or the string is empty.
   */
	public static int change2int(String input)
	{
		int nRet = 0;
		try {
			  // A null input throws NullPointerException here, which is not caught, because only
			  // NumberFormatException is handled.
			  if(!input.isEmpty() )
			  {	
				// indexOf returns -1 when there is no dot, so the split still runs and leaves the
				// whole string. "12.7" becomes "12". A string starting with '.' skips the split,
				// and the parse then fails, returning 0.
				if (input.indexOf('.') != 0) //keep only the part before the first '.'
				{
					String modString[] = input.split("\\.");
					input = modString[0];
				}
				// Non-numeric text, or a value outside int range, throws NumberFormatException and
				// yields 0.
				nRet = Integer.valueOf(input);
			  }
		} catch (java.lang.NumberFormatException e) {
			MyLog.e("NumberFormatException change2int:input="+input);
			nRet = 0;
		}
		
		return nRet;
	}
  
	public static Set getRunningApps(Context mContext) {
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningApps = am
				.getRunningAppProcesses();
		PackageManager pm = mContext.getPackageManager();
		DevicePolicyManager dpm = (DevicePolicyManager) mContext
				.getSystemService(Context.DEVICE_POLICY_SERVICE);

		// Only the keys are used; values stay null, and the map removes duplicate names across
		// processes.
		HashMap<String, String> templist = new HashMap<String, String>();
		for (ActivityManager.RunningAppProcessInfo info : runningApps) {

			String[] pkgNames = info.pkgList;
			// A process with no package list is represented by its process name instead.
			if (pkgNames == null) {
				if (!templist.containsKey(info.processName)) {
					templist.put(info.processName, null);
				}
				continue;
			}
			for (String pkgName : pkgNames) {
				try {
					ApplicationInfo appInfo = pm.getApplicationInfo(pkgName, 0);
				} catch (PackageManager.NameNotFoundException e) {
				}
				if (!templist.containsKey(pkgName)) {
					templist.put(pkgName, null);
				}
			}
		}
		// The returned set is the map's key view, holding package or process names in no fixed
		// order.
		return templist.keySet();
	}
	
	public static int getUserAppsCount(Context mContext) {
        Log("----getUserAppsCount()----");
		List<BatterySipper> list = new ArrayList<BatterySipper>();
		PackageManager pm = mContext.getPackageManager();

		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningApps = am
				.getRunningAppProcesses();

		// Keyed by package or process name, so a package seen in several processes is counted once
		// and keeps the pid of the first process where it appeared.
		HashMap<String, BatterySipper> templist = new HashMap<String, BatterySipper>();
		for (ActivityManager.RunningAppProcessInfo info : runningApps) {
			String[] pkgNames = info.pkgList;
			
			try {
				// This app's own processes are left out of the count.
				if (info.processName.contains("com.norvavik.blepb")) {
					continue;
				}

				// Without a package list, the process name is looked up as a package. If it is not
				// found, the outer catch logs the exception and skips just this process.
				if (pkgNames == null) {
					if (templist.containsKey(info.processName)) {
						BatterySipper sipper = templist
								.get(info.processName);
						sipper.setValue(sipper.getValue() + 0.0);
					} else {
						// 未更新过的系统应用不计入
						ApplicationInfo appInfo = pm.getApplicationInfo(
								info.processName, 0);
						// System apps that have never been updated are excluded; updated system
						// apps and non-system apps are counted.
						if ((appInfo != null)
								&& ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0)
								&& ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)) {
							continue;
						}

						templist.put(info.processName,
								new BatterySipper(mContext, info.processName,
										0.0, info.pid));
					}

					continue;
				}

				for (String pkgName : pkgNames) {
					if (templist.containsKey(pkgName)) {
						BatterySipper sipper = templist.get(pkgName);
						sipper.setValue(sipper.getValue() + 0.0);
					} else {
						ApplicationInfo appInfo;
						try {
							appInfo = pm.getApplicationInfo(pkgName, 0);
						} catch (final PackageManager.NameNotFoundException e) {
							// only this package is left out, not the rest of the process
							continue;
						}
						// The same rule as for process names: an un-updated system package is
						// skipped by the empty branch, and anything else is added.
						if ((appInfo != null)
								&& ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0)
								&& ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)) {
							
						} else {
							templist.put(pkgName,
									new BatterySipper(mContext, pkgName,
											0.0, info.pid));
						}
					}
				}
			} catch (final PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

		}
		list.addAll(templist.values());
		// The result is the number of distinct package or process names kept.
		return list.size();
	}
    
    // seconds -> whole hours plus 0.5 or 1 for the remaining minutes
    public static  float formatSeconds(int theTime){
    	int m=0,h=0;
    	// Leftover seconds are dropped. Minutes become hours only when over 60, so exactly 60
    	// minutes stays as m=60 and rounds up to 1.
    	if (theTime>=60){
    		m = theTime/60;
    		theTime=theTime%60;
    		if( m>60){
    			h = m/60;
    			m=m%60;
    		}
    	}
    	float time= 0;
    	// The remaining minutes round up to a half or whole hour. 5400 s gives m=90, so h=1, m=30,
    	// and the result is 1.5. 7300 s gives m=121, so h=2, m=1, and the result is 2.5.
    	if (m>0)
    	{
    		if( m<=30) time=0.5f;
    		else time=1;
    	}
    	return h+time;
    	
    }

}
