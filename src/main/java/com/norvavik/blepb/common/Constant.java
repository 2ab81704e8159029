/*
 * Global mutable state shared across the app through public static fields: battery readings and
 * charge state, scan and signal status, device identity strings, lamp control modes, lost-device
 * location data and connectivity flags. Several groups pair a current-value field with a set of
 * int codes that it is compared against. Any class can read or overwrite any field at any time.
 */
package com.norvavik.blepb.common;

import com.norvavik.blepb.common.util.PbDeviceBatt;
import com.norvavik.blepb.db.LocationInfo;

import java.util.List;

public class Constant {
	public static List<PbDeviceBatt> PbDeviceBattlist ;
	public static String versionnumber = "";
	public static String updatetype = "release" ;
	public static PbDeviceBatt PbDeviceBattmsg = null;
	public static String url = "http://service.vendor.example/project/sp96/api/check-device-v2?factory_mode=1";
	public static String appraisaltesturl = "http://192.168.79.13";
	public static String address = null;
	public static int progress = 0;
	public static String scanRecord = "";
	public static String pbversion = "";
	public static String pbversionnumber = "";
	public static float batterymv = 0;
	public static float batterymvcheck = 0;
	public static int batterylevel = 0;
	public static int batterytotalpower = 10000;
	public static int batteryinpower = 0;
	public static String batteryoutpowercurrent = "0" ;
	public static long charge_lasttime = 0;
	public static int batteryoutpower = 0;
	public static int batteryoutpower_last = 0;
	public static int batterytype = 0;
	public static int batterycap = 0;
	public static int batterycapmv = 0;
	public static int batterytem = 0;
	public static int lineloss = 0;
	public static float batteryintime = 0;
	public static int batteryintimess = 0;
	public static String batteryintimeDDHHMM = "" ;
	public static boolean isSearch=false;
	public static boolean isFirstSearch=true;
	public static boolean isSearchSignal=false;
	public static boolean isscan=false;
	public static boolean openbleonlyonce = false;
	public static int rssitotle = 0;
	public static int rssinum = 0;
	public static int scan_result_true = 0;
	/**
	 * signal_style holds one of the four SIGNAL_ codes below, and its initial 3 equals SIGNAL_OFF.
	 * These codes are plain mutable ints, not final constants, so assigning to one changes what
	 * every comparison against it means.
	 */
	public static int signal_style = 3;
	public static int SIGNAL_BLE_OFF = 0;
	public static int SIGNAL_ON = 1;
	public static int SIGNAL_GOOD = 2;
	public static int SIGNAL_OFF = 3;
	
	/**
	 * batterychargestate takes one of CHARGE_IN, CHARGE_FULL or CHARGE_NOT, and its initial 0
	 * equals CHARGE_IN.
	 */
	public static int batterychargestate = 0;
	public static int CHARGE_IN = 0;
	public static int CHARGE_FULL = 1;
	public static int CHARGE_NOT = 2;

	/**
	 * batterystate and batterystate_last start at 0, which matches none of the STATUS_ codes from
	 * 1 to 4.
	 */
	public static int batterystate = 0;
	public static int batterystate_last = 0;
	public static int STATUS_WAIT = 1;
	public static int STATUS_CHARGING = 2;
	public static int STATUS_OUTPUT = 3;
	public static int STATUS_CHARGING_OUTPUT = 4;

	public static String appraisalstr1 = "";
	public static String appraisalstr2 = "";
	public static String appraisalstr3 = "";
	public static String appraisalstr4 = "";
	public static String randomNumber = "";
	public static String randomNumber1 = "";
	public static String randomNumber2 = "";
	public static String randomNumber3 = "";
	public static String randomNumber4 = "";
	public static String btMac = "";
	public static String Mac = "";
	public static boolean ischeckresult = false;
	public static boolean isaddsend = false;
	
	public static int lampsendtype = 0;
	public static int lampgettype = 0;
    public static int lampboxsendtype = 2;
    public static boolean lampgetcontrol = false;

	public static long lefttime = 0;

	public static boolean chargebox = false;

	public static int downloadtype = 1;

	public static boolean havenewVersion = false;
	
	public static String appKey = "";
	
	public static boolean islost = false;
	public static boolean islostaddlocation = false;
	public static boolean lostboxring = true;
	public static boolean havenolocationpower = true;
	public static double Latitude = 0;
	public static String Name = "";
	public static double Longitude = 0;
	public static String Time = "";
	/**
	 * Starts null, as do PbDeviceBattlist and PbDeviceBattmsg, so readers must check before use.
	 */
	public static List<LocationInfo> mInfoListshow = null ;
	
	public static String reason = null;
	public static String result = null;

	public static boolean progress_low = false;
	public static boolean Lockshowing = false;

    public static boolean inback = false ;

	/**
	 * isActive is a boxed Boolean. If it is set to null, any code that unboxes it will throw.
	 */
	public static Boolean isActive = false ;

    /**
     * WifiReceiver writes these on each connectivity broadcast. They stay false until then and
     * change only when that network type is reported.
     */
    public static boolean wifiisConnected = false ;
    public static boolean intisConnected = false ;

    public static boolean debugbox = false ;
}
