/*
 * Static helpers for an AMap MapView: they switch off parts of its UI (zoom buttons, ZoomControls
 * children, logo position, compass), build a location-client option with a polling interval, and
 * turn LatLonPoint or AMapLocation coordinates into map LatLng values. Each method works only on
 * the view, map or value passed in and keeps no state.
 */
package com.belroria.carinternet.utils;

import android.util.Log;
import android.view.View;
import android.widget.ZoomControls;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

public class AMapUtil {
    /**
     * 轨迹线的宽度(像素)
     */
    public static final float POLYLINE_OPTIONS_WIDTH = 10f;

    /**
     * 隐藏高德地图放大缩小按钮
     *
     * @param mMapView
     */
    public static void hideZoomView(MapView mMapView) {
        // Turns off the map's own zoom buttons through UiSettings, whereas hideScaleView hides any
        // ZoomControls views found among the MapView's direct children.
        mMapView.getMap().getUiSettings().setZoomControlsEnabled(false);
    }

    /**
     * 隐藏地图中的ZoomControls子view
     *
     * @param mMapView
     */
    public static void hideScaleView(MapView mMapView) {
        // The child count is read once, and GONE hides a child without removing it, so the indices
        // stay valid for the whole loop.
        final int count = mMapView.getChildCount();
        for (int i = 0; i < count; i++) {
            final View scale = mMapView.getChildAt(i);
            if (scale instanceof ZoomControls) {
                scale.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 移除高德地图logo
     *
     * @param mMapView
     */
    public static void removeLogo(MapView mMapView) {
        mMapView.getMap().getUiSettings().setLogoPosition(-1);
        // The loop changes nothing; it only logs the simple class name of each direct child at
        // error level under the tag "test".
        int count = mMapView.getChildCount();
        for (int i = 0; i < count; i++) {
            Log.e("test", mMapView.getChildAt(i).getClass().getSimpleName());
        }

    }

    /**
     * 高德地图隐藏view
     *
     * @param aMap
     */
    public static void hideView(AMap aMap) {
        aMap.getUiSettings().setCompassEnabled(false);//指南针
    }

    /**
     * 定位参数：每interval毫秒定位一次
     */
    public static AMapLocationClientOption getLocationOption(long interval) {
        AMapLocationClientOption option = new AMapLocationClientOption();
        // Only the interval is set, and every other field keeps the option's defaults; the value
        // is in milliseconds, so 2000 asks for one fix every two seconds.
        option.setInterval(interval);
        return option;
    }

    /**
     * Copies latitude and then longitude into a new LatLng, and the overload below does the same
     * for an AMapLocation.
     */
    public static LatLng convertToLatLng(LatLonPoint latLonPoint) {
        return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
    }

    public static LatLng convertToLatLng(AMapLocation location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }
}
