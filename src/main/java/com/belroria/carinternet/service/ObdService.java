/*
 * Runs a background watcher that repeatedly decides whether the car's OBD unit and camera are
 * reachable, and publishes the result through ObdEntity's static flags. The checker thread reads
 * the stored user and requires a car number, an OBD id and a Wi-Fi network whose name contains
 * "belroria". It then starts the realtime, GPS, cache and connection-check requests. Any failed
 * condition sleeps 4 seconds and retries, while a full pass sleeps 10 seconds. Worker threads for
 * old files and date sync are started through mHandler, and onDestroy ends the loop.
 */
package com.belroria.carinternet.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.protocol.ChkconnectProtocol;
import com.belroria.carinternet.protocol.GpsStatusProtocol;
import com.belroria.carinternet.protocol.RtdataProtocol;
import com.belroria.carinternet.thread.OldfileThread;
import com.belroria.carinternet.thread.PhotoCurrentObdCacheThread;
import com.belroria.carinternet.thread.SyncdateThread;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.MyLog;

public class ObdService extends Service {

	private CameraStatusChecker checker;
	private OldfileThread oldfileThread;
	private SyncdateThread syncdateThread;

	public static final String TAG = "ObdService";
	public static long times = 0;
	public static int HTTP_TIME_OUT = 10000;
	public static final String CHKCONNECT = "chkconnect";

	private final int OLDFILE = 100;
	private final int SYNCDATE = 200;
	/**
	 * Pause after a fully successful pass, in milliseconds; thread_failed_time is the shorter
	 * retry delay used by connectFailed.
	 */
	public int threadTime = 10 * 1000;
	public int thread_failed_time = 4 * 1000;
	private User user;
	private boolean in_oldfile = false;
	private String ip = null;

	@Override
	public void onCreate() {
		super.onCreate();
		checker = new CameraStatusChecker();
		checker.start();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Runs until stopSelf clears flag; flag is volatile so the change made from onDestroy on
	 * another thread is seen by the loop. Every branch ends in a sleep, so the loop never spins
	 * without pausing.
	 */
	private class CameraStatusChecker extends Thread {
		private volatile boolean flag = true;

		public void stopSelf() {
			flag = false;
		}

		@Override
		public void run() {
			while (flag) {
				user = UserDao.getUser();
				if (user == null) {
					connectFailed();
					continue;
				}
				if (user.carnumber == null || user.carnumber.length() == 0
						|| user.obdid == null || user.obdid.length() == 0) {
					ObdEntity.obdIsOnline = false;
					ObdEntity.GPS_STATUS = "-1";
					connectFailed();
					continue;
				}
				String name = CommonUtils.getWifiName(ObdService.this);
				if (name == null || name.length() == 0) {
					name = "";
				} else
					name = name.toLowerCase();
				// The name is lowercased first, so any Wi-Fi name containing "belroria" in any case
				// matches. Any other network marks the OBD offline.
				if (name.contains("belroria")) {
					new RtdataProtocol(user.obdid, mHandler, ObdService.this)
							.execute();
				} else {
					ObdEntity.obdIsOnline = false;
					ObdEntity.GPS_STATUS = "-1";
					connectFailed();
					continue;
				}
				// Read right after RtdataProtocol was started; the GPS, cache and sync steps only
				// run when the flag says the OBD is online.
				if (ObdEntity.obdIsOnline) {
					new GpsStatusProtocol(user.obdid, mHandler).execute();
					new PhotoCurrentObdCacheThread(ObdService.this, mHandler)
							.start();
					// The thread itself is created inside mHandler; the message is only sent while
					// syncdateThread is still null, so once the handler has run no further sync
					// threads are requested.
					if (syncdateThread == null) {
						mHandler.sendEmptyMessage(SYNCDATE);
					} 
				} 
				if (ObdEntity.ip != null && ObdEntity.ip.length() > 0) {
					ip = ObdEntity.ip;
					new ChkconnectProtocol(ip, mHandler).execute();
				} else if (ObdEntity.obdIsOnline
						&& (ObdEntity.ip == null || ObdEntity.ip.length() == 0)) {
					connectFailed();
					continue;
				} else {
					ObdEntity.obdIsOnline = false;
					ObdEntity.GPS_STATUS = "-1";
					connectFailed();
					continue;
				}
				if (ObdEntity.cameIsOnline && ObdEntity.obdIsOnline
						&& ObdEntity.ip != null && ObdEntity.ip.length() != 0) {
					// Same pattern as the sync thread: the old-file thread is requested only while
					// oldfileThread is null.
					if(oldfileThread==null){
						mHandler.sendEmptyMessage(OLDFILE);
					}
					try {
						sleep(threadTime);
					} catch (InterruptedException e) {
						MyLog.printStackTrace(e);
					}
				} else {
					connectFailed();
					continue;
				}
			}
		}
	}

	/**
	 * Receives the start requests from the checker thread and the cache timestamp from
	 * PhotoCurrentObdCacheThread, which it stores in the static times.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OLDFILE:
				oldfileThread = new OldfileThread();
				oldfileThread.start();
				break;
			case PhotoCurrentObdCacheThread.OBDCACHE_GET_SUCCESS:
				times = (Long) msg.obj;
				break;
			default:
				break;
			case SYNCDATE:
				syncdateThread = new SyncdateThread(this);
				syncdateThread.start();
				break;
			}
		}
	};

	private void connectFailed() {
		try {
			Thread.sleep(thread_failed_time);
		} catch (InterruptedException e) {
			MyLog.printStackTrace(e);
		}
	}

	@Override
	public void onDestroy() {
		// Only signals the loop; it exits at its next check of flag, which can be up to 10 seconds
		// later if it is sleeping.
		super.onDestroy();
		if(checker!=null){
			checker.stopSelf();
		}
	}

	/**
	 * 服务启动后首页第一次显示时为 true（首页据此先显示"连接中"），退出登录时重置为 true
	 */
	public static boolean serviceFirst = true;

	/**
	 * 首页（行车首页、轨迹地图）是否在前台
	 */
	private static boolean inHome = false;

	public static void setInHome(boolean isInHome) {
		inHome = isInHome;
	}
}
