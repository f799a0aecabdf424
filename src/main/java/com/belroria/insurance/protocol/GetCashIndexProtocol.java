/*
 * Requests account data for a user and passes it to a Handler as a MyAccontEntity. getHttpEntity
 * posts userid and a fixed token string as JSON, and the base class's execute sends it and then
 * calls onReqSuccess or onReqFail. Result 0 parses the whole reply with MyAccontEntity.fromJSON
 * and sends it as obj with SUCCESS (500). Any other result, or a transport failure, sends FAIL
 * (501) without obj.
 */
package com.belroria.insurance.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.insurance.entity.MyAccontEntity;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

/**
 * com.belroria.insurance.protocol<br/>
 * annotation :获取提现首页信息
 */

public class GetCashIndexProtocol extends AbstractAsyncProtocol {
	private String TAG = "GetCashIndexProtocol";
	private String userid;
	/**
	 * 请求成功时候返回的state码
	 */
	public static final int SUCCESS = 500;
	/**
	 * 请求失败时候返回的state码
	 */
	public static final int FAIL = 501;
	private Handler mHandler;

	public GetCashIndexProtocol(String userid,Handler mHandler) {
		this.userid = userid;
		this.mHandler = mHandler;

	}

	@Override
	public String getUrl() {
		return "http://api.insurance-app.example/atb_getcashindex";
	}

	@Override
	public HttpEntity getHttpEntity() {
		// Returns null if building the JSON throws, and getBytes uses the platform default
		// charset.
		HttpEntity entity = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", userid);
			jsonObject.put("token", "token");
			MyLog.d(TAG, "jsonObject= " + jsonObject.toString());
			entity = new ByteArrayEntity(jsonObject.toString().getBytes());
		} catch (Exception e) {
			MyLog.printStackTrace(e);
		}
		return entity;
	}

	@Override
	public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onReqSuccess(statusCode, headers, response);
		MyLog.d(TAG, "onReqSuccess: " + response);
		Message message = Message.obtain();
		// optInt gives 0 when "result" is missing or not numeric, which takes the success branch.
		int result = response.optInt("result");
		switch (result) {
		case 0:
			// The entity is built from the top-level reply, not from a nested object, so its
			// fields must sit at the root of the JSON.
			MyAccontEntity myAccontEntity = MyAccontEntity.fromJSON(response);
			message.obj = myAccontEntity;
			message.what = SUCCESS;
			break;
		// Any non-zero result falls here, and no msg text is passed on.
		case 1:
		default:
			message.what = FAIL;
			break;
		}
		mHandler.sendMessage(message);

	}

	@Override
	public void onReqFinished() {
		super.onReqFinished();
	}

	@Override
	public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		super.onReqFail(statusCode, headers, responseString, throwable);
		MyLog.d(TAG, "onReqFail: " + throwable);
		Message message = Message.obtain();
		message.what = FAIL;
		mHandler.sendMessage(message);
	}

	@Override
	public void execute() {
		super.execute();
	}
}
