/*
 * Asks a car camera, over HTTP on port 18080, for the files of one Bluetooth capture event and
 * reports a download path to a Handler. execute uses a blocking SyncHttpClient GET, so it has to
 * run off the main thread. getUrl looks up the camera's IP in CarCameraDao and falls back to
 * Constant.IP. State 0 yields CAPTUREURL_SUCCESS with a Bundle holding the capture, the first
 * file's path and the isRealTime flag; states 2 and 3 delete the capture locally.
 * CAPTUREURL_FINISH follows every attempt.
 */
package com.belroria.carinternet.protocol;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.dao.CaptureVideoDao;
import com.belroria.carinternet.dao.CarCameraDao;
import com.belroria.carinternet.entity.CaptureVideo;
import com.belroria.carinternet.entity.CarCamera;
import com.belroria.carinternet.utils.MyLog;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetBthEventFilesProtocol extends AbstractAsyncProtocol {

	public static final int CAPTUREURL_SUCCESS = 500;
	public static final int CAPTUREURL_FAIL = 5001;
	public static final int CAPTUREURL_FINISH = 5002;
	private static final String TAG = "GetBthEventFilesProtocol";
	private CaptureVideo captureVideo;  // 蓝牙事件
	private String camid;
	private String eventid;
	private Handler handler;
	private boolean isRealTime ;
	private String carCameraIp;


	public GetBthEventFilesProtocol(CaptureVideo captureVideo, Handler handler, boolean isRealTime, Priority mPriority) {
		this.captureVideo = captureVideo;
		camid 		= captureVideo.cameraId;
		eventid 	= captureVideo.eventId;
		this.handler = handler;
		this.isRealTime = isRealTime;
		// mPriority is a base-class field; equals and toString both read it.
		this.mPriority		= mPriority;
	}

	/**
	 * 优先级相同且事件相同时视为同一请求
	 * @param o
	 * @return
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		Priority 	myPriority = getPriority();
		if(o instanceof GetBthEventFilesProtocol) {
			GetBthEventFilesProtocol another = (GetBthEventFilesProtocol) o;
			Priority anotherPriority = another.getPriority();

			// Differing priorities always give false. Captures are compared by their toString
			// text, so two distinct CaptureVideo objects with the same string form count as the
			// same request.
			if(myPriority.equals(anotherPriority)){
				if (captureVideo.toString().equals(another.captureVideo.toString())){
					result = true;
				}else{
					result = false;
				}
			}
		}
		return result;
	}


	@Override
	public String getUrl() {
		// The lookup runs on every call, and execute calls getUrl twice. Once set, carCameraIp
		// keeps its last value whenever a later lookup returns null.
		CarCamera carCamera = CarCameraDao.getCarCamera(captureVideo.cameraId);
		if (carCamera != null) {
			carCameraIp = carCamera.ip;
		}
		if (carCameraIp == null) {
			carCameraIp = Constant.IP;
		}
		return "http://" + carCameraIp  + ":18080/bth_get_event_files";
	}

	@Override
	public RequestParams getParams() {
		RequestParams params = new RequestParams();
		params.put("camid", captureVideo.cameraId);
		params.put("eventid", captureVideo.eventId);
		return params;
	}
	@Override
	public void execute() {
		MyLog.d(TAG, "getUrl: "+getUrl() + "   getParams:" + getParams());
		SyncHttpClient syncHttpClient = new SyncHttpClient();
		// A 30 s timeout, three times the 10 s used by the asynchronous requests.
		syncHttpClient.setTimeout(30000);
		syncHttpClient.get(getUrl(), getParams(), new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				MyLog.e(TAG, "onFailure(): responseString = " + responseString+",statusCode:"+statusCode, throwable);
				Message msg = Message.obtain();
				msg.what = CAPTUREURL_FAIL;
				// The capture goes in obj and the HTTP status in arg1, so the receiver can tell
				// which capture failed and how.
				msg.obj = captureVideo;
				msg.arg1 = statusCode;
				handler.sendMessage(msg);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				MyLog.d(TAG, "onSuccess(): response = " + response);


				// Any other status or result sends nothing here; only CAPTUREURL_FINISH from
				// onFinish reaches the handler.
				if(statusCode == 200 && response.optInt("result", -1) == 0){

					int state = response.optInt("state", -1); // 事件的状态
					// A missing state reads as -1, and states other than 0, 2 and 3 send no
					// message.
					switch (state){
						case 0:
							Message msg = Message.obtain();
							msg.what = CAPTUREURL_SUCCESS;
							Bundle bundle = new Bundle();
							bundle.putSerializable("capture", captureVideo);
							String downloadpath = response.optString("downloadpath","");
							JSONArray fileList = response.optJSONArray("filelist");
							// Only the first filelist entry is used. A missing or empty list turns
							// the prepared message into CAPTUREURL_FAIL with the capture as obj,
							// and the bundle is never attached.
							JSONObject firstFile = fileList == null ? null : fileList.optJSONObject(0);
							if (firstFile == null) {
								msg.what = CAPTUREURL_FAIL;
								msg.obj = captureVideo;
								msg.arg1 = statusCode;
								handler.sendMessage(msg);
								break;
							}
							String filename = firstFile.optString("filename");
							// Example: downloadpath a/b and filename c.mp4 give /a/b/c.mp4, while
							// an empty downloadpath gives //c.mp4.
							bundle.putString("url","/"+downloadpath+"/"+filename);
							bundle.putBoolean("isRealTime",isRealTime);
							msg.setData(bundle);
							msg.arg1 = statusCode;
							handler.sendMessage(msg);
							break;
						case 2:
						case 3:
							// The local record is removed and no message is sent for these states.
							CaptureVideoDao.getInstance().deleteCaptureVideo(captureVideo);
							break;
					}


				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after both success and failure, so receivers can use it to clear pending
				// state.
				handler.sendEmptyMessage(CAPTUREURL_FINISH);
			}

		});

	}

	@Override
	public String toString() {
		return "GetBthEventFilesProtocol{" +
				"mSerialNum=" + mSerialNum +
				" mPriority=" + mPriority +
				" "+ captureVideo.toString() +
				'}';
	}
}
