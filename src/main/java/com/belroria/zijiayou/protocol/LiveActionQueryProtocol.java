/*
 * Queries the server for several activities at once and delivers the parsed result to a Handler.
 * getHttpEntity writes the ids into a JSON array by string formatting, and execute posts it. On
 * result 0, the whole reply is mapped onto the nested retObj type, an activity list plus a server
 * time, and sent as LiveActionQuery_SUCCESS. Result 1 sends FAILURE with the server msg, read
 * through CommonResult. Other results and transport failures send FAILURE with no obj. Request
 * bodies, replies and failures are all logged.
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
import com.belroria.zijiayou.entity.LiveActionDynamicInfo;
import com.belroria.zijiayou.protocol.serverRetObj.CommonResult;
import com.belroria.zijiayou.constant.ProtocolConstant;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询活动信息
 * 
 */
public class LiveActionQueryProtocol extends AbstractAsyncProtocol {

	/**
	 * Must be non-null, because the for-each in getHttpEntity reads it directly.
	 */
	private String[] zjyIds;

	private static final String TAG = "LiveActionQueryProtocol";

	private Handler mHandler;

	public LiveActionQueryProtocol(String[] idS, Handler mHandler) {
		super();
		this.zjyIds = idS;
		this.mHandler = mHandler;
	}

	@Override
	public String getUrl() {
		return "http://api.drivelive.example/zjy_query";
	}

	@Override
	public HttpEntity getHttpEntity() {
		// No JSONObject is used here, so only the UTF-8 entity can fail; in that case null is
		// returned.
		HttpEntity entity = null;
		try {
			// ids are joined by hand into a JSON array body
			StringBuilder sb = new StringBuilder();
			// Each id is appended verbatim after a comma and is not quoted, so it must already be
			// valid JSON text; for {"7","9"} the builder holds ",7,9".
			for (String id : zjyIds) {
				sb.append(",").append(id);
			}

			// substring(1) drops the leading comma, giving {"zjyids":[7,9]}; an empty array gives
			// {"zjyids":[]}.
			String jsonStr = String
					.format("{\"zjyids\":[%s]}", sb.length() > 0 ? sb.substring(1) : "");
			MyLog.e(TAG, "getHttpEntity(): jsonStr = " + jsonStr);

			entity = new StringEntityWithoutContentType(jsonStr, "utf-8");

		} 
		catch (UnsupportedEncodingException e) {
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
						// In test-data mode the reply becomes just {"result":0}, so SUCCESS is
						// sent with a retObj parsed from an object that has no list or time keys.
						response = mayReturnTestData(response);
						MyLog.e(TAG, "onSuccess(): response = " + response);
						if (response == null
								|| "".equals(response.toString())) {
							return;
						}
						CommonResult retObj = JsonUtil.fromJson(response,
								CommonResult.class);
						// A missing or non-numeric "result" reads as 0 and takes the success
						// branch.
						int result = response.optInt("result");
						Message msg = Message.obtain();
						if (result == 0) {
							// 查询信息成功
							msg.what = ProtocolConstant.LiveActionQuery_SUCCESS;
							// retObj.class names the nested static type below, not the local
							// CommonResult variable, because a class literal accepts only a type
							// name.
							msg.obj = JsonUtil.fromJson(response, retObj.class);
							mHandler.sendMessage(msg);
						} else if (result == 1) {
							String s = response.optString("msg");
							if (!StringUtils.isEmpty(s)) {
							}
							msg.what = ProtocolConstant.LiveActionQuery_FAILURE;
							// Only this failure branch fills obj; the else branch leaves it null.
							msg.obj = retObj.msg;
							mHandler.sendMessage(msg);
						} else {
							// 未指定的错误。服务异常！
							msg.what = ProtocolConstant.LiveActionQuery_FAILURE;
							mHandler.sendMessage(msg);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// 网络问题，无法接入服务器
						MyLog.e(TAG, "onFailure(): response = "
								+ responseString, throwable);
						Message msg = Message.obtain();
						msg.what = ProtocolConstant.LiveActionQuery_FAILURE;
						mHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						MyLog.e(TAG, "onFailure(): response = " + errorResponse,
								throwable);
						// After logging, this hands off to the string overload with "" for a
						// missing body, so only one FAILURE message is sent.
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

	/**
	 * The shape of a successful reply: public fields named after the reply's list and time keys,
	 * filled by JsonUtil.fromJson and sent as msg.obj.
	 */
	public static class retObj {
		/**
		 * 活动信息列表
		 */
		public LiveActionDynamicInfo[] list;
		/**
		 * 服务器时间
		 */
		public String time;
	}

}
