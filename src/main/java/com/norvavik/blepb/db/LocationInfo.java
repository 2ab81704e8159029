/*
 * Holds one stored location: a name, a time string, and coordinates kept both as separate latitude
 * and longitude doubles and as a Baidu LatLng.
 */
package com.norvavik.blepb.db;

import com.baidu.mapapi.model.LatLng;

public class LocationInfo {
	public String mName;// 名称
	public String mTime;// 时间
	public LatLng location;// 经纬度
	public double mLatitude;
	public double mLongitude;

	public LocationInfo(String Name, String Time, double Longitude,
			double Latitude) {
		this.mName = Name;
		this.mTime = Time;
		// LatLng takes latitude first, the reverse of this constructor's argument order.
		location = new LatLng(Latitude, Longitude);
		this.mLatitude = Latitude;
		this.mLongitude = Longitude;
	}

	/**
	 * Rows built by query use this constructor, so their location stays null.
	 */
	public LocationInfo() {
		mName = "";
		mTime = "";
		location = null;
	}

	public LatLng getLocation() {
		return location;
	}

	public String getmName() {
		return mName;
	}

	public double getmLongitude() {
		return mLongitude;
	}

	public double getmLatitude() {
		return mLatitude;
	}

	public String getmTime() {
		return mTime;
	}

}
