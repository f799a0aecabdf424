/*
 * App-wide static state and formatting helpers for the navigation screens. init must run first,
 * with a NavigationSearchActivity as context. It fills the screen metrics, sound player, user,
 * city list and preference-backed values, and creates the storage directories. Distance helpers
 * fall back to that activity's aMapLocation when no end point is given, so they depend on init.
 * Time helpers accept either an "HH:mm:ss" string, compared against today's clock time, or a
 * string containing a space, which DateUtil parses.
 */
package com.belroria.navigation.constant;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.widget.BaseAdapter;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.belroria.carinternet.R;
import com.belroria.navigation.entity.InfoUser;
import com.belroria.navigation.entity.ItemCity;
import com.belroria.navigation.imp.Item;
import com.belroria.navigation.ui.NavigationSearchActivity;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;

import com.belroria.carinternet.utils.AMapUtil;
import com.belroria.carinternet.utils.FileUtils;
import altalin.utils.SoundPlayer;
import altalin.widget.FragmentManagerWrapper;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

// APP参数设置
public class Local {

	/**
	 * Values intended for G_MODE; G_MODE itself starts at 0, which matches none of them.
	 */
	public static final int G_MODE_CAR = 2001; // 正常驾车
	public static final int G_MODE_PIC = 2002; // 省流量
	public static final int G_MODE_LIG = 2003; // 光柱
	public static final int G_MODE_DRIVE = 2004;// 驾车导航

	// 系统参数
	public static int G_SCR_W; // 屏幕宽度（像素）
	public static int G_SCR_H; // 屏幕高度（像素）
	public static int G_SCR_Dpi; // 屏幕密度（每寸像素：120/160/240/320...）
	public static float G_SCR_D; // 屏幕密度（缩放比例）
	public static int G_MODE = 0; // 程序模式（普车、光柱...）

	public static int mDriveSubMode;// 导航 子模式，主要是分导航方式

	public static FragmentManagerWrapper G_FRAG_MGR;

	public static NavigationSearchActivity G_MAP_MGR;
	public static SoundPlayer G_SOUND; // 播放TTS
	public static LatLng G_MAP_CENTER;// 地图中心点
	public static String G_TOKEN; // 注册令牌
	public static InfoUser G_USR;

	public static boolean G_ISBACK;

	public static Object G_CUR_ITM;
	public static BaseAdapter G_ADAPTER;

	public static LinkedList<Item> G_LST_CITY;
	/**
	 * Loaded in init from the "city" preference, defaulting to "BJ".
	 */
	private static String G_CITY_CODE; // 当前城市代码

	public static LinkedList<LatLng> lstWayPoint;// 设置途径点

	public static SharedPreferences G_VARSET;
	/**
	 * Loaded in init from the "userid" preference; null or empty means logged out for isLogin.
	 */
	private static String G_UID;
	/**
	 * Loaded in init from the "videowifi" preference, defaulting to true.
	 */
	private static boolean G_VIDEO_WIFI; // 视频数据Wifi环境

	public static boolean REFRESH = true;// 地图页面刷新标志

	public static final int REQ_UPLOAD = 1003;
	public static final int REQ_REGISTER = 1005;
	public static final int REQ_RSTPWD = 1006;
	public static final int REQ_SUBSCRIBE = 1004;
	public static final int REQ_USRINFO = 1002;
	public static final int REQ_SUBSEARCH = 1014;

	public static final int REQ_PICLOCAL = 1007;
	public static final int REQ_PICCAMERA = 1008;
	public static final int REQ_LACHCITY = 1009;
	public static final int REQ_GPSSETTING = 1010;
	public static final int REQ_PERSON = 1011;
	public static final int REQ_OPTION = 1012;
	public static final int REQ_INFOCITY = 1013;

	private static final String TAG = Local.class.getSimpleName();

	public static void init(Context a_context) {
		// The cast throws ClassCastException unless the context is a NavigationSearchActivity;
		// later distance helpers read its aMapLocation.
		G_MAP_MGR = (NavigationSearchActivity) a_context;
		G_SOUND = new SoundPlayer(a_context);
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		G_MAP_MGR.getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);
		G_SCR_W = mDisplayMetrics.widthPixels;
		G_SCR_H = mDisplayMetrics.heightPixels;
		G_SCR_D = mDisplayMetrics.density;
		G_SCR_Dpi = mDisplayMetrics.densityDpi;

