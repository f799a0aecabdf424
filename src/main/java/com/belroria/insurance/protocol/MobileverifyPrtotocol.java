package com.belroria.insurance.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

/**
 * 校验手机号能否绑定：SUCCESS 的 arg1 为 bindFlag（大于0可用）
 */
public class MobileverifyPrtotocol extends AbstractAsyncProtocol {
	private String TAG = MobileverifyPrtotocol.class.getSimpleName();
	public static final int SUCCESS = 2000;
	public static final int FAIL = -5000;
	private Handler mHandler;
	private String userID;
	private String mobile;

	public MobileverifyPrtotocol(Handler handler, String userID, String mobile) {
		this.mHandler = handler;
		this.userID = userID;
		this.mobile = mobile;
	}

	@Override
	public String getUrl() {
		return "http://api.carlink.example/atb_mobileverify";
	}

	@Override
	public HttpEntity getHttpEntity() {
		HttpEntity entity = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", userID);
			jsonObject.put("token", "token");
			jsonObject.put("mobile", mobile);
			entity = new ByteArrayEntity(jsonObject.toString().getBytes());
			MyLog.d(TAG, "jsonObject=" + jsonObject.toString());
		} catch (Exception e) {
			MyLog.printStackTrace(e);
		}
		return entity;
	}

	@Override
	public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onReqSuccess(statusCode, headers, response);
		MyLog.d(TAG, "onReqSuccess: " + response);
		Message msg = Message.obtain();
		if (response.optInt("result") == 0) {
			msg.what = SUCCESS;
			msg.arg1 = response.optInt("bindFlag");
		} else {
			msg.what = FAIL;
			msg.obj = response.optString("msg");
		}
		mHandler.sendMessage(msg);
	}

	@Override
	public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable error) {
		super.onReqFail(statusCode, headers, responseString, error);
		MyLog.d(TAG, "onReqFail: " + responseString);
		Message msg = Message.obtain();
		msg.what = FAIL;
		mHandler.sendMessage(msg);
	}
}
