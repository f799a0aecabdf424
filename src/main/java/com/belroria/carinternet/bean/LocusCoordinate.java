/*
 * Builds track points from JSON. fromJson reads the time, speed and coordinates as strings and
 * falls back to 0 for each value. fromJsonToAMap returns a map LatLng only when both coordinates
 * parse, and returns null otherwise.
 */
package com.belroria.carinternet.bean;

import com.amap.api.maps.model.LatLng;
import com.belroria.carinternet.utils.NumberUtil;

import org.json.JSONObject;

public class LocusCoordinate {
	
	public long dateTime;
	public int kmhour;
	public float latitude;
	public float longitude;
	
	public static LocusCoordinate fromJson(JSONObject json) {
		LocusCoordinate coo = new LocusCoordinate();
		coo.dateTime = NumberUtil.parseLong(json.optString("datetime"), 0);
		coo.kmhour = NumberUtil.parseInt(json.optString("kmhour"), 0);
		coo.latitude = NumberUtil.parseFloat(json.optString("latitude"), 0F);
		coo.longitude = NumberUtil.parseFloat(json.optString("longitude"), 0F);
		return coo;
	}
	
	public static LatLng fromJsonToAMap(JSONObject json) {
		// -1 is passed as the missing-value marker, so a coordinate of exactly -1 also leads to
		// null.
		double lat = NumberUtil.parseDouble(json.optString("latitude"), -1);
		double lng = NumberUtil.parseDouble(json.optString("longitude"), -1);
		if (lat != -1 && lng != -1)
			return new LatLng(lat, lng);
		return null;
	}

}
