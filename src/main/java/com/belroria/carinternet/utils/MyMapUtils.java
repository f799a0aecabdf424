/*
 * Helpers for AMap: camera changes with a short animation, and conversion of navigation
 * coordinates into map coordinates.
 */
package com.belroria.carinternet.utils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图相关算法类
 */

public class MyMapUtils {
    /**
     * 修改地图zoom属性
     *
     * @param cameraUpdate
     */
    public static void changeZoomCamera(AMap mAMap, CameraUpdate cameraUpdate, AMap.CancelableCallback cancelableCallback) {
        // A null map makes the call a no-op, so callers may invoke it before the map is ready.
        if (mAMap == null) {
            return;
        }

        boolean animate = true ;
        if (animate) {
            // 250 is the animation duration in milliseconds; the callback hears when the animation
            // finishes or is cancelled.
            mAMap.animateCamera(cameraUpdate, 250, cancelableCallback);
        } else {
            mAMap.moveCamera(cameraUpdate);
        }
    }
    public static LatLng NaviLatLngToLatLng(NaviLatLng naviLatlng) {
        return new LatLng(naviLatlng.getLatitude(), naviLatlng.getLongitude());
    }
    public static List<LatLng> getNavList2LanLngList(List<NaviLatLng> naviLatLngList) {
        // Builds a new list in input order; an empty input gives an empty list, and the input must
        // not be null.
        List<LatLng> listLatLng = new ArrayList<>();
        for (NaviLatLng naviLatLng : naviLatLngList) {
            LatLng latLng = NaviLatLngToLatLng(naviLatLng);
            listLatLng.add(latLng);
        }
        return listLatLng;
    }
}
