/*
 * Sends a delete request for one system order and reports the outcome to a Handler.Callback. The
 * constructor stores userid, token and sysOrderNo, getHttpEntity turns them into a JSON body, and
 * the base class's execute sends it and then calls onReqSuccess or onReqFail. A reply with result
 * 0 gives SUCCESS. Any other result gives ERROR with the server's msg in obj, and a transport
 * failure gives FAIL with no obj.
 */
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
 * com.belroria.insurance.protocol<br/>
 * annotation:用来删除系统订单
 */

public class DeleteSysOrderProtocol extends AbstractAsyncProtocol {

	/**
	 * handleMessage is called directly, not posted through a Handler, so it runs on whichever
	 * thread delivers onReqSuccess or onReqFail.
	 */
	private Handler.Callback callback;
	private String userid;
	private String token;
	private String sysOrderNo;
	private static final String TAG = DeleteSysOrderProtocol.class.getSimpleName();

	

	public DeleteSysOrderProtocol(String userid, String token,String sysOrderNo,Handler.Callback callback) {
		this.userid = userid;
		this.token = token;
		this.sysOrderNo = sysOrderNo;
		this.callback = callback;
	}

	/**
	 * 删除系统订单成功
	 */
	public static final int SUCCESS = 0x0672;

	/**
	 * 删除系统订单请求失败
	 */
	public static final int FAIL = 0x0673;

	public static final int ERROR = 0x0674;

	
	
	@Override
	public String getUrl() {
		return "http://api.insurance-app.example/lscx_delsysorder";
	}

	@Override
	public HttpEntity getHttpEntity() {
		// Stays null if building the JSON throws, so the request then gets null instead of a body.
		HttpEntity entity = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", userid);
			jsonObject.put("token", token);
			jsonObject.put("sysOrderNo", sysOrderNo);
			entity = new ByteArrayEntity(jsonObject.toString().getBytes());
		} catch (Exception e) {
			MyLog.printStackTrace(e);
		}
		return entity;
	}

	@Override
	public void onReqFinished() {
		super.onReqFinished();
	}

	@Override
	public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onReqSuccess(statusCode, headers, response);
		MyLog.d(TAG, "response" + response.toString());
		Message message = Message.obtain();
		// optInt returns 0 when "result" is missing or not numeric, so such a reply also counts as
		// SUCCESS.
		if (response.optInt("result") == 0) {
			message.what = SUCCESS;
		} else {
			message.obj = response.optString("msg");
			message.what = ERROR;
		}
		callback.handleMessage(message);
	}

	@Override
	public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		super.onReqFail(statusCode, headers, responseString, throwable);
		Message message = Message.obtain();
		message.what = FAIL;
		callback.handleMessage(message);
	}

	@Override
	public void execute() {
		super.execute();
	}

}
