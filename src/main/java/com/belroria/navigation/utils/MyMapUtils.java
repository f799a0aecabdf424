/*
 * Static helpers for the AMap SDK: one animates the map camera, and two convert navigation
 * coordinates from NaviLatLng into map LatLng values, singly or as a list.
 */
package com.belroria.navigation.utils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class MyMapUtils {

    /**
     * 通过动画形式地改变地图视角
     *
     * @param aMap
     */
    public static void changeZoomCamera(AMap aMap, CameraUpdate update,
                                        AMap.CancelableCallback callback) {
        // A null map is ignored and the callback is never invoked.
        if (aMap != null) {
            boolean useAniamtion = true;
            if (useAniamtion) {
                // The flag above is always true, so the update always animates over 250 ms rather
                // than jumping.
                aMap.animateCamera(update, 250, callback);
            } else {
                aMap.moveCamera(update);
            }
        }
    }

    public static LatLng NaviLatLngToLatLng(NaviLatLng naviLatLng) {
        return new LatLng(naviLatLng.getLatitude(), naviLatLng.getLongitude());
    }

    /**
     * Returns a new list in the same order; a null input throws NullPointerException in the loop.
     */
    public static List<LatLng> getNavList2LanLngList(List<NaviLatLng> naviLatLngList) {
        List<LatLng> listLatLng = new ArrayList<>();
        for (NaviLatLng naviLatLng : naviLatLngList) {
            LatLng latLng = NaviLatLngToLatLng(naviLatLng);
            listLatLng.add(latLng);
        }
        return listLatLng;
    }
}
