/*
 * Builds and posts a single ongoing, non-clearable status-bar notification showing battery level
 * and charge or discharge details, all read from static fields in Constant. The constructor
 * fetches the NotificationManager and prepares a Notification and a PendingIntent that opens
 * MainActivity. Show_Batterystatus rebuilds a RemoteViews layout chosen by manufacturer, battery
 * state, charge sub-state and SDK level, fills it and posts it under a fixed id, replacing the
 * previous one. stopNotification cancels that id. Callers must update Constant before calling
 * Show_Batterystatus, since nothing is cached between calls.
 */
package com.norvavik.blepb.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.norvavik.blepb.R;
import com.norvavik.blepb.activity.MainActivity;
import com.norvavik.blepb.common.Constant;

public class BatteryNotifycation {
	private final Context mContext;
	final static int BATTERYLOW=20;
	/**
	 * Shared by notify and cancel, so every show replaces the same notification and stop removes
	 * exactly it.
	 */
	final static int BATTERY_NOTIFICATION = 199;
	private static String TAG = "Notifyiconchange";
	private Notification Batterynotification;
	private String content1Text;
	private Intent notification1Intent;
	private PendingIntent content1Intent;
	public NotificationManager mNotificationMgr;
	/**
	 * Static, so the last constructed instance's value is visible to all; Show_Batterystatus reads
	 * Build.MANUFACTURER directly instead.
	 */
	private static String mobilemodel=null;
	final static int SCREENWIDTHSMALL = 320;
	final static int SCREENWIDTHMED = 480;
	public BatteryNotifycation(Context context) {

		// Assigned first because initNotification builds the Intent and PendingIntent from this
		// context.
		mContext = context;
		mNotificationMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		initNotification();
		mobilemodel = Build.MANUFACTURER;

	}

	/**
	 * Creates a fresh Notification each call, so flags and intent start clean; ongoing plus
	 * no-clear keeps the user from swiping it away.
	 */
	public void initNotification() {
		Batterynotification = new Notification();
		Batterynotification.icon = R.drawable.notifyicon;
		Batterynotification.when = System.currentTimeMillis();
		Batterynotification.flags |= Notification.FLAG_ONGOING_EVENT;
		Batterynotification.flags |= Notification.FLAG_NO_CLEAR;
		notification1Intent = new Intent(mContext,MainActivity.class);
		// 可复用back stack
		notification1Intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP| 
				Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 and flags 0; this PendingIntent becomes the notification's tap action in
		// Show_Batterystatus.
		content1Intent = PendingIntent.getActivity(mContext, 0, notification1Intent, 0);

	}
	
