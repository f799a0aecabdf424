/*
 * Wraps a single AMap location client behind a lazily created singleton and forwards each location
 * fix to one static LocationListener. getInstance must be called before startGPSListener, because
 * it stops any previous client and builds a fresh one, while stopGPSListener leaves the client
 * null. All state is static, so every caller shares the same client and callback.
 */
package com.belroria.insurance.utils;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.belroria.carinternet.utils.AMapUtil;

/*
GPS定位单例
 */
public class LocationUtil {

    private static LocationUtil mLocationUtil;
    private static AMapLocationClient manager;
    private static MyLoactionListener listener;

    private static LocationListener locationListener;

    private LocationUtil() {
    }

    /**
     * Each call replaces the client even when the instance already exists, stopping and destroying
     * the old client first.
     */
    public static synchronized LocationUtil getInstance(Context context) {
        if (mLocationUtil == null) {
            synchronized (LocationUtil.class) {
                if (mLocationUtil == null) {
                    mLocationUtil = new LocationUtil();
                }
            }
        }
        if (manager != null) {
            mLocationUtil.stopGPSListener();
        }
        manager = new AMapLocationClient(context);

        return mLocationUtil;
    }

    /**
     * 开启定位器 监听
     */
    public void startGPSListener() {
        // Throws if called after stopGPSListener without a new getInstance, because the client
        // field is then null.
        manager.setLocationOption(AMapUtil.getLocationOption(2000L));
        manager.setLocationListener(getListener());
        manager.startLocation();
    }

    public static void setLocationListener(LocationListener locationListener) {
        LocationUtil.locationListener = locationListener;
    }

    /**
     * 关闭定位器监听
     */
    public void stopGPSListener() {
        if (manager != null) {
            manager.unRegisterLocationListener(listener);
            manager.stopLocation();
            manager.onDestroy();
        }
        // Clearing the listener makes the next start create a new one.
        listener = null;
        manager = null;
    }

    private synchronized MyLoactionListener getListener() {
        if (listener == null) {
            synchronized (LocationUtil.class) {
                if (listener == null) {
                    listener = new MyLoactionListener();
                }
            }
        }

        return listener;
    }

    private class MyLoactionListener implements  AMapLocationListener {

        @Override
        public void onLocationChanged(AMapLocation aLocation) {
            // Fixes that arrive before setLocationListener is called are dropped.
            if (locationListener != null){
                locationListener.onLocationChanged(aLocation);
            }
        }
    }

    public interface LocationListener{
        void onLocationChanged(AMapLocation location);
    }

}
