/*
 * Puts one location marker on a map and opens a popup with its name and time when the marker is
 * tapped. In onCreate the location comes from the live Constant values when the signal is good or
 * the database holds no records, and otherwise from the first stored record. initOverlay adds the
 * marker and recentres the map, and a click listener matches the tapped marker back to its
 * location. The MapView follows the activity's resume, pause and destroy calls, and a receiver for
 * SDK key and network errors only logs them.
 */
package com.norvavik.blepb.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.norvavik.blepb.R;
import com.norvavik.blepb.common.Constant;
import com.norvavik.blepb.common.log.MyLog;
import com.norvavik.blepb.db.DBManager;
import com.norvavik.blepb.db.LocationInfo;

public class GPSLocationActivity extends Activity {
    private static String TAG = "GPSLocationActivity";
    /**
     * Parallel to the locations array: marker[i] belongs to locations[i]. Filled by initOverlay
     * before any tap can be matched.
     */
    private Marker[] marker;
    MapView mMapView;
    BaiduMap mBaiduMap;
    private DBManager mgr;
    /**
     * Built when the activity instance is created and recycled in onDestroy, so it is not reused
     * after teardown.
     */
    BitmapDescriptor bdA = BitmapDescriptorFactory
            .fromResource(R.drawable.icon_marka);
    SDKReceiver mReceiver;
    private PopupWindow infoPopupWindow;
    private TextView locationName, locationTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gpslocation);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        }
        ImageView back = (ImageView) findViewById(R.id.back);
        // Opened here and closed in onDestroy.
        mgr = new DBManager(this);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GPSLocationActivity.this.finish();
            }
        });
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // 设置地图的状态
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14);
        mBaiduMap.setMapStatus(msu);
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                MyLog.warn(TAG + ":location地图加载完成回调函数");
            }
        });
        // The query result goes into the shared Constant field, not a local, so other code reading
        // mInfoListshow sees the same list.
        Constant.mInfoListshow = mgr.query();

        // A one-element final array so the marker click listener below can read the chosen
        // location.
        final LocationInfo[] locations = new LocationInfo[1];
        // Good signal or an empty or null stored list both use the live Constant name, time and
        // coordinates; only otherwise is the record at index 0 shown.
        if (Constant.signal_style == Constant.SIGNAL_GOOD) {
            locations[0] = new LocationInfo(Constant.Name, Constant.Time,
                    Constant.Longitude, Constant.Latitude);
            MyLog.warn(TAG + ":location");
        } else if (Constant.mInfoListshow == null
                || Constant.mInfoListshow.size() == 0) {
            locations[0] = new LocationInfo(Constant.Name, Constant.Time,
                    Constant.Longitude, Constant.Latitude);
            MyLog.warn(TAG + ":location");
        } else {
            locations[0] = new LocationInfo(
                    Constant.mInfoListshow.get(0).getmName(),
                    Constant.mInfoListshow.get(0).getmTime(),
                    Constant.mInfoListshow.get(0).getmLongitude(),
                    Constant.mInfoListshow.get(0).getmLatitude());
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupWindow = inflater
                .inflate(R.layout.popview_location, null);
        // Fixed 500 by 200 pixel popup; a background drawable is set because PopupWindow needs one
        // to close on outside touches or the back key.
        infoPopupWindow = new PopupWindow(popupWindow, 500, 200);
        infoPopupWindow.setFocusable(true);
        infoPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        locationName = (TextView) popupWindow.findViewById(R.id.tv_locationname);
        locationTime = (TextView) popupWindow
                .findViewById(R.id.tv_locationtime);
        // Must run before the click listener can fire, since the listener compares against the
        // marker array that this call fills.
        initOverlay(locations);
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            public boolean onMarkerClick(Marker m) {
                for (int index = 0; index < locations.length; index++) {
                    // Markers are matched by identity; the listener returns true whether or not
                    // one matched, so the map does no default handling of the tap.
                    if (m == marker[index]) {
                        locationName.setText("地点：" + locations[index].getmName()
                                .toString());
                        locationTime.setText("时间：" + locations[index].getmTime()
                                .toString());
                        infoPopupWindow.showAtLocation(mMapView,
                                Gravity.CENTER, 0, 0);
                    }
                }
                return true;
            }
        });
        // prepare to dynamically register BroadcastReceiver
        IntentFilter iFilter = new IntentFilter();
        // These action strings are the only ones SDKReceiver matches, and it only logs them.
        iFilter.addAction("permission check error");
        iFilter.addAction("network error");
        mReceiver = new SDKReceiver();
        registerReceiver(mReceiver, iFilter);
    }

    // 覆盖物绘制函数
    public void initOverlay(LocationInfo[] locations) {
        // The min and max values start from the first location; the four corners built from them
        // give a box whose centre the map moves to. With the single location passed from onCreate,
        // that centre is the marker's own point.
        int count = locations.length;
        double min_latitude = locations[0].getLocation().latitude;
        double min_longitude = locations[0].getLocation().longitude;
        double max_latitude = locations[0].getLocation().latitude;
        double max_longitude = locations[0].getLocation().longitude;
        marker = new Marker[count];
        for (int i = 0; i < count; i++) {
            LatLng latLngs = locations[i].getLocation();
            // add marker overlay
            OverlayOptions overlayOptions_marker = new MarkerOptions()
                    .position(latLngs)
                    .icon(bdA);
            // addOverlay returns the general overlay type; marker options produce a Marker, hence
            // the cast.
            marker[i] = (Marker) (mBaiduMap
                    .addOverlay(overlayOptions_marker));
        }
        LatLng southwest = new LatLng(min_latitude, min_longitude);
        LatLng northeast = new LatLng(max_latitude, max_longitude);
        LatLng northwest = new LatLng(max_latitude, min_longitude);
        LatLng southeast = new LatLng(min_latitude, max_longitude);
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(northeast);
        builder.include(southwest);
        builder.include(southeast);
        builder.include(northwest);
        LatLngBounds bounds = builder.build();
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(bounds
                .getCenter());
        mBaiduMap.setMapStatus(u);
    }

    @Override
    protected void onPause() {
        // MapView needs the activity's pause and resume forwarded to it.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // 退出时销毁定位
        super.onDestroy();
        // Teardown order: map location layer off, MapView destroyed and released, marker bitmap
        // recycled, database closed, receiver unregistered.
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        // 回收 bitmap 资源
        bdA.recycle();
        mgr.closeDB();
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
        MainActivity.getInstance().appForeGround();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with appForeGround in onResume.
        MainActivity.getInstance().appBackGround();
    }

    /**
     * 构造广播监听类，监听 SDK key 验证以及网络错误广播
     */
    public class SDKReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both checks run independently, and each only writes a log line.
            if (action.equals("permission check error")) {
                MyLog.warn(TAG + ":locationkey 验证失败，相应处理");
            }
            if (action.equals("network error")) {
                MyLog.warn(TAG + ":location网络出错，相应处理");
            }
        }
    }
}
