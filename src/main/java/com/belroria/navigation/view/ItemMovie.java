/*
 * Holds one map item parsed from a JSON object. The constructor keeps the raw object and its image
 * URL, subclasses fill in the position and heading, and map code later attaches a marker with
 * addMarker. The base icon view is null, so subclasses supply the drawn marker.
 */
package com.belroria.navigation.view;

import android.content.Context;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.belroria.navigation.imp.Item;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemMovie implements Item,Serializable{
	public int nIdx;
	final String icon_title;
	public LatLng gps;
	public int nMode;
	public int nPos=-1;
	public final JSONObject jsData;
	public int nResID,drawable;
	public float dis;
	public float fBearing;
	public float fDisToCursor;
	public boolean bMoreClose=true;
	public boolean mark_sel=false;
	public boolean bLoadImg;
	public String strImgUrl;
	
	public Marker marker;
	boolean bMarkerSel;
	
	public ItemMovie(JSONObject json,int idx){
		nIdx=idx;
		icon_title="none";
		jsData=json;
		try {
			
			bLoadImg=false;
			// A missing "tu" key is caught below, which leaves strImgUrl null.
			strImgUrl=json.getString("tu");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public View getIconView(Context context,boolean sel,String flag){
		return null;
	}
	public String getGPSString(){
		// gps must be set first, and only subclasses assign it; for example 39.9, 116.4 gives
		// "39.9,116.4".
		return gps.latitude+","+gps.longitude;
	}
	public void addMarker(Marker mark,boolean bSel){
		this.marker=mark;
		bMarkerSel=bSel;
	}
}
