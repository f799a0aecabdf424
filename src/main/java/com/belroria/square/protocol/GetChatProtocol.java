/*
 * Fetches one page of comments for an id and comment type, limited in size and positioned by a
 * cursor, and hands the result to a Handler.Callback. The callback is invoked directly rather than
 * through a message queue. Each list entry is parsed through SquareChat.fromJSON. A successful
 * response always yields what 200 with a non-null list, possibly empty. A non-zero result or a
 * failed request yields what 201.
 */
package com.belroria.square.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.square.entity.SquareChat;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetChatProtocol extends AbstractAsyncProtocol {

	private static final String TAG = GetChatProtocol.class.getSimpleName();

	private String id;
	private int ctype;

	private String maxid;
	private int limit;

	private Handler.Callback mCallback;

	/**
	 * The parameter order (ctype, limit, id, maxid) differs from the field declaration order, so
	 * callers must pass positions carefully.
	 */
	public GetChatProtocol(int ctype, int limit, String id, String maxid, Handler.Callback mCallback) {
		this.id = id;
		this.ctype = ctype;

		this.limit = limit;
		this.maxid = maxid;

		this.mCallback = mCallback;
	}

	@Override
	public String getUrl() {
		return "http://api.example/plaza_getcomm";
	}

	@Override
	public HttpEntity getHttpEntity() {
		HttpEntity httpEntity = null;
		// ctype 2 is sent to the server as 1
		if (ctype == 2) {
			// Rewrites the field, so this instance keeps ctype 1 for any later body it builds.
			ctype = 1;
		}
		try {
			JSONObject json = new JSONObject();
			json.put("id", id);
			json.put("token", "token");
			json.put("ctype", ctype);
			json.put("limit", limit);
			if (!"0".equals(maxid)) {
				// For example, a cursor of "120" is sent as minid "120", while "0" is sent as
				// maxid "0". A null cursor takes this branch, and put with null drops the key.
				json.put("minid", maxid);
			} else {
				json.put("maxid", maxid);
			}
			httpEntity = new ByteArrayEntity(json.toString().getBytes());
		} catch (Exception e) {
			MyLog.printStackTrace(e);
		}

		return httpEntity;
	}

	@Override
	public void execute() {
		super.execute();
	}

	@Override
	public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onReqSuccess(statusCode, headers, response);

		MyLog.d(TAG, "response: " + response);

		Message message = Message.obtain();
		if (response.optInt("result") == 0) {
			// 成功
			JSONArray array = response.optJSONArray("list");
			// cn is read only for the log line and is not passed to the callback.
			int cn = response.optInt("cn");
			MyLog.d(TAG, "cn: " + cn);
			// Created before the array check, so an absent or empty "list" still delivers an empty
			// list rather than a null obj.
			List<SquareChat> chatList = new ArrayList<SquareChat>();
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.optJSONObject(i);
					SquareChat chat = SquareChat.fromJSON(obj);
					chatList.add(chat);
				}
			}
			message.what = 200;
			message.obj = chatList;
		} else {
			// 失败
			message.what = 201;
		}
		mCallback.handleMessage(message);
	}

	@Override
	public void onReqFinished() {
		super.onReqFinished();
	}

	@Override
	public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		super.onReqFail(statusCode, headers, responseString, throwable);
		// 失败
		Message message = Message.obtain();
		message.what = 201;
		// Called synchronously on the thread that reports the failure, with obj unset.
		mCallback.handleMessage(message);
	}

}
