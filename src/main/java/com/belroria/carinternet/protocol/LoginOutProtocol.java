/*
 * Sends a username and password as a JSON body to the "loginout" path on CarApplication.host and
 * reports the outcome to the caller's Handler as a bare message code. A reply with result 0 sends
 * what 200, while result 1 or a failed request sends 201.
 */
package com.belroria.carinternet.protocol;

import android.os.Handler;

import com.belroria.carinternet.CarApplication;
import com.belroria.carinternet.utils.MyLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class LoginOutProtocol extends AbstractAsyncProtocol {

	private String TAG = LoginOutProtocol.class.getSimpleName();
	private Handler handler;
	private String username;
	private String password;

	public LoginOutProtocol(String username, String password, Handler handler) {
		this.username = username;
		this.password = password;
		this.handler = handler;
	}

	@Override
	public String getUrl() {

		return CarApplication.host + "loginout";
	}


	@Override
	public HttpEntity getHttpEntity() {

		// Stays null if building the JSON throws, so the caller gets a null entity instead of an
		// exception.
		HttpEntity entity = null;

		try{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("username", username);
			jsonObject.put("password", password);

			// 日志中不输出密码
			MyLog.d(TAG, "Request: username="+username);
			// getBytes() with no argument encodes with the platform default charset.
			entity = new ByteArrayEntity(jsonObject.toString().getBytes());
		}catch(Exception e){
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

		MyLog.d(TAG,"onReqSuccess:"+response);

		// A null response, or any result other than 0 or 1, sends no message, so the Handler gets
		// no answer for that request.
		if(response!=null&&response.optInt("result")==0){
			handler.sendEmptyMessage(200);
		}else if(response!=null&&response.optInt("result")==1){
			handler.sendEmptyMessage(201);
		}

	}

	@Override
	public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		super.onReqFail(statusCode, headers, responseString, throwable);
		MyLog.d(TAG,"onReqFail statusCode:"+statusCode+",responseString:"+responseString);
		// Every failure is reported with the same code as a server-side result of 1, so the
		// Handler cannot tell them apart.
		handler.sendEmptyMessage(201);
	}

}
