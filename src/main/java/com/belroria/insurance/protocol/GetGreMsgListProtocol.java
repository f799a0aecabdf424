/*
 * Fetches a user's message list for a given msgId and stores the parsed entries through
 * GreMsgEntityDao. When the server returns a zero result, each array element goes through
 * GreMsgEntity.fromJSON and the whole list goes to setAllMsg. The handler then gets SUCCESS with
 * no payload, so receivers read the messages from the DAO rather than from the message. A non-zero
 * result sends FAIL with the server's msg string as obj, and a transport failure sends FAIL with
 * obj null.
 */
package com.belroria.insurance.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.insurance.dao.GreMsgEntityDao;
import com.belroria.insurance.entity.GreMsgEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetGreMsgListProtocol extends AbstractAsyncProtocol {

	private String userid;
	private String TAG = GetGreMsgListProtocol.class.getSimpleName();
	private int msgId;
	/**
	 * The handler switches on these what codes.
	 */
	public static final int SUCCESS = 800, FAIL = 801;
	private Handler mHandler;

	public GetGreMsgListProtocol(String userid, int msgId, Handler mHandler) {
		super();
		this.userid = userid;
		this.msgId = msgId;
		this.mHandler = mHandler;
	}

	@Override
	public String getUrl() {
		return "https://api.vehicle.example/pushmsg_list";
	}

	@Override
	public HttpEntity getHttpEntity() {
		HttpEntity httpEntity = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", userid);
			jsonObject.put("msgId", msgId);
			jsonObject.put("token", "token");
			MyLog.d(TAG, "jsonObject= " + jsonObject.toString());
			// If the JSON cannot be built, the exception is logged and a null entity is returned.
			httpEntity = new ByteArrayEntity(jsonObject.toString().getBytes());
		} catch (Exception e) {
			MyLog.printStackTrace(e);
		}
		return httpEntity;
	}

	@Override
	public void onReqSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
		super.onReqSuccess(statusCode, headers, jsonObject);
		MyLog.d(TAG, "onReqSuccess: " + jsonObject);
		Message message = Message.obtain();
		// A missing or non-numeric "result" reads as 0 and is treated as success.
		int result = jsonObject.optInt("result");
		if (result == 0) {
			List<GreMsgEntity> list = new ArrayList<GreMsgEntity>();
			JSONArray jsonArray = jsonObject.optJSONArray("list");
			// An absent or empty "list" still reaches setAllMsg as an empty list.
			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.optJSONObject(i);
					// fromJSON receives null for any element that is not a JSON object.
					GreMsgEntity ent = GreMsgEntity.fromJSON(json);
					list.add(ent);
				}
			}
			// setAllMsg is called before the message is sent, and obj is left null on this branch.
			GreMsgEntityDao.setAllMsg(list);
			message.what = SUCCESS;
		} else {
			message.what = FAIL;
			// optString returns "" when msg is absent, so obj is a non-null String on this branch.
			String msg = jsonObject.optString("msg");
			message.obj = msg;
		}
		mHandler.sendMessage(message);
	}

	@Override
	public void onReqFinished() {
		super.onReqFinished();
	}

	@Override
	public void onReqFail(int statusCode, Header[] headers, String s, Throwable throwable) {
		super.onReqFail(statusCode, headers, s, throwable);
		MyLog.d(TAG, "onReqFail: " + throwable);
		// obj stays null here, which lets a handler tell this transport failure apart from a
		// server failure, whose obj is a String.
		Message message = Message.obtain();
		message.what = FAIL;
		mHandler.sendMessage(message);
	}

	@Override
	public void execute() {
		super.execute();
	}

}
