/*
 * Posts a username and password as JSON to the "login" path of CarApplication.host and reports to
 * a Handler. run makes a blocking POST with a 4 second timeout, so the callbacks run on this
 * thread. A reply that passes the result check goes out as SUCCESS with the JSONObject in obj;
 * otherwise the handler gets FAIL.
 */
package com.belroria.carinternet.thread;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;
import com.belroria.carinternet.CarApplication;
import com.belroria.carinternet.utils.MyLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class UpdateUserInfoThread extends Thread {

    private static final String TAG = UpdateUserInfoThread.class.getSimpleName();
	private String passWord;
	private String userName;
	private Handler handler;
	public final static int SUCCESS = 9985; 
	public final static int FAIL = 9986; 

	
	public UpdateUserInfoThread(String userName, String passWord, Handler handler) {
		super();
		this.userName = userName;
		this.passWord = passWord;
		this.handler = handler;
	}

	/**
	 * Read on each call, so a change to CarApplication.host affects later requests.
	 */
	public String getUrl() {
		return CarApplication.host + "login";
	}

	/**
	 * Builds {"username":...,"password":...} as bytes in the platform default charset. If building
	 * fails, the exception is logged and null is returned.
	 */
	public HttpEntity getHttpEntity() {
		HttpEntity entity = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("username", userName);
			jsonObject.put("password", passWord);
			entity = new ByteArrayEntity(jsonObject.toString().getBytes());
		} catch (Exception e) {
			MyLog.printStackTrace(e);
		}
		return entity;

	}

	@Override
	public void run() {
		// Thread.run does nothing here because no Runnable was given.
		super.run();
		loginAsyncHttpClientPost();
	}


	private void loginAsyncHttpClientPost() {
		SyncHttpClient client = new SyncHttpClient();
		client.setTimeout(4000);
		client.post(CarApplication.context, getUrl(), getHttpEntity(), "application/json", new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// optInt gives 0 when "result" is missing, so that case sends SUCCESS. Any other
				// result sends FAIL.
				if (response != null && response.optInt("result") == 0) {
					Message msg = Message.obtain();
					msg.obj = response;
					msg.what = SUCCESS;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(FAIL);
				}
			}
			
			// The string and JSON object failure overloads send FAIL; failures delivered to the
			// other overloads send nothing.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				handler.sendEmptyMessage(FAIL);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				handler.sendEmptyMessage(FAIL);
			}
		});

	}
}
