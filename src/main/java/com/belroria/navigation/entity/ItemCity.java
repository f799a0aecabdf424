/*
 * Reads a city's name, code and d_gps strings from JSON; a missing key leaves that field and the
 * later ones null and skips the log line.
 */
package com.belroria.navigation.entity;

import android.util.Log;

import com.belroria.navigation.imp.Item;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemCity implements Item
{
	public String strName;
	public String strCode;
	public String strdGps;
	
    public ItemCity(JSONObject city)
    {
        try 
        {
			this.strName = city.getString("name");
			this.strCode = city.getString("code");
			this.strdGps = city.getString("d_gps");
			Log.i("ItemCity", strName);
		} 
        catch (JSONException e) 
		{
			e.printStackTrace();
		}
    }
}
