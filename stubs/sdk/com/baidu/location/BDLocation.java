/*
 * Stand-in for the Baidu location SDK's com.baidu.location.BDLocation: one location fix.
 * The type constants have the real SDK's values; LocationClient fills the fields.
 */
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeCacheLocation = 65;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    int locType;
    String time;
    double latitude = Double.MIN_VALUE;
    double longitude = Double.MIN_VALUE;
    float radius;
    float speed;
    int satelliteNumber;
    double altitude = Double.MIN_VALUE;
    float direction = -1;
    String addrStr = "";
    int operators;

    public int getLocType() {
        return locType;
    }

    /** Time of the fix, yyyy-MM-dd HH:mm:ss. */
    public String getTime() {
        return time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy radius in metres. */
    public float getRadius() {
        return radius;
    }

    /** Speed in km/h. */
    public float getSpeed() {
        return speed;
    }

    public int getSatelliteNumber() {
        return satelliteNumber;
    }

    public double getAltitude() {
        return altitude;
    }

    public float getDirection() {
        return direction;
    }

    /** The address of the place, "" when none is known. */
    public String getAddrStr() {
        return addrStr;
    }

    /** Mobile operator (1 China Mobile, 2 Unicom, 3 Telecom); the stand-in does not know it: 0, unknown. */
    public int getOperators() {
        return operators;
    }
}
