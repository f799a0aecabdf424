package com.belroria.carinternet;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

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
	public void onCreate() {
		super.onCreate();
		
		TimeZone tz=TimeZone.getTimeZone("GMT+08:00");
	    TimeZone.setDefault(tz); 
		int versionCode = 1;
		/** 获取meta包名 **/
		try {
			ApplicationInfo info = this.getPackageManager()
					.getApplicationInfo(this.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle bundle = info.metaData;
			app_identity = bundle.getString("app_identify");
			host = bundle.getString("host");
			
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
		
		context = getApplicationContext();
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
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
}
