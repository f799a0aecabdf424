/*
 * Periodically pushes locally stored sync records for the logged-in user. onCreate captures the
 * user id and starts a Timer. Every 30 seconds the timer's task loads the pending SycData rows
 * and, when the network is up, enqueues each one as an immediate SycDataTask on the shared queue.
 * onDestroy cancels the timer and stops the queue.
 */
package com.belroria.carinternet.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.dao.SycDataDao;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.SycData;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.net.task.SycDataQueue;
import com.belroria.carinternet.net.task.SycDataTask;
import com.belroria.carinternet.utils.CommonUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SycDataService extends Service {

	private static final String TAG = "SycDataService";
	private static SycDataService mInstance;
	private Context mContext;
	private static SycDataQueue sycDataQueue;
	private Timer sycTimer;
	private TimerTask sycTimerTask;
	private String userid;

	/**
	 * Lazily creates the shared instance on first call, checking again under the class lock so two
	 * callers cannot both construct it.
	 */
	public static SycDataService getmInstance() {
		if (mInstance == null) {
			synchronized (SycDataService.class) {
				if (mInstance == null) {
					mInstance = new SycDataService();
				}
			}
		}
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		sycDataQueue = new SycDataQueue();
		User user = UserDao.getUser();
		// Without a stored user no timer is started, so nothing is synced until the service is
		// created again.
		if (user != null) {
			userid = user.userid + "";
			startSycTimer();
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void startSycTimer() {
		if (sycTimer == null) {
			sycTimer = new Timer();
		}

		if (sycTimerTask == null) {
			sycTimerTask = new TimerTask() {
				@Override
				public void run() {
					// Local copy of the static queue, since onDestroy may set the field to null
					// while this task runs.
					final SycDataQueue queue = sycDataQueue;
					if (queue == null) {
						return;
					}
					// Nothing is fetched or enqueued while operationCount() reports true.
					if (!queue.operationCount()) {
						List<SycData> sycDatas = SycDataDao
								.fetchAllTasks(userid);
						if (sycDatas != null && sycDatas.size() > 0) {
							if (CommonUtils.CheckNetwork(Deeper.context)) {
								for (SycData sycData : sycDatas) {
									queue
											.addQueue(new SycDataTask(sycData,
													SycDataTask.Priority.IMMEDIATE));
								}
								queue.start();
							} else {
								// Without network the queue is emptied instead of started, and the
								// records are looked up again on the next pass.
								queue.clear();
							}
						}
					}
				}
			};
		}
		// First run after 30 seconds, then every 30 seconds (30,000 ms).
		sycTimer.schedule(sycTimerTask, 1000 * 30, 1000 * 30);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (sycTimer != null) {
			sycTimer.cancel();
			sycTimer = null;
		}

		if (sycTimerTask != null) {
			sycTimerTask.cancel();
			sycTimerTask = null;
		}

		if (sycDataQueue != null) {
			sycDataQueue.stop();
			sycDataQueue = null;
		}
	}

}
