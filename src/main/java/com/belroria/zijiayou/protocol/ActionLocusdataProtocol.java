/*
 * Posts a live-track request for one zjyId, together with a level and a lastTime string, and
 * reports only the outcome to a Handler. getHttpEntity builds a UTF-8 JSON body from the three
 * constructor values. execute posts that body with a fresh client, and the anonymous
 * JsonHttpResponseHandler maps the reply to ActionLocusdata_SUCCESS or ActionLocusdata_FAILURE. No
 * payload is attached to either message.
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
 * 直播行车轨迹
 * 
 */
public class ActionLocusdataProtocol extends AbstractAsyncProtocol {
	public static final String TAG = "ActionLocusdataProtocol";
	/**
	 * Copied verbatim into the body under the keys zjyid, level and lasttime.
	 */
	private String zjyId;
	private int level;
	private String lastTime;
	/**
	 * Must be non-null, because every reply path that sends a message calls sendMessage on it
	 * without a check.
	 */
	private Handler mHandler;

	public ActionLocusdataProtocol(String zjyId, int level, String lastTime,
			Handler mHandler) {
		super();
		this.zjyId = zjyId;
		this.level = level;
		this.lastTime = lastTime;
		this.mHandler = mHandler;
	}

	@Override
	public String getUrl() {
		return "http://api.drivelive.example/zjy_gps";
	}

	@Override
	public HttpEntity getHttpEntity() {
		// Stays null if put or the UTF-8 entity throws; the exception is only logged.
		HttpEntity entity = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("zjyid", zjyId);
			jsonObject.put("level", level);
			jsonObject.put("lasttime", lastTime);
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
		// The value is in milliseconds, so a stalled request gives up after 10,000 ms.
		client.setTimeout(10000);
		client.post(Deeper.context, getUrl(), getHttpEntity(),
				"application/json", new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// In test-data mode the real reply is dropped and replaced by
						// {"result":0}, so the success branch runs.
						response = mayReturnTestData(response);
						if (response == null
								|| "".equals(response.toString())) {
							return;
						}
						// optInt gives 0 when "result" is missing or not numeric, so such a reply
						// counts as success; 1 and every other value both end in FAILURE.
						int result = response.optInt("result");
						Message msg = Message.obtain();
						if (result == 0) {
							msg.what = ProtocolConstant.ActionLocusdata_SUCCESS;
							mHandler.sendMessage(msg);
						} else if (result == 1) {
							String s = response.optString("msg");
							if (!StringUtils.isEmpty(s)) {
							}
							msg.what = ProtocolConstant.ActionLocusdata_FAILURE;
							mHandler.sendMessage(msg);
						} else {
							// 未指定的错误。服务异常！
							msg.what = ProtocolConstant.ActionLocusdata_FAILURE;
							mHandler.sendMessage(msg);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// 网络问题，无法接入服务器
						Message msg = Message.obtain();
						msg.what = ProtocolConstant.ActionLocusdata_FAILURE;
						mHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// Folds a failure with a JSON body into the string overload, passing ""
						// when nothing was parsed, so both kinds send one FAILURE message.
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
	 * Returns the input unchanged unless DebugTestConfig enables test data for this URL; in that
	 * case it returns a new object holding only result 0.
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
