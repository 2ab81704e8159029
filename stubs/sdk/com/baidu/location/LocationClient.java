/*
 * Stand-in for the Baidu location SDK's com.baidu.location.LocationClient.
 * start() posts fixes on the main looper, the first at once and then every scan span until stop().
 * Each fix comes from the platform LocationManager's last known location: GPS provider (when the
 * option opens GPS) -> TypeGpsLocation, else network provider -> TypeNetWorkLocation, none ->
 * TypeCriteriaException. The address is the first address line of the client's platform Geocoder
 * (one per client, as a device keeps one geocoding service), "" when none.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private final Context mContext;
    private final Geocoder mGeocoder;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final Runnable mFix = new Runnable() {
        @Override
        public void run() {
            BDLocation location = locate();
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
                listener.onReceiveLocation(location);
            }
            if (mStarted && mOption.scanSpan >= 1000) {
                mHandler.postDelayed(this, mOption.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        mContext = context;
        mGeocoder = new Geocoder(context);
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void start() {
        mHandler.removeCallbacks(mFix);
        mStarted = true;
        mHandler.post(mFix);
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mFix);
    }

    private BDLocation locate() {
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        BDLocation bd = new BDLocation();
        bd.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        Location location = null;
        if (mOption.openGps) {
            location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (location != null) {
            bd.locType = BDLocation.TypeGpsLocation;
        } else {
            location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location == null) {
                bd.locType = BDLocation.TypeCriteriaException;
                return bd;
            }
            bd.locType = BDLocation.TypeNetWorkLocation;
        }
        bd.latitude = location.getLatitude();
        bd.longitude = location.getLongitude();
        bd.radius = location.getAccuracy();
        bd.speed = location.getSpeed() * 3.6f;
        bd.altitude = location.getAltitude();
        bd.direction = location.getBearing();
        if (location.getExtras() != null) {
            bd.satelliteNumber = location.getExtras().getInt("satellites");
        }
        try {
            List<Address> addresses = mGeocoder.getFromLocation(bd.latitude, bd.longitude, 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null) {
                bd.addrStr = addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
        }
        return bd;
    }
}
