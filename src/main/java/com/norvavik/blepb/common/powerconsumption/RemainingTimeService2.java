/*
 * Turns Android battery broadcasts into estimates of the time left on battery and the time left
 * until full. The battery receiver measures how many seconds each one-percent level step takes.
 * Each step inside an accepted range is stored in charge.db, tagged with its charge state and
 * level band. An hourly timer averages those rows into the static FromLocal tables and, on Wi-Fi,
 * pulls server averages into the FromServer tables; the static estimators then pick, per band, the
 * local value, then the server value, then the last saved or default value, and scale the result
 * by a running-app factor. A second database of dated records feeds the weekly charge count,
 * charge time and app ranking queries. These queries and both insertData overloads use the helpers
 * and handle that onCreate opens, so onCreate must have run first.
 */
package com.norvavik.blepb.common.powerconsumption;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.norvavik.blepb.common.Constant;
import com.norvavik.blepb.common.network.AsyncHttpClient;
import com.norvavik.blepb.common.network.AsyncHttpResponseHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nearly all state is static, so it outlives one service instance and is shared with callers of
 * the static getters who never bind. Only the timer, the receiver, the binder and mContext belong
 * to the instance.
 */
public class RemainingTimeService2 extends Service {
  /**
   * The same table name is used in both charge.db and batteryreport.db, and the two tables have
   * different column sets.
   */
  private static String DB_TB_NAME        = "battery_info";
  private static String TB_KEY_ID         = "id";
  private static String CHARGE_DB_NAME       = "charge.db";
  private static String BATTERYREPORT_DB_NAME   = "batteryreport.db";

  /**
   * Columns of the charge.db table, filled by the instance insertData. spacetime_percent holds the
   * seconds measured for one level step.
   */
  private static String TB_KEY_DB_TYPE    = "charge_state";
  private static String TB_KEY_PERIOD     = "period";
  private static String TB_KEY_BT_STATE   = "bluetooth_state";
  private static String TB_KEY_WIFI_STATE = "wifi_state";
  private static String TB_KEY_SCREEN_STATE  = "screen_state";
  private static String TB_KEY_APPS_COUNT = "apps_count";
  private static String TB_KEY_APPS_NAMES         = "apps_names";
  private static String TB_KEY_SPACETIME_PERCENT  = "spacetime_percent";

  /**
   * Columns of the batteryreport.db table, filled by the insertData overload that takes a helper.
   * The date column holds the insert time in milliseconds when a row is written through
   * addCurrentRecord2DB.
   */
  private static String TB_KEY_DATE_MS            = "date";
  private static String TB_KEY_CHARGE_SPACE  = "chargeSpace";
  private static String TB_KEY_CHARGE_BY_BLE = "isBleCharging";
  private static String TB_KEY_TOP5_APPS_NAMES    = "top5_apps_names";

  /**
   * Zero means no value has been drawn yet. getPowerSortbyServer replaces it once with a random
   * value and keeps it for the rest of the process.
   */
  private static int  mPowerSortbyServer = 0;
  /**
   * Battery capacity looked up by the timer task. It stays at Utils.BATTERY_VOLUME_DEFAULT until
   * the asset file, the saved preference or the server supplies another value, and
   * getPowerDischargeTimes divides by it.
   */
  private static int  mQueryBatteryVolume  = Utils.BATTERY_VOLUME_DEFAULT;

  /**
   * EXTRA_STATUS from the latest battery broadcast. Both estimators read it to choose between the
   * charging rules and the discharging rules.
   */
  private static int  mLastStatus = 0;
  private static long mLastTime4report = 0;
  /**
   * Wall-clock milliseconds at which the current level step began. Zero means no step has started
   * yet.
   */
  private static long mLastTime4space = 0;
  /**
   * Level at the start of the current step. -1 means no broadcast has arrived in this process yet,
   * and in that case both estimators return -1.
   */
  private static int  mLastLevel = -1;
  /**
   * Updated only while the status is charging or full, so it keeps its last value while
   * discharging. getChargeTimeRemainingEx uses it to choose the AC row or the USB row.
   */
  private static boolean mIsChargingAC = false;

  /**
   * Handle to charge.db, opened in onCreate and shared by getSpacetimeFromDB, getAppCountFromDB
   * and the instance insertData. onDestroy closes it.
   */
  private static SQLiteDatabase mSqliteDatabase = null;
  /**
   * Server averages of seconds per percent, indexed first by charge state and then by band. A zero
   * entry means no value, and the estimators then fall through to the next source.
   */
  private static long[][] mSpaceTimeFromServer = {
    { 0, 0, 0, 0, 0 }, /* acCharging  */
    { 0, 0, 0, 0, 0 }, /* usbCharging */
    { 0, 0, 0, 0, 0 }  /* disCharging */
  };
  /**
   * Same shape as the server table, recomputed every hour from the averages of the charge.db rows.
   */
  private static long[][] mSpaceTimeFromLocal = {
    { 0, 0, 0, 0, 0 }, /* acCharging  */
    { 0, 0, 0, 0, 0 }, /* usbCharging */
    { 0, 0, 0, 0, 0 }  /* disCharging */
  };
  /**
   * Last-resort values. getLastSpacetime overwrites a row with whatever was saved last for that
   * state, so after the first save these hold the previous estimate rather than the literals. The
   * battery formula stops at slot 3, so the zero in slot 4 of the discharging row never enters it.
   */
  private static long[][] mSpaceTimeFromDefault = {
    { 100, 100, 100, 100, 240 }, /* acCharging  */
    { 200, 200, 200, 200, 300 }, /* usbCharging */
    { 720, 720, 720, 720, 0 }    /* disCharging */
  };
  /**
   * Average running-app counts from the server, indexed the same way as the space-time tables.
   */
  private static int[][] mAppCountFromServer = {
    { 0, 0, 0, 0, 0 }, /* acCharging  */
    { 0, 0, 0, 0, 0 }, /* usbCharging */
    { 0, 0, 0, 0, 0 }  /* disCharging */
  };
  private static int[][] mAppCountFromLocal = {
    { 0, 0, 0, 0, 0 }, /* acCharging  */
    { 0, 0, 0, 0, 0 }, /* usbCharging */
    { 0, 0, 0, 0, 0 }  /* disCharging */
  };
  /**
   * No entry is zero, so when both the local and the server counts are missing, the divisor in
   * getBatteryTimeRemainingEx is 50.
   */
  private static int[][] mAppCountFromDefault = {
    { 50, 50, 50, 50, 50 }, /* acCharging  */
    { 50, 50, 50, 50, 50 }, /* usbCharging */
    { 50, 50, 50, 50, 50 }  /* disCharging */
  };

  /**
   * Last estimates in seconds, used to keep each estimate moving in one direction. Zero means the
   * next computed value is taken as is. The receiver zeros the charge estimate when charging stops
   * and the battery estimate when charging starts.
   */
  private static long mLastChargeRemainingTime = 0;
  private static long mLastBatteryRemainingTime = 0;

  /**
   * The estimate assumes 80 percent of the drain comes from the system and splits the remaining 20
   * percent across running apps.
   */
  private static double SYSTEM_POWER_PERCENT = 80.0;
  private static double APPS_POWER_PERCENT = 100.0 - SYSTEM_POWER_PERCENT;
  private static MySQLiteHelper myHelper4Charge     = null;
  private static MySQLiteHelper myHelper4BatteryReport = null;

