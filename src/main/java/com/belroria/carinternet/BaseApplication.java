/*
 * Application base that fixes the storage paths for pictures, GIFs and audio under a hidden folder
 * on external storage, and exposes the inherited static context.
 */
package com.belroria.carinternet;

import android.content.Context;
import android.os.Environment;

public class BaseApplication extends Library {
	/**日志输出开关*/
	public static final boolean IS_ON_DEBUG = true;
	/**
	 * Evaluated when the class loads, so every path follows the external storage directory at that
	 * moment.
	 */
	public static final String PICTURE_FILE_HOME = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.pogo";
	public static final String LOCAL_IMG_NAME = "img_to_publish.jpg";
	public static final String LOCAL_GIF_NAME = "gif_to_publish.gif";
	public static final String LOCAL_IMG = PICTURE_FILE_HOME + "/content/localFile/tackJpg/";
	public static final String LOCAL_GIF = PICTURE_FILE_HOME + "/content/localFile/tackGif/";
	public static final String AUDIO_PATH = PICTURE_FILE_HOME + "/audio/";
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();

	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static Context getContext() {
		return context;
	}

	
	public void onTerminate() {
		super.onTerminate();
	}
}
