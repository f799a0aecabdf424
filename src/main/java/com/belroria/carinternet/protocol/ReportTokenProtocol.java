/*
 * Reports a token for the logged-in user to the "reporttoken" path on Deeper.host, along with the
 * OS name, app version code and package name. getParams builds these five fields as form
 * parameters, and getHttpEntity builds the same five as a UTF-8 JSON body. Whichever of the two
 * the inherited request uses, it carries the same data. Replies are only logged, and no caller is
 * notified.
 */
package com.belroria.carinternet.protocol;

import com.loopj.android.http.RequestParams;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.utils.MyLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class ReportTokenProtocol extends AbstractAsyncProtocol {

	private String token;
	private static final String TAG = "ReportTokenProtocol";
	public static final int REPORTTOKEN_FAIL = 817;
	public static final int REPORTTOKEN_SUCCESS = 818;

	public ReportTokenProtocol(String token){
		this.token = token;
	}

	@Override
	public String getUrl() {
		return Deeper.host+"reporttoken";
	}

	@Override
	public RequestParams getParams() {
		RequestParams params = new RequestParams();
		// Numeric fields are sent as strings, in both the form parameters and the JSON body.
		params.put("userid", String.valueOf(Deeper.curLoginUserId));
		params.put("token", token);
		params.put("os", "android");
		params.put("ver", String.valueOf(Deeper.versionCode));
		params.put("BundleId", Deeper.packageName);

		MyLog.d(TAG, "Request:"+params.toString());
		return params;
	}

	@Override
	public void onReqFinished() {
		super.onReqFinished();
	}

	@Override
	public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onReqSuccess(statusCode, headers, response);
		MyLog.d(TAG, "Response:"+response);
	}

	@Override
	public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		super.onReqFail(statusCode, headers, responseString, throwable);
	}

	@Override
	public HttpEntity getHttpEntity() {
		HttpEntity entity = null;
		try{
			JSONObject jsonObject = new JSONObject();
			// These keys and values mirror getParams. Changing one without the other makes the two
			// encodings send different data.
			jsonObject.put("userid", String.valueOf(Deeper.curLoginUserId));
			jsonObject.put("token", token);
			jsonObject.put("os", "android");
			jsonObject.put("ver", String.valueOf(Deeper.versionCode));
			jsonObject.put("BundleId", Deeper.packageName);

			String req = jsonObject.toString();
			entity = new StringEntityWithoutContentType(req,"utf-8");

			MyLog.d(TAG, "Request:"+req);
		}catch(Exception e){
			// If this fails, the returned entity is null and the exception is logged with the tag.
			MyLog.e(TAG, "getHttpEntity exception!",e);
		}

		return entity;
	}

}
