/*
 * Looks up a bank card for a user through atb_querybankcard, posting userid, card and token as
 * JSON. On a zero result BankCardEntity.fromJSON parses the full response, and the entity goes to
 * the Handler as SUCCESS (8001). A nonzero result or a failed request sends FAIL (8011) with no
 * payload.
 */
package com.belroria.insurance.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.insurance.entity.BankCardEntity;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class QuerBankCardProtocol extends AbstractAsyncProtocol {

	private String TAG = QuerBankCardProtocol.class.getSimpleName();
	public static final int SUCCESS = 8001;
	public static final int FAIL = 8011;

	private Handler mHandler;
	private String userid;
	private String card;

	public QuerBankCardProtocol(String userid, String card, Handler mHandler) {
		this.userid = userid;
		this.card = card;
		this.mHandler = mHandler;
	}

	@Override
	public String getUrl() {
		return "http://api.carinsurance.example/atb_querybankcard";
	}

	@Override
	public HttpEntity getHttpEntity() {

		HttpEntity entity = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", userid);
			jsonObject.put("card", card);
			jsonObject.put("token", "token");

			// Only the user id is logged; the card value is not part of this log line.
			MyLog.d(TAG,"userid= " + userid);
			entity = new ByteArrayEntity(jsonObject.toString().getBytes());
		} catch (Exception e) {
			MyLog.printStackTrace(e);
		}
		return entity;
	}

	@Override
	public void execute() {
		super.execute();
	}

	@Override
	public void onReqSuccess(int statusCode, Header[] headers,
			JSONObject response) {
		super.onReqSuccess(statusCode, headers, response);
		MyLog.d(TAG, "onReqSuccess: " + response.optInt("result"));
		Message msg = Message.obtain();
		// optInt returns 0 for a missing or non-numeric result, which counts as success here.
		int result = response.optInt("result");
		if (result == 0) {
			BankCardEntity cardEntity = BankCardEntity.fromJSON(response);
			msg.obj = cardEntity;
			msg.what = SUCCESS;
		} else  {
			msg.what = FAIL;
		}
		mHandler.sendMessage(msg);
	}

	@Override
	public void onReqFinished() {
		super.onReqFinished();
	}

	@Override
	public void onReqFail(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onReqFail(statusCode, headers, responseString, throwable);
		// The throwable is logged, not the response text, and msg.obj stays null on this path.
		MyLog.d(TAG, "onReqFail: " + throwable);
		Message msg = Message.obtain();
		msg.what = FAIL;
		mHandler.sendMessage(msg);
	}

}
