/*
 * Asks a device HTTP endpoint to start a road share and reports the outcome to a caller's Handler.
 * The constructor fixes the OBD id, action and type. getParams sends them as the obdid, action and
 * type parameters. The success and failure callbacks turn the reply into one of the three message
 * codes below.
 */
package com.belroria.carinternet.protocol;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class ShareRoadProtocol extends AbstractAsyncProtocol {

	private static final String TAG = ShareRoadProtocol.class.getSimpleName();

	public static final int SHARE_ROAD_SUCCESS = 0x1103;
	public static final int SHARE_ROAD_WRONG = 0x1104;
	public static final int SHARE_ROAD_FAIL = 0x1105;

	private  int action ;
	private  int type;

	private Handler handler;

	private String ObdID;

	public ShareRoadProtocol(String ObdID, int action, int type, Handler handler) {
		super();
		this.ObdID = ObdID;
		this.action = action;
		this.type = type;
		this.handler = handler;
	}

	@Override
	public String getUrl() {
		// The host comes from the carinternet.device.ip system property, falling back to a fixed
		// default address, on port 8080.
		return "http://" + System.getProperty("carinternet.device.ip", "192.168.43.1") + ":8080/shareroad";
	}

	@Override
	public RequestParams getParams() {
		RequestParams rp = new RequestParams();
		rp.put("obdid", ObdID);
		rp.put("action", action);
		rp.put("type", type);

		return rp;
	}

	@Override
	public void onReqFinished() {
		super.onReqFinished();
	}

	@Override
	public void onReqSuccess(int statusCode, Header[] headers,
			JSONObject response) {
		super.onReqSuccess(statusCode, headers, response);
		Message message = Message.obtain();
		
		// optInt gives 0 when result is absent, so a non-null reply without that key counts as
		// success, carrying empty strings for shareid and liveurl.
		if(response != null && response.optInt("result") == 0) {
			message.what=SHARE_ROAD_SUCCESS;
			Bundle bundle =new Bundle();
			bundle.putString("shareid", response.optString("shareid"));
			bundle.putString("liveurl", response.optString("liveurl"));
			message.obj =bundle;
		} else if(response != null && response.optInt("result") ==1){
			message.obj =response.optString("shareid");
			message.what=SHARE_ROAD_WRONG;
		} else {
			message.what=SHARE_ROAD_FAIL;
		}
		// handleMessage is called directly, so the handler's code runs on this callback's thread
		// instead of being queued to the handler's looper.
		handler.handleMessage(message);
	}


	@Override
	public void onReqFail(int statusCode, Header[] headers,
						  String responseString, Throwable throwable) {
		super.onReqFail(statusCode, headers, responseString, throwable);
		// Transport failures carry no payload and use the same code as a null reply or an
		// unrecognised result.
		handler.handleMessage(handler.obtainMessage(SHARE_ROAD_FAIL));
	}

}
