/*
 * Makes one request to the device's obdcache endpoint and reports the derived time to a Handler.
 * It runs only when a user with a car number and an obdid exists, ObdEntity.obdIsOnline is true
 * and Deeper.context reports a network; otherwise it returns without sending anything. The
 * blocking GET has a 4 second timeout, and its callbacks send OBDCACHE_GET_SUCCESS or
 * OBDCACHE_GET_FAIL on this thread.
 */
package com.belroria.carinternet.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.StringUtils;

import org.apache.http.Header;
import org.json.JSONObject;

public class PhotoCurrentObdCacheThread extends Thread {
	private static final String TAG = PhotoCurrentObdCacheThread.class.getSimpleName();

	/**
	 * These codes differ from ObdCacheThread's 1000 and 1001, so one handler can tell the two
	 * sources apart.
	 */
	public static final int OBDCACHE_GET_SUCCESS = 33000;
	public static final int OBDCACHE_GET_FAIL = 33001;
	public static final int OBDCACHE_GET_SUCCESS_ONREFRESH = 33002;
	public static final int OBDCACHE_GET_FAIL_ONREFRESH = 33003;
	private Context context;
	private Handler mHandler;

	public PhotoCurrentObdCacheThread(Context context, Handler mHandler) {
		this.context = context;
		this.mHandler = mHandler;
	}

	@Override
	public void run() {

		if (UserDao.getUser() == null) {
			return;
		}
		if (!StringUtils.isEmpty(UserDao.getUser().carnumber) && !StringUtils.isEmpty(UserDao.getUser().obdid)
				&& ObdEntity.obdIsOnline) {
			if (CommonUtils.hasNetWork(Deeper.context)) {

				SyncHttpClient httpClient = new SyncHttpClient();
				httpClient.setTimeout(4000);
				RequestParams rp = new RequestParams();
				rp.put("obdid", UserDao.getUser().obdid);
				String url = "http://" + System.getProperty("carinternet.device.ip", "192.168.43.1") + ":8080/obdcache";
				httpClient.get(url, rp, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						// A null or empty body sends no message at all.
						if (response != null && response.toString().length() > 0) {
							long times = response.optLong("times");
							if (times != -1) {
								Message msg = Message.obtain();

								msg.what = OBDCACHE_GET_SUCCESS;
								// times is seconds, so 90 gives now minus 90000 ms, sent as a
								// Long. A missing field reads as 0 and yields the current time.
								long carDriveTime = System.currentTimeMillis() - (times * 1000);
								msg.obj = carDriveTime;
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
	}

}
