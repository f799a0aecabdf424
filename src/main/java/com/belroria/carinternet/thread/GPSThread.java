/*
 * Polls the device's gpsCache endpoint for the given obdid up to two times, three seconds apart,
 * and writes the reply into static ObdEntity fields. SyncHttpClient delivers the callback before
 * get returns, so the check on ObdEntity.GPS after each request sees that request's result.
 */
package com.belroria.carinternet.thread;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.utils.MyLog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GPSThread extends Thread {
	private static final String TAG = GPSThread.class.getSimpleName();
	private boolean flag = true;
	private String obdid;
	
	public GPSThread(String obdid) {
		this.obdid = obdid;
	}

	@Override
	public void run() {
		for (int i = 0; i < 2; i++) {
			SyncHttpClient syncHttpClient = new SyncHttpClient();
			syncHttpClient.setTimeout(8000);
			RequestParams rp = new RequestParams();
			rp.put("obdid", obdid);
			syncHttpClient.get("http://" + System.getProperty("carinternet.device.ip", "192.168.43.1") + ":8080/gpsCache", rp,
					new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						ObdEntity.GPS_RESPONSE = response.toString();
						ObdEntity.GPS_STATUS = response.getString("result");
						if (response.getString("result").equals("0")) {
							String[] str = response.getString("gps")
									.split("@");
							// Keeps only the last '@'-separated segment, so "a@b@c" gives "c". GPS
							// is left unchanged when result is not "0".
							ObdEntity.GPS = str[str.length - 1];
						}
					} catch (JSONException e) {
						MyLog.printStackTrace(e);
						ObdEntity.GPS_STATUS = "-1";
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					ObdEntity.GPS_STATUS = "-1";
				}
			});
			
			// A GPS value of "61" ends polling early. Otherwise the thread sleeps 3 s, including
			// after the second attempt.
			if (ObdEntity.GPS.equals("61")) {
				break;
			}
			
			try {
				sleep(3000);
			} catch (InterruptedException e) {
				MyLog.printStackTrace(e);
			}
		}
	}
}
