/*
 * Holds one static LatLng, the car position, shared across the app.
 */
package com.belroria.insurance.utils;

import com.amap.api.maps.model.LatLng;

/**
 * 求保险公用的一些类
 */
public class InsuranceUtil {

    public static LatLng latLngLocation;        //车位置

}
