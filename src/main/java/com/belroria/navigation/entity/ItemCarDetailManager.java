/*
 * Turns a JSON "list" of timed photo and video records into three views: the raw items,
 * coordinate-and-speed pairs split into photo and video lists, and six minute marks three minutes
 * apart. setJson fills all of these and must run before getJson. getJson picks the records inside
 * an "HH:mm-HH:mm" range and returns photos under "images" and a video under "video". Each setJson
 * call appends to the existing lists rather than replacing them.
 */
package com.belroria.navigation.entity;

import android.util.Log;

import com.amap.api.maps.model.LatLng;
import com.belroria.navigation.imp.Item;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemCarDetailManager {

    /**
     * Only ItemCarRaw objects are added here, and setJson and getJson cast each element to that
     * type.
     */
    public LinkedList<Item> lstItem;
    public LinkedList<String> lstTime;
    public String TAG="ItemCarDetailManager";
    /**
     * Gets one entry per record whose "g", "as" and "rt" keys are present; records without them
     * are still in lstItem, so these lists can be shorter.
     */
    public LinkedList<GPSSpeed> imgSpeeds;
    public LinkedList<GPSSpeed> videoSpeeds;
    public ItemCarDetailManager() {
        lstItem = new LinkedList<Item>();
        lstTime = new LinkedList<String>();
        imgSpeeds = new LinkedList<GPSSpeed>();
        videoSpeeds = new LinkedList<GPSSpeed>();
    }

    /**
     * The newest mark comes from the last item, so a list with no items adds no marks. A bad entry
     * ends the loop but keeps the items read before it.
     */
    public void setJson(JSONObject json) {
        try {
            JSONArray list = json.getJSONArray("list");
            int size = list.length();
            for (int i = 0; i < size; i++) {
                JSONObject js=list.getJSONObject(i);
                ItemCarRaw item = new ItemCarRaw(js);
                lstItem.add(item);
                getSpeed(js);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        int count = lstItem.size();
        if (count == 0) {
            return;
        }
        ItemCarRaw item_last = (ItemCarRaw)lstItem.get(count - 1);
        String time = item_last.getLastTime();
        lstTime.add(time);
        // Example: a last record at "10:07:20" rounds up to "10:08", and the loop then adds
        // "10:05", "10:02", "09:59", "09:56" and "09:53", six marks in all, newest first.
        for(int i = 0; i < 5; i ++) {
            time = time_dec_3(time);
            lstTime.add(time);
        }
    }

    /**
     * Photos fill "images" at successive indexes in list order; when several videos match, each
     * put replaces the previous one, so the last in list order wins.
     */
    public JSONObject getJson(String time_range) {
        JSONObject json = new JSONObject();
        JSONArray images = new JSONArray();
        try {
            json.put("images", images);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int index = 0;
        String time[] = time_range.split("-");     // "HH:mm-HH:mm": start and end of the range
        Log.i("time range", time[0] + "/" + time[1]);
        for (Item aLstItem : lstItem) {
            ItemCarRaw item = (ItemCarRaw) aLstItem;
            // Plain string comparison works on zero-padded "HH:mm:ss" times: for "10:00-10:06", a
            // record at "10:06:00" is kept and one at "10:06:30" is not. Records whose nRT is
            // neither 1 nor 2, including 0 after a failed read, are skipped.
            if (item.strTime.compareTo(time[1] + ":00") <= 0 && item.strTime.compareTo(time[0] + ":00") >= 0) {
                try {
                    if (item.nRT == 1) {
                        images.put(index, item.jsData);
                        index++;
                    } else if (item.nRT == 2)
                        json.put("video", item.jsData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }

    /**
     * Subtracts three minutes and wraps at midnight, so "00:01" gives "23:58". Input that fails to
     * parse yields an empty result, and so does every later step that is fed that result.
     */
    public String time_dec_3(String time) {
        String strTime = "";
        try {
            SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm");
            Date date = sDateFormat.parse(time);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.add(Calendar.MINUTE, -3);
            strTime = String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return strTime;

    }

    private void getSpeed(JSONObject jsonObject) {
        try {
        	// The value is read as "lat,lng": the first number is the latitude, the second the
        	// longitude.
        	String[] gpsx = jsonObject.getString("g").split(",");//坐标
        	double lat = Double.parseDouble(gpsx[0]);
        	double lng = Double.parseDouble(gpsx[1]);
        	double spd = Double.parseDouble(jsonObject.getString("as"));
			LatLng pos = new LatLng(lat, lng);
			GPSSpeed speed = new GPSSpeed(pos, spd);
			// Any rt other than "1", such as "2", goes to the video list.
			if (jsonObject.getString("rt").equals("1"))//如果是照片
				imgSpeeds.add(speed);
			else
				videoSpeeds.add(speed);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    public LinkedList<GPSSpeed> getImgSpeeds() {
        return imgSpeeds;
    }

    public LinkedList<GPSSpeed> getVideoSpeeds() {
        return videoSpeeds;
    }

    /**
     * Keeps the raw record JSON; strTime is "" and nRT is 0 when "t" or "rt" cannot be read.
     */
    public class ItemCarRaw implements Item {
        public ItemCarRaw(JSONObject json) {
            this.jsData = json;
            this.strTime = getTime();
            try {
                this.nRT = this.jsData.getInt("rt");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public JSONObject jsData;
        public int nRT;
        public String strTime;

        private String getTime() {
            String time = "";
            try {
                time = this.jsData.getString("t");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return time;
        }

        public String getLastTime() {
            String time = "";
            try {
                String t = this.jsData.getString("t");
                SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm:ss");
                Date date = sDateFormat.parse(t);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                // Rounds up to the next whole minute: "10:07:20" becomes "10:08", "10:07:00" stays
                // "10:07", and "23:59:30" wraps to "00:00".
                if (cal.get(Calendar.SECOND) != 0) {
                    cal.set(Calendar.SECOND, 0);
                    cal.add(Calendar.MINUTE, 1);
                }
                time = String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return time;
        }
    }
}
