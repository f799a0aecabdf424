/*
 * Posts a request for live real-time data for one zjyId and reports only the outcome, success or
 * failure, to a Handler. The JSON body carries just zjyid. execute posts it with a fresh client. A
 * result of 0 becomes ActionRealtime_SUCCESS, and any other result or a transport failure becomes
 * ActionRealtime_FAILURE. No reply data is copied into the messages.
 */
package com.belroria.zijiayou.protocol;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.zijiayou.DebugTestConfig;
import com.belroria.zijiayou.constant.ProtocolConstant;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播的实时数据
 * 
 */
public class ActionRealtimeProtocol extends AbstractAsyncProtocol {
	private static final String TAG = "ActionRealtimeProtocol";
	private String zjyId;
	/**
	 * Every outcome message goes here, so it must not be null once the request is sent.
	 */
	private Handler mHandler;

	public ActionRealtimeProtocol(String zjyId, Handler mHandler) {
		super();
		this.zjyId = zjyId;
		this.mHandler = mHandler;
	}

	@Override
	public String getUrl() {
		return "http://api.drivelive.example/zjy_rt";
	}

	@Override
	public HttpEntity getHttpEntity() {
		// Returned as null when put or the UTF-8 entity throws, after the exception is logged.
		HttpEntity entity = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("zjyid", zjyId);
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
		// The value is in milliseconds: 10,000 ms.
		client.setTimeout(10000);
		client.post(Deeper.context, getUrl(), getHttpEntity(),
				"application/json", new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// When test data is on for this URL, the server reply is discarded and
						// {"result":0} is used, so the handler always sees SUCCESS.
						response = mayReturnTestData(response);
						if (response == null
								|| "".equals(response.toString())) {
							return;
						}
						// optInt falls back to 0 when "result" is absent or not a number, so such
						// a reply is treated as success.
						int result = response.optInt("result");
						Message msg = Message.obtain();
						if (result == 0) {
							msg.what = ProtocolConstant.ActionRealtime_SUCCESS;
							mHandler.sendMessage(msg);
						} else if (result == 1) {
							String s = response.optString("msg");
							if (!StringUtils.isEmpty(s)) {
							}
							// The server's msg is read above but is not forwarded; the handler
							// gets only the what code.
							msg.what = ProtocolConstant.ActionRealtime_FAILURE;
							mHandler.sendMessage(msg);
						} else {
							// 未指定的错误。服务异常！
							msg.what = ProtocolConstant.ActionRealtime_FAILURE;
							mHandler.sendMessage(msg);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// 网络问题，无法接入服务器
						Message msg = Message.obtain();
						msg.what = ProtocolConstant.ActionRealtime_FAILURE;
						mHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// Funnels a failure with a JSON error body into the string overload above,
						// substituting "" when no body was parsed, so both failure kinds send the
						// same message.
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
	 * Gives back the argument unless DebugTestConfig enables test data for this URL, in which case
	 * it returns a new object with only result set to 0.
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
