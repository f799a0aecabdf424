/*
 * Requests sub-order statistics for a user over a time range and posts the outcome to a Handler.
 * The request body carries userid, a fixed token and the stime/etime strings, and a successful
 * response is parsed with TrenchEntity.getSuborderlist. Receivers branch on what and obj type:
 * SUCCESS brings a TrenchEntity, a nonzero result brings the "msg" string, and a failed request
 * brings no obj.
 */
package com.belroria.insurance.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.insurance.entity.TrenchEntity;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

/**
 * 获取子订单信息
 *
 */
public class GetSuborderlistProtocol extends AbstractAsyncProtocol {
	private String TAG = GetSuborderlistProtocol.class.getSimpleName();
	/**
	 * These values equal GetMyorderlistProtocol's codes, so a Handler serving both cannot separate
	 * them by what.
	 */
	public final static int SUCCESS = 800;
	public final static int FAIL = 801;
	private int userid;
	private Handler mHandler;
	private String stime;
	private String etime;

	/**
     * doc:主订单下面的子订单;主订单和子订单是一对多的概念。
	 */
	public GetSuborderlistProtocol(int userid, String stime, String etime, Handler handler) {
		super();
		this.userid = userid;
		this.stime = stime;
		this.etime = etime;
		this.mHandler = handler;
	}

	@Override
	public String getUrl() {
		return "http://api.example/atb_suborderlist_statistics";
	}

	@Override
	public HttpEntity getHttpEntity() {
		HttpEntity entity = null;

		try {
			JSONObject jsonObj = new JSONObject();
			// userid is an int, so it goes out as a JSON number.
			jsonObj.put("userid", userid);
			jsonObj.put("token", "t");
			jsonObj.put("stime", stime);
			jsonObj.put("etime", etime);

			MyLog.d(TAG, "jsonObject= " + jsonObj.toString());
			entity = new ByteArrayEntity(jsonObj.toString().getBytes());
		} catch (Exception e) {
			MyLog.printStackTrace(e);
		}
		return entity;
	}

	@Override
	public void onReqSuccess(int statusCode, Header[] headers,
			JSONObject response) {
		super.onReqSuccess(statusCode, headers, response);
		MyLog.d(TAG, "onReqSuccess: " + response);
		Message message = Message.obtain();
		// A missing "result" reads as 0 and is handled as success.
		int status = response.optInt("result");// 0:成功 其他:失敗
		if (status == 0) {
			TrenchEntity trenchEntity = TrenchEntity.getSuborderlist(response);
			message.what = SUCCESS;
			message.obj = trenchEntity;
		}else{
			// optString gives "" rather than null when "msg" is absent.
			message.obj = response.optString("msg");
			message.what = FAIL;
		}
		mHandler.sendMessage(message);
	}

	@Override
	public void onReqFinished() {
		super.onReqFinished();
	}

	@Override
	public void onReqFail(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onReqFail(statusCode, headers, responseString, throwable);
		MyLog.d(TAG, "onReqFail: " + throwable);
		Message message = Message.obtain();
		// obj stays null here, unlike on the server-failure branch.
		message.what = FAIL;
		
		mHandler.sendMessage(message);
	}

	@Override
	public void execute() {
		super.execute();
	}
}
