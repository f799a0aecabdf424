/*
 * Asks the server for the camera ids bound to the stored user's obdid and reports the outcome to
 * the handler as one Message. On success, obj is a Set of the non-empty ids. A network error, a
 * result other than 0 or a missing camid array all produce MSG_REQ_FAIL.
 */
package com.belroria.monitor.protocol;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;

import java.util.HashSet;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取 CAMERA ID
 * 
 */
public class GetCameraIdProtocol extends AbstractAsyncProtocol {
	private static final String TAG = "GetCameraIdProtocol";

	public static final int MSG_REQ_SUCCESS = 10010;
	public static final int MSG_REQ_FAIL = 10011;

	private Handler mHandler;

	/**
	 * Get Camera Id
	 * 
	 * @param handler
	 */
	public GetCameraIdProtocol(Handler handler) {
		// Every callback sends to this handler, so it must not be null.
		mHandler = handler;
	}

	/**
	 * 
	 * @return Request URL
	 */
	@Override
	public String getUrl() {
		return Deeper.host + "getcamid";
	}

	@Override
	public RequestParams getParams() {
		RequestParams rp = new RequestParams();
		User user = UserDao.getUser();
		// With no stored user the request is sent without an obdid.
		if (null != user) {
			rp.put("obdid", user.obdid);
		}
		return rp;
	}

	@Override
	public void execute() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(5000);
		client.get(getUrl(), getParams(),
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						MyLog.d(TAG, "onSuccess(): response = " + response);
						Set<String> cameraIdSet = new HashSet<String>();
						Message msg = Message.obtain();
						// The message defaults to failure. It switches to success only when result
						// is 0 and camid is an array. An empty array still succeeds, with an empty
						// set.
						msg.what = MSG_REQ_FAIL;
						// A missing result key reads as -1 and is treated as failure.
						int result = response.optInt("result", -1);
						if (0 == result) {
							JSONArray camArray = response.optJSONArray("camid");
							if (camArray != null) {
								for (int i = 0; i < camArray.length(); i++) {
									String camId = camArray.optString(i);
									// Empty ids are skipped, and duplicate ids collapse into one
									// entry of the set.
									if (StringUtils.isEmpty(camId)) {
										Log.d(TAG, "CameraId is invalid");
									} else {
										cameraIdSet.add(camId);
									}
								}
								msg.obj = cameraIdSet;
								msg.what = MSG_REQ_SUCCESS;
							}
						}
						mHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						MyLog.e(TAG, "onFailure(): response = "
								+ responseString, throwable);
						Message msg = Message.obtain();
						msg.what = MSG_REQ_FAIL;
						mHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						MyLog.e(TAG, "onFailure(): response = " + errorResponse,
								throwable);
						// JSON error bodies are routed to the string overload, so each failure
						// sends exactly one fail message.
						onFailure(statusCode, headers, null != errorResponse ? errorResponse.toString() : "",
								throwable);
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});

	}
}
