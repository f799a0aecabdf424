/*
 * Asks a car camera to delete the files of one capture event. The camera id and event id are
 * copied from the CaptureVideo at construction and sent as GET query parameters. The outcome is
 * only logged; nothing local is changed.
 */
package com.belroria.carinternet.protocol;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.dao.CarCameraDao;
import com.belroria.carinternet.entity.CaptureVideo;
import com.belroria.carinternet.entity.CarCamera;
import com.belroria.carinternet.utils.MyLog;

import org.apache.http.Header;
import org.json.JSONObject;

public class BthDeleteEventFilesProtocol extends AbstractAsyncProtocol {

    private final static String TAG = "BthDeleteEventFilesProtocol";
    private CaptureVideo captureVideo;
	private String camid;
	private String eventid;
    private String carCameraIp;
    private boolean isRealTime;

	public BthDeleteEventFilesProtocol(CaptureVideo captureVideo) {
		super();
		this.captureVideo = captureVideo;
		this.camid = captureVideo.cameraId;
		this.eventid = captureVideo.eventId;
	}

	@Override
	public String getUrl() {
		// The camera is looked up on every call. A found camera's ip overwrites the field;
		// otherwise the field keeps its last value and falls back to Constant.IP only while it is
		// still null. execute calls this twice, once for the log and once for the request.
		CarCamera carCamera = CarCameraDao.getCarCamera(captureVideo.cameraId);
		if (carCamera != null) {
			carCameraIp = carCamera.ip;
		}
		if (carCameraIp == null) {
			carCameraIp = Constant.IP;
		}
		return "http://" + carCameraIp + ":18080" + "/" + "bth_del_event_files";
	}

	@Override
	public RequestParams getParams() {
		RequestParams params = new RequestParams();
		params.put("camid", camid);
		params.put("eventid", eventid);
		return params;
	}

	@Override
	public void execute() {
		MyLog.d(TAG, "getUrl: " + getUrl() + "   getParams:" + getParams());
		AsyncHttpClient mHttpclent = new AsyncHttpClient();
		// The timeout is 30000 ms.
		mHttpclent.setTimeout(30000);
		mHttpclent.get(getUrl(), getParams(), new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				MyLog.d(TAG, "Event :" + eventid + " 删除失败！");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				MyLog.d(TAG, "Event :" + eventid + " 删除成功！");
			}

			@Override
			public void onFinish() {
			}
		});
	}

	@Override
	public String toString() {
		return "GetBthEventFilesProtocol{" +
				"mSerialNum=" + mSerialNum +
				" mPriority=" + mPriority +
				" " + captureVideo.toString() +
				"}";
	}
}