  /**
   * Read once per process and joined as imei_mac into the sn field sent to the server. An empty
   * string is used when the system service is missing.
   */
  private static String mPhoneImei = null;
  private static String mPhoneWifiMac = null;

  /**
   * 518400000 ms is 144 hours, which is six days of 86,400,000 ms each. databaseClearbefore1Week
   * deletes report rows older than this.
   */
  public final static Long ONE_WEEK_TIME_MS = 518400000L;

  /**
   * Runs the hourly refresh scheduled in onCreate. onDestroy cancels it.
   */
  private Timer checkGlobalDataTimer = null;
  private Context mContext = null;
  /**
   * Receives the sticky battery broadcast, which arrives once at registration and then on each
   * change. Screen on and screen off intents also reach this receiver, but only
   * ACTION_BATTERY_CHANGED is acted on.
   */
  private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      mContext = context;
      String action = intent.getAction();
      if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
        int batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        int batteryPlugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
 		if(batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING || batteryStatus == BatteryManager.BATTERY_STATUS_FULL){
			mIsChargingAC = (batteryPlugged==BatteryManager.BATTERY_PLUGGED_AC) ? true : false;
        }
        Utils.Log("batteryLevel = "+batteryLevel+"%, batteryStatus = "+Utils.getBatteryStatus(context.getResources(), intent));

        long currentTime = System.currentTimeMillis();
        // Leaving charging or full for discharging or not-charging zeros the charge estimate. The
        // next charging session then starts from its own first value.
        if((mLastStatus==BatteryManager.BATTERY_STATUS_CHARGING||mLastStatus==BatteryManager.BATTERY_STATUS_FULL)
            && (batteryStatus==BatteryManager.BATTERY_STATUS_DISCHARGING||batteryStatus==BatteryManager.BATTERY_STATUS_NOT_CHARGING)) {
          mLastChargeRemainingTime = 0;
          Utils.Log("BATTERY_STATUS_CHARGING =====> BATTERY_STATUS_DISCHARGING");
        }
        // Moving into charging zeros the battery estimate. It was only allowed to fall while
        // discharging and must now be free to rise.
        if((mLastStatus==BatteryManager.BATTERY_STATUS_DISCHARGING||mLastStatus==BatteryManager.BATTERY_STATUS_NOT_CHARGING)
            && (batteryStatus==BatteryManager.BATTERY_STATUS_CHARGING||batteryStatus==BatteryManager.BATTERY_STATUS_FULL)) {
          mLastBatteryRemainingTime = 0;
          Utils.Log("BATTERY_STATUS_DISCHARGING =====> BATTERY_STATUS_CHARGING");
        }
        mLastStatus = batteryStatus;
        Utils.Log("mLastStatus = "+mLastStatus+", mLastTime4report = "+mLastTime4report);

