/*
 * Polls a car camera for its Bluetooth event list and stores each event the phone does not have
 * yet as a capture video. execute issues an asynchronous GET to port 18080 at the given IP, with
 * camid and type in the query string. For each new eventid it adds a CaptureVideoDao record whose
 * end time is the event time plus the user's capture_time setting. It also broadcasts
 * BTH_CAPTURE_NEW once per new event.
 */
package com.belroria.carinternet.protocol;

import android.content.Intent;
import android.os.Handler;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.belroria.carinternet.BroadcastAction;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.dao.CaptureVideoDao;
import com.belroria.carinternet.entity.CaptureVideo;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetBthEventListProtocol extends AbstractAsyncProtocol {


	public static final String TAG = "GetBthEventListProtocol";
	public static final int TYPE_CAPTURE_VIDEO = 1;

	public static final int MSG_BTH_CAPTURE_NEW = 914;
	private String camID;
	private String carCameraIp;
	private int type;
	private Handler handler;




	public GetBthEventListProtocol(String camID, String carCameraIp, int type, Handler mHandler) {
		this.camID = camID;
		this.carCameraIp = carCameraIp;
		this.type = type;
		this.handler = mHandler;
	}


	@Override
	public String getUrl() {
		return "http://" + carCameraIp + ":18080/bth_get_event_list?camid=" + camID + "&type=" + type;
	}



	@Override
	public void execute() {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setTimeout(10000);
		if (getUrl() != null) {
			MyLog.d(TAG,"getUrl:" +  getUrl());
			httpClient.get(getUrl(), getParams(), new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					if (response != null) {
						int result = response.optInt("result", -1);
						if (result == 0) {

							MyLog.e(TAG, "response: " + response.toString());

							int count = response.optInt("count", 0);
							String path = response.optString("path", "");
							JSONArray eventlist = response.optJSONArray("eventlist");
							// A missing eventlist is treated as empty, so the loop simply does not
							// run.
							for (int i = 0; i < (eventlist == null ? 0 : eventlist.length()); i++) {
								JSONObject item = eventlist.optJSONObject(i);

								String eventid = item.optString("eventid", "");
								// Empty or absent eventids are skipped, as are events already
								// stored, so repeated polls add no duplicate records or
								// broadcasts.
								if (StringUtils.isValid(eventid)) {
									CaptureVideo oldCapture = CaptureVideoDao.getInstance().getCaptureVideo(eventid);
									if (oldCapture == null) { //此时手机还没有这个事件
										long time = item.optLong("time", 0);
										// capture_time is kept per user under the key userId +
										// capture_time, in seconds, and defaults to 12.
										int capture_time  = Deeper.preferences.getInt(Deeper.curLoginUserId + "capture_time", 12);
										// time arrives in seconds, hence the *1000 for the
										// millisecond formatter. Example: time 1000 with
										// capture_time 12 formats the start from 1,000,000 ms and
										// the end from 1,012,000 ms.
										CaptureVideoDao.getInstance().addCaptureVideo(time, DateUtil.getStringYMD_HMS(time * 1000), DateUtil.getStringYMD_HMS(time * 1000 + capture_time * 1000), 3, camID, eventid);
										Deeper.context.sendBroadcast(new Intent(BroadcastAction.BTH_CAPTURE_NEW));
										MyLog.d(TAG, "有新的蓝牙事件！");
									}
								}
							}

						}
					}
					

				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
									  String responseString, Throwable throwable) {

				}

				@Override
				public void onFinish() {
					
					
				}

			});
		}


		
		
		
	}
	

}