		G_FRAG_MGR = new FragmentManagerWrapper();
		G_USR = new InfoUser();

		G_LST_CITY = new LinkedList<Item>();

		// Preferences must be assigned before the three reads below, which copy saved values into
		// the static fields.
		G_VARSET = PreferenceManager.getDefaultSharedPreferences(a_context);
		G_VIDEO_WIFI = G_VARSET.getBoolean("videowifi", true);
		G_UID = G_VARSET.getString("userid", "");
		G_CITY_CODE = G_VARSET.getString("city", "BJ");

		// Both directories are requested in order, because the track directory sits under the base
		// directory.
		String strDir = Environment.getExternalStorageDirectory() + "/Belroria";
		FileUtils.hintDirectory(strDir, true);
		// 轨迹路径
		strDir = strDir + "/Lutu";
		FileUtils.hintDirectory(strDir, true);

		G_ISBACK = false;
	}

	// 取活动名数组
	public static String getEventString(Context a_context, int a_e) {
		String[] arrName = a_context.getResources().getStringArray(
				R.array.array_uitem);
		// An index outside the array yields null rather than an exception; for example, -1 or the
		// array length both return null.
		return a_e < 0 || a_e >= arrName.length ? null : arrName[a_e];
	}

	// 取当前城市
	public static String getCity() {
		return G_CITY_CODE;
	}

	// 取城市名
	public static String getCityName(String a_code) {
		// Returns "" before init (null list) or when no code matches. Every entry is cast to
		// ItemCity, and a null a_code throws NullPointerException.
		if (G_LST_CITY != null) {
			for (Item itmx : G_LST_CITY) {
				ItemCity itm = (ItemCity) itmx;
				if (a_code.compareTo(itm.strCode) == 0)
					return itm.strName;
			}
		}
		return "";
	}

	// 取WIFI视频数据
	public static boolean getVideoWifi() {
		return G_VIDEO_WIFI;
	}

	// WIFI已连接
	public static boolean isWifiConnected(Context a_context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) a_context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// 获取WiFi网络连接状态
		return wifiNetworkInfo.isConnected();
	}

	// 网络已连接
	public static boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				// Reports availability of the active network; a null context or no active network
				// gives false.
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	// 是否已登录
	public static boolean isLogin() {
		return !(G_UID == null || G_UID.length() == 0);
	}

	/* 取得GPS位置服务窗坐标（显示校验后坐标） */
	public static String getGPSString(LatLng gps) {
		// A null position formats as "0,0"; otherwise it gives "lat,lng", for example
		// "39.9,116.4".
		String strRet = "0,0";

		if (null != gps) {
			strRet = gps.latitude + "," + gps.longitude;
		}
		return strRet;
	}

	public static LatLng getGPSLatLng(String gps, String sp) {
		// sp is a regular expression for split. For example, "39.9,116.4" with "," gives
		// LatLng(39.9, 116.4). Fewer than two parts throws ArrayIndexOutOfBoundsException, and
		// non-numeric parts throw NumberFormatException.
		String[] gpsx = gps.split(sp);
		double lat = Double.parseDouble(gpsx[0]);
		double lng = Double.parseDouble(gpsx[1]);
		return new LatLng(lat, lng);
	}

	public static LatLng getLastGPSLatLng(String gps, String sp) {
		LatLng pos = null;
		String[] gpsx = gps.split(sp);
		// Needs at least four fields and reads the third and fourth. For example, "a,b,39.9,116.4"
		// gives LatLng(39.9, 116.4); shorter input returns null.
		if(4<=gpsx.length){
		// 第3、4项为经纬度
			double lat = Double.parseDouble(gpsx[2]);
		    double lng = Double.parseDouble(gpsx[3]);
		    pos = new LatLng(lat, lng);
		}
		return pos;
	}

	public static String getTimeString(int a_second) {
		// No unit conversion, so 90 gives "90秒".
		return a_second + "秒";
	}

	public static String speedString(String speed) {
		String speedString;
		try {
			// Rounds half up, so "12.5" gives "13". Null or non-numeric input
			// gives "0".
			speedString = "" + new BigDecimal(speed).setScale(0, BigDecimal.ROUND_HALF_UP);
		} catch (Exception e) {
			e.printStackTrace();
			speedString = "0";
		}
		return speedString;
	}

	public static String getCurTime() {
		// Two-digit year with 24-hour clock, for example "24-03-05 14:07:09".
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
		return sDateFormat.format(new Date());
	}

	public static Integer getDirectionByBearing(float bearing) {
		// Ranges are exclusive at 45, so 45 itself maps to south-to-north. (45,135) is
		// east-to-west, [135,225) north-to-south, [225,315) west-to-east, and anything else,
		// including 315+ or negative bearings, south-to-north.
		Integer mDirection = R.string.from_s_to_n;
		if (45 < bearing && bearing < 135) {
			mDirection = R.string.from_e_to_w;
		} else if (135 <= bearing && bearing < 225) {
			mDirection = R.string.from_n_to_s;
		} else if (225 <= bearing && bearing < 315) {
			mDirection = R.string.from_w_to_e;
		}
		return mDirection;
	}

	/**
	 * 时间与距离描述
	 * */
	public static String getDesc(String timeStr, LatLng startLatlng,
			LatLng endLatlng) {
		String descTime = "";
		try {
			// Any exception, such as an unparsable time, is logged and leaves the result "". An
			// empty time part still leaves a leading space before the distance.
			descTime = getDescTime(timeStr) + " "
					+ getDescDis(startLatlng, endLatlng);
		} catch (Exception e) {
			MyLog.e(TAG, "e=" + e.toString());
			e.printStackTrace();
		}

		return descTime;
	}

	// 取距离描述
	public static String getDescDis(LatLng startLatlng, LatLng endLatlng) {
		String descTime = "";
		if (startLatlng != null) {
			float disFloat = 0;
			// A null end point measures to the activity's current location, so init must have run.
			if(endLatlng ==null){
				// 终点为空时取当前位置
				disFloat = AMapUtils.calculateLineDistance(startLatlng,
						AMapUtil.convertToLatLng(G_MAP_MGR.aMapLocation));
			}else{
				disFloat = AMapUtils.calculateLineDistance(startLatlng,
						endLatlng);
			}
			
			// Under 1000 m the distance is truncated to whole metres (999.7 gives "距离999米").
			// Otherwise it is kilometres to one decimal (1234 gives "距离1.2公里"), formatted with the
			// default locale.
			if (disFloat < 1000) {

				String strDis = String.format("%d", (int) disFloat);
				descTime = "距离" + strDis + "米";
			} else {
				String strDis = String.format("%.1f", disFloat / 1000);
				descTime = "距离" + strDis + "公里";
			}
		}
		return descTime;
	}

	// 取时间与距离描述
	public static String[] getDescX(String timeStr, LatLng startLatlng,
			LatLng endLatlng) {
		// Slot 0 holds the minute count or "", slot 1 the label, slot 2 the distance number and
		// slot 3 the unit. Slots 2 and 3 stay null when startLatlng is null.
		String[] res = new String[4];
		// Both operands are seconds of the day, so time equals ceil(seconds / 60). For example, 61
		// s gives 2 and 0 s gives 0, shown as "刚刚". A timeStr later than now, as across midnight,
		// also falls below 1.
		long timeMill = getNowTimeSecs() - getTimeSecs(timeStr);
		long time = (long) Math.ceil(timeMill * 1000 / 60 / 1000.0F);
		if (time < 1) {
			res[0] = "";
			res[1] = "刚刚 ";
		} else {
			res[0] = "" + time;
			res[1] = "分钟前 ";
		}
		if (startLatlng != null) {
			float disFloat = 0;
			if(endLatlng ==null){
				// 终点为空时取当前位置
				disFloat = AMapUtils.calculateLineDistance(startLatlng,
						AMapUtil.convertToLatLng(G_MAP_MGR.aMapLocation));
			}else{
				disFloat = AMapUtils.calculateLineDistance(startLatlng,
						endLatlng);
			}
			if (disFloat < 1000) {

				String strDis = String.format("%d", (int) disFloat);
				res[1] = res[1] + "距离";
				res[2] = strDis;
				res[3] = "米";
			} else {
				String strDis = String.format("%.1f", disFloat / 1000);
				res[1] = res[1] + "距离";
				res[2] = strDis;
				res[3] = "公里";
			}
		}

		return res;
	}

	// 取时间描述
	private static String getDescTime(String timeStr) {
		return getStandardDate(timeStr);
	}

	// 取当前时间时间戳（秒）
	private static long getNowTimeSecs() {

		// Only the clock time is formatted, so the result is seconds since midnight and the date
		// is ignored.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm:ss");
		String date = sDateFormat.format(new Date());
		return getTimeSecs(date);
	}

	// 转时间戳（秒）
	private static long getTimeSecs(String timeStr) {
		long timeSecs = 0;
		String[] ts = timeStr.split(":");
		// Anything not split into exactly three parts gives 0; non-numeric parts throw
		// NumberFormatException. For example, "08:05:30" gives 8*3600 + 5*60 + 30 = 29130.
		if (ts.length == 3) {
			long hor = Long.parseLong(ts[0]);
			long min = Long.parseLong(ts[1]);
			long sec = Long.parseLong(ts[2]);
			timeSecs = hor * 60 * 60 + min * 60 + sec;
		}
		return timeSecs;
	}

	/**
	 * 将时间格式设置成“**秒/分钟/小时/天前”
	 */
	private static String getStandardDate(String timeStr) {

		StringBuilder sb = new StringBuilder();
		long t = 0;
		long time = 0;

		// A string containing a space goes through DateUtil.getLong and is subtracted from the
		// current epoch milliseconds. Otherwise it is treated as today's "HH:mm:ss", converted to
		// milliseconds.
		if (timeStr.contains(" ")) {
			t = DateUtil.getLong(timeStr);
			time = System.currentTimeMillis() - t;
		} else {
			time = (getNowTimeSecs() - getTimeSecs(timeStr)) * 1000;
		}

		// Equal or future times give "" rather than a negative description.
		if (time <= 0) {
			return "";
		}

		// time / 1000 is integer division, so seconds are truncated, while the three float
		// divisions below round up. For example, 90,000 ms gives mill 90, minute ceil(1.5) = 2,
		// hour 1 and day 1, so only the minute branch fires and the result is "2分钟前".
		long mill = (long) Math.ceil(time / 1000);// 秒前

		long minute = (long) Math.ceil(time / 60 / 1000.0f);// 分钟前

		long hour = (long) Math.ceil(time / 60 / 60 / 1000.0f);// 小时前

		long day = (long) Math.ceil(time / 24 / 60 / 60 / 1000.0f);// 天前

		// A unit is used only when its rounded-up count exceeds 1. The equality checks turn a
		// count that reached the next unit into that unit: hour 24 becomes "1天", minute 60 becomes
		// "1小时" and mill 60 becomes "1分钟". A mill of 1 or less gives "刚刚"; 2,500 ms gives "2秒前".
		if (day - 1 > 0) {
			sb.append(day + "天");
		} else if (hour - 1 > 0) {
			if (hour >= 24) {
				sb.append("1天");
			} else {
				sb.append(hour + "小时");
			}
		} else if (minute - 1 > 0) {
			if (minute == 60) {
				sb.append("1小时");
			} else {
				sb.append(minute + "分钟");
			}
		} else if (mill - 1 > 0) {
			if (mill == 60) {
				sb.append("1分钟");
			} else {
				sb.append(mill + "秒");
			}
		} else {
			sb.append("刚刚");
		}

		// The "ago" suffix is added to every result except "刚刚".
		if (!sb.toString().equals("刚刚")) {
			sb.append("前");
		}

		return sb.toString();
	}

	/**
	 * Uses the same elapsed-time rules as getStandardDate but returns only the rounded-up minute
	 * count when it exceeds 1, otherwise "". For example, 90,000 ms gives "2" and 45,000 ms gives
	 * "".
	 */
	public static String getMinter(String timeStr) {
		StringBuilder sb = new StringBuilder();
		long t = 0;
		long time = 0;

		if (timeStr.contains(" ")) {
			t = DateUtil.getLong(timeStr);
			time = System.currentTimeMillis() - t;
		} else {
			time = (getNowTimeSecs() - getTimeSecs(timeStr)) * 1000;
		}

		if (time <= 0) {
			return "";
		}

		long mill = (long) Math.ceil(time / 1000);// 秒前
		long minute = (long) Math.ceil(time / 60 / 1000.0f);// 分钟前
		if (minute - 1 > 0) {
			sb.append(minute);
		}

		return sb.toString();
	}

}
