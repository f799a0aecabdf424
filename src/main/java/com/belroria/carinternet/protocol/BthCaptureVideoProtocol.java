/*
 * Asks the device to capture a video clip and records each attempt in the local capture table. The
 * POST body carries only the OBD id, clip length and camera id; _cur, start and end are not sent
 * and are only stored with the record. In each handled callback, one record is added and one
 * CAPTURE_ADD_ONE broadcast is sent, whatever the outcome.
 */
package com.belroria.carinternet.protocol;

import android.content.Intent;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.belroria.carinternet.BroadcastAction;
import com.belroria.carinternet.CarApplication;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.dao.CaptureVideoDao;
import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class BthCaptureVideoProtocol extends AbstractAsyncProtocol {

	public static final String TAG = "BthCaptureVideoProtocol";
	
	private String obdId;
	private int timeLength;
	
	private long _cur;
	private String start;
	private String end;
	
	private String cameraId;
	
	public BthCaptureVideoProtocol(String obdId, int timeLength,  long _cur, String start, String end,  String cameraId) {
		super();
		
		this.obdId = obdId;
		this.timeLength = timeLength;
		
		this._cur = _cur;
		this.start = start;
		this.end = end;
		
		this.cameraId = cameraId;
	}

	@Override
	public String getUrl() {
		// The host comes from the system property carinternet.device.ip, with a built-in fallback.
		// The port and path are fixed.
		return "http://" + System.getProperty("carinternet.device.ip", "192.168.43.1") + ":8080/bth_capture_video";
	}
	

	@Override
	public HttpEntity getHttpEntity() {
		// Returns null if building the JSON or encoding it fails, and execute passes that null on
		// to post unchanged.
		HttpEntity httpEntity = null;
		try{
			JSONObject json = new JSONObject();
			json.put("obdid", obdId);
			json.put("timelength", timeLength);
			json.put("camid", cameraId);
			
			httpEntity = new StringEntityWithoutContentType(json.toString(), "utf-8");
		}catch(JSONException e){
			MyLog.printStackTrace(e);
		}
		catch(UnsupportedEncodingException e){
			MyLog.printStackTrace(e);
		}
		return httpEntity;
	}

	@Override
	public void execute() {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setTimeout(10000); // ms

		String url = getUrl();
		HttpEntity httpEntity = getHttpEntity();
		httpClient.post(CarApplication.context, url, httpEntity, "application/json", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response){
				MyLog.e(TAG, "onSuccess(): response = " + response);
				boolean isSuccess = false;
		        // Status 2 together with the device's event id marks an accepted capture. A
		        // missing result reads as -1 and takes the status-0 path, as does any non-zero
		        // result; for example, {"result":1,"eventid":"7"} still stores status 0 with no
		        // event id.
		        if (response.optInt("result", -1) == 0) {
		        	String eventId = response.optString("eventid", "");
		        	if(StringUtils.isValid(eventId)){
		        		CaptureVideoDao.getInstance().addCaptureVideo(_cur, start, end,  2, cameraId, eventId);
		        		Deeper.context.sendBroadcast(new Intent(BroadcastAction.CAPTURE_ADD_ONE));
		        		isSuccess = true;
		        	}
		        }
		        if(!isSuccess){
		        	CaptureVideoDao.getInstance().addCaptureVideo(_cur, start, end, 0, cameraId);
					Deeper.context.sendBroadcast(new Intent(BroadcastAction.CAPTURE_ADD_ONE));	
		        }
		    }
			// An HTTP or network failure stores the same status-0 record, with no event id, as a
			// rejected reply.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				//请求失败
				CaptureVideoDao.getInstance().addCaptureVideo(_cur, start, end, 0, cameraId);
				Deeper.context.sendBroadcast(new Intent(BroadcastAction.CAPTURE_ADD_ONE));
			}
		});
	}
}
