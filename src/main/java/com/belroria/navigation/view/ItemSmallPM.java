/*
 * Parses a point item whose "rt" field picks the request body and the extra fields read. rt 1
 * posts an id list, other values post a single id, rt 3 adds an event type, and rt 1 and 2 carry a
 * speed. getIconView then picks a layout and drawable from the global map mode, the rt value and
 * the selection.
 */
package com.belroria.navigation.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.belroria.carinternet.R;
import com.belroria.navigation.constant.Local;
import com.belroria.carinternet.utils.MyLog;

import altalin.utils.GPSHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemSmallPM extends ItemMovie {
	public double as;
	public String t, rs;
	public String mt;
	public int ah;
	public int nRT, pn;
	int et;
	public String jsPost;
	public static String TAG = "ItemSmallPM";

	public ItemSmallPM(JSONObject json, int idx) {
		super(json, idx);
		MyLog.e(TAG, "json:" + json);
		as = 0;
		// Any missing required key stops parsing at that point and later fields keep their
		// defaults; for example rt 2 without "as" leaves as 0, t null and ah 0.
		try {
			nRT = json.getInt("rt");
			if (nRT == 1) {
				JSONArray ids = json.getJSONArray("ids");
				jsPost = "{\"ids\":" + ids.toString() + "}";
				// optInt gives 0 when "pn" is absent.
				pn = json.optInt("pn");
			} else {
				jsPost = "{\"id\":\"" + json.getString("id") + "\"}";
				mt = json.optString("mt");
			}
			if (nRT == 3)
				et = json.getInt("et");
			String g = json.getString("g");
			// Both points come from the comma-separated "g", and fBearing is computed from them by
			// GPSHelper.getRag.
			gps = Local.getGPSLatLng(g, ",");
			LatLng gps2 = Local.getLastGPSLatLng(g, ",");
			fBearing = GPSHelper.getRag(gps, gps2);
			// For rt 3 and any other value, as stays at the 0 set above.
			if (nRT == 1 || nRT == 2)
				as = json.getDouble("as");
			t = json.getString("t");
			rs = json.optString("rs");
			ah = json.optInt("ah");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public final boolean enable=true;
	@Override
	@SuppressLint("InflateParams")
	public View getIconView(Context context, boolean sel,String flag) {
		// Stays null when no branch matches, such as rt 3 in G_MODE_LIG or G_MODE_DRIVE, or any
		// other G_MODE.
		View vw = null;
		// G_MODE_PIC shows type icons for every rt. G_MODE_LIG and G_MODE_DRIVE show speed markers
		// for rt 1 and 2, and the type icon once selected.
		if (Local.G_MODE == Local.G_MODE_PIC) {
			vw = LayoutInflater.from(context).inflate(
					R.layout.view_mark_pm, null);
			if (nRT == 1)
				((ImageView) vw.findViewById(R.id.imageViewMark))
						.setImageResource(sel ? R.drawable.ic_mark_pm_image_sel
								: R.drawable.ic_mark_pm_image);
			else if (nRT == 2)
				((ImageView) vw.findViewById(R.id.imageViewMark))
						.setImageResource(sel ? R.drawable.ic_mark_pm_video_sel
								: R.drawable.ic_mark_pm_video);
			else if (nRT == 3) {
				// event marker drawables are looked up by name from the event type
				int imageId = context.getResources().getIdentifier("ic_mark_pm_event"+et, "drawable", "com.belroria.lutu");
				// Names are built from et in the given package, e.g. et 2 gives ic_mark_pm_event2
				// and ic_mark_pm_select2; getIdentifier returns 0 when no drawable of that name
				// exists.
				int selectID = context.getResources().getIdentifier("ic_mark_pm_select"+et, "drawable", "com.belroria.lutu");
				((ImageView) vw.findViewById(R.id.imageViewMark)).setImageResource(sel?selectID:imageId );
 			}
		} else if ((Local.G_MODE == Local.G_MODE_LIG || Local.G_MODE == Local.G_MODE_DRIVE)
				&& (nRT == 1 || nRT == 2) && !sel) {
			vw = LayoutInflater.from(context).inflate(
					R.layout.view_mark_traffic, null);
			((TextView) vw.findViewById(R.id.textViewSpeed)).setText(Local
					.speedString("" + as));
			// The label shows the speed through Local.speedString; as 15 picks red, 25 picks
			// yellow, and 40 or more keeps the layout's default image.
			if (as < 20)
				((ImageView) vw.findViewById(R.id.imageViewMark))
						.setImageResource(R.drawable.ic_mark_tred);
			else if (as < 40)
				((ImageView) vw.findViewById(R.id.imageViewMark))
						.setImageResource(R.drawable.ic_mark_tyellow);
		} else if ((Local.G_MODE == Local.G_MODE_LIG || Local.G_MODE == Local.G_MODE_DRIVE)
				&& (nRT == 1 || nRT == 2) && sel) {
			MyLog.e(TAG, "context="+context);
			vw = LayoutInflater.from(context).inflate(
					R.layout.view_mark_pm, null);
			// sel is true in this branch, so the selected drawables are the ones used.
			if (nRT == 1)
				((ImageView) vw.findViewById(R.id.imageViewMark))
						.setImageResource(sel ? R.drawable.ic_mark_pm_image_sel
								: R.drawable.ic_mark_pm_image);
			else if (nRT == 2)
				((ImageView) vw.findViewById(R.id.imageViewMark))
						.setImageResource(sel ? R.drawable.ic_mark_pm_video_sel
								: R.drawable.ic_mark_pm_video);
		}
		return vw;
	}
}
