/*
 * Loads one page of fan records for a user and hands the parsed list to a Handler.Callback. The
 * callback is invoked directly rather than through a message queue. getHttpEntity sends the cursor
 * as either minid or maxid, depending on whether it equals "0". A successful response yields what
 * 200 with a SquareFriends list in obj, or what 200 with no obj when the list is empty or missing.
 * A non-zero result or a failed request yields what 201.
 */
package com.belroria.square.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.square.entity.SquareFriends;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class FansProtocol extends AbstractAsyncProtocol {

	private static final String TAG = FansProtocol.class.getSimpleName();

	private String userid;
	private String token;

	private String mid;
	private int type;

	/**
	 * handleMessage is called synchronously, so it runs on whichever thread delivers onReqSuccess
	 * or onReqFail.
	 */
	private Handler.Callback mCallback;

	public FansProtocol(String userid, String mid, int type, Handler.Callback mCallback) {
		this.userid = userid;
		// The token is fixed at construction; the constructor has no parameter for it.
		this.token = "token";
		this.mid = mid;
		this.type = type;
		this.mCallback = mCallback;
	}

	@Override
	public String getUrl() {
		return "http://api.example/plaza_fans";
	}

	@Override
	public HttpEntity getHttpEntity() {
		HttpEntity entity = null;
		try {
			JSONObject json = new JSONObject();
			json.put("userid", userid);
			json.put("token", token);
			// "0" requests the first page; otherwise mid is the paging cursor
			if (!"0".equals(mid)) {
				// For example, mid "57" is sent as minid "57", while "0" is sent as maxid "0". A
				// null mid also takes this branch, and JSONObject.put with a null value removes
				// the key, so neither cursor is sent.
				json.put("minid", mid);
			} else {
				json.put("maxid", mid);
			}
			json.put("type", type);
			entity = new ByteArrayEntity(json.toString().getBytes());
			MyLog.d(TAG, "entity: " + json.toString());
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

		MyLog.d(TAG, "response: " + response);

		Message message = Message.obtain();
		if (response.optInt("result") == 0) {
			// 成功
			JSONArray array = response.optJSONArray("list");
			// Unlike the other list protocols in this package, a missing "list" is tolerated here.
			if (array != null && array.length() > 0) {
				List<SquareFriends> fansList = new ArrayList<>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.optJSONObject(i);
					SquareFriends friends = new SquareFriends();
					friends.setId(jsonObject.optString("id"));
					// A missing "attend" becomes 0.
					friends.setAttend(jsonObject.optInt("attend"));
					friends.setHead(jsonObject.optString("head"));
					friends.setNick(jsonObject.optString("nick"));
					friends.setTime(jsonObject.optString("time"));
					friends.setUserid(jsonObject.optString("userid"));
					fansList.add(friends);
				}
				message.what = 200;
				message.obj = fansList;
			} else {
				// 数据为空
				message.what = 200;
			}
		} else {
			// 失败
			message.what = 201;
		}
		mCallback.handleMessage(message);
	}

	@Override
	public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		super.onReqFail(statusCode, headers, responseString, throwable);
		// 失败
		Message message = Message.obtain();
		message.what = 201;
		// The callback receives a Message that was never sent through a Handler, so its target is
		// unset.
		mCallback.handleMessage(message);

	}

	@Override
	public void execute() {
		super.execute();
	}

}
