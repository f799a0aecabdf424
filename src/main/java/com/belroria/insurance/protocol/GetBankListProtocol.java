/*
 * Fetches a user's bank list, saves it in InsuranceDao and hands it to a Handler. getHttpEntity
 * posts userid and a fixed token string as JSON, and the base class's execute sends it and then
 * calls onReqSuccess or onReqFail. On result 0, each element of the "bank" array becomes a
 * BankEntity, and the list is stored with InsuranceDao.setBanklist and sent as obj with SUCCESS.
 * Any other result, or a transport failure, sends FAIL with no obj.
 */
package com.belroria.insurance.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.insurance.dao.InsuranceDao;
import com.belroria.insurance.entity.BankEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * com.belroria.insurance.protocol<br/>
 * annotation :获取银行列表
 */

public class GetBankListProtocol extends AbstractAsyncProtocol {
	private String TAG = "GetBankListProtocol";
	private String userid;
	/**
	 * 请求成功时候返回的state码
	 */
	public static final int SUCCESS = 800;
	/**
	 * 请求失败时候返回的state码
	 */
	public static final int FAIL = 801;
	/**
	 * Receives SUCCESS 800 or FAIL 801. GetCashProtocol and GetChlorderlistProtocol use the same
	 * two values, so a Handler shared with them cannot tell the replies apart by what alone.
	 */
	private Handler mHandler;
	public GetBankListProtocol(String userid,Handler mHandler) {
		this.userid = userid;
		this.mHandler= mHandler;

	}

	@Override
	public String getUrl() {
		return "http://api.insurance-app.example/atb_getbanklist";
	}

	@Override
	public HttpEntity getHttpEntity() {
		HttpEntity entity = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", userid);
			jsonObject.put("token", "token");
			MyLog.d(TAG, "jsonObject= " + jsonObject.toString());
			// getBytes encodes the JSON with the platform default charset, and any exception while
			// building leaves entity null.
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
			List<BankEntity> banklist = new ArrayList<>();

			List<String> bankNameList = new ArrayList<>();
			JSONObject object;
			JSONArray array = response.optJSONArray("bank");
			// A missing or empty "bank" array leaves banklist empty, yet the empty list is still
			// saved to the DAO and reported as SUCCESS.
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					// optJSONObject returns null for an element that is not an object, and that
					// null is passed to BankEntity.fromJSON. A 3-element array gives 3 entries, in
					// reply order.
					object = array.optJSONObject(i);
					BankEntity bankEntity = BankEntity.fromJSON(object);
					banklist.add(bankEntity);
					bankNameList.add(bankEntity.name);
				}
			}
			InsuranceDao.setBanklist(banklist);
			message.obj = banklist;
			message.what = SUCCESS;
			break;
		// case 1 and default share one branch, so any non-zero result, for example 2, gives FAIL.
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
