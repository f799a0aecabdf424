/*
 * Sends userid and mobile as form-style RequestParams, not a JSON body, and reports the reply to a
 * Handler as a Message. The base class's execute performs the request and then calls onReqSuccess
 * or onReqFail. A null reply or a transport failure gives GET_Trial_FAIL with no obj, and a
 * non-zero result gives GET_Trial_FAIL with msg in obj. Result 0 gives GET_Trial_SUCCESS carrying
 * a DevTrialEntity built from the whole reply.
 */
package com.belroria.insurance.protocol;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.RequestParams;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.insurance.entity.DevTrialEntity;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * com.belroria.insurance.protocol<br/>
 * annotation :申请插件协议
 */

public class DevTrlalProtocol extends AbstractAsyncProtocol {

	
	
	
	private  int UserID;
	private Handler handler;

	public static final int GET_Trial_SUCCESS = 0x32a;
	public static final int GET_Trial_FAIL = 0x32b;
	private String mobile;
	private static final String TAG = DevTrlalProtocol.class.getSimpleName();

	public DevTrlalProtocol(int UserID,String mobile ,Handler handler) {
		
		this.UserID = UserID;
		this.mobile = mobile;
		this.handler = handler;
	
	}

	@Override
	public String getUrl() {
		return "http://api.insurance-app.example/atb_devtrial";
	}

	@Override
	public RequestParams getParams() {
		RequestParams rp = new RequestParams();
		rp.put("userid",UserID );
		rp.put("mobile", mobile);
		
		return rp;
	}

	@Override
	public void onReqFinished() {
		super.onReqFinished();
	}

	@Override
	public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onReqSuccess(statusCode, headers, response);
		MyLog.d(TAG, "onReqSuccess: " + response);
		Message message = Message.obtain();

		// The null check runs before optInt, and the early return keeps the switch from ever
		// seeing a null reply.
		if (null == response) {
			message.what = GET_Trial_FAIL;
			handler.sendMessage(message);
			return;
		}
		// A missing or non-numeric "result" reads as 0 here, so it takes the success case and
		// DevTrialEntity.fromJSON parses whatever fields the reply holds.
		switch (response.optInt("result"))
	{
			case 0:
				DevTrialEntity devTrialEntity = DevTrialEntity.fromJSON(response);
				message.obj = devTrialEntity;
				message.what = GET_Trial_SUCCESS;
			break;
			default:
				message.obj = response.optString("msg");
				message.what = GET_Trial_FAIL;
				break;

		}
		// Either branch leaves obj set, a DevTrialEntity on success or the msg string on failure,
		// so the Handler must check what before casting obj.
		handler.sendMessage(message);
	}

	@Override
	public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		super.onReqFail(statusCode, headers, responseString, throwable);
		Message message = Message.obtain();
		message.what = GET_Trial_FAIL;
		handler.sendMessage(message);
	}

	@Override
	public void execute() {
		super.execute();
	}
}
