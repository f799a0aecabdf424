/*
 * Fetches one named configuration value for a user from the host's getconfig endpoint and posts
 * the outcome to a Handler. execute sends an asynchronous GET with userid, token and name. The
 * type given to the constructor is never sent; every message echoes it in arg1, so a receiver
 * handling several of these can match replies. Result 0 gives MonitorGetConfig_SUCCESS with the
 * value string. Any other result gives MonitorGetConfig_FAILURE with the server's msg, and a
 * transport failure gives it with the requested name.
 */
package com.belroria.carinternet.protocol;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.utils.MyLog;

import org.apache.http.Header;
import org.json.JSONObject;

public class GetConfigProtocol extends AbstractAsyncProtocol {
	private static final String TAG = GetConfigProtocol.class.getSimpleName();
	private Handler mHandler;
	public static final String TELL = "sos_tel";
	public static final String SHARE_TIME = "sharelive_timelen";

	private String userid, token, name;
	private int type;
	public static final int MonitorGetConfig_SUCCESS = 2020;
	public static final int MonitorGetConfig_FAILURE = 2021;
	public GetConfigProtocol(String userid, String token, String name, int type, Handler mHandler) {
		super();
		this.mHandler = mHandler;
		this.userid=userid;
		this.token=token;
		this.name=name;
		this.type = type;

	}

	@Override
	public String getUrl() {
		return Deeper.host+ "getconfig";
	}
	

	@Override
	public RequestParams getParams() {
		RequestParams rp = new RequestParams();
		rp.put("userid", userid);
		rp.put("token", token);
		rp.put("name", name);
		return rp;
	}

	@Override
	public void execute() {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setTimeout(10000);
		MyLog.d(TAG, "getUrl()=" + getUrl()+"?"+getParams());
		httpClient.get(getUrl(),getParams(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				MyLog.d(TAG, "onSuccess(): response = " + response);
				// A null or empty body sends no message at all.
				if (response != null && !"".equals(response.toString())) {
					// A missing result defaults to -1 and so takes the failure branch.
					int result = response.optInt("result", -1);
					Message message = Message.obtain();
					message.arg1 = type;
					if (result ==0){
						String value = response.optString("value");
						message.what = MonitorGetConfig_SUCCESS;
						message.obj = value;
						mHandler.sendMessage(message);
					} else {
						message.obj = response.optString("msg");
						message.what = MonitorGetConfig_FAILURE;
						mHandler.sendMessage(message);
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
								  JSONObject jsonObject) {
				// Routes the JSON-body failure to the string overload so both failure paths send
				// the same message; a null body becomes an empty string.
				onFailure(statusCode, headers, jsonObject != null ? jsonObject.toString() : "", throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				MyLog.d(TAG, "onFailure(): "+ throwable);
				Message message = Message.obtain();
				message.what = MonitorGetConfig_FAILURE;
				message.arg1 = type;
				// Here obj is the requested name, whereas a server-side failure puts the server's
				// msg text in obj. Both are Strings but mean different things.
				message.obj = name;
				mHandler.sendMessage(message);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

		});

	}
}
