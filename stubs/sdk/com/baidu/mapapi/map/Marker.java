/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Marker: a marker placed on a BaiduMap.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker {
    final LatLng position;

    Marker(MarkerOptions options) {
        position = options.position;
    }
}
