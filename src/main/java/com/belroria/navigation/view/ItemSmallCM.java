/*
 * Parses a track item whose "pg" array holds underscore-separated points. The last point becomes
 * the item position, the last two give the heading, and every readable point goes into lstGPS with
 * a speed. The "res" array becomes picture entries, and a selected track draws a different car
 * marker.
 */
package com.belroria.navigation.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.maps.model.LatLng;
import com.belroria.carinternet.R;
import com.belroria.navigation.constant.Local;
import com.belroria.navigation.entity.GPSSpeed;
import com.belroria.navigation.entity.ItemDetailPic;

import altalin.utils.GPSHelper;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemSmallCM extends ItemMovie{
	
	public String oid;
	public long stime,etime;
	
	public final LinkedList<GPSSpeed> lstGPS;
	public LinkedList<ItemDetailPic> itemDetailPics;
	public ItemSmallCM(JSONObject json,int idx){
		super(json,idx);
		lstGPS=new LinkedList<GPSSpeed>();
		itemDetailPics=new LinkedList<ItemDetailPic>();
		try {
			
			oid=json.getString("oid");
			stime=json.getLong("stime");
			etime=json.getLong("etime");
			// "pg" needs at least one entry; the heading also reads the point before the last, so
			// it is set only when there are two or more. With none, get throws JSONException and
			// nothing after this line is parsed.
			JSONArray js=json.getJSONArray("pg");
			int len=js.length();
			String g=(String)js.get(len-1);
			gps=Local.getGPSLatLng(g, "_");
			if(len>=2){
				String g2=(String)js.get(len-2);
				LatLng gps2=Local.getGPSLatLng(g2, "_");
				fBearing=GPSHelper.getRag(gps2, gps);
			}
			// Each entry is lat_lng or lat_lng_speed: "39.9_116.4_42" adds speed 42, "39.9_116.4"
			// gets 15, and entries with fewer than two parts are skipped. A non-numeric part
			// throws NumberFormatException, which the JSONException catch below does not handle.
			for(int i=0;i<len;i++){
				String gg=(String)js.get(i);
				String[] gpsData = gg.split("_");
				if(gpsData.length>=3){
					double lat=Double.parseDouble(gpsData[0]);
					double lng=Double.parseDouble(gpsData[1]);
					double v=Double.parseDouble(gpsData[2]);
					LatLng gps1 = new LatLng(lat, lng);
					lstGPS.add(new GPSSpeed(gps1, v));
				}else if(gpsData.length>=2){
					double lat=Double.parseDouble(gpsData[0]);
					double lng=Double.parseDouble(gpsData[1]);
					double v=15;
					LatLng gps1 = new LatLng(lat, lng);
					lstGPS.add(new GPSSpeed(gps1, v));
				}
			}
			
			// Reached only if "pg" parsed; a missing "tu" in one entry stops the loop, keeping the
			// pictures added before it.
			JSONArray resArr=json.getJSONArray("res");
			for(int i=0;i<resArr.length();i++){
				JSONObject jsobject = resArr.getJSONObject(i);
				ItemDetailPic item=new ItemDetailPic(i, jsobject.getString("tu"));
				item.setJson(jsobject);
				itemDetailPics.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public View getIconView(Context context,boolean sel,String flag) {
		View vw = LayoutInflater.from(context).inflate(R.layout.view_mark_car,null);
		// Unselected views keep the layout's default image.
		if(sel)
			((ImageView)vw.findViewById(R.id.imageViewMark)).setImageResource(R.drawable.ic_mark_car_sel);
		return vw;
	}
}
