/*
 * Base activity that restarts the app's background services when the app comes back to the
 * foreground. onResume runs the check only while isActive is false and then sets the flag. It
 * reads the running-service list and, when a user is stored, starts each of the five services that
 * is missing from it. onStop clears isActive only when no process of this package has foreground
 * importance, so switching between the app's own activities does not run the check again.
 */
package com.belroria.carinternet;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belroria.carinternet.bean.RunSericeModel;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.service.MusicDownloadService;
import com.belroria.carinternet.service.ObdService;
import com.belroria.carinternet.service.SycDataService;
import com.belroria.carinternet.service.SynchronizedPicService;
import com.belroria.carinternet.service.VoiceRemindService;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StopServiceUtils;

import java.util.ArrayList;
import java.util.List;

public class BaseActivityMonitorService extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	private ArrayList<RunSericeModel> serviceInfoList;
	private static final String TAG = "BaseActivityMonitorService";
	@Override
	protected void onResume() {
		super.onResume();
		// isActive is an instance field, so each new instance of a subclass runs the check on its
		// first resume.
		if(!isActive){
			isActive = true;
			MyLog.e(TAG, "车联网进入前台应用");
			serviceInfoList = StopServiceUtils.getRunningServiceInfo(BaseActivityMonitorService.this);
			User user = UserDao.getUser();
			// With a null or empty service list nothing is started, even when a user is logged in.
			if (serviceInfoList != null && serviceInfoList.size()>0) {//service集合不为空
				if (!StopServiceUtils.isExistsObdService(BaseActivityMonitorService.this, serviceInfoList) 
						&& user!=null) {
					startService(new Intent(BaseActivityMonitorService.this, ObdService.class));
				}
				if (!StopServiceUtils.isExistsSyncPicService(BaseActivityMonitorService.this, serviceInfoList)
						&& user!=null) {
					startService(new Intent(BaseActivityMonitorService.this, SynchronizedPicService.class));
				}
				if (!StopServiceUtils.isExistsVoiceSerivce(BaseActivityMonitorService.this, serviceInfoList)
						&& user!=null) {
					startService(new Intent(BaseActivityMonitorService.this, VoiceRemindService.class));
				}
				if (!StopServiceUtils.isExistsMusicSerivce(BaseActivityMonitorService.this, serviceInfoList)
						&& user!=null) {
					startService(new Intent(BaseActivityMonitorService.this, MusicDownloadService.class));
				}
				if (!StopServiceUtils.isExistsSycDataSerivce(BaseActivityMonitorService.this, serviceInfoList)
						&& user!=null) {
					startService(new Intent(BaseActivityMonitorService.this, SycDataService.class));
				}
			}
		}
	}

	private boolean isActive;
	@Override
	protected void onStop() {
		super.onStop();
		// Checked in onStop because another activity of the same app may already be in front; in
		// that case the process is still foreground and the flag stays set.
		if(!isAppOnForeground()){
			isActive = false;//程序进入后台
			MyLog.e(TAG, "车联网进入后台应用");
		}

	}
	/**
	 * Returns true when a running process whose name equals the package name has foreground
	 * importance. A null process list counts as background.
	 */
	public boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device

		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return false;

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

}
