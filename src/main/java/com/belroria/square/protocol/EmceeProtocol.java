/*
 * Sends an action about an id of a given type, together with the acting userid and a target uid,
 * and reports the outcome to a Handler. Three result codes are used: SUCCESS for result 0, ERROR
 * with the server's msg for any other result, and FAIL when the request itself fails. The URL is
 * built by appending a path to Deeper.host, so it follows whatever host that field holds when the
 * request runs.
 */
package com.belroria.square.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class EmceeProtocol extends AbstractAsyncProtocol {

	private static final String TAG = EmceeProtocol.class.getSimpleName();

	public static final int SUCCESS = 500;
	public static final int FAIL = 501;
	/**
	 * Lets the receiver tell a server rejection (ERROR, with a message) apart from a transport
	 * failure (FAIL, without one).
	 */
	public static final int ERROR = 502;

	private String id;
	private int type;

	private String userid;
	private Handler handler;

	private int action;
	private String uid;

	public EmceeProtocol(String id, String userid, int type, int action, String uid, Handler handler) {
		this.id = id;
		this.type = type;
		this.userid = userid;
		this.handler = handler;
		this.action = action;
		this.uid = uid;
	}

	@Override
	public String getUrl() {
		// The path is appended with no separator, so Deeper.host must end with any slash it needs.
		return Deeper.host + "plaza_emcee";
	}

	@Override
	public HttpEntity getHttpEntity() {
		HttpEntity httpEntity = null;
		try {
			JSONObject json = new JSONObject();
			json.put("id", id);
			json.put("type", type);
			json.put("userid", userid);
			json.put("token", "token");
			json.put("action", action);
			json.put("uid", uid);
			httpEntity = new ByteArrayEntity(json.toString().getBytes());
		} catch (Exception e) {
			MyLog.printStackTrace(e);
		}

		return httpEntity;
	}

	@Override
	public void onReqFinished() {
		super.onReqFinished();
	}

	@Override
	public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onReqSuccess(statusCode, headers, response);

		Message message = Message.obtain();
		// A missing or non-numeric "result" counts as success.
		if (response.optInt("result") == 0) {
			// 成功
			message.what = SUCCESS;
		} else {
			// optString yields "" when "msg" is absent.
			message.obj = response.optString("msg");
			message.what = ERROR;
		}
		// handler is not null-checked, so the caller must supply one.
		handler.sendMessage(message);

	}

	@Override
	public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		super.onReqFail(statusCode, headers, responseString, throwable);

		Message message = Message.obtain();
		message.what = FAIL;
		handler.sendMessage(message);
	}

	@Override
	public void execute() {
		super.execute();
	}

}
