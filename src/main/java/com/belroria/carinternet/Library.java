/*
 * Base Application that sets the static context, preferences and display metrics, and derives
 * scale factors between the screen and a 640 by 960 design. The factors are computed on first
 * launch, when the preference still holds the -1 sentinel, and stored. Later launches read them
 * back instead of measuring again.
 */
package com.belroria.carinternet;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.belroria.carinternet.mrocker.util.PreferencesUtil;

public class Library extends Application{
	public static final float UI_Design_Width = 640;
	public static final float UI_Design_Height = 960;
	
	/**日志输出开关*/
	public static final boolean DEBUG = true;
	public static float screenWidthScale = 1.0f;
	public static float screenHeightScale = 1.0f;
	
	public static Context context;
	/** 程序的隐私设置数据存取 **/
	public static SharedPreferences preferences;
	//私人key
	public static String key;
	//app识别码
	public static String app_identity;
	
	public static String content;
	
	public static int versionCode;
	public static String versionName;

	public static DisplayMetrics displayMetrics;
	
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		displayMetrics = getResources().getDisplayMetrics();
		
		//获取屏幕和设计稿的长宽比例
		if(PreferencesUtil.getPreferences("screenWidthScale", -1f) == -1){
			// Width scale is the shorter screen side over 640 in either orientation, e.g. 720x1280
			// gives 720/640 = 1.125.
			screenWidthScale = displayMetrics.widthPixels<displayMetrics.heightPixels ? 
					displayMetrics.widthPixels/UI_Design_Width:displayMetrics.heightPixels/UI_Design_Width;
			PreferencesUtil.putPreferences("screenWidthScale", screenWidthScale);
		} else{
			screenWidthScale = PreferencesUtil.getPreferences("screenWidthScale", 1.0f);
		}
		if(PreferencesUtil.getPreferences("screenHeightScale", -1f) == -1){
			// Height scale is the longer side over 960; the same 720x1280 screen gives 1280/960 ≈
			// 1.333.
			screenHeightScale = displayMetrics.widthPixels<displayMetrics.heightPixels?
					displayMetrics.heightPixels/UI_Design_Height:displayMetrics.widthPixels/UI_Design_Height;
			PreferencesUtil.putPreferences("screenHeightScale", screenHeightScale);
		}else{
			screenHeightScale = PreferencesUtil.getPreferences("screenHeightScale", 1.0f);
		}
	}
}
