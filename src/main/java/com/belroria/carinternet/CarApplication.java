/*
 * Application class that, after the Deeper setup, configures the image loader, starts the global
 * polling timer and installs the push message and notification-click handlers. It also holds
 * process-wide UI state that activities read and write through getters and setters: the share
 * popup's handler, the share type, the WeChat share target and the live-video handler.
 */
package com.belroria.carinternet;

import android.content.Context;
import android.os.Handler;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.belroria.carinternet.misc.PollingGlobalVariableTimer;
import com.belroria.carinternet.view.draw.SharePopupWindow;
import com.umeng.message.PushAgent;

public class CarApplication extends Deeper {

	public void onCreate() {
		super.onCreate();
		initImageLoader(getApplicationContext());
		// onCreate runs on the main thread, so the new Handler is bound to the main looper and the
		// timer's work is delivered there; start receives 5*1000, i.e. 5000.
		PollingGlobalVariableTimer.getInstance().init(new Handler()).start(5*1000);
		PushAgent.getInstance(this).setMessageHandler(new MyUmengMessageHandler());
		PushAgent.getInstance(this).setNotificationClickHandler(new MyUmengNotificationClickHandler());
	}
	
	public SharePopupWindow.ShareMainHandler shareHandler;
	/** 1 分享趣事，2分享广场 ，3分享精选 */
	public int share_type;
	/** 分享类型（分享至微信或朋友圈） */
	public int share_wechat = 0;
	/**
	 * 广场直播 管理房子的
	 */
	public Handler videoLiveHandler;
	/** 分享至微信或朋友圈（分享至微信或朋友圈） */
	public void setShare_wechat(int condition) {
		this.share_wechat = condition;
	}

	public int getshare_wechat() {
		return share_wechat;
	}

	public int getShare_type() {
		return share_type;
	}

	/**
	 * 1、趣事发布成功 2、广场视频分享成功 3、精选视频分享成功
	 * 
	 * @param share_type
	 */
	public void setShare_type(int share_type) {
		this.share_type = share_type;
	}

	public SharePopupWindow.ShareMainHandler getShareMainHandler() {
		return shareHandler;
	}

	public void setShareMainHandler(SharePopupWindow.ShareMainHandler handler) {
		this.shareHandler = handler;
	}

	public Handler getVideoLiveHandler() {
		return videoLiveHandler;
	}

	public void setVideoLiveHandler(Handler videoLiveHandler) {
		this.videoLiveHandler = videoLiveHandler;
	}

	

	/**
	 * Disk cache files get MD5 names and the cache holds up to 100 MB. Loading threads run two
	 * below normal priority, and the newest request is served first (LIFO). Only one size of each
	 * image is kept in memory, and debug logs are on.
	 */
	public static void initImageLoader(Context context) {
		// This configuration tuning is custom. You can tune every option, you may tune some of them,
		// or you can create default configuration by
		//  ImageLoaderConfiguration.createDefault(this);
		// method.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(100 * 1024 * 1024) // 100 Mb
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs() // Remove for release app
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

}
