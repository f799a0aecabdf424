/*
 * Flipper item carrying a picture record's fields read from JSON, including a coordinate and a
 * bearing, both taken from the same "g" string.
 */
package com.belroria.navigation.entity;

import com.amap.api.maps.model.LatLng;
import com.belroria.navigation.constant.Local;

import altalin.utils.GPSHelper;
import altalin.widget.ItemFlipper;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemDetailPic extends ItemFlipper
{
	public ItemDetailPic(int id, String url) 
	{
		super(id, url);
	}
	
	public void setJson(JSONObject json)
	{
		try 
		{
			this.as = json.getString("as");
			this.t = json.getString("t");
			this.rs = json.getString("rs");
			String g = json.getString("g");
			this.rt = json.getInt("rt");
			// fBearing comes from GPSHelper.getRag applied to the points that Local.getGPSLatLng
			// and Local.getLastGPSLatLng take from "g".
			this.gps = Local.getGPSLatLng(g,",");
			LatLng next = Local.getLastGPSLatLng(g, ",");
			this.fBearing = GPSHelper.getRag(gps, next);
			this.speed = json.getString("speed");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads only as, t and g, so rs, rt and speed keep their earlier values.
	 */
	public void putJson(JSONObject json)
	{
		try 
		{
			this.as = json.getString("as");
			this.t = json.getString("t");
			String g = json.getString("g");
			this.gps = Local.getGPSLatLng(g,",");
			LatLng next = Local.getLastGPSLatLng(g, ",");
			this.fBearing = GPSHelper.getRag(gps, next);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public int rt;
	public String speed;
	public LatLng gps;
	public float fBearing;
	
	public String as = "";
	public String t = "";
	public String rs = "";
}
