/*
 * Keeps the vehicle device's current state in static fields shared across the app, so there is one
 * copy and no instance is created. fromJson takes the device reply: it rebuilds the camera map,
 * then sets the online flag, id, status and ip, and copies ip into Constant.IP.
 * fromCameraChkconnect and fromString then update camera connectivity and the earliest playback
 * time for the current ip, so fromJson must run first for that time to be stored under an ip.
 * Server-pushed status fields feed the helper getters and are cleared by initProperties.
 */
package com.belroria.carinternet.entity;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObdEntity {
	private static final String TAG = ObdEntity.class.getSimpleName();
	/**
	 * Set by fromJson; getStatues needs both this and cameIsOnline to be true.
	 */
	public static boolean obdIsOnline = false;
	public static boolean cameIsOnline = false;
	/**
	 * Code read by getGpsPrompt; fromJson resets it to "-1" when the device is offline.
	 */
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

	/**
	 * Raw text last given to fromString; its parsed time goes to oldfileTime.
	 */
	public static String odlfile;
	
	public static long oldfileTime;

	/**
	 * 各摄像头(按ip)最早可回放的录像时间(ms)
	 */
	public static HashMap<String, Long> oldfileMap = new HashMap<String, Long>();

	/**
	 * 车内设备上报的摄像头，key 为摄像头id，按设备上报顺序
	 */
	private static final Map<String, CarCamera> carCameraMap = new LinkedHashMap<String, CarCamera>();

	/*
	 * 以下为服务器下发的设备实时状态（新版首页轮询显示）
	 */
	/** 设备是否在线(服务器) */
	public static boolean isObdIsOnline = false;
	/** 0 行驶中，1 停车，2 停车保护，其他 未知 */
	public static int isStop = -1;
	/** 停车监控：1 开启，2 关闭，-1 未开启 */
	public static int isMon = -1;
	/** 1 账号与设备不匹配 */
	public static int result = 0;
	/** 低电压保护时长(s)，大于0表示处于低电压保护 */
	public static long ldTime = 0;
	/** 车速 km/h */
	public static int spd = 0;
	/** 本次行驶时长(s) */
	public static long times = 0;
	/** 本次监控时长(ms) */
	public static long montime = 0;
	/** 熄火(停车)时刻(ms) */
	public static long pfTime = 0;
	/** 流量可用状态：0 可用，2 达到每日限额，3 达到全局限额 */
	public static int usableStat = 0;
	/** 每日流量限额(MB)、今天已用(MB) */
	public static int limit = 0;
	public static int use = 0;
	/** 当前在线的摄像头id */
	public static List<String> cameraIdList = Collections.synchronizedList(new ArrayList<String>());
	/** 当前行驶的GPS点，"纬度@经度" */
	public static List<String> listGPS = Collections.synchronizedList(new ArrayList<String>());
	/** 首页退出时的状态，再次进入时恢复 */
	public static int obdLastStatus = 0;
	/** 流量限制、流量不足提示是否待发出 */
	public static boolean flowLimitedSend = true;
	/**
	 * initProperties resets flowSurptraSend to true but leaves flowLimitedSend as it is.
	 */
	public static boolean flowSurptraSend = true;
	
	public static void fromJson(JSONObject jsonobj) {

		try {
			// Runs before the null check because fillCarCameraMap handles null itself, so an
			// offline, failed or null reply always leaves the camera map empty.
			fillCarCameraMap(jsonobj);
			// getString throws if result is missing; the catch below then leaves the flags
			// unchanged, although the camera map has already been cleared. Only the result "0"
			// counts as success.
			if (jsonobj != null && jsonobj.getString("result").equals("0")) {
				obdIsOnline = true;
				JSONArray arr = jsonobj.getJSONArray("data");
				if (arr.length() > 0) {
					// Only the first data item supplies id, status and ip, while fillCarCameraMap
					// reads every item as a camera.
					JSONObject obj = arr.getJSONObject(0);
					id = obj.getString("id");
					status = obj.getString("status");
					ip = obj.getString("ip");
					Constant.IP = ip;
				} else {
					// An empty list keeps obdIsOnline true but clears ip and marks the camera
					// offline.
					ip = null;
					cameIsOnline = false;
				}
			} else {
				// Any other result marks the device offline, clears ip and resets GPS_STATUS,
				// which getGpsPrompt then reports as an unexpected code.
				obdIsOnline = false;
				ip = null;
				GPS_STATUS = "-1";
			}
		} catch (JSONException e) {
			MyLog.printStackTrace(e);
		}

	}

	public static void fromCameraChkconnect(String jsonobj) {
		if (jsonobj != null && jsonobj.length() > 0) {
			// Only the exact reply "ok" marks the camera online; null, empty or any other text
			// marks it offline.
			if(jsonobj.equals("ok")){
				cameIsOnline = true;
			}else{
				cameIsOnline = false;
			}
		} else {
			cameIsOnline = false;
		}
	}

	public static void fromString(String jsonobj) {
		if (jsonobj != null && jsonobj.length() > 0) {
			odlfile = jsonobj;
			try {
				// On ParseException the raw text stays in odlfile while oldfileTime, the map and
				// the stored preference keep their old values.
				oldfileTime = DateUtil.getMaxCameraTime(jsonobj);
				// Kept per ip, so each camera has its own time; when ip is null only oldfileTime
				// and the preference change.
				if (ip != null) oldfileMap.put(ip, oldfileTime);

				Deeper.preferences.edit().putLong("oldfile_long", oldfileTime).commit() ;
				
			} catch (ParseException e) {
				MyLog.printStackTrace(e);
			}
		}
	}

	public static boolean getStatues() {
		return obdIsOnline && cameIsOnline;
	}

	//GPS状态提示
	public static String getGpsPrompt(){
		// GPS is checked only when GPS_STATUS is "0"; e.g. status "0" with any GPS other than "61"
		// gives the location-failed text.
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

	/**
	 * rtdata 返回的 data 数组中每一项为一个摄像头；离线或失败时清空
	 */
	private static void fillCarCameraMap(JSONObject jsonobj) {
		// Holds the lock from clear to the last put, so readers never see a half-rebuilt map.
		synchronized (carCameraMap) {
			carCameraMap.clear();
			// optString makes a missing result fail the check instead of throwing; anything but
			// "0" leaves arr null and the map empty.
			JSONArray arr = jsonobj == null || !"0".equals(jsonobj.optString("result")) ? null : jsonobj.optJSONArray("data");
			for (int i = 0; arr != null && i < arr.length(); i++) {
				// Items for which fromJsonCamera returns null are skipped; a repeated cameraId
				// replaces the earlier camera but keeps the first position, as LinkedHashMap does.
				CarCamera carCamera = CarCamera.fromJsonCamera(arr.optJSONObject(i));
				if (carCamera != null) {
					carCameraMap.put(carCamera.cameraId, carCamera);
				}
			}
		}
	}

	/**
	 * 摄像头id到摄像头的映射（副本）
	 */
	public static Map<String, CarCamera> getCarCameraMap() {
		synchronized (carCameraMap) {
			// The copy is taken under the lock, so callers can iterate it freely; only the map is
			// copied, and the CarCamera objects are shared.
			return new LinkedHashMap<String, CarCamera>(carCameraMap);
		}
	}

	/**
	 * 按设备上报顺序排列的摄像头，第一个为前方；没有摄像头时返回null
	 */
	public static List<CarCamera> getCameraOrderPosition() {
		synchronized (carCameraMap) {
			// Returns null rather than an empty list when there are no cameras, so callers must
			// check for null.
			return carCameraMap.isEmpty() ? null : new ArrayList<CarCamera>(carCameraMap.values());
		}
	}

	/**
	 * 手机已连上车载WIFI（设备经车载WIFI应答）
	 */
	public static boolean isCarWifi() {
		// Returns the same flag fromJson sets from the device reply.
		return obdIsOnline;
	}

	/**
	 * 设备在线且手机在车内（设备与摄像头均经车载WIFI应答）
	 */
	public static boolean isDeviceOnlineAndInCar() {
		return getStatues();
	}

	public static boolean isDriving() {
		// The reset value -1, as well as 1, 2 and any other code, counts as not driving.
		return isStop == 0;
	}

	public static boolean isMonitoring() {
		return isMon == 1;
	}

	/**
	 * 是否处于流量限制状态
	 */
	public static boolean getFlowLimited() {
		return usableStat != 0;
	}

	public static List<String> getCameraIdList() {
		// The ArrayList constructor copies through toArray, which the synchronized wrapper runs in
		// one locked call.
		return new ArrayList<String>(cameraIdList);
	}

	public static List<String> getGPSList() {
		return new ArrayList<String>(listGPS);
	}

	/**
	 * 已停车时长(ms)
	 */
	public static long getPfTime() {
		// Returns 0 when no stop time is set; Math.max turns a pfTime later than now into 0.
		return pfTime > 0 ? Math.max(0, System.currentTimeMillis() - pfTime) : 0;
	}

	/**
	 * 低电压保护下需连续行驶的时长，如"1小时30分钟"
	 */
	public static String getProtectedDrivingTime() {
		// Rounds seconds up to whole minutes: 5401 gives 91 minutes, shown as 1小时31分钟; 3600 gives
		// 60, shown as 1小时 with no minutes part; 0 gives 0分钟.
		long minutes = (ldTime + 59) / 60;
		return (minutes >= 60 ? minutes / 60 + "小时" : "") + (minutes % 60 > 0 || minutes == 0 ? minutes % 60 + "分钟" : "");
	}

	/**
	 * 重置服务器下发的设备状态（退出登录时）
	 */
	public static void initProperties() {
		// obdIsOnline, cameIsOnline, ip, the GPS fields, listGPS and flowLimitedSend are not
		// touched and keep their values.
		isObdIsOnline = false;
		isStop = -1;
		isMon = -1;
		result = 0;
		ldTime = 0;
		spd = 0;
		times = 0;
		montime = 0;
		pfTime = 0;
		usableStat = 0;
		limit = 0;
		use = 0;
		cameraIdList.clear();
		obdLastStatus = 0;
		flowSurptraSend = true;
	}
}
