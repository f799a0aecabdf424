/*
 * Submits a user's payout details and reports whether the server accepted them. The constructor
 * stores channel, account, name, bank, subBranch, pOrC and the id card number. getHttpEntity
 * writes them into one JSON body, and the base class's execute sends it and then calls
 * onReqSuccess or onReqFail. Result 0 gives SUCCESS with no obj, and a non-zero result gives FAIL
 * with msg in obj. A transport failure gives FAIL with obj null, so the Handler must allow for
 * both cases of FAIL.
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
 * annotation //提现
 */

public class GetCashProtocol extends AbstractAsyncProtocol {
	private String TAG = "GetCashProtocol";
	private int userid;
	private int channel;
	private String account;
	private String name;
	private String bank;
	private String subBranch;
	private String pOrC;
	private String id_card_no;
	/**
	 * 请求成功时候返回的state码
	 */
	public static final int SUCCESS = 800;
	/**
	 * 请求失败时候返回的state码
	 */
	public static final int FAIL = 801;
	/**
	 * Receives SUCCESS 800 or FAIL 801. These values match GetBankListProtocol and
	 * GetChlorderlistProtocol, so a shared Handler cannot tell these replies apart by what.
	 */
	private Handler mHandler;
	/**
	 * The parameter order differs from the field order: ic_card is stored as id_card_no, and pOrC
	 * comes before subBranch. Callers must pass arguments in this signature's order.
	 */
	public GetCashProtocol(int userid, int channel, String account, String name, String bank, String ic_card,String pOrC,String subBranch,Handler mHandler) {
		this.userid= userid;
		this.channel  = channel ;
		this.account  = account ;
		this.name  =  name;
		this.bank  = bank ;
		this.id_card_no  =  ic_card;
		this.pOrC = pOrC;
		this.subBranch = subBranch;
		this.mHandler= mHandler;
		

	}

	@Override
	public String getUrl() {
		return "http://api.insurance-app.example/atb_getcash";
	}

	@Override
	public HttpEntity getHttpEntity() {
		HttpEntity entity = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", userid);
			// The token and verify_code values are constants written here, not taken from the
			// constructor, so every request sends the same two.
			jsonObject.put("token", "t");
			jsonObject.put("channel", channel);
			jsonObject.put("account", account);
			jsonObject.put("name", name);
			jsonObject.put("bank", bank);
			jsonObject.put("subBranch", subBranch);
			jsonObject.put("pOrC", pOrC);
			jsonObject.put("id_card_no", id_card_no);
			jsonObject.put("verify_code", "000000");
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

		// A missing "result" reads as 0 and counts as accepted.
		int result = response.optInt("result");
		switch (result) {
		case 0:
			message.what = SUCCESS;
			break;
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
