/*
 * Requests order statistics for a user over a time range and passes them to a Handler as a
 * TrenchEntity. getHttpEntity posts userid, a fixed token string, stime and etime as JSON, and the
 * base class's execute sends it and then calls onReqSuccess or onReqFail. Result 0 parses the
 * whole reply with TrenchEntity.getChlorderlist and sends it with SUCCESS. A non-zero result sends
 * FAIL with msg in obj, and a transport failure sends FAIL with obj null.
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
 * com.belroria.insurance.protocol<br/>
 * annotation //获取渠道信息统计列表
 */

public class GetChlorderlistProtocol extends AbstractAsyncProtocol {
	private String TAG = "GetChlorderlistProtocol";
	private int userid;
	private String stime;
	private String etime;
	/**
	 * 请求成功时候返回的state码
	 */
	public static  final int SUCCESS = 800;
	/**
	 * 请求失败时候返回的state码
	 */
	public static  final int FAIL = 801;
	/**
	 * Receives SUCCESS 800 or FAIL 801, the same values as GetBankListProtocol and
	 * GetCashProtocol.
	 */
	private Handler mHandler;
	/**
	 * stime and etime go into the JSON as given. Their format is not checked here, so callers must
	 * supply what the server expects.
	 */
	public GetChlorderlistProtocol(int userid,String stime,String etime,Handler mHandler) {
		this.userid= userid;
		this.stime  = stime ;
		this.etime  = etime ;
		
		this.mHandler= mHandler;
	}

	@Override
	public String getUrl() {
		return "http://api.insurance-app.example/atb_chlorderlist_statistics";
	}

	@Override
	public HttpEntity getHttpEntity() {
		HttpEntity entity = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", userid);
			jsonObject.put("token", "t");
			jsonObject.put("stime", stime);
			jsonObject.put("etime", etime);
			MyLog.d(TAG, "jsonObject= "+jsonObject.toString());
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

		int result = response.optInt("result");
		switch (result) {
		case 0:
			// The whole reply, not a nested array, is handed to getChlorderlist, which does all
			// the parsing of the statistics.
			TrenchEntity trenchEntity = TrenchEntity.getChlorderlist(response);
			message.what = SUCCESS;
			message.obj = trenchEntity;
			break;
		// Any non-zero result lands here with the server's msg as obj. optString returns an empty
		// string when msg is absent.
		case 1:
		default:
			message.obj = response.optString("msg");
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
