/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BitmapDescriptor: a marker image, here
 * only the drawable resource it names (the stand-in draws no markers).
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** The real one frees its bitmap; the stand-in holds none. */
    public void recycle() {
    }
}
