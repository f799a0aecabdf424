/*
 * Posts a query for live tracks around a location within a radius for one zjyId, and reports the
 * outcome to a Handler. getHttpEntity builds and logs a UTF-8 JSON body of zjyid, location and
 * radius, and execute posts it. The reply is read twice: once raw for the numeric result, and once
 * parsed into CommonResult for its msg. Only a result-1 failure carries that msg in obj. Success
 * and every other failure send no payload.
 */
package com.belroria.zijiayou.protocol;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.JsonUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.zijiayou.DebugTestConfig;
import com.belroria.zijiayou.protocol.serverRetObj.CommonResult;
import com.belroria.zijiayou.constant.ProtocolConstant;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视界内直播行车轨迹
 * 
 */
public class ActionLocusdataQueryProtocol extends AbstractAsyncProtocol {
	private String zjyId;
	/**
	 * Sent as-is under "location"; this class does not check its format.
	 */
	private String location;
	private int radius;
	
	private static final String TAG = "ActionLocusdataQuertProtocol";
	
	/**
	 * Must be non-null, because each reply path that sends a message uses it without a check.
	 */
	private Handler mHandler;

	public ActionLocusdataQueryProtocol(String zjyId, String location, int radius, Handler mHandler) {
		super();
		this.zjyId = zjyId;
		this.location = location;
		this.radius = radius;
		this.mHandler = mHandler;
	}

	@Override
	public String getUrl() {
		return "http://api.drivelive.example/zjy_qgps";
	}

	@Override
	public HttpEntity getHttpEntity() {
		// Stays null if building the JSON or the UTF-8 entity throws; the error is only logged.
		HttpEntity entity = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("zjyid", zjyId);
			jsonObject.put("location", location);
			jsonObject.put("radius", radius);
			// Logs the full request body at error level on every call.
			MyLog.e(TAG, "getHttpEntity(): json = " + jsonObject.toString());
			entity = new StringEntityWithoutContentType(jsonObject.toString(),
					"utf-8");
		} catch (JSONException e) {
			MyLog.printStackTrace(e);
		} catch (UnsupportedEncodingException e) {
			MyLog.printStackTrace(e);
		}
		return entity;
	}

	@Override
	public void execute() {
		// Create an HTTP client
		AsyncHttpClient client = new AsyncHttpClient();
		// The value is in milliseconds, which gives a 10-second limit.
		client.setTimeout(10000);
		client.post(Deeper.context, getUrl(), getHttpEntity(),
				"application/json", new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// When test data is enabled for this URL, the reply becomes {"result":0},
						// so SUCCESS is sent no matter what the server returned.
						response = mayReturnTestData(response);
						if (response == null
								|| "".equals(response.toString())) {
							return;
						}
						// This object is parsed before the branch runs, but only the result == 1
						// branch reads it.
						CommonResult retObj = JsonUtil.fromJson(response,
								CommonResult.class);
						// A missing or non-numeric "result" reads as 0, which counts as success.
						int result = response.optInt("result");
						Message msg = Message.obtain();
						if (result == 0) {
							msg.what = ProtocolConstant.ActionLocusdataQuery_SUCCESS;
							mHandler.sendMessage(msg);
						} else if (result == 1) {
							String s = response.optString("msg");
							if (!StringUtils.isEmpty(s)) {
							}
							msg.what = ProtocolConstant.ActionLocusdataQuery_FAILURE;
							// The server's text travels in obj only on this branch; the else
							// branch below leaves obj null.
							msg.obj = retObj.msg;
							mHandler.sendMessage(msg);
						} else {
							// 未指定的错误。服务异常！
							msg.what = ProtocolConstant.ActionLocusdataQuery_FAILURE;
							mHandler.sendMessage(msg);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// 网络问题，无法接入服务器
						Message msg = Message.obtain();
						msg.what = ProtocolConstant.ActionLocusdataQuery_FAILURE;
						mHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// Routes a failure with a JSON body into the string overload, passing ""
						// when no body was parsed.
						onFailure(statusCode, headers,
								errorResponse != null ? errorResponse
										.toString() : "", throwable);

					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}
	
	/**
	 * Swaps in a minimal {"result":0} reply only when DebugTestConfig reports test data for this
	 * URL; otherwise it returns the argument untouched.
	 */
	private JSONObject mayReturnTestData(JSONObject jsonObject) {
		if (DebugTestConfig.isUseTestData(getUrl())) {
			jsonObject = new JSONObject();
			try {
				jsonObject.put("result", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonObject;
	}
}
