/*
 * Keeps process-wide static state: the application object, a debuggable flag, screen metrics, last
 * known location fields and a shared key-value map. initialize must run before app(),
 * isDebuggable() or the screen fields give real values. Until then those hold null, false or zero.
 * isApplicationSentToBackground does not depend on that state and only reads the running task
 * list.
 */
package com.norvavik.blepb.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

import com.norvavik.blepb.common.log.MyLog;

import java.util.HashMap;
import java.util.List;

public abstract class GlobalData {

	private static CommonApplication sAppContext;
	private static boolean sIsDebugBuild;
	public static String sPushID;

	public static float screenRate = 0;
	public static float screenDensity = 0;
	public static int SCREEN_WIDTH = 0, SCREEN_HEIGHT = 0;
	public static Matrix screenRateMatrix;
	public static DisplayMetrics screenMatrix;

	public static Activity MainActivityContext ;

	public static HashMap<String, Object> sharedData = new HashMap<String, Object>();
	public static String sMyLocaionInfoBy = "";
	public static double sMyLongitude = 0;
	public static double sMyLatitude = 0;
	public static String sMyAddress = "";

	public static boolean monitorNetworkStateChange = false;
	public static boolean isUpgrading = false;
	
	public static CommonApplication app() {
		return sAppContext;
	}

	public static void initialize(Context context) {
		// The cast throws ClassCastException unless the application object is a CommonApplication.
		sAppContext = (CommonApplication) context.getApplicationContext();
		// The bitwise AND is nonzero only when the manifest marks the app as debuggable.
		sIsDebugBuild = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
		calculateScreenRate(context);

	}

	public static boolean isDebuggable() {
		return sIsDebugBuild;
	}

	private static void calculateScreenRate(Context context) {

		screenMatrix = context.getResources().getDisplayMetrics();
		SCREEN_WIDTH = screenMatrix.widthPixels;
		SCREEN_HEIGHT = screenMatrix.heightPixels;
		// Ratio of the device dpi to DENSITY_HIGH (240): a 480 dpi screen gives 2.0, and a 160 dpi
		// screen gives about 0.67.
		screenRate = (float) (screenMatrix.densityDpi) / DisplayMetrics.DENSITY_HIGH;
		screenDensity = screenMatrix.density;

		screenRateMatrix = new Matrix();
		screenRateMatrix.setScale(screenRate, screenRate);

		MyLog.v("current screenRate = " + screenRate);
	}
	
	public static boolean isApplicationSentToBackground(final Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is requested. The method returns true when that task belongs to
		// another package, and false when it is ours or the list is empty.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

}
