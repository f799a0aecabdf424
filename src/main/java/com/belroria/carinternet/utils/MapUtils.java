package com.belroria.carinternet.utils;

public class MapUtils {
	/**
	 * 根据 点1经纬度和 点2经纬度计算点2相对点1的方位角（单位：度）
	 (lat_a,lng_a)表示第一点的经纬度，（lat_b,lng_b）表示第二点的经纬度
	 */
	public static double gps2d(double lat_a, double lng_a, double lat_b, double lng_b) {
	    // Degrees to radians for the trigonometric functions.
	    double radLat1 = (lat_a * Math.PI / 180.0);
	    double radLng1 = (lng_a * Math.PI / 180.0);
	    double radLat2 = (lat_b * Math.PI / 180.0);
	    double radLng2 = (lng_b * Math.PI / 180.0);
	    // The result lies in (-180, 180] degrees. For example, (0,0)->(0,1) gives 90,
	    // (0,0)->(1,0) gives 0 and (0,0)->(-1,0) gives 180. Identical points give 0.
	    return Math.atan2(Math.cos(radLat2) * Math.sin(radLng2 - radLng1),
	            Math.cos(radLat1) * Math.sin(radLat2) - Math.sin(radLat1) * Math.cos(radLat2) * Math.cos(radLng2 - radLng1)) * 180.0 / Math.PI;
	}


}
