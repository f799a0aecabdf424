/*
 * Sends a publish request for one camera to Deeper.iCamHost, with a fixed JSON body that sets live
 * to false and eventid to "0". execute posts it with its own AsyncHttpClient. Any success reply,
 * whether JSON or text, becomes MSG_SUCCESS, and any failure becomes MSG_FAIL. Both carry the
 * caller's fromType in arg1. For FROM_TYPE_EXIT no message is sent at all.
 */
package com.belroria.carinternet.protocol;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.utils.MyLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class MonitorLivePublishProtocol extends AbstractAsyncProtocol {

	/**
	 * These values record which user action started the request. The value comes back in
	 * Message.arg1, so one Handler can tell the replies apart.
	 */
	public final static int FROM_TYPE_BACK_CLICK = 1;
	public final static int FROM_TYPE_FRONT_CLICK = 2;
	public final static int FROM_TYPE_REAR_CLICK = 3;
	public final static int FROM_TYPE_EXIT = 4;

	public final static int MSG_SUCCESS = 5000;
	public final static int MSG_FAIL = 5001;
	public final static int RESULT_SUCCESS = 0;
	private Handler mHandler;
	private String cameraId;
	private final static String TAG = "MonitorLPublishProtocol";
	/**
	 * The constructor always overwrites this -1 default.
	 */
	private int fromType = -1;

	public MonitorLivePublishProtocol(Handler handler, String cameraId, int fromType){
		mHandler = handler;
		this.cameraId = cameraId;
		this.fromType = fromType;
	}
	@Override
	public String getUrl() {
		// The camera id goes into the query string without URL encoding.
		return Deeper.iCamHost+"publish?camid="+cameraId;
	}

	@Override
	public HttpEntity getHttpEntity() {
		HttpEntity entity = null;

		try {

			// The body is parsed from a constant string, so the catch block is reached only if
			// that literal stops being valid JSON.
			JSONObject rootJsonObject = new JSONObject("{\"parameters\":{\"live\":false,\"eventid\":\"0\"}}");
			MyLog.d(TAG, "getHttpEntity():"+rootJsonObject.toString());

			// The content type is given separately as "application/json" in the post call below.
			entity = new StringEntityWithoutContentType(rootJsonObject.toString(),"utf-8");

		} catch (Exception e) {
			MyLog.printStackTrace(e);
		}
		return entity;
	}

	@Override
	public void execute(){
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(5000);
		MyLog.d(TAG, "getUrl():"+getUrl());
		MyLog.d(TAG, "getParams():"+getParams());

		// loopj links the request to Deeper.context, which it can use to cancel requests by
		// context.
		client.post(Deeper.context, getUrl(), getHttpEntity(), "application/json", new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				MyLog.d(TAG, "onSuccess Response:"+((response == null)?"Response is null!":response.toString()));
				// Success is decided only by the HTTP outcome. The JSON body is logged and not
				// examined.
				onSuccessHandler();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				MyLog.d(TAG, "onSuccess Response:"+responseString);
				// This overload handles success replies whose body is not parsed as a JSON object
				// or array.
				onSuccessHandler();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				MyLog.d(TAG, "onFailure statusCode:"+statusCode+",Response:"+((errorResponse == null)?"Response is null!":errorResponse.toString()));
				onFailureHandler();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				MyLog.d(TAG, "onFailure statusCode:"+statusCode+",Response:"+responseString);
				onFailureHandler();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				MyLog.d(TAG, "onFinish");
			}

		});
	}

	private void onFailureHandler(){
		Message message = mHandler.obtainMessage();
		message.what = MSG_FAIL;
		message.arg1 = fromType;
		// arg1 is set before the check, but for FROM_TYPE_EXIT the message is never sent.
		if(fromType!=FROM_TYPE_EXIT){
			mHandler.sendMessage(message);
		}
	}
	/**
	 * This overload needs subscribers > 0 to report success. For example, {"subscribers":0} gives
	 * MSG_FAIL, and a missing field reads as -1, which is also MSG_FAIL.
	 */
	private void onSuccessHandler(JSONObject response){
		Message message = mHandler.obtainMessage();
		message.what = MSG_FAIL;
		if(response!=null){
			int subscribers = response.optInt("subscribers", -1);
			if(subscribers > 0){
				message.what = MSG_SUCCESS;
			}
		}
		message.arg1 = fromType;
		if(fromType!=FROM_TYPE_EXIT){
			mHandler.sendMessage(message);
		}
	}

	private void onSuccessHandler(){
		Message message = mHandler.obtainMessage();
		message.what = MSG_SUCCESS;
		message.arg1 = fromType;
		if(fromType!=FROM_TYPE_EXIT){
			mHandler.sendMessage(message);
		}
	}
}