        // Both fields are first set in the else branch, so that branch runs only for the first
        // broadcast in the process. That broadcast starts a step without recording anything.
        if(mLastLevel!=-1 && mLastTime4space!=0) {
          // Elapsed seconds since the step began. For example, timestamps of 1,000,000 ms and
          // 1,150,000 ms give 150.
          long spaceTime = (currentTime-mLastTime4space)/1000;
          if(batteryLevel!=mLastLevel) {
            Utils.Log("SpaceTime1  = "+spaceTime+" s");
            Utils.Log("Charging1 current = "+Constant.batteryoutpower);
            /* 1.保存电池电量空间时间百分比 */
            if(batteryStatus==BatteryManager.BATTERY_STATUS_CHARGING || batteryStatus==BatteryManager.BATTERY_STATUS_FULL){
              // While charging, only steps of 100 to 300 seconds are stored; a 90-second step is
              // dropped but still ends the step. The row is filed under the band of the new level,
              // so a step from 30 to 31 is counted in the band that contains 31.
              if(spaceTime>=100 && spaceTime<=300){
                // 0: AC charging, 1: USB charging
                int chargeState = (batteryPlugged==BatteryManager.BATTERY_PLUGGED_AC) ? Utils.CHARGESTATUS_AC : Utils.CHARGESTATUS_USB;
                writeBatteryInfo2db(context, getPeriodByBatteryLevel(batteryLevel), chargeState, spaceTime);
              }
            } else {
              // 2: discharging
              if(spaceTime>=100 && spaceTime<=1800){
                writeBatteryInfo2db(context, getPeriodByBatteryLevel(batteryLevel), Utils.CHARGESTATUS_DISCHARGE, spaceTime);
              }
            }
            // The step restarts at every level change, whether or not the interval was stored, so
            // a rejected interval never merges into the next one.
            mLastLevel = batteryLevel;
            mLastTime4space = currentTime;
          } else {
            /* 2.保存电池最后充满电后空间时间百分比 */
            if(batteryLevel==100 && batteryStatus==BatteryManager.BATTERY_STATUS_FULL){
              if(spaceTime>=100 && spaceTime<=1800){
                Utils.Log("SpaceTime2  = "+spaceTime+" s");
                Utils.Log("Charging2 current = "+Constant.batteryoutpower);
                int chargeState = (batteryPlugged==BatteryManager.BATTERY_PLUGGED_AC) ? Utils.CHARGESTATUS_AC : Utils.CHARGESTATUS_USB;
                writeBatteryInfo2db(context, getPeriodByBatteryLevel(batteryLevel), chargeState, spaceTime);
                mLastTime4space = currentTime;
              }
            }
          }
        } else {
          mLastLevel = batteryLevel;
          mLastTime4space = currentTime;
          Utils.Log("First time get battery Info");
        }
      }
    }
  };

  /**
   * Returned to every client from onBind. Clients in the same process cast it to LocalBinder and
   * call getService to reach this instance.
   */
  private final IBinder binder = new LocalBinder();

  public class LocalBinder extends Binder {
    public RemainingTimeService2 getService() {
      return RemainingTimeService2.this;
    }
  }
  @Override
  public void onCreate() {
    Utils.Log("service - onCreate");
    // Set before the timer starts, so the timer task and isWifiConnection have a context even
    // before any broadcast arrives.
    mContext = this;
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
    intentFilter.addAction(Intent.ACTION_SCREEN_ON);
    intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
    // The receiver is registered without a handler, so it runs on the main thread. The sticky
    // intent is therefore handled only after onCreate returns and the databases below are open.
    registerReceiver(mBatteryInfoReceiver, intentFilter);

    // Schema for charge.db: one row per accepted level step, with its charge state, band, radio
    // and screen states, and app usage at that moment.
    String sql = "create table if not exists "+DB_TB_NAME
        +"("+TB_KEY_ID             +" integer primary key,"
        +    TB_KEY_DB_TYPE        +" integer,"
        +    TB_KEY_PERIOD         +" integer,"
        +    TB_KEY_BT_STATE       +" integer,"
        +    TB_KEY_WIFI_STATE     +" integer,"
        +    TB_KEY_SCREEN_STATE      +" integer,"
        +    TB_KEY_APPS_COUNT     +" integer,"
        +    TB_KEY_APPS_NAMES     +" TEXT,"
        +    TB_KEY_SPACETIME_PERCENT      +" integer)"
        ;
    // The helper receives the create statement. Its readable database is opened here and reused by
    // the static queries and by the instance insertData.
    myHelper4Charge = new MySQLiteHelper(this, CHARGE_DB_NAME, null, 1, sql);
    mSqliteDatabase = myHelper4Charge.getReadableDatabase();

    sql = "create table if not exists "+DB_TB_NAME
        +"("+TB_KEY_ID             +" integer primary key,"
        +    TB_KEY_DATE_MS        +" integer,"
        +    TB_KEY_CHARGE_BY_BLE  +" integer,"
        +    TB_KEY_CHARGE_SPACE   +" integer,"
        +    TB_KEY_TOP5_APPS_NAMES   +" TEXT)";
    // Only the helper is kept for the report database. Each report query and insert opens its own
    // handle and closes it.
    myHelper4BatteryReport = new MySQLiteHelper(this, BATTERYREPORT_DB_NAME, null, 1, sql);

    // The identifiers are fetched only while the static fields are still null. A missing
    // TelephonyManager or WifiManager yields an empty string.
    if(mPhoneImei==null) {
      TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE); 
      mPhoneImei = (TelephonyMgr==null) ? "" : TelephonyMgr.getDeviceId();
    }
    if(mPhoneWifiMac==null) {
      final WifiManager mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);  
      mPhoneWifiMac = (mWifiManager==null) ? "" : mWifiManager.getConnectionInfo().getMacAddress();  
    }

    checkGlobalDataTimer = new Timer();
    // First run after 1000 ms, then every 3,600,000 ms (one hour), on the Timer's own thread. Each
    // run refreshes all three charge-state rows and all five bands.
    checkGlobalDataTimer.schedule(new TimerTask(){
      @Override
      public void run() {
        boolean iswificonnection = isWifiConnection();
        for(int k=0; k<=2; k++) {
          // Server requests are asynchronous, so the FromServer tables change whenever the
          // responses arrive, possibly after this run has ended.
          if(iswificonnection) {
            getSpacetimeFromServer(k);
          }
          for(int i=0; i<=4; i++) {
            // Local averages are recomputed from the whole charge table on every run. A band with
            // no rows becomes zero, which sends the estimators to the next source.
            mSpaceTimeFromLocal[k][i] = getSpacetimeFromDB(k, i);
            mAppCountFromLocal[k][i]  = getAppCountFromDB(k, i);
            Utils.Log("mSpaceTimeFromLocal["+k+"]["+i+"] = "+mSpaceTimeFromLocal[k][i]);
            Utils.Log("mAppCountFromLocal["+k+"]["+i+"] = "+mAppCountFromLocal[k][i]);
          }
        }
        // The capacity is looked up only while it is still the default: first the asset file by
        // model, then the saved preference, then the server on Wi-Fi. A server answer is saved, so
        // a later process stops at the preference.
        if(mQueryBatteryVolume==Utils.BATTERY_VOLUME_DEFAULT){
          mQueryBatteryVolume = getPowerCapFromLocal(mContext);
          // getPowerCapFromLocal returns -1 when no asset line matches this model.
          if(mQueryBatteryVolume<0){
            SharedPreferences sharedpreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
            mQueryBatteryVolume=sharedpreferences.getInt(Utils.SHARED_KEY_BATTERYVOLUME, Utils.BATTERY_VOLUME_DEFAULT);
            if(mQueryBatteryVolume==Utils.BATTERY_VOLUME_DEFAULT){
              if(iswificonnection) {
                getPowerCapFromServer();
              }
            }
          }
        }
      }
    }, 1000, 3600000L);
    super.onCreate();
  }

  /**
   * Returns true only when the active network is Wi-Fi and connected. With no active network, or
   * before mContext is set, it returns false.
   */
  private boolean isWifiConnection() {
    boolean ret = false;
    if(mContext!=null) {
      ConnectivityManager connectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
      boolean isWifiConn = false;
      if(activeNetInfo!=null) {
        if( activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI){
          isWifiConn = true;
        }
      }
      boolean isConnected = (activeNetInfo!=null)? activeNetInfo.isConnected() : false;
      ret = (isWifiConn && isConnected) ? true : false;
    }
    return ret;
  }
  /**
   * Reads batteryVolume.txt line by line and stops at the end of the file or at the first empty
   * line, so any lines after a blank one are ignored. On a read error it returns whatever lines
   * were already collected.
   */
  private static ArrayList<String> readBatteryVolumeListFromAssets(Context context) {
    ArrayList<String> mBatteryVolumeList = new ArrayList<String>();
    BufferedReader bufferedReader = null;

    try {
      bufferedReader = new BufferedReader(new InputStreamReader(context.getAssets().open("batteryVolume.txt")));

      String str = null;
      while(true) {
        str = bufferedReader.readLine();
        if(TextUtils.isEmpty(str)) {
          break;
        }

        mBatteryVolumeList.add(str);
      }
    } catch (IOException e) {
    }finally {
      if(bufferedReader!=null){
        try {
          bufferedReader.close();
        } catch (IOException e1) {
        }
      }
    }

    return mBatteryVolumeList;
  }
  /**
   * Takes the first line with at least three comma fields whose trimmed first field equals
   * Build.MODEL, and parses its second field with Utils.change2int. For example, a matching line
   * of model, 3000 and a third field gives 3000. Returns -1 when no line matches.
   */
  private int getPowerCapFromLocal(Context context) {
    int power_cap = -1;
    ArrayList<String> mBatteryVolumeList = readBatteryVolumeListFromAssets(context);
    for(int i=0; i<mBatteryVolumeList.size(); i++){
      String str = mBatteryVolumeList.get(i);
      String[] strList = str.split(",");
      if(strList.length>=3){
        if(strList[0].trim().equals(Build.MODEL)) {
          power_cap = Utils.change2int(strList[1].trim());
          break;
        }
      }
    }
    return power_cap;
  }
  /**
   * Only spaces in the model are rewritten, as %20. Other characters go into the query string
   * unencoded.
   */
  private void getPowerCapFromServer(){
    AsyncHttpClient client = new AsyncHttpClient();

    String url = Utils.SERVER_URL2 + "?model=" +Build.MODEL;
    url = url.replace(" ", "%20");

    // Success needs result true and a data string holding an object with cap. A cap equal to the
    // default is treated as no answer and is not saved. A missing result field throws
    // JSONException, which is caught and printed.
    client.get(mContext, url, new AsyncHttpResponseHandler(){
      @Override
      public void onSuccess(int statusCode, Header[] headers, String response) {
        Utils.Log("getPowerCapFromServer(): ===onSuccess===" + response);
        try {
          JSONObject jsonObj = new JSONObject(response);
          if(jsonObj!=null){
            boolean result = jsonObj.getBoolean("result");
            if(result){
              String data = jsonObj.optString("data");

              if(data!=null){
                JSONObject jsonObj2 = new JSONObject(data); 
                if(jsonObj2!=null){
                  mQueryBatteryVolume = jsonObj2.optInt("cap", Utils.BATTERY_VOLUME_DEFAULT);
                  if(mQueryBatteryVolume!=Utils.BATTERY_VOLUME_DEFAULT){
                    SharedPreferences sharedpreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                    sharedpreferences.edit().putInt(Utils.SHARED_KEY_BATTERYVOLUME, mQueryBatteryVolume).commit();

                    Utils.Log("getPowerCapFromServer(): === "+ mQueryBatteryVolume +" mA ===");
                  }
                }
              }
            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onFailure(Throwable error, Header[] headers, String content) {
        Utils.Log("getPowerCapFromServer(): ===onFailure1===" + content);
      }
      @Override
      public void onFailure(Throwable error, String content) {
        Utils.Log("getPowerCapFromServer(): ===onFailure2===" + content);
      }
    });
  }

  /**
   * Fetches the server averages for one charge state. The request identifies the device by the
   * imei_mac pair and gives the state as charge_state.
   */
  private void getSpacetimeFromServer(final int chargeStatus) {
    AsyncHttpClient client = new AsyncHttpClient();

    String url = Utils.SERVER_URL + "?sn=" + mPhoneImei+"_"+mPhoneWifiMac+"&charge_state="+chargeStatus;

    client.get(mContext, url, new AsyncHttpResponseHandler(){
      @Override
      public void onSuccess(int statusCode, Header[] headers, String response) {
        Utils.Log("getSpacetimeFromServer(): ===onSuccess===" + response);
        try {
          JSONObject jsonObj = new JSONObject(response);
          if(jsonObj!=null){
            boolean result = jsonObj.getBoolean("result");
            if(result){
              String data = jsonObj.optString("data");

              if(data!=null){
                JSONArray arr = new JSONArray(data); 

                // Elements with no period field (-1) or with a period above 4 are skipped. Missing
                // averages are stored as 0, which the estimators treat as no value.
                for(int i = 0; i < arr.length(); i++){
                  JSONObject temp = (JSONObject) arr.get(i);
                  int index = temp.optInt(Utils.PERIOD, -1);
                  if(index!=-1 && index<=4){
                    mSpaceTimeFromServer[chargeStatus][index] = temp.optInt("timepercent_avg", 0);
                    mAppCountFromServer[chargeStatus][index]  = temp.optInt("appcount_avg", 0);
                    Utils.Log("mSpaceTimeFromServer["+chargeStatus+"]["+index+"] = "+mSpaceTimeFromServer[chargeStatus][index]);
                    Utils.Log("mAppCountFromServer["+chargeStatus+"]["+index+"] = "+mAppCountFromServer[chargeStatus][index]);
                  }
                }
              }
            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onFailure(Throwable error, Header[] headers, String content) {
        Utils.Log("getSpacetimeFromServer(): ===onFailure1===" + content);
      }
      @Override
      public void onFailure(Throwable error, String content) {
        Utils.Log("getSpacetimeFromServer(): ===onFailure2===" + content);
      }
    });
  }

  /**
   * Averages spacetime_percent over all rows for the given state and band, using integer division.
   * For example, rows of 120, 130 and 141 give 391 / 3 = 130. No rows gives 0.
   */
  private static long getSpacetimeFromDB(int chargeType, int period) {
    long spaceTime = 0;
    int size = 0;
    Cursor cursor = mSqliteDatabase.query(DB_TB_NAME, 
        new String[]{ TB_KEY_SPACETIME_PERCENT },
        TB_KEY_DB_TYPE+"="+chargeType+" AND "+TB_KEY_PERIOD+"="+period,
        null, null, null, TB_KEY_ID+" asc");

    if(cursor!=null) {
      size = cursor.getCount();
      int keySpacetimePercent = cursor.getColumnIndex(TB_KEY_SPACETIME_PERCENT);
      // On an empty cursor isAfterLast is true after moveToFirst, so the loop body never runs.
      cursor.moveToFirst();
      while(!cursor.isAfterLast()) {
        spaceTime += cursor.getLong(keySpacetimePercent);
        cursor.moveToNext();
      }
      cursor.close();
    }
    if(size!=0) {
      spaceTime = spaceTime/size;
    }

    Utils.Log("getSpacetimeFromDB--"+spaceTime);
    return spaceTime;
  }
  /**
   * The same integer average over apps_count, narrowed to int. For example, counts of 40 and 45
   * give 42.
   */
  private static int getAppCountFromDB(int chargeType, int period) {
    long appcount = 0;
    int size = 0;
    Cursor cursor = mSqliteDatabase.query(DB_TB_NAME, 
        new String[]{ TB_KEY_APPS_COUNT },
        TB_KEY_DB_TYPE+"="+chargeType+" AND "+TB_KEY_PERIOD+"="+period,
        null, null, null, TB_KEY_ID+" asc");

    if(cursor!=null) {
      size = cursor.getCount();
      int keyAppcount = cursor.getColumnIndex(TB_KEY_APPS_COUNT);
      cursor.moveToFirst();
      while(!cursor.isAfterLast()) {
        appcount += cursor.getInt(keyAppcount);
        cursor.moveToNext();
      }
      cursor.close();
    }
    if(size!=0) {
      appcount = appcount/size;
    }

    Utils.Log("getSpacetimeFromDB--"+appcount);
    return (int)appcount;
  }
  /**
   * Formats the minutes from getBatteryTimeRemainingEx with Utils.formatElapsedTime2. Before the
   * first broadcast, the -1 is passed to the formatter unchanged.
   */
  public static String getBatteryTimeRemaining(Context context) {
    int remainingtime=getBatteryTimeRemainingEx(context);
    String text = Utils.formatElapsedTime2(context, remainingtime);
    Utils.Log("getBatteryTimeRemaining() = "+text);
    return text;
  }
  /**
   * Formats the charge estimate the same way. That estimate is 0 whenever the last status is not
   * charging.
   */
  public static String getChargeTimeRemaining(Context context) {
    int remainingtime=getChargeTimeRemainingEx(context);
    String text= Utils.formatElapsedTime2(context, remainingtime);
    Utils.Log("getChargeTimeRemaining() = "+text);
    return text;
  }

  /**
   * 从本地文件读取之前记录的结果
   * @param context
   * @param chargeType 0: AC充电, 1: USB充电, 2: 放电
   * @param ret(5个时间段的空间时间)
   */
  public static void getLastSpacetime(Context context, int chargeType, long[] ret) {
    SharedPreferences sharedpreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    String lastSpaceTime = null;
    switch(chargeType) {
    case Utils.CHARGESTATUS_AC:
      lastSpaceTime = sharedpreferences.getString(Utils.SHARED_KEY_SPACETIME_AC, "100, 100, 100, 100, 240");
      break;
    case Utils.CHARGESTATUS_USB:
      lastSpaceTime = sharedpreferences.getString(Utils.SHARED_KEY_SPACETIME_USB, "200, 200, 200, 200, 300");
      break;
    case Utils.CHARGESTATUS_DISCHARGE:
      lastSpaceTime = sharedpreferences.getString(Utils.SHARED_KEY_SPACETIME_DISCHARGE, "720, 720, 720, 720, 0");
      break;
    }
    if(lastSpaceTime!=null) {
      // Splits on a comma followed by a space, the format setLastSpacetime writes. A shorter list
      // fills only the leading slots and leaves the rest of ret unchanged, as does an unknown
      // chargeType.
      String[] strList = lastSpaceTime.split("\\, ");
      for(int i=0; i<=4; i++){
        if(i>=strList.length){
          break;
        }
        ret[i] = Utils.change2int(strList[i]);
      }
    }
  }
  /**
   * 保存本次记录的结果到本地文件
   * @param context
   * @param chargeType 0: AC充电, 1: USB充电, 2: 放电
   * @param value(5个时间段的空间时间)
   */
  public static void setLastSpacetime(Context context, int chargeType, long[] value) {
    // Writes all five slots as one comma-space string and commits synchronously. An unknown
    // chargeType matches no case, so nothing is written.
    SharedPreferences sharedpreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = sharedpreferences.edit();
    switch(chargeType) {
    case Utils.CHARGESTATUS_AC:
      edit.putString(Utils.SHARED_KEY_SPACETIME_AC, value[0]+", "+value[1]+", "+value[2]+", "+value[3]+", "+value[4]);
      break;
    case Utils.CHARGESTATUS_USB:
      edit.putString(Utils.SHARED_KEY_SPACETIME_USB, value[0]+", "+value[1]+", "+value[2]+", "+value[3]+", "+value[4]);
      break;
    case Utils.CHARGESTATUS_DISCHARGE:
      edit.putString(Utils.SHARED_KEY_SPACETIME_DISCHARGE, value[0]+", "+value[1]+", "+value[2]+", "+value[3]+", "+value[4]);
      break;
    }
    edit.commit();
  }

  /**
   * Returns the minutes of discharge left: -1 before the first broadcast, 0 at 0 percent, and
   * otherwise a per-band sum of seconds per percent. That sum is clamped against the last estimate
   * and then scaled by an app-load factor.
   */
  public static int getBatteryTimeRemainingEx(Context context) {
    int minutes = 0;
    if(mLastLevel==-1) {
      minutes = -1;
      Utils.Log("getBatteryTimeRemainingEx(): mLastLevel = "+mLastLevel+", return "+minutes);
    } else if (mLastLevel==0) {
      minutes = 0;
      Utils.Log("getBatteryTimeRemainingEx(): mLastLevel = "+mLastLevel+", return "+minutes);
    } else {
      /* 获取数据顺序: 1.本地数据库; 2.服务器; 3.上次保存的结果或默认值 */
      long[] mSpaceTime = {0,0,0,0,0};
      int[]  mAppCount  = {0,0,0,0,0};
      // For each band, the loop takes the first non-zero value among the local average, the server
      // average and the saved or default value. The saved row is reloaded into
      // mSpaceTimeFromDefault only when a band needs it.
      for(int i=0; i<=4; i++) {
        if(mSpaceTimeFromLocal[Utils.CHARGESTATUS_DISCHARGE][i]!=0) {
          mSpaceTime[i] = mSpaceTimeFromLocal[Utils.CHARGESTATUS_DISCHARGE][i];
        }else {
          if(mSpaceTimeFromServer[Utils.CHARGESTATUS_DISCHARGE][i]!=0) {
            mSpaceTime[i] = mSpaceTimeFromServer[Utils.CHARGESTATUS_DISCHARGE][i];
          }else {
            RemainingTimeService2.getLastSpacetime(context, Utils.CHARGESTATUS_DISCHARGE, mSpaceTimeFromDefault[Utils.CHARGESTATUS_DISCHARGE]);
            mSpaceTime[i] = mSpaceTimeFromDefault[Utils.CHARGESTATUS_DISCHARGE][i];
          }
        }
        if(mAppCountFromLocal[Utils.CHARGESTATUS_DISCHARGE][i]!=0) {
          mAppCount[i] = mAppCountFromLocal[Utils.CHARGESTATUS_DISCHARGE][i];
        }else {
          if(mAppCountFromServer[Utils.CHARGESTATUS_DISCHARGE][i]!=0) {
            mAppCount[i] = mAppCountFromServer[Utils.CHARGESTATUS_DISCHARGE][i];
          }else {
            mAppCount[i] = mAppCountFromDefault[Utils.CHARGESTATUS_DISCHARGE][i];
          }
        }
      }
      Utils.Log("getBatteryTimeRemainingEx("+mSpaceTime[0]+", "+mSpaceTime[1]+", "+mSpaceTime[2]+", "+mSpaceTime[3]+", "+mSpaceTime[4]+")");
      /* 保存本次的结果 */
      setLastSpacetime(context, Utils.CHARGESTATUS_DISCHARGE, mSpaceTime);

      long spacetime = 0, ratio = 0;

      // Each lower band counts as 30 whole percents, plus the percents reached inside the current
      // band. For example, level 45 with 720 s in every slot gives 30*720 + 15*720 = 32400 s.
      // Levels 91 to 100 use slot 3 for the part above 90.
      switch(getPeriodByBatteryLevel(mLastLevel)) {
        case Utils.PERIOD_K30:
          spacetime = (mLastLevel-0)*mSpaceTime[0];
          break;
        case Utils.PERIOD_K60:
          ratio+=30*mSpaceTime[0];
          spacetime = ratio + (mLastLevel-30)*mSpaceTime[1];
          break;
        case Utils.PERIOD_K90:
          ratio+=30*mSpaceTime[0];
          ratio+=30*mSpaceTime[1];
          spacetime = ratio + (mLastLevel-60)*mSpaceTime[2];
          break;
        case Utils.PERIOD_K100:
        case Utils.PERIOD_KFULL: // 100 uses the same formula as 91~99
          ratio+=30*mSpaceTime[0];
          ratio+=30*mSpaceTime[1];
          ratio+=30*mSpaceTime[2];
          spacetime = ratio + (mLastLevel-90)*mSpaceTime[3];
          break;
      }

      // A zero last value is replaced by this result, so the first estimate after a start or after
      // a charge change is accepted as is.
      if(mLastBatteryRemainingTime==0){
        mLastBatteryRemainingTime = spacetime;
        Utils.Log("mLastBatteryRemainingTime = spacetime, init");
      }
      if(mLastStatus==BatteryManager.BATTERY_STATUS_CHARGING||mLastStatus==BatteryManager.BATTERY_STATUS_FULL) {
        //充电状态下，电池剩余时间只能越来越多
        Utils.Log("充电电状态下，电池剩余时间：只能越来越多");
        if(spacetime<mLastBatteryRemainingTime){
          spacetime = mLastBatteryRemainingTime;
          Utils.Log("spacetime < mLastBatteryRemainingTime, select mLastBatteryRemainingTime");
        } else {
          mLastBatteryRemainingTime = spacetime;
          Utils.Log("spacetime >= mLastBatteryRemainingTime, select spacetime");
        }
      } else {
        //放电状态下，电池剩余时间，只能越来越少
        Utils.Log("放电状态下，电池剩余时间：只能越来越少");
        // The clamp works on seconds before the app factor is applied. The returned minutes can
        // therefore still move the other way when the running-app count changes.
        if(spacetime>mLastBatteryRemainingTime){
          spacetime = mLastBatteryRemainingTime;
          Utils.Log("spacetime > mLastBatteryRemainingTime, select mLastBatteryRemainingTime");
        } else {
          mLastBatteryRemainingTime = spacetime;
          Utils.Log("spacetime <= mLastBatteryRemainingTime, select spacetime");
        }
      }

      // The live count of user apps is weighed against the average count stored for this band.
      int  running_app_count = Utils.getUserAppsCount(context);
      // The divisor is never zero, because each source is used only when non-zero and the defaults
      // are 50. Each app's share is 20 divided by that count, clamped to 0.4..1.0. For example, 50
      // apps give 0.4, and 10 give 2.0, which is clamped to 1.0.
      double eachAppPower = APPS_POWER_PERCENT / mAppCount[getPeriodByBatteryLevel(mLastLevel)];
      if(eachAppPower<(APPS_POWER_PERCENT / 50)){
        eachAppPower=(APPS_POWER_PERCENT / 50);
      }
      if(eachAppPower>(APPS_POWER_PERCENT / 20)){
        eachAppPower=(APPS_POWER_PERCENT / 20);
      }
      // The total app share is capped at 30, so the divisor below lies between 80 and 110 and the
      // factor 100/total lies between about 0.91 and 1.25.
      double allAppPower = running_app_count * eachAppPower;
      if(allAppPower>(APPS_POWER_PERCENT*3/2)){
        allAppPower=(APPS_POWER_PERCENT*3/2);
      }

      // 按系统和正在运行的应用的耗电比例换算剩余时间
      double totalPowerConsumtion = SYSTEM_POWER_PERCENT + allAppPower;
      // Example: 32400 s with 10 running apps at 0.4 each gives a total of 84, then 32400*100/84 =
      // 38571 s, which is 642 minutes.
      long powerBasedOnSmartPower = (long) (spacetime * (100D/totalPowerConsumtion) );

      minutes = (int) (powerBasedOnSmartPower/60);
      Utils.Log("getBatteryTimeRemainingEx() = "+minutes+" minutes");
    }
    return minutes;
  }
  /**
   * Returns the minutes until full: -1 before the first broadcast, 0 unless the last status is
   * charging (so a full status gives 0), and otherwise the percents left in each band times that
   * band's seconds per percent, plus slot 4 once.
   */
  public static int getChargeTimeRemainingEx(Context context) {
    int minutes = 0;

    if(mLastLevel==-1) {
      minutes = -1;
      Utils.Log("getChargeTimeRemainingEx(): mLastLevel = "+mLastLevel+", return "+minutes);
    }else if (mLastStatus==BatteryManager.BATTERY_STATUS_CHARGING&&mLastStatus!=BatteryManager.BATTERY_STATUS_FULL) {
      // The AC or USB row is chosen from the plug type seen in the last charging or full
      // broadcast.
      int chargeType  = mIsChargingAC ? Utils.CHARGESTATUS_AC : Utils.CHARGESTATUS_USB;
      /* 获取数据顺序: 1.本地数据库; 2.服务器; 3.上次保存的结果或默认值 */
      long[] mSpaceTime = {0,0,0,0,240};
      // Same source order as the battery estimate. The loop replaces every slot, including the
      // initial 240 in slot 4.
      for(int i=0; i<=4; i++) {
        if(mSpaceTimeFromLocal[chargeType][i]!=0) {
          mSpaceTime[i] = mSpaceTimeFromLocal[chargeType][i];
        }else {
          if(mSpaceTimeFromServer[chargeType][i]!=0) {
            mSpaceTime[i] = mSpaceTimeFromServer[chargeType][i];
          }else {
            RemainingTimeService2.getLastSpacetime(context, chargeType, mSpaceTimeFromDefault[chargeType]);
            mSpaceTime[i] = mSpaceTimeFromDefault[chargeType][i];
          }
        }
      }
      Utils.Log("getChargeTimeRemainingEx("+mSpaceTime[0]+", "+mSpaceTime[1]+", "+mSpaceTime[2]+", "+mSpaceTime[3]+", "+mSpaceTime[4]+")");
      /* 保存本次的结果 */
      setLastSpacetime(context, chargeType, mSpaceTime);

      long spacetime = 0, ratio = 0;

      // Example on USB at level 45 with 200 per percent and 300 in slot 4: (60-45)*200 + 30*200 +
      // 10*200 + 300 = 11300 s. Slot 4 is added once at any level, and level 100 while still
      // charging returns only that slot.
      switch(getPeriodByBatteryLevel(mLastLevel)) {
        case Utils.PERIOD_K30:
          ratio+=(30-mLastLevel)*mSpaceTime[0];
          ratio+=30*mSpaceTime[1];
          ratio+=30*mSpaceTime[2];
          ratio+=10*mSpaceTime[3];
          spacetime = ratio + mSpaceTime[4];
          break;
        case Utils.PERIOD_K60:
          ratio+=(60-mLastLevel)*mSpaceTime[1];
          ratio+=30*mSpaceTime[2];
          ratio+=10*mSpaceTime[3];
          spacetime = ratio + mSpaceTime[4];
          break;
        case Utils.PERIOD_K90:
          ratio+=(90-mLastLevel)*mSpaceTime[2];
          ratio+=10*mSpaceTime[3];
          spacetime = ratio + mSpaceTime[4];
          break;
        case Utils.PERIOD_K100:
          ratio+=(100-mLastLevel)*mSpaceTime[3];
          spacetime = ratio + mSpaceTime[4];
          break;
        case Utils.PERIOD_KFULL:
          spacetime = mSpaceTime[4];
          break;
      }
      // Seeding and then clamping keeps the charge estimate from rising within one session. The
      // receiver zeros it when charging stops.
      if(mLastChargeRemainingTime==0){
        mLastChargeRemainingTime = spacetime;
        Utils.Log("mLastChargeRemainingTime = spacetime, init");
      }
      Utils.Log("充电状态下，剩余充电时间：只能越来越少");
      if(spacetime>mLastChargeRemainingTime){
        spacetime = mLastChargeRemainingTime;
        Utils.Log("spacetime > mLastChargeRemainingTime, select mLastChargeRemainingTime");
      } else {
        mLastChargeRemainingTime = spacetime;
        Utils.Log("spacetime <= mLastChargeRemainingTime, select spacetime");
      }
      // The cast applies to spacetime before the division, which then truncates; for example,
      // 11300 gives 188.
      minutes = (int) spacetime/60;//返回的是分钟
      Utils.Log("getChargeTimeRemainingEx() = "+minutes+" minutes");
    }else{
      Utils.Log("getChargeTimeRemainingEx(): mLastStatus = "+mLastStatus+", return "+minutes);
    }

    return minutes;
  }

  /**
   * Records one accepted level step. It captures the Bluetooth, Wi-Fi and screen states and the
   * app list from BatteryInfo, and inserts a row into charge.db. On Wi-Fi it also posts the same
   * fields, plus the platform, model, app version and serial pair, as JSON.
   */
  private void writeBatteryInfo2db(Context context, int period, int chargeState, long SpaceTime) {
    final BluetoothManager mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);  
    final BluetoothAdapter mBtAdapter = mBluetoothManager.getAdapter();  
    int bt_state = (mBtAdapter==null) ? 0 : (mBtAdapter.isEnabled() ? 1 : 0);
    final WifiManager mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);  
    int wifi_state = (mWifiManager==null) ? 0 : (mWifiManager.isWifiEnabled() ? 1 : 0);
    final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);  
    int screen_state = (pm==null) ? 0 : (pm.isScreenOn() ? 1 : 0);

    BatteryInfo bInfo = new BatteryInfo(RemainingTimeService2.this);
    bInfo.setMinPercentOfTotal(0.01);
    List<BatterySipper> mList = bInfo.getBatteryStats();
    // app_count is the number of entries getBatteryStats returns, or 0 when it returns null.
    int app_count = (mList==null)? 0 : mList.size();
    // Builds a bracketed list such as [pkg.a, 12.34%; pkg.b, 5.00%], with each percent given to
    // two decimals. With no entries it is [].
    StringBuilder apps_names = new StringBuilder();
    apps_names.append("[");
    if(app_count>0) {
      for(int i=0; i<app_count; i++) {
        BatterySipper sipper = mList.get(i);
        if(i!=0) {
          apps_names.append("; ");
        }
        apps_names.append(sipper.getPackageName()+ ", "+ String.format("%1$.2f%%", sipper.getPercentOfTotal()));
      }
    }
    apps_names.append("]");
    Utils.Log("app_count = "+app_count+", apps_names = "+apps_names.toString());

    // The local insert comes first and happens regardless of network, so the upload is an extra
    // copy. Any exception while building or sending the JSON is swallowed.
    insertData(period, chargeState, SpaceTime, bt_state, wifi_state, screen_state, app_count, apps_names.toString());
    if(isWifiConnection()) {
      try {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(Utils.PHONE_PLATFORM, Build.VERSION.RELEASE);
        jsonObject.put(Utils.PHONE_MODEL, Build.MODEL);
        PackageInfo info = Utils.getPackageInfo(context);
        jsonObject.put(Utils.APP_VERSION, info.versionName);

        jsonObject.put(Utils.PERIOD, period);
        jsonObject.put(Utils.PHONE_CHARGE_STATUS, chargeState);
        jsonObject.put(Utils.TIME_PERCENT, SpaceTime);
        jsonObject.put(Utils.WIFI_STATUS, wifi_state);
        jsonObject.put(Utils.BT_STATUS, bt_state);
        jsonObject.put(Utils.SCREEN_STATUS, screen_state);
        jsonObject.put(Utils.APP_COUNT, app_count);
        jsonObject.put(Utils.APP_NAMES, apps_names.toString());

        jsonObject.put(Utils.PHONE_SN, mPhoneImei+"_"+mPhoneWifiMac);

        Utils.Log(jsonObject.toString());

        AsyncHttpClient client = new AsyncHttpClient();
        // The outcome of the post is only logged. A failure is neither retried nor recorded in the
        // row.
        client.post(context, Utils.SERVER_URL,new StringEntity(jsonObject.toString()), "application/json", new AsyncHttpResponseHandler() {

          @Override
          public void onSuccess(int statusCode, Header[] headers,String response) {
            Utils.Log("writeBatteryInfo2db(): ===onSuccess===" + response);
          }

          @Override
          public void onFailure(Throwable error, Header[] headers, String content) {
            Utils.Log("writeBatteryInfo2db(): ===onFailure1===" + content);
          }
          @Override
          public void onFailure(Throwable error, String content) {
            Utils.Log("writeBatteryInfo2db(): ===onFailure2===" + content);
          }
        });
      } catch (Exception e) {}
    }
  }

  /**
   * HashMap.toString gives {a=1, b=2}, and cutting the braces leaves a=1, b=2, which getAppsTop5
   * later splits on ", " and "=". An empty map gives an empty string.
   */
  private static void writeBatteryInfo2db(Context context, long date, long chargeSpaceTime, int isChargeByBle) {
    BatteryInfo bInfo = new BatteryInfo(context);
    bInfo.setMinPercentOfTotal(0.01);
    HashMap<String, String> map = bInfo.getBatteryStatsNoSystem();
    String st4map = map.toString();
    st4map = st4map.substring(1, st4map.length() - 1);
    insertData(myHelper4BatteryReport, date, chargeSpaceTime, isChargeByBle, st4map);
  }
  /**
   * Adds a report row stamped with the current time, with zero charge time and a zero BLE flag.
   */
  public static void addCurrentRecord2DB(Context context) {
    writeBatteryInfo2db(context, System.currentTimeMillis(), 0, 0);
  }

  /**
   * Always returns false, without reading the context.
   */
  public static boolean exsitNewPhoneReportFlag1(Context context) {
    return false;
  }
  /**
   * Stores 0 under the new-report key.
   */
  public static void resetNewPhoneReportFlag1(Context context) {
    SharedPreferences sharedpreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    sharedpreferences.edit().putInt(Utils.SHARED_KEY_NEWREPORT, 0).commit();
  }
  public static boolean exsitNewPhoneReportFlag2(Context context) {
    return false;
  }
  /**
   * Stores the current time as the last check, and -1 under the new-report key, in one commit.
   */
  public static void resetNewPhoneReportFlag2(Context context) {
    long date = System.currentTimeMillis();
    SharedPreferences sharedpreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = sharedpreferences.edit();
    edit.putLong(Utils.SHARED_KEY_LASTCHECK, date);
    edit.putInt(Utils.SHARED_KEY_NEWREPORT, -1);
    edit.commit();
  }

  /**
   * Deletes report rows dated before now minus ONE_WEEK_TIME_MS. For example, now = 700,000,000
   * gives a cut-off of 181,600,000, bound as a decimal string.
   */
  public static void databaseClearbefore1Week() {
    SQLiteDatabase db = myHelper4BatteryReport.getWritableDatabase();
    db.delete(DB_TB_NAME, TB_KEY_DATE_MS+"<?", new String[]{ ((System.currentTimeMillis()-ONE_WEEK_TIME_MS))+"" });
    db.close();
  }

  /**
   * Counts every row in the report database. Only databaseClearbefore1Week limits the table to
   * recent rows.
   */
  public static String getChargeCount1week() {
    int count = queryDataRecordNum(myHelper4BatteryReport);
    Utils.Log("getChargeCount1week() = "+count);
    return count+"";
  }
  /**
   * Sums chargeSpace over all report rows, divides by 1000 and passes whole seconds to
   * Utils.formatSeconds. Rows added through addCurrentRecord2DB contribute 0.
   */
  public static String getChargeHours1week() {
    float hours = Utils.formatSeconds((int)(queryData4ChargeTime(myHelper4BatteryReport)/1000));
    String text = Float.toString(hours);
    Utils.Log("getChargeHours1week() = "+text);
    return text;
  }
  /**
   * (int)(100*Math.random()) lies in 0..99, %100 keeps it there, and +1 gives 1..100. The value is
   * therefore never 0 again and is drawn only once.
   */
  public static String getPowerSortbyServer() {
    if(mPowerSortbyServer==0){
      mPowerSortbyServer=(int)(100*Math.random())%100+1;
      Utils.Log("getPowerOrderbyServer() = "+mPowerSortbyServer);
    }
    return mPowerSortbyServer+"";
  }
  /**
   * Merges every report row's app map into per-package totals and returns all of them sorted by
   * total, largest first. It returns null when the table has no rows.
   */
  public static List<Map.Entry<String, String>> getAppsTop5() {
    Map<String, String> map = new HashMap<String, String>();
    String st4map = queryData4Apps(myHelper4BatteryReport);
    List<Map.Entry<String, String>> infoIds = null;
    if(st4map.isEmpty()){
      infoIds = null;
    }else{
      // String.split drops the empty piece left by the trailing ", " from queryData4Apps. Pieces
      // without "=", such as the text null from an empty column, are skipped. For example, rows
      // a=3, b=1 and a=2 give a=5 and b=1.
      String[] text = st4map.split("\\, ");
      for (int i=0; text!=null && i<text.length; i++) {
        String[] keyText = text[i].split("\\=");
        if(keyText.length>=2){
          int value = Utils.change2int(keyText[1]);
          if(map.containsKey(keyText[0])) {
            value = Utils.change2int(map.get(keyText[0]))+value;
          }
          map.put(keyText[0], value+"");
        }
      }
      infoIds = new ArrayList<Map.Entry<String, String>>(map.entrySet());
      // Values are stored as strings, so each comparison parses both of them again and orders them
      // largest first.
      Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {
        public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) { 
          return Utils.change2int(o2.getValue())-Utils.change2int(o1.getValue());
        }
      });  
    }
    return infoIds;
  }

  /**
   * Maps a level to a band: up to 30 is K30, 31..60 is K60, 61..90 is K90, 91..99 is K100, and 100
   * or more is KFULL. For example, 30 gives K30 and 31 gives K60; negative levels also give K30.
   */
  private static int getPeriodByBatteryLevel(int batteryLevel) {
    int period = Utils.PERIOD_K30;

    if(batteryLevel<=30) {
      period = Utils.PERIOD_K30;
    } else if(batteryLevel<=60) {
      period = Utils.PERIOD_K60;
    } else if(batteryLevel<=90) {
      period = Utils.PERIOD_K90;
    } else if(batteryLevel<100) {
      period = Utils.PERIOD_K100;
    } else {
      period = Utils.PERIOD_KFULL;
    }

    return period;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  @Override
  public boolean onUnbind(Intent intent) {
    return super.onUnbind(intent);
  }

  /**
   * Inserts through the shared charge.db handle, so it needs onCreate to have run. The id column
   * is left for SQLite to assign as the integer primary key.
   */
  public static void insertData(int period, int chargetype, long spacetime, int bt_state, int wifi_state, int screen_state, int app_count, String apps_names) {
    ContentValues values = new ContentValues();
    values.put(TB_KEY_PERIOD,        period);
    values.put(TB_KEY_DB_TYPE,    chargetype);
    values.put(TB_KEY_SPACETIME_PERCENT,      spacetime);
    values.put(TB_KEY_BT_STATE,    bt_state);
    values.put(TB_KEY_WIFI_STATE,  wifi_state);
    values.put(TB_KEY_SCREEN_STATE,   screen_state);
    values.put(TB_KEY_APPS_COUNT,  app_count);
    values.put(TB_KEY_APPS_NAMES,  apps_names);

    mSqliteDatabase.insert(DB_TB_NAME, TB_KEY_ID, values);
  }

  /**
   * Counts all rows. Like the other report queries, it closes the handle it obtained from the
   * helper.
   */
  public static int queryDataRecordNum(MySQLiteHelper myhelper) {
    int size = 0;

    SQLiteDatabase sqliteDatabase = myhelper.getReadableDatabase();
    Cursor cursor = sqliteDatabase.query(DB_TB_NAME, 
        null, 
        null, 
        null, null, null, TB_KEY_ID+" asc");
    if(cursor!=null) {
      size = cursor.getCount();
      cursor.close();
    }
    sqliteDatabase.close();

    Utils.Log("queryDataRecordNum--"+size);
    return size;
  }
  /**
   * Sums chargeSpace across every row, in id order.
   */
  public static long queryData4ChargeTime(MySQLiteHelper myHelper) {
    long chargetime = 0;

    SQLiteDatabase db = myHelper.getReadableDatabase();
    Cursor cursor = db.query(DB_TB_NAME, 
        null, 
        null, 
        null, null, null, TB_KEY_ID+" asc");
    if(cursor!=null) {
      int keyChargeTime = cursor.getColumnIndex(TB_KEY_CHARGE_SPACE);
      cursor.moveToFirst();
      while(!cursor.isAfterLast()) {
        chargetime += cursor.getLong(keyChargeTime);
        cursor.moveToNext();
      }
      cursor.close();
    }
    db.close();

    Utils.Log("queryData4ChargeTime--"+chargetime);
    return chargetime;
  }
  /**
   * Appends each row's top5_apps_names followed by ", ", including after the last row. No rows
   * gives an empty string, which getAppsTop5 turns into null.
   */
  public static String queryData4Apps(MySQLiteHelper myHelper) {
    String text = "";

    SQLiteDatabase db = myHelper.getReadableDatabase();
    Cursor cursor = db.query(DB_TB_NAME, 
        null, 
        null, 
        null, null, null, TB_KEY_ID+" asc");
    if(cursor!=null) {
      int keyApps = cursor.getColumnIndex(TB_KEY_TOP5_APPS_NAMES);
      cursor.moveToFirst();
      while(!cursor.isAfterLast()) {
        text+=cursor.getString(keyApps)+", ";
        cursor.moveToNext();
      }
      cursor.close();
    }
    db.close();

    Utils.Log("queryData4Apps--"+text);
    return text;
  }

  /**
   * Inserts one report row and then closes the handle. SQLite assigns the id.
   */
  public static void insertData(MySQLiteHelper myHelper, long date, long chargeSpaceTime, int isBleCharging, String top5AppsNames) {
    SQLiteDatabase db = myHelper.getWritableDatabase();

    ContentValues values = new ContentValues();
    values.put(TB_KEY_DATE_MS,            date);
    values.put(TB_KEY_CHARGE_SPACE,       chargeSpaceTime);
    values.put(TB_KEY_CHARGE_BY_BLE,      isBleCharging);
    values.put(TB_KEY_TOP5_APPS_NAMES,    top5AppsNames);

    db.insert(DB_TB_NAME, TB_KEY_ID, values);
    db.close();
  }

  /**
   * 获取电池放电次数
   * @param   context
   * @param   powerLeftVolume
   * @return  discharged times
   */
  public static float getPowerDischargeTimes(Context context, float powerLeftVolume) {
    // Divides by the looked-up capacity and rounds to one decimal. For example, 4550 / 3000 =
    // 1.5167, times 10 rounds to 15, giving 1.5.
    float discharged_times = powerLeftVolume / mQueryBatteryVolume;
    float ret = (float)(Math.round(discharged_times*10))/10; 
    return ret;
  }

  @Override
  public void onStart(Intent intent, int startId) {
    Utils.Log("service - onStart");
    super.onStart(intent, startId);
  }

  @Override
  public void onDestroy() {
    Utils.Log("service - onDestroy");
    // Unregistering first stops new broadcasts. The shared charge handle is closed next, and then
    // the hourly timer is cancelled.
    unregisterReceiver(mBatteryInfoReceiver);
    mSqliteDatabase.close();
    if(checkGlobalDataTimer!=null) {
      checkGlobalDataTimer.cancel();
      checkGlobalDataTimer = null;
    }
    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Utils.Log("service - onStartCommand");
    return START_STICKY;
  }
}
