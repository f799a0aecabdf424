/*
 * Fetches a user's "reality" status from the server and writes it into the locally stored User. A
 * zero result copies the value into the User held by UserDao and sends SUCCESS without a payload,
 * so receivers read the new status from the stored user. A non-zero result sends FAIL with the
 * server's msg string, and a transport failure sends FAIL with no obj.
 */
package com.belroria.insurance.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class GetGreStatusProtocol extends AbstractAsyncProtocol {

	private String userid;
	private String TAG = GetGreStatusProtocol.class.getSimpleName();
	/**
	 * The handler switches on these what codes.
	 */
	public static final int SUCCESS = 8010, FAIL = 8011;
	private Handler mHandler;

	public GetGreStatusProtocol(String userid, Handler mHandler) {
		super();
		this.userid = userid;
		this.mHandler = mHandler;
	}

	@Override
	public String getUrl() {
		return "https://api.vehicle.example/lscx_get_policyinfo";
	}

	@Override
	public HttpEntity getHttpEntity() {
		HttpEntity httpEntity = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", userid);
			jsonObject.put("token", "token");
			MyLog.d(TAG, "jsonObject= " + jsonObject.toString());
			httpEntity = new ByteArrayEntity(jsonObject.toString().getBytes());
		} catch (Exception e) {
			MyLog.printStackTrace(e);
		}
		// Null when building the JSON throws, because the exception is only logged.
		return httpEntity;
	}

	@Override
	public void onReqSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
		super.onReqSuccess(statusCode, headers, jsonObject);
		MyLog.d(TAG, "onReqSuccess: " + jsonObject);
		Message message = Message.obtain();
		// optInt defaults to 0, so a response without "result" counts as success.
		int result = jsonObject.optInt("result");
		if (result == 0) {
			// A missing "reality" field reads as 0 and overwrites the stored value.
			int status = jsonObject.optInt("reality");
			User user = UserDao.getUser();
			// With no stored user, the status is dropped but SUCCESS is still sent.
			if (user != null) {
				user.reality = status;
				UserDao.updateUser(user);
			}
			// obj stays null, so the updated value is only reachable through UserDao.
			message.what = SUCCESS;
		} else {
			message.what = FAIL;
			String msg = jsonObject.optString("msg");
			// optString yields "" rather than null when msg is absent.
			message.obj = msg;
		}
		mHandler.sendMessage(message);
	}

	@Override
	public void onReqFinished() {
		super.onReqFinished();
	}

	@Override
	public void onReqFail(int statusCode, Header[] headers, String s, Throwable throwable) {
		super.onReqFail(statusCode, headers, s, throwable);
		MyLog.d(TAG, "onReqFail: " + throwable);
		Message message = Message.obtain();
		// No obj is set, unlike the server-error branch above.
		message.what = FAIL;
		mHandler.sendMessage(message);
	}

	@Override
	public void execute() {
		super.execute();
	}

}
