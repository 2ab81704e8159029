/*
 * Application object that starts the app's process-wide services and holds state shared through
 * static fields and Constant. onCreate initialises the map SDK, records old and new version codes,
 * starts the remaining-time and BLE services, installs the crash handler, sets up statistics,
 * registers push only in the main process and attaches a location listener. post() sends a form
 * over HTTPS on its own thread and reports back only through Constant.result and Constant.reason.
 * sendData reads those fields a second later to decide whether Constant.islostaddlocation stays
 * set. The location listener writes coordinates into Constant and, while that flag is set and the
 * signal is good, asks the BLE service's manager to record the place. Lazy font getters and small
 * screen and process helpers complete the class.
 */
package com.norvavik.blepb.application;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mistatistic.sdk.MiStatInterface;
import com.norvavik.blepb.build.BuildSettings;
import com.norvavik.blepb.common.AppCrashHandler;
import com.norvavik.blepb.common.BluetoothLeService;
import com.norvavik.blepb.common.Constant;
import com.norvavik.blepb.common.log.MiLiaoDebugLog;
import com.norvavik.blepb.common.log.MyLog;
import com.norvavik.blepb.common.powerconsumption.RemainingTimeService2;
import com.norvavik.blepb.common.powerconsumption.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BLEPBApplication extends CommonApplication {
    /**
     * The pool is created in initMainProcess, so execute() must not be called before onCreate has
     * run, or it will dereference null.
     */
    private static ThreadPoolExecutor executor;
    private static final String TAG = "com.xiaomi.router";
    private HashSet<String> mUnsyncFolders;
    private Typeface mGillSansTypeface;
    private Typeface mDINProRegularTypeface;
    private Typeface mDINCondMediumTypeface;
    private boolean isLoseAdminActivityShowed = false;
    private static float sScreenDensity;
    public static final String ROOT = "ZIMI_BLEPB";
    public static final String DOWNLOAD_ROOT = ROOT + "/" + "download";
    /**
     * Computed once when the class loads, from the external storage directory at that moment.
     */
    public static final String FULL_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/" + ROOT;
    public static final String APP_ID = "YOUR_MI_APP_ID";//在mi平台申请的appid和appkey
    public static final String APP_KEY = "YOUR_MI_APP_KEY";
    private static final String PREF_KEY_UUID = "pref_key_uuid";
    public static String PREF_KEY_VERSION = "pref_version";
    public static String DEVICE_PREFIX = "and:";
    private static String sCachedDeviceId = null;
    public static final boolean sSmartHomeApp = false;
    private static int sLongPressTimeout = 300;
    private static final String sSharedPreferencesKey = "com.android.launcher2.prefs";
    /**
     * Set in onCreate. It stays null before the Application has been created.
     */
    public static Context sGlobalContext;

    private int oldVersionCode;
    private int newVersionCode;
    public static DefaultHttpClient httpClient;
    /**
     * Holds the laravel_session cookie value captured from a successful login response. Each later
     * post sends it back as a Cookie header, because every request uses a fresh client with an
     * empty cookie store.
     */
    public static String PHPSESSID = null;
    boolean isFirstLoc = true;
    List<NameValuePair> params = null;
    private Handler mHandler;
    public LocationClient mLocationClient ;
    public MyLocationListener mMyLocationListener;
    public Vibrator mVibrator;
    public TextView mLocationResult, logMsg, trigger, exit;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // A failing map SDK initialisation only prints a stack trace, and the rest of startup
            // still runs.
            SDKInitializer.initialize(getApplicationContext());
        }catch (Exception e){
            e.printStackTrace();
        }
        sGlobalContext = this;
        mHandler = new Handler();
        // The stored code is read before it is overwritten, so oldVersionCode keeps the previous
        // launch's value, or -1 on a first install. Example: stored 5 and package 7 give old 5 and
        // new 7, so isVersionUpdated is true. The next launch gives old 7 and new 7, so it is
        // false.
        SharedPreferences versionPrefs = getSharedPreferences(getSharedPreferencesKey(), MODE_PRIVATE);
        oldVersionCode = versionPrefs.getInt(PREF_KEY_VERSION, -1);
        newVersionCode = Utils.getPackageInfo(this).versionCode;
        versionPrefs.edit().putInt(PREF_KEY_VERSION, newVersionCode).commit();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            if (!BuildSettings.IsDebugBuild && BuildSettings.IsTestBuild) {
            }
        }
        // Creates the thread pool and the log setup that the static execute() and later logging
        // depend on.
        initMainProcess();
        Intent mServiceIntent = new Intent(this, RemainingTimeService2.class);
        mServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(mServiceIntent);
        Intent mBleServiceIntent = new Intent(this, BluetoothLeService.class);
        startService(mBleServiceIntent);

        // Exceptions thrown before this line, including any from the service starts above, still
        // go to the previous default handler.
        Thread.setDefaultUncaughtExceptionHandler(AppCrashHandler.getAppCrashHandler(getApplicationContext()));

        MyLog.i("process name: " + getCurProcessName());

        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Cached for the static getScreenDensity, which returns 0 until this line has run.
        sScreenDensity = dm.density;

        MiStatInterface.initialize(this, "YOUR_MISTAT_APP_ID", "YOUR_MISTAT_APP_KEY", "default channel");    // 初始化MiStat
        MiStatInterface.enableLog();
        // onCreate runs once in every process of the app, so push registration is limited to the
        // main process.
        if (shouldInitPush(this)) {
            MiPushClient.registerPush(this, APP_ID, APP_KEY);
        }
        //百度定位
        mLocationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
        mMyLocationListener = new MyLocationListener();
        // Location results arrive in MyLocationListener, which writes them into Constant rather
        // than returning them.
        mLocationClient.registerLocationListener(mMyLocationListener);    //注册监听函数
        //百度定位拓展
        mVibrator =(Vibrator)getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);

    }
    public static boolean downloadTargetPathExist() {
        String downloadTarget = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/" + ROOT + "/" + "download";
        File targetDir = new File(downloadTarget);
        // Returns true when the folder already exists as a directory and false when the path is a
        // plain file. Otherwise it tries to create the whole chain and returns whether that
        // worked.
        return targetDir.exists() ? targetDir.isDirectory() : targetDir.mkdirs();
    }

    /**
     * Sends the device address, current coordinates and address text with owner_flag 1, then
     * clears the resend flag. One second later it decides whether a resend is needed.
     */
    void sendData(){
        params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("sn", Constant.address));
        params.add(new BasicNameValuePair("longitude", "" + Constant.Longitude));
        params.add(new BasicNameValuePair("latitude", "" + Constant.Latitude));
        params.add(new BasicNameValuePair("detail_address", Constant.Name));
        params.add(new BasicNameValuePair("owner_flag", "1"));
        post("https://service.example/pbantilost/location-data", params);
        Constant.islostaddlocation = false ;
        // mHandler was created on the main thread in onCreate, so the check runs on the main
        // looper.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                // no answer yet, or a failed one: the place is sent again
                if (Constant.result == null || Constant.result.equals("false")) {
                    Constant.islostaddlocation = true ;
                } else {
                    Constant.islostaddlocation = false ;
                }

            }
        }, 1000);
    }

    /**
     * Returns at once. The synchronized lock covers only the reset and the thread start. Callers
     * read Constant.result afterwards: null means the request is still pending, "false" means a
     * local or HTTP failure, and any other value is the server's "result" field.
     */
    public static synchronized void post(final String uri, final List<NameValuePair> param){
        // Clears both fields so an earlier request's answer cannot be mistaken for this one's.
        Constant.result = null;
        Constant.reason = null;
        new Thread(){

            @Override
            public void run() {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                try{
                    HttpPost httppost = new HttpPost(uri);
                    UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(param, "UTF-8");
                    httppost.setEntity(formEntity);
                    if (PHPSESSID != null){
                        httppost.setHeader("Cookie", "laravel_session=" +  PHPSESSID);
                    }
                    HttpResponse httpResponse = httpClient.execute(httppost);
                    if (httpResponse.getStatusLine().getStatusCode() == 200){
                        // Only the login URL captures a session. The first cookie named
                        // laravel_session wins, and the loop breaks there.
                        if (uri.equals("https://service.example/pbantilost/login")){
                            CookieStore mCookieStore = httpClient.getCookieStore();
                            List<Cookie> cookies = mCookieStore.getCookies();
                            for (int i = 0; i < cookies.size(); i++) {
                                if ("laravel_session".equals(cookies.get(i).getName())) {
                                    PHPSESSID = cookies.get(i).getValue();
                                    break;
                                }
                            }
                        }
                        // The body is read on this thread before the finally block shuts the
                        // connection manager down. Only the parsing is handed to the second
                        // thread.
                        final String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                        new Thread(){
                            @Override
                            public  void run(){
                                JSONTokener jsonParser = new JSONTokener(strResult);
                                MyLog.warn("com.xiaomi.routerstrResult: "+ strResult);
                                try {
                                    // A body that is not a JSON object, such as an array, throws
                                    // ClassCastException, which the catch turns into result
                                    // "false".
                                    JSONObject jsonObject = (JSONObject)jsonParser.nextValue();
                                    Constant.result = jsonObject.getString("result");
                                    // For this URL, "data" is taken as text and parsed a second
                                    // time. Its sn, coordinates, address and report time overwrite
                                    // the matching Constant fields, and sn goes into
                                    // Constant.reason.
                                    if (uri.equals("https://service.example/pbantilost/get-location-data")){
                                        String data = jsonObject.getString("data");
                                        MyLog.warn("com.xiaomi.routerstrResult: "+ data);
                                        JSONObject jsonParserData = (JSONObject)new JSONTokener(data).nextValue();
                                        Constant.reason = jsonParserData.getString("sn");
                                        Constant.Longitude = jsonParserData.getDouble("longitude");
                                        Constant.Latitude = jsonParserData.getDouble("latitude");
                                        Constant.Name = jsonParserData.getString("detail_address");
                                        Constant.Time = jsonParserData.getString("report_time");
                                        MyLog.warn("com.xiaomi.routerstrResult: "+ Constant.reason + Constant.Longitude + Constant.Latitude + Constant.Name + Constant.Time);
                                    }else {
                                        // result is assigned before this read. A reply without
                                        // "reason" throws here, and the catch then overwrites
                                        // result with "false".
                                        Constant.reason = jsonObject.getString("reason");
                                    }

                                } catch (JSONException | ClassCastException e) {
                                    e.printStackTrace();
                                    Constant.result = "false";
                                }
                            }

                        }.start();
                    } else {
                        // Any status other than 200 counts as a failure, and the body is not read.
                        Constant.result = "false";
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    MyLog.warn("com.xiaomi.routerstrResult: "+ "error");
                    // Connection, encoding or I/O errors also end as result "false".
                    Constant.result = "false";
                } finally {
                    // Runs on success and on failure, releasing this request's client connections.
                    httpClient.getConnectionManager().shutdown();
                }
                super.run();
            }

        }.start();
    }

    /**
     * Does nothing while mLocationResult is null. Exceptions from setText are only printed.
     */
    public void logMsg(String str) {
        try {
            if (mLocationResult != null)
                mLocationResult.setText(str);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

/**
     * 实现实时位置回调监听
     */
    public class MyLocationListener implements BDLocationListener{
        /**
         * Each callback updates Constant.Time, Constant.Latitude and Constant.Longitude whatever
         * the result type, builds a text description of the fix and logs it. GPS, network and
         * offline fixes may also record the place through the BLE service.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            StringBuffer sb = new StringBuffer(256);
                sb.append("time : ");
                sb.append(location.getTime());
            Constant.Time = location.getTime();
                sb.append("   error code : ");
                sb.append(location.getLocType());
            // havenolocationpower ends up true exactly when the type is a GPS, offline, network or
            // cache fix, and false for every other type.
            if (location.getLocType() != BDLocation.TypeGpsLocation && location.getLocType() != BDLocation.TypeOffLineLocation && location.getLocType() != BDLocation.TypeNetWorkLocation && location.getLocType() != BDLocation.TypeCacheLocation){
                Constant.havenolocationpower = false ;
            }else{
                Constant.havenolocationpower = true ;
            }
            // Called on every callback, before the type-specific handling below.
            BluetoothLeService.getInstance().InitLocationstop();
                sb.append("   latitude : ");
                sb.append(location.getLatitude());
                Constant.Latitude = location.getLatitude();
                sb.append("   lontitude : ");
                sb.append(location.getLongitude());
                Constant.Longitude = location.getLongitude();
                sb.append("   radius : ");
                sb.append(location.getRadius());
                if (location.getLocType() == BDLocation.TypeGpsLocation){// GPS定位结果
                    sb.append("\nspeed : ");
                    sb.append(location.getSpeed());// 单位：公里每小时
                    sb.append("\nsatellite : ");
                    sb.append(location.getSatelliteNumber());
                    sb.append("\nheight : ");
                    sb.append(location.getAltitude());// 单位：米
                    sb.append("\ndirection : ");
                    sb.append(location.getDirection());// 单位度
                    sb.append("\naddr : ");
                    sb.append(location.getAddrStr());
                    sb.append("\ndescribe : ");
                    sb.append("gps定位成功");
                    // Only GPS and network fixes refresh Constant.Name, so offline fixes keep the
                    // previous address text.
                    Constant.Name = location.getAddrStr();
                    // A place is recorded only when sendData has left the flag set, the BLE
                    // service and its manager exist, and the signal is rated SIGNAL_GOOD. Clearing
                    // the flag afterwards means one failed send leads to at most one recorded fix.
                    // The network and offline branches repeat this gate. Cache fixes update the
                    // coordinates but never record.
                    if (Constant.islostaddlocation) {
                        if (BluetoothLeService.getInstance() != null) {
                            if (Constant.signal_style == Constant.SIGNAL_GOOD){
                                if (BluetoothLeService.getInstance().mgr != null) {
                                    BluetoothLeService.getInstance().mgr.add();
                                    Constant.islostaddlocation = false;
                                    MyLog.warn("com.xiaomi.routerlocation: " + "已记录位置");
                                }

                            }
                        }
                    }

                } else if (location.getLocType() == BDLocation.TypeNetWorkLocation){// 网络定位结果
                    sb.append("\naddr : ");
                    sb.append(location.getAddrStr());
                    Constant.Name = location.getAddrStr();
                    //运营商信息
                    sb.append("\noperationers : ");
                    sb.append(location.getOperators());
                    sb.append("\ndescribe : ");
                    sb.append("网络定位成功");
                    if (Constant.islostaddlocation) {
                        if (BluetoothLeService.getInstance() != null) {
                            if (Constant.signal_style == Constant.SIGNAL_GOOD){
                                if (BluetoothLeService.getInstance().mgr != null) {
                                    BluetoothLeService.getInstance().mgr.add();
                                    Constant.islostaddlocation = false;
                                    MyLog.warn("com.xiaomi.routerlocation: " + "已记录位置");
                                }

                            }
                        }
                    }


                } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {// 离线定位结果
                    sb.append("\ndescribe : ");
                    sb.append("离线定位成功，离线定位结果也是有效的");
                    if (Constant.islostaddlocation) {
                        if (BluetoothLeService.getInstance() != null) {
                            if (Constant.signal_style == Constant.SIGNAL_GOOD){
                                if (BluetoothLeService.getInstance().mgr != null) {
                                    BluetoothLeService.getInstance().mgr.add();
                                    Constant.islostaddlocation = false;
                                    MyLog.warn("com.xiaomi.routerlocation: " + "已记录位置");
                                }

                            }
                        }
                    }


                } else if (location.getLocType() == BDLocation.TypeServerError) {
                    sb.append("\ndescribe : ");
                    sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
                    Constant.havenolocationpower = false ;
                } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                    sb.append("\ndescribe : ");
                    sb.append("网络不同导致定位失败，请检查网络是否通畅");
                    Constant.havenolocationpower = false ;
                } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                    sb.append("\ndescribe : ");
                    sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
                    Constant.havenolocationpower = false ;
                }
                MyLog.warn(TAG + sb.toString());
        }
    }

    private void initMainProcess() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

        }.execute();

        // Exactly two worker threads with an unbounded queue, so extra tasks wait rather than
        // being rejected. Idle core threads are not timed out unless that is enabled.
        executor = new ThreadPoolExecutor(2, 2, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

        // Debug, test and loggable builds all set the log level to 0.
        if (BuildSettings.IsDebugBuild || BuildSettings.IsTestBuild || BuildSettings.IsLogableBuild) {
            MyLog.setLogLevel(0);
        }
        MiLiaoDebugLog.initialize(this, "/" + ROOT + "/logs/");
        MyLog.i("process com.zimi.topic started.");
    }


    /**
     * True only when a running process has this pid and a name equal to the package name, which is
     * the main process. Named secondary processes return false, as does a pid missing from the
     * list.
     */
    public static boolean shouldInitPush(Context context){
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when no running process matches the current pid.
     */
    private String getCurProcessName() {

        int pid = android.os.Process.myPid();

        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public boolean isVersionUpdated() {
        // A fresh install (-1) is never an update. Equal codes, or a lower new code after a
        // downgrade, also return false.
        return oldVersionCode != -1 && newVersionCode > oldVersionCode;
    }

    public boolean isNewInstallation() {
        return oldVersionCode == -1;
    }

    public int getOldVersionCode() {
        return oldVersionCode;
    }

    public int getNewVersionCode() {
        return newVersionCode;
    }

	/**
	 * Looks only at the top task. It returns true when that task's top activity belongs to another
	 * package, and false when the list is empty or the top task is ours.
	 */
	public static boolean isBackground(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

    /**
     * Returns false at the first character that is not '0'.
     */
    private static boolean isAllZero(String deviceId) {
        for (int i = 0; i < deviceId.length(); i++) {
            if (deviceId.charAt(i) != '0') {
                return false;
            }
        }
        return true;
    }

    @Override
    public String getChannel() {
        return "DEBUG";
    }

    public HashSet<String> getUnsyncFolders() {
        return mUnsyncFolders;
    }

    public void setUnsyncFolders(HashSet<String> folders) {
        mUnsyncFolders = folders;
    }

    /**
     * The first call loads the font from assets, and later calls reuse the cached Typeface. The
     * other two font getters follow the same pattern.
     */
    public Typeface getGillSansTypeface() {
        if (mGillSansTypeface == null) {
            mGillSansTypeface = Typeface.createFromAsset(getAssets(), "fonts/GillSansStd.otf");
        }
        return mGillSansTypeface;
    }

    public Typeface getmDINPro_Regular() {
        if(mDINProRegularTypeface == null){
            mDINProRegularTypeface = Typeface.createFromAsset(getAssets(),"fonts/DINOffc.ttf");
        }
        return mDINProRegularTypeface;
    }

    public Typeface getDINCondMediumTypeface(){
        if(mDINCondMediumTypeface == null){
            mDINCondMediumTypeface = Typeface.createFromAsset(getAssets(), "fonts/DINOffc-CondMedi.ttf");
        }
        return mDINCondMediumTypeface;
    }



    public static int getLongPressTimeout() {
        return sLongPressTimeout;
    }

    /**
     * Returns true on every device. Screen size is never measured.
     */
    public static boolean isScreenLarge() {
        return true;
    }

    /**
     * Reads the current configuration on each call, so it follows rotation changes.
     */
    public static boolean isScreenLandscape(Context context) {
        return context.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE;
    }
    public static float getScreenDensity() {
        return  sScreenDensity ;


    }
    public static String getSharedPreferencesKey() {
        return sSharedPreferencesKey;
    }

}
