/*
 * Polls the device's obdcache endpoint every 10 seconds until it gets a usable time, then reports
 * to a Handler and stops. Each round needs a logged-in user with a car number and an obdid,
 * ObdEntity.getStatues() true, and a network. With no user the loop ends; a round that fails the
 * other checks just sleeps. The request is blocking, so its callbacks run on this thread and can
 * clear flag before the sleep.
 */
package com.belroria.carinternet.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;

import org.apache.http.Header;
import org.json.JSONObject;

public class ObdCacheThread extends Thread {
	private static final String TAG = ObdCacheThread.class.getSimpleName();
	/**
	 * Volatile because stopSelf writes it from another thread. The loop sees the change only at
	 * its next check, up to 10 s later, since stopSelf does not interrupt the sleep.
	 */
	private volatile boolean flag = true;
	public static final int OBDCACHE_GET_SUCCESS = 1000;
	public static final int OBDCACHE_GET_FAIL = 1001;
	private Context context;
	private Handler mHandler;

	public ObdCacheThread(Context context, Handler mHandler) {
		this.context = context;
		this.mHandler = mHandler;
	}

	public void stopSelf() {
		this.flag = false;
	}

	@Override
	public void run() {

		while (flag) {
			if (UserDao.getUser() == null) {
				break;
			}
			if (!StringUtils.isEmpty(UserDao.getUser().carnumber) && !StringUtils.isEmpty(UserDao.getUser().obdid)
					&& ObdEntity.getStatues()) {
				if (CommonUtils.hasNetWork(context)) {

					SyncHttpClient httpClient = new SyncHttpClient();
					httpClient.setTimeout(10000);
					RequestParams rp = new RequestParams();
					rp.put("obdid", UserDao.getUser().obdid);
					String url = "http://" + System.getProperty("carinternet.device.ip", "192.168.43.1") + ":8080/obdcache";
					httpClient.get(url, rp, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							// A null or empty body sends nothing, and the loop retries after the
							// sleep.
							if (response != null && response.toString().length() > 0) {
								long times = response.optLong("times");
								if (times != -1) {
									Message msg = Message.obtain();

									msg.what = OBDCACHE_GET_SUCCESS;
									// times is elapsed seconds, so 600 gives now minus 600000 ms.
									// A missing field makes optLong return 0, so the message then
									// carries the current time.
									long currentTime = System.currentTimeMillis() - (times * 1000);
									msg.obj = currentTime;

									flag = false;
									mHandler.sendMessage(msg);
								} else {
									mHandler.sendEmptyMessage(OBDCACHE_GET_FAIL);
								}
							}
						}

						// Both failure overloads send FAIL.
						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable,
								JSONObject errorResponse) {
							mHandler.sendEmptyMessage(OBDCACHE_GET_FAIL);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString,
								Throwable throwable) {
							mHandler.sendEmptyMessage(OBDCACHE_GET_FAIL);
						}
					});
				}
			}

			try {
				Thread.sleep(1000 * 10);
			} catch (InterruptedException e) {
				MyLog.printStackTrace(e);
			}
		}
	}
}
