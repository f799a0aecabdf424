package com.belroria.navigation;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.model.LatLng;
import com.belroria.carinternet.Deeper;

/**
 * 定位任务：一次定位，结果以PositionEntity交给OnLocationGetListener
 */
public class LocationTask implements AMapLocationListener {

	private static LocationTask mLocationTask;

	private LocationManagerProxy mLocationManagerProxy;
	private OnLocationGetListener mOnLocationGetlisGetListener;

	private LocationTask(Context context) {
		mLocationManagerProxy = LocationManagerProxy.getInstance(context);
	}

	public static synchronized LocationTask getInstance(Context context) {
		if (mLocationTask == null) {
			mLocationTask = new LocationTask(context);
		}
		return mLocationTask;
	}

	public void setOnLocationGetListener(OnLocationGetListener onGetLocationListener) {
		mOnLocationGetlisGetListener = onGetLocationListener;
	}

	/**
	 * 开启单次定位
	 */
	public void startSingleLocate() {
		mLocationManagerProxy.requestLocationData(LocationProviderProxy.AMapNetwork, -1, 15, this);
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation == null || amapLocation.getAMapException().getErrorCode() != 0) {
			return;
		}
		PositionEntity entity = new PositionEntity(amapLocation.getLatitude(), amapLocation.getLongitude(),
				amapLocation.getAddress(), amapLocation.getCity());
		// 手机当前位置及地址，理赔等界面读取
		Deeper.latLngLocation = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
		Deeper.curAddress = amapLocation.getAddress();
		if (mOnLocationGetlisGetListener != null) {
			mOnLocationGetlisGetListener.onLocationGet(entity);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
