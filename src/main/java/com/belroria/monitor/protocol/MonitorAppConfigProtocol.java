package com.belroria.monitor.protocol;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one key/value setting for an obdid to popout_app_config and reports back through the
 * handler: what 12030 when the server's result is 0, 12031 for any other result or a request
 * failure.
 */
public class MonitorAppConfigProtocol extends AbstractAsyncProtocol{

	private static final String TAG = "MonitorAppConfigProtocol";

	private String obdid;
	private String token;
	private String key;
	private String value;

	private Handler mHandler;


	public MonitorAppConfigProtocol(String obdid,String token,String key,String value,Handler mHandler) {
		this.mHandler = mHandler;
		this.obdid = obdid;
		this.token = token;
		this.key = key;
		this.value = value;
	}
	@Override
	public String getUrl() {
		return Deeper.host + "popout_app_config";
	}

	@Override
	public HttpEntity getHttpEntity(){
		HttpEntity entity = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("obdid", obdid);
			jsonObject.put("token", token);
			jsonObject.put("key", key);
			jsonObject.put("value", value);
			// log a copy with the token masked
			JSONObject logObject = new JSONObject(jsonObject.toString());
			logObject.put("token", "***");
			MyLog.e(TAG, "getHttpEntity(): json = " + logObject.toString());
			// Built from jsonObject, not the masked copy, so the real token is sent.
			entity = new StringEntityWithoutContentType(jsonObject.toString(), "utf-8");
		} catch (JSONException e) {
			MyLog.printStackTrace(e);
		} catch (UnsupportedEncodingException e) {
			MyLog.printStackTrace(e);
		}
		// Null when building the JSON or the encoding fails.
		return entity;

	}

 	@Override
	public void execute() {

        final AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setTimeout(10000);//10秒
        httpClient.post(Deeper.context, getUrl(), getHttpEntity(), "application/json", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				MyLog.e(TAG, "onSuccess(): response = " + response);
				// A null or empty response sends no message at all, so the handler gets neither
				// code.
				if (response == null || "".equals(response.toString())) {
					return;
				}
				// A missing or non-numeric result reads as -1 and counts as failure.
				int result = response.optInt("result", -1);
				Message message = Message.obtain();
				if (result == 0) {
					message.what = 12030;
					mHandler.sendMessage(message);
				}else{
					message.what = 12031;
					mHandler.sendMessage(message);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Message message = Message.obtain();
				message.what = 12031;
				mHandler.sendMessage(message);
			}

			// Turns a JSON error body into a string, empty when null, so both failure forms end in
			// the 12031 message.
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
								  JSONObject errorResponse) {
				String responseStr = "";
				if (errorResponse != null) {
					responseStr = errorResponse.toString();
				}
				onFailure(statusCode, headers, responseStr, throwable);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}
}
