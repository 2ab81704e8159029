/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapView: a plain View that holds a
 * BaiduMap and draws nothing. A tap (touch up, or performClick at the view's centre) hands the
 * marker there to the map's OnMarkerClickListener: the only marker if there is one, else the
 * nearest within 48 px, placed by a Web Mercator projection of the map's centre and zoom.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MapView extends View {
    private static final float TAP_RADIUS = 48;

    private final BaiduMap mMap = new BaiduMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return mMap;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        mMap.markers.clear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            tap(event.getX(), event.getY());
        }
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        tap(getWidth() / 2f, getHeight() / 2f);
        return true;
    }

    private void tap(float x, float y) {
        if (mMap.markerClickListener == null) {
            return;
        }
        Marker found = null;
        if (mMap.markers.size() == 1) {
            found = mMap.markers.get(0);
        } else {
            double best = TAP_RADIUS;
            for (Marker marker : mMap.markers) {
                double dx = toX(marker.position.longitude) - toX(mMap.target.longitude) + getWidth() / 2f - x;
                double dy = toY(marker.position.latitude) - toY(mMap.target.latitude) + getHeight() / 2f - y;
                double distance = Math.hypot(dx, dy);
                if (distance <= best) {
                    best = distance;
                    found = marker;
                }
            }
        }
        if (found != null) {
            mMap.markerClickListener.onMarkerClick(found);
        }
    }

    /** World pixels at the map's zoom: 256 * 2^zoom across the whole world. */
    private double worldSize() {
        return 256 * Math.pow(2, mMap.zoom);
    }

    private double toX(double longitude) {
        return (longitude + 180) / 360 * worldSize();
    }

    private double toY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
    }
}
