package com.belroria.carinternet.entity;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Not a table: process-wide static status shared by every caller.
 */
public class ObdEntity {
	private static final String TAG = ObdEntity.class.getSimpleName();
	public static boolean obdIsOnline = false;
	public static boolean cameIsOnline = false;
	public static String GPS_STATUS = "-1";
	public static String GPS = "";
	public static String GPS_RESPONSE = "";
	public static long SYNCDATE = 0;
	public static int Count = 0;
	/**
	 * obd编号
	 */
	public static String id;// obd编号
	/**
	 * obd状态
	 */
	public static String status;// obd状态
	/**
	 * 服务器ip
	 */
	public static String ip;// 服务器ip

	public static String odlfile;
	
	public static long oldfileTime;
	
	/**
	 * result "0" marks the OBD online. If "result" is missing, getString throws before any
	 * assignment, so the catch leaves all state unchanged.
	 */
	public static void fromJson(JSONObject jsonobj) {

		try {
			if (jsonobj != null && jsonobj.getString("result").equals("0")) {
				obdIsOnline = true;
				JSONArray arr = jsonobj.getJSONArray("data");
				// Only the first element of data is read. An empty array clears ip and marks the
				// camera offline, but obdIsOnline stays true.
				if (arr.length() > 0) {
					JSONObject obj = arr.getJSONObject(0);
					id = obj.getString("id");
					status = obj.getString("status");
					ip = obj.getString("ip");
					// Constant.IP is updated here only; it is left unchanged when ip is cleared
					// below.
					Constant.IP = ip;
				} else {
					ip = null;
					cameIsOnline = false;
				}
			} else {
				// Resetting GPS_STATUS to "-1" makes getGpsPrompt return its fallback message.
				obdIsOnline = false;
				ip = null;
				GPS_STATUS = "-1";
			}
		} catch (JSONException e) {
			MyLog.printStackTrace(e);
		}

	}

	/**
	 * Only the exact string "ok" marks the camera online. Null, empty or any other text marks it
	 * offline.
	 */
	public static void fromCameraChkconnect(String jsonobj) {
		if (jsonobj != null && jsonobj.length() > 0) {
			if(jsonobj.equals("ok")){
				cameIsOnline = true;
			}else{
				cameIsOnline = false;
			}
		} else {
			cameIsOnline = false;
		}
	}

	/**
	 * Null or empty input changes nothing. odlfile is set before parsing, so a ParseException
	 * leaves the new odlfile with the old oldfileTime.
	 */
	public static void fromString(String jsonobj) {
		if (jsonobj != null && jsonobj.length() > 0) {
			odlfile = jsonobj;
			try {
				oldfileTime = DateUtil.getMaxCameraTime(jsonobj);

				// commit() writes synchronously on the calling thread.
				Deeper.preferences.edit().putLong("oldfile_long", oldfileTime).commit() ;
				
			} catch (ParseException e) {
				MyLog.printStackTrace(e);
			}
		}
	}

	/**
	 * True only when both the OBD and the camera are online.
	 */
	public static boolean getStatues() {
		return obdIsOnline && cameIsOnline;
	}

	//GPS状态提示
	public static String getGpsPrompt(){
		// GPS_STATUS and GPS must never be null, or these equals calls throw.
		if (ObdEntity.GPS_STATUS.equals("0")) {
			if (ObdEntity.GPS.equals("61")) {// GPS正常
				return "GPS工作正常！";
			} else {
				return "GPS定位失败！";
			}
		} else if (ObdEntity.GPS_STATUS.equals("1")) {
			return "无GPS信息！";
		} else if (ObdEntity.GPS_STATUS.equals("2")) {
			return "不在点火状态！";
		} else if (ObdEntity.GPS_STATUS.equals("3")) {
			return "账号设备不匹配！";
		} else {
			return "GPS状态码例外！";
		}
	}
}
