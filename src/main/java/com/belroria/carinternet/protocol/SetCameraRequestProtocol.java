/*
 * Sends a device id and two camera ids as a UTF-8 JSON body to "set_camera_request" on port 8080.
 * The host comes from the system property carinternet.device.ip, with a default used when the
 * property is unset. Only a result of 0 leads to any action, which is a log line. Nothing is sent
 * to the stored Handler.
 */
package com.belroria.carinternet.protocol;

import android.os.Handler;

import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.utils.MyLog;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: SetCameraRequestProtocol 
 * @Description: 向obd设置摄像头
 */
public class SetCameraRequestProtocol extends AbstractAsyncProtocol {

	public static final String TAG = "SetCameraRequestProtocol";
	private String obdId, cam_1,cam_2;
	@SuppressWarnings("unused")
	private Handler mHandler;

	public SetCameraRequestProtocol(String obdId, String cam_1, String cam_2,
			Handler mHandler) {
		this.obdId = obdId;
		this.cam_1 = cam_1;
		this.cam_2 = cam_2;
		this.mHandler = mHandler;
	}

	@Override
	public String getUrl() {
		// When the property is unset, System.getProperty returns the given default. The port and
		// path stay fixed, and only the host part changes.
		return "http://" + System.getProperty("carinternet.device.ip", "192.168.43.1") + ":8080/set_camera_request";
	}

	@Override
	public void onReqSuccess(int statusCode, Header[] headers,
			JSONObject response) {
		// A missing result reads as -1, so only an explicit 0 is logged as success. Other replies
		// pass without any message.
		if(response.optInt("result", -1) == 0){
			MyLog.d(TAG, "Set camera success!");
		}	
	}

	@Override
	public void onReqFinished() {
		super.onReqFinished();
	}

	@Override
	public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		super.onReqFail(statusCode, headers, responseString, throwable);
	}

	@Override
	public HttpEntity getHttpEntity() {
		HttpEntity entity = null;
		try {	
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("obdid", obdId);
			jsonObject.put("cam_1", cam_1);
			jsonObject.put("cam_2", cam_2);	
			// If building the body throws, the entity stays null.
			entity = new StringEntityWithoutContentType(jsonObject.toString(),"utf-8");
		} catch (JSONException e) {
			MyLog.printStackTrace(e);
		} catch (UnsupportedEncodingException e) {
			MyLog.printStackTrace(e);
		}
		return entity;
	}

}
