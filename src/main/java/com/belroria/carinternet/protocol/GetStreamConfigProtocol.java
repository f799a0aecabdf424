/*
 * Reads the stream configuration from a camera on port 18080 and hands the raw JSON to a Handler
 * as GET_WITH_VOICE_STATUS_SUCCESS, or GET_WITH_VOICE_STATUS_FAIL when the request fails. Without
 * an explicit IP, getUrl reads ObdEntity.ip on its first call and keeps it in cameraIP after that.
 */
package com.belroria.carinternet.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.entity.ObdEntity;

import org.apache.http.Header;
import org.json.JSONObject;

public class GetStreamConfigProtocol extends AbstractAsyncProtocol {
	private static final String TAG = GetStreamConfigProtocol.class.getSimpleName();
	private Handler handler;
	private String cameraIP;
	/**
	 * 914 is also GetBthEventListProtocol.MSG_BTH_CAPTURE_NEW, so a handler shared by both cannot
	 * tell the two apart by what alone.
	 */
	public static final int GET_WITH_VOICE_STATUS_SUCCESS = 914;
	public static final int GET_WITH_VOICE_STATUS_FAIL = 915;

	public GetStreamConfigProtocol( Handler handler) {
		super();
		this.handler = handler;
	}
	public GetStreamConfigProtocol( Handler handler, String cameraIP) {
		super();
		this.handler = handler;
		this.cameraIP = cameraIP;
	}

	@Override
	public String getUrl() {
		if (cameraIP == null) {
			cameraIP = ObdEntity.ip;
		}
		return "http://" + cameraIP + ":18080/getstreamcfg";
	}
	

	@Override
	public void onReqFinished() {
		super.onReqFinished();
	}

	@Override
	public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onReqSuccess(statusCode, headers, response);
		Message message = Message.obtain();
		if(response != null) {
			message.what = GET_WITH_VOICE_STATUS_SUCCESS;
			message.obj = response;
		}
		// With a null response the handler still gets a freshly obtained message, with what left
		// at 0 and no obj.
		handler.handleMessage(message);
	}

	@Override
	public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		super.onReqFail(statusCode, headers, responseString, throwable);
		// The handler runs directly on the callback's thread; the message is not queued.
		handler.handleMessage(handler.obtainMessage(GET_WITH_VOICE_STATUS_FAIL));
	}

}
