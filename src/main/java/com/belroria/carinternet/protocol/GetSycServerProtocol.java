/*
 * Fetches the upload address for one SycData record. A blocking POST carries a JSON body with the
 * stored user's obdid and userid plus the stream type. The returned uploadurl is written into the
 * record, and the record is then handed to the GetServerCallback. Callers must call setSycData
 * before execute, because without a record the reply is dropped. Failures and a missing uploadurl
 * produce no callback, and the class implements every AsyncProtocol member itself instead of
 * extending the abstract base.
 */
package com.belroria.carinternet.protocol;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.belroria.carinternet.CarApplication;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.SycData;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.net.task.SycDataTask;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/*
* 流程所用的上传数据地址获取协议
* */
public class GetSycServerProtocol implements AsyncProtocol {
	private static final String TAG = "GetSycServerProtocol";
	public static final int MSG_REQUEST_SUCCESS = 9200;	
	public static final int MSG_REQUEST_FAIL = -1;

	/**
	 * Sent as stype in the body; this class does not interpret it.
	 */
	private int type;
	private SycData sycData;
	private SycDataTask.GetServerCallback callback;
	public GetSycServerProtocol(int type, SycDataTask.GetServerCallback callback) {
		this.callback = callback;
		this.type = type;
	}
	@Override
	public String getUrl() {
		return "http://t.carnet.example/getserver";
	}

	@Override
	public RequestParams getParams() {
		return null;
	}

	@Override
	public HttpEntity getHttpEntity() {
		// Stays null if building the JSON or the entity throws, and execute then posts with a null
		// entity.
		HttpEntity entity = null;
		User user = UserDao.getUser();
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("obdid", user.obdid);
			jsonObject.put("token", "token");
			// Concatenating with an empty string turns userid into its string form, so the body
			// holds a JSON string whatever the field's type.
			jsonObject.put("userid", "" + user.userid);
			jsonObject.put("stype", type);
			jsonObject.put("remark", "为“享”乐而生。");
			entity = new StringEntityWithoutContentType(jsonObject.toString(), "utf-8");

		} catch (JSONException e) {
			MyLog.printStackTrace(e);
		} catch (UnsupportedEncodingException e) {
			MyLog.printStackTrace(e);
		}
		return entity;
	}

	@Override
	public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
		try {
			// The record reference set by setSycData is changed in place, and that same object
			// goes to sycReport.
			if (sycData != null) {
				String uploadUrl = response.getString("uploadurl");
				sycData.uploadUrl =  uploadUrl;
				callback.sycReport(sycData);
			}

		} catch (JSONException e) {
			MyLog.printStackTrace(e);
		}
	}

	public void setSycData(SycData sycData) {
		this.sycData = sycData;
	}

	@Override
	public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
	}

	@Override
	public void onReqFinished() {

	}

	@Override
	public Header[] getHeader() {
		return null;
	}
	
	JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			onReqSuccess(statusCode, headers, response);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			onReqFail(statusCode, headers, responseString, throwable);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			String responseContent = "Response Content empty!";
			if(errorResponse != null && StringUtils.isValid(errorResponse.toString())){
				responseContent = errorResponse.toString();
			}
			onReqFail(statusCode, headers, responseContent, throwable);
		}
	};

	@Override
	public void execute() {
		// SyncHttpClient runs the request on the calling thread, so execute blocks for up to the
		// 10 second timeout, and responseHandler's callbacks have run before it returns.
		SyncHttpClient httpClient = new SyncHttpClient();
		httpClient.setTimeout(10 * 1000);
		httpClient.post(CarApplication.context, getUrl(), getHttpEntity(), "application/x-www-form-urlencoded", responseHandler);
	}
}
