/*
 * Application layer that reads manifest meta-data and exposes process-wide state through static
 * fields. onCreate forces the default time zone to GMT+08:00 and loads the identity, hosts and app
 * type, throwing out of onCreate if that read fails. It then takes the version code and label from
 * the package manager, opens the database and preferences, and restores the logged-in user id. The
 * static login and counter helpers write through the shared editor, so they need onCreate to have
 * run.
 */
package com.belroria.carinternet;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.amap.api.maps.model.LatLng;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.db.DatabaseHelper;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.utils.MyLog;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.File;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class Deeper extends BaseApplication {
	public static final String THOST = "http://t.carnet.example/";//生产环境
	public static final String IMAGE_CACHE_PATH = "/cache/image/";
	private static final String TAG = "Deeper";
	
	public static String carnumber;//车牌号
	
	public static Context context;
	/** 程序的隐私设置数据存取 **/
	public static SharedPreferences preferences;
	public static SharedPreferences.Editor editor;
	public static String applicationName;
	/**
	 * Cached pool created at class load and shared by any caller of Deeper.exec.
	 */
	public static ExecutorService exec = Executors.newCachedThreadPool();
	public static DisplayMetrics displayMetrics;
	public static boolean isFirstShow;// 是否第一次调用onResume
	public static String app_identity;
	public static String host;
	/** 微信分享 **/
	public static String weixin_app_id;
	public static IWXAPI mWXShareAPI;
	public static IWeiboShareAPI mWeiboShareAPI;
	// sys_obd修改时间字段
	public static String sysObdTime;
	public static File fileApp;
	// 当前登录用户ID
	public static int curLoginUserId;
	/** 车联网数据库 */
	public static SQLiteDatabase database;
	/** 应用包名 */
	public static String packageName;
	/** 保险(atb)服务地址，meta-data atb_host，以"/"结尾 */
	public static String atb_host;
	/** 直播调度服务地址，meta-data gslb_host，以"/"结尾 */
	public static String gslbHost;
	/** 摄像头推流服务地址，meta-data icam_host，以"/"结尾 */
	public static String iCamHost;
	/** 车载设备地址，以"/"结尾 */
	public static String obd_ip = "http://" + System.getProperty("carinternet.device.ip", "192.168.43.1") + ":8080/";
	/** 应用类型：0 自驾宝(zjb)，1 保险(atb)，2 保险客服版；meta-data app_type */
	private static int appType;
	/** 手机当前位置及地址（由定位结果填写） */
	public static LatLng latLngLocation;
	public static String curAddress;
	/** 本次运行是否已提示过流量提醒 */
	public static boolean isShowFLowRemind;
	public void onCreate() {
		super.onCreate();
		
		// Sets the process-wide default, so later date formatting uses GMT+08:00 whatever the
		// device setting.
		TimeZone tz=TimeZone.getTimeZone("GMT+08:00");
	    TimeZone.setDefault(tz); 
		versionCode = 1;
		/** 获取meta包名 **/
		try {
			ApplicationInfo info = this.getPackageManager()
					.getApplicationInfo(this.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle bundle = info.metaData;
			// A null metaData bundle causes a NullPointerException that is logged and rethrown as
			// RuntimeException. A missing key only leaves its field null, and app_type defaults to
			// 0 (zjb).
			app_identity = bundle.getString("app_identify");
			host = bundle.getString("host");
			atb_host = bundle.getString("atb_host");
			gslbHost = bundle.getString("gslb_host");
			iCamHost = bundle.getString("icam_host");
			appType = bundle.getInt("app_type", 0);
			
			/**微信分享**/
			weixin_app_id = bundle.getString("app_key_weixin");
		} catch (Exception e) {
			MyLog.printStackTrace(e);
			MyLog.e(TAG, e.getMessage(), e);
			throw new RuntimeException("Initial failed!");
		}

		try {
			PackageManager pm = getApplicationContext().getPackageManager();
			PackageInfo info = pm
					.getPackageInfo(
							getApplicationContext().getPackageName(),
							PackageManager.GET_CONFIGURATIONS);
			ApplicationInfo applicationInfo = pm.getApplicationInfo(
					getPackageName(), 0);
			applicationName = (String) pm
					.getApplicationLabel(applicationInfo);
			if (null != info) {
				versionCode = info.versionCode;
			}
		} catch (PackageManager.NameNotFoundException e) {
			MyLog.printStackTrace(e);
		}
		
		// Deeper declares its own context, preferences, app_identity and displayMetrics, hiding
		// Library's fields, so these must be set here even though Library.onCreate set its own
		// copies.
		context = getApplicationContext();
		packageName = getPackageName();
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The helper takes app_identity and versionCode, so it is built only after both have been
		// read above.
		DatabaseHelper dbHelper = new DatabaseHelper(context, app_identity, versionCode);
		database = dbHelper.getWritableDatabase();
		displayMetrics = getResources().getDisplayMetrics();
		editor = preferences.edit();
		curLoginUserId = preferences.getInt("curLoginUserId", 0);
		User dbUser = UserDao.getUser();
		if(dbUser!=null)
			carnumber = dbUser.carnumber;
		isFirstShow = true;

	}

	public static void saveLogin(String userName, String passWord) {
		editor.putString("userName", userName);
		editor.putString("passWord", passWord);
		editor.commit();
	}

	/**
	 * 客服账号登录：另存客服名，保险首页显示
	 */
	public static void saveLogin(String userName, String passWord, String csName) {
		// The customer name is put first so that the single commit in saveLogin writes all three
		// values together.
		editor.putString("customer", csName);
		saveLogin(userName, passWord);
	}

	public static void clearLogin() {
		editor.remove("userName");
		editor.remove("passWord");
		editor.commit();
	}

	public static void saveCurLoginUserId(int userId){
		curLoginUserId = userId;
		editor.putInt("curLoginUserId", userId);
		editor.commit();
	}
	public static void clearCurLoginUserId(){
		curLoginUserId = 0;
		editor.remove("curLoginUserId");
		editor.commit();
	}

	/**
	 * @return 0 自驾宝(zjb)，1 保险(atb)，2 保险客服版
	 */
	public static int getAppType() {
		return appType;
	}

	public static boolean isZjb() {
		return appType == 0;
	}

	/**
	 * 登录界面：自驾宝为LoginActivity，保险版为InsuranceLoginActivity
	 */
	public static Intent getLoginIntent(Context context) {
		// Any appType other than 0 opens the insurance login.
		return new Intent().setClassName(context, isZjb() ? "com.belroria.carinternet.activity.LoginActivity"
				: "com.belroria.insurance.activity.InsuranceLoginActivity");
	}

	/** 当前用户已计入提示的绿色出行消息数 */
	public static int getGreenMsgNum() {
		// The key is the user id followed by greenMsgNum, e.g. user 42 reads "42greenMsgNum"; with
		// nobody logged in the id is 0 and the key is "0greenMsgNum".
		return preferences.getInt(curLoginUserId + "greenMsgNum", 0);
	}

	public static void saveGreenMsgNum(int num) {
		editor.putInt(curLoginUserId + "greenMsgNum", num);
		editor.commit();
	}
}