	/**
	 * Only clears the ticker and cancels the posted notification; the Notification object is kept,
	 * so a later Show_Batterystatus can post it again without re-initialising.
	 */
	public void stopNotification(){
		Batterynotification.tickerText=null;
		mNotificationMgr.cancel(BATTERY_NOTIFICATION);
	}
	/**
	 * Reads Constant.batterystate (wait, charging, charging with output, output) and
	 * Constant.batterychargestate (in, not, full) to choose layout and texts, then posts the
	 * result.
	 */
	public void Show_Batterystatus() {
		RemoteViews contentView = null;
		Log.v("MANUFACTURER is ",Build.MANUFACTURER);
		Log.v(TAG, "enter Show_Batterystatus ");
		String Progress;
		// These stay 0 if no styled attributes are returned; brightness 0 then selects the gray
		// icon on the pre-Lollipop layouts.
		int color = 0;
		int RED = 0;
		int GREEN = 0;
		int BLUE = 0;
		int brightness = 0;		
	    TypedArray a = mContext.obtainStyledAttributes( R.style.NotificationTitle, R.styleable.NotificationTitle);
	    if ( a != null) {
	      ColorStateList colors = a.getColorStateList(R.styleable.NotificationTitle_android_textColor);
	      color = colors.getDefaultColor();
	      // Splits the theme's title text colour into channels; brightness is the largest channel.
	      // Example: colour 0xFFDDDDDD gives 221 for R, G and B, so brightness is 221. That is
	      // above 199, so the coloured bigicon is used on pre-Lollipop layouts.
	      RED = (color >> 16) & 0x000000FF;
	      GREEN = (color >> 8 ) & 0x000000FF;
	      BLUE = (color ) & 0x000000FF;
	      brightness = (BLUE >= (RED >= GREEN ? RED : GREEN) ? BLUE :(RED >= GREEN ? RED : GREEN));     
	      Log.v(TAG,"textColor: RED=" + RED + "GREEN=" + GREEN + "BLUE=" + BLUE);
	      Log.v(TAG,"textColor Brightness = " + brightness);
	      // Returns the TypedArray to the system once the colour has been read.
	      a.recycle();
	    } 
		// Xiaomi devices get dedicated layouts and explicit red or white text colours rather than
		// an icon picked by brightness.
		if(Build.MANUFACTURER.equals("Xiaomi")){
			Log.v(TAG,"enter mobile is mi ");
			if(Constant.batterystate==Constant.STATUS_WAIT){
				contentView = new RemoteViews(mContext.getPackageName(),R.layout.service_notification_bar_forxiaomi);
				// When progress_low is set, the percentage is drawn in red to flag a low level.
				if(Constant.progress_low){
					contentView.setTextViewText(R.id.chargeper, Integer.toString(Constant.progress));
					contentView.setTextColor(R.id.chargeper,mContext.getResources().getColor(R.color.red));
					contentView.setViewVisibility(R.id.per, View.VISIBLE);	
				}else{
				Progress = Integer.toString(Constant.progress);				
				contentView.setTextViewText(R.id.chargeper, Progress);
				contentView.setViewVisibility(R.id.per, View.VISIBLE);
				}
			}else if (Constant.batterystate == Constant.STATUS_CHARGING || Constant.batterystate == Constant.STATUS_CHARGING_OUTPUT){
				contentView = new RemoteViews(mContext.getPackageName(),R.layout.service_notification_bar);
				if (Constant.batterychargestate == Constant.CHARGE_IN) {
					// An empty remaining-time string shows the report_doing text in its place.
					if(Constant.batteryintimeDDHHMM.isEmpty()){
						contentView.setTextViewText(R.id.chargeingtimetext, mContext.getString(R.string.charger_time_surplus));
						contentView.setTextViewText(R.id.chargeingtimes, mContext.getString(R.string.report_doing));	
						contentView.setTextColor(R.id.chargeingtimes,mContext.getResources().getColor(R.color.white));
						contentView.setViewVisibility(R.id.chargeingtimeshour,View.GONE);
					}else{
						contentView.setTextViewText(R.id.chargeingtimetext, mContext.getString(R.string.charger_time_surplus));
						contentView.setTextViewText(R.id.chargeingtimes, Constant.batteryintimeDDHHMM);
						contentView.setTextColor(R.id.chargeingtimes,mContext.getResources().getColor(R.color.white));
						contentView.setViewVisibility(R.id.chargeingtimeshour,View.GONE);
					}
					if(Constant.progress_low){
						contentView.setTextViewText(R.id.chargeper, Integer.toString(Constant.progress));
						contentView.setTextColor(R.id.chargeper,mContext.getResources().getColor(R.color.red));
						contentView.setViewVisibility(R.id.per, View.VISIBLE);	
					}else{
							Progress = Integer.toString(Constant.progress);
							contentView.setTextViewText(R.id.chargeper, Progress);	
							contentView.setTextColor(R.id.chargeper,mContext.getResources().getColor(R.color.white));
							contentView.setViewVisibility(R.id.per, View.VISIBLE);
						}
				} else if (Constant.batterychargestate == Constant.CHARGE_NOT) {
					contentView.setTextViewText(R.id.chargeingtimetext, mContext.getString(R.string.charger_time_surplus));
					contentView.setTextViewText(R.id.chargeingtimes, mContext.getString(R.string.chargeingfail));
					contentView.setViewVisibility(R.id.chargeingtimeshour,View.GONE);
					contentView.setTextColor(R.id.chargeingtimes,mContext.getResources().getColor(R.color.red));
					
				} else if (Constant.batterychargestate == Constant.CHARGE_FULL) {
					contentView.setTextViewText(R.id.chargeingtimetext, mContext.getString(R.string.charge_ok));
					contentView.setTextViewText(R.id.chargeingtimes, mContext.getString(R.string.Unplug_the_charger));
					contentView.setViewVisibility(R.id.chargeingtimeshour,View.GONE);
					Progress = Integer.toString(Constant.progress);
					contentView.setTextViewText(R.id.chargeper, Progress);	
					contentView.setTextColor(R.id.chargeper,mContext.getResources().getColor(R.color.white));
					contentView.setViewVisibility(R.id.per, View.VISIBLE);
				}
				
			}else if (Constant.batterystate == Constant.STATUS_OUTPUT){
				contentView = new RemoteViews(mContext.getPackageName(),R.layout.service_notification_bar);
				contentView.setTextViewText(R.id.chargeingtimetext, mContext.getString(R.string.discharge_current));
				contentView.setViewVisibility(R.id.chargeingtimeshour,View.GONE);
				contentView.setTextViewText(R.id.chargeingtimes, Constant.batteryoutpowercurrent);	
				contentView.setTextColor(R.id.chargeingtimes,mContext.getResources().getColor(R.color.white));
				if(Constant.progress_low){
					contentView.setTextViewText(R.id.chargeper, Integer.toString(Constant.progress));
					contentView.setTextColor(R.id.chargeper,mContext.getResources().getColor(R.color.red));
				}else{
					Progress = Integer.toString(Constant.progress);
					contentView.setTextViewText(R.id.chargeper, Progress);	
					contentView.setTextColor(R.id.chargeper,mContext.getResources().getColor(R.color.white));
					contentView.setViewVisibility(R.id.per, View.VISIBLE);
				}
				
			}
		}else{
			if(Constant.batterystate == Constant.STATUS_WAIT){   //未充电
				// From Lollipop on, the gray icon is used unconditionally; older versions pick the
				// icon by the brightness computed above.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
					contentView = new RemoteViews(mContext.getPackageName(),R.layout.service_notification_no_charge_highversion);
					contentView.setImageViewResource(R.id.notify_icon, R.drawable.bigicon_gray);
				}else{
					contentView = new RemoteViews(mContext.getPackageName(),R.layout.service_notification_no_charge_lowversion);
					// Brightness above 199 means a light title colour, so the full-colour icon is
					// shown.
					if(brightness > 199){
						contentView.setImageViewResource(R.id.notify_icon, R.drawable.bigicon);
					}else{
						contentView.setImageViewResource(R.id.notify_icon, R.drawable.bigicon_gray);
					}
					
				}
                Progress = Integer.toString(Constant.progress);
                contentView.setTextViewText(R.id.chargeper, Progress);
                contentView.setViewVisibility(R.id.per, View.VISIBLE);
			}else {     //充电中或者正在放电
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
					contentView = new RemoteViews(mContext.getPackageName(),R.layout.service_notification_bar_highversion);
					contentView.setImageViewResource(R.id.notify_icon, R.drawable.bigicon_gray);
				}else{
					contentView = new RemoteViews(mContext.getPackageName(),R.layout.service_notification_bar_lowversion);
					if(brightness > 199){
						contentView.setImageViewResource(R.id.notify_icon, R.drawable.bigicon);
					}else{
						contentView.setImageViewResource(R.id.notify_icon, R.drawable.bigicon_gray);
					}
				}
				if(Constant.batterystate == Constant.STATUS_CHARGING || Constant.batterystate == Constant.STATUS_CHARGING_OUTPUT){
					if (Constant.batterychargestate == Constant.CHARGE_IN) {
						if(Constant.batteryintimeDDHHMM.isEmpty()){
							contentView.setTextViewText(R.id.chargeingtimetext, mContext.getString(R.string.charger_time_surplus));
							contentView.setTextViewText(R.id.chargeingtimes, mContext.getString(R.string.report_doing));	
							contentView.setViewVisibility(R.id.chargeingtimeshour,View.GONE);
						}else{
							contentView.setTextViewText(R.id.chargeingtimetext, mContext.getString(R.string.charger_time_surplus));
							contentView.setTextViewText(R.id.chargeingtimes, Constant.batteryintimeDDHHMM);
							contentView.setViewVisibility(R.id.chargeingtimeshour,View.GONE);
						}
						Progress = Integer.toString(Constant.progress);
						contentView.setTextViewText(R.id.chargeper, Progress);	
						contentView.setViewVisibility(R.id.per, View.VISIBLE);
					} else if (Constant.batterychargestate == Constant.CHARGE_NOT) {
						contentView.setTextViewText(R.id.chargeingtimetext, mContext.getString(R.string.charger_time_surplus));
						contentView.setTextViewText(R.id.chargeingtimes, mContext.getString(R.string.chargeingfail));
						contentView.setViewVisibility(R.id.per, View.VISIBLE);	
					} else if (Constant.batterychargestate == Constant.CHARGE_FULL) {
						contentView.setTextViewText(R.id.chargeingtimetext, mContext.getString(R.string.charge_ok));
						contentView.setTextViewText(R.id.chargeingtimes, mContext.getString(R.string.Unplug_the_charger));
						contentView.setViewVisibility(R.id.chargeingtimeshour,View.GONE);
						Progress = Integer.toString(Constant.progress);
						contentView.setTextViewText(R.id.chargeper, Progress);	        					
						contentView.setViewVisibility(R.id.per, View.VISIBLE);	
					}
					} else if (Constant.batterystate == Constant.STATUS_OUTPUT) {                      //放电
						contentView.setTextViewText(R.id.chargeingtimetext, mContext.getString(R.string.discharge_current));
						contentView.setViewVisibility(R.id.chargeingtimeshour,View.GONE);
						contentView.setTextViewText(R.id.chargeingtimes, Constant.batteryoutpowercurrent);
						Progress = Integer.toString(Constant.progress);
						contentView.setTextViewText(R.id.chargeper, Progress);						
						contentView.setViewVisibility(R.id.per, View.VISIBLE);						
	                        
	                    }
	                  
	            }
		}
		// setLatestEventInfo with null title and text attaches content1Intent as the tap action.
		Batterynotification.setLatestEventInfo(mContext, null, null,content1Intent);
		Batterynotification.when = System.currentTimeMillis();
		// contentView is assigned after setLatestEventInfo so the custom layout replaces the
		// default view that call builds.
		Batterynotification.contentView = contentView;
		// Posting under the same id updates the existing notification in place instead of adding a
		// new one.
		mNotificationMgr.notify(BATTERY_NOTIFICATION, Batterynotification);
	}

}
