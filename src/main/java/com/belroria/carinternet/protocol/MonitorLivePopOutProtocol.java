/*
 * Asks for a pop-out stream URL for one camera with a GET to Deeper.gslbHost plus "popout".
 * execute runs its own AsyncHttpClient and does not call super. Each request ends in exactly one
 * Handler message: MSG_SUCCESS with the URL in Message.obj, or MSG_FAIL. JSON and plain-text
 * failures take the same path through onFailureHandler.
 */
package com.belroria.carinternet.protocol;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;

import org.apache.http.Header;
import org.json.JSONObject;

public class MonitorLivePopOutProtocol extends AbstractAsyncProtocol {

	/**
	 * These message codes reach the Handler in Message.what, and only MSG_SUCCESS carries data,
	 * the URL in obj.
	 */
	public final static int MSG_SUCCESS = 4000;
	public final static int MSG_FAIL = 4001;
	public final static int RESULT_SUCCESS = 0;
	private Handler mHandler;
	private String cameraId;
	private final static String TAG = "MonitorLPOutProtocol";

	public MonitorLivePopOutProtocol(Handler handler, String cameraId){
		mHandler = handler;
		this.cameraId = cameraId;
	}
	@Override
	public String getUrl() {
		return Deeper.gslbHost+"popout";
	}

	@Override
	public RequestParams getParams() {
		// A new RequestParams is built on each call, so the log line and the GET each build their
		// own copy with the same values.
		RequestParams rp = new RequestParams();
		rp.put("camid", cameraId);
		rp.put("eventid", 0);
		rp.put("ptype", 1);
		rp.put("mediatype", "flv");

		return rp;
	}

	@Override
	public void execute(){
		AsyncHttpClient client = new AsyncHttpClient();
		// The 5000 ms timeout makes a request to a host that does not answer end in onFailure.
		client.setTimeout(5000);
		MyLog.d(TAG, "getUrl():"+getUrl());
		MyLog.d(TAG, "getParams():"+getParams());

		client.get(getUrl(), getParams(), new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				MyLog.d(TAG, "onSuccess Response:"+((response == null)?"Response is null!":response.toString()));
				Message message = mHandler.obtainMessage();
				// MSG_FAIL is the default, so any path that finds no usable URL still sends one
				// message.
				message.what = MSG_FAIL;
				if(response!=null){
					// A missing result key yields -1 and is a failure. For example, {"result":2}
					// leaves what as MSG_FAIL and obj as null.
					int result = response.optInt("result", -1);
					if(result == RESULT_SUCCESS){
						String url = response.optString("url");
						if(StringUtils.isValid(url)){
							message.what = MSG_SUCCESS;
							message.obj = url;
						}else {
							message.what = MSG_FAIL;
						}
					}
				}
				mHandler.sendMessage(message);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				MyLog.d(TAG, "onFailure statusCode:"+statusCode+",Response:"+((errorResponse == null)?"Response is null!":errorResponse.toString()));
				// Both failure overloads end in onFailureHandler, so an error body in JSON or in
				// text gives the same MSG_FAIL.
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

	/**
	 * obtainMessage sets mHandler as the target of the message it returns.
	 */
	private void onFailureHandler(){
		Message message = mHandler.obtainMessage();
		message.what = MSG_FAIL;
		mHandler.sendMessage(message);
	}
}
