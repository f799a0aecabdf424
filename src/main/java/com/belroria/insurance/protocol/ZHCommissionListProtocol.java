/*
 * Fetches one page of commlist records for a user. getHttpEntity sends the user id, an action
 * string, lastid and a fixed limit of 15, and onReqSuccess maps each array element to a
 * ZHCommissionEntity. The success and failure message codes can be set per instance, so callers
 * can choose codes per request. FINSH is always sent with the class constant once the request
 * finishes. Both the error-reply and transport-failure paths use msg_fail, with a message string
 * in obj.
 */
package com.belroria.insurance.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.insurance.entity.ZHCommissionEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZHCommissionListProtocol extends AbstractAsyncProtocol {
	private String TAG = ZHCommissionListProtocol.class.getSimpleName();
	public static final int SUCCESS = 40000;
	public static final int FAIL = 50000;
	public static final int FINSH = 60000;

	/**
	 * These default to the class constants; only the six-argument constructor changes them.
	 */
	private int msg_success = SUCCESS;
	private int msg_fail = FAIL;

	private String action;
	private Handler mHandler;
	private int uid;
	private int lastid;
	private String token;

	/**
	 * lastid stays 0 with this constructor.
	 */
	public ZHCommissionListProtocol(int userid, Handler mHandler, String action) {
		this.uid = userid;
		this.action = action;
		this.mHandler = mHandler;
	}

	public ZHCommissionListProtocol(int userid, String action, int lastid, Handler mHandler) {
		this.uid = userid;
		this.action = action;
		this.mHandler = mHandler;
		this.lastid = lastid;
	}

	public ZHCommissionListProtocol(int userid, String action, int lastid, Handler mHandler, int msg_success, int msg_fail) {
		this.uid = userid;
		this.action = action;
		this.mHandler = mHandler;
		this.lastid = lastid;
		this.msg_success = msg_success;
		this.msg_fail = msg_fail;
	}

	public String getUrl() {
		return "https://i.auto.insurer.example/atb_mycommdetail";
	}

	public HttpEntity getHttpEntity() {
		JSONObject jsonObject = null;
		HttpEntity entity = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("userid", uid);
			jsonObject.put("token", "token");
			jsonObject.put("action", action);
			jsonObject.put("lastid", lastid);
			// The page size is fixed at 15 and cannot be changed through any constructor.
			jsonObject.put("limit", 15);

			MyLog.d(TAG, "jsonObject: " + jsonObject.toString());
			// An encoding or JSON error is caught and leaves the returned entity null.
			entity = new StringEntityWithoutContentType(jsonObject.toString(), "utf-8");
		} catch (JSONException e) {
			MyLog.printStackTrace(e);
		} catch (UnsupportedEncodingException e) {
			MyLog.printStackTrace(e);
		}
		return entity;
	}

	@Override
	public void execute() {
		super.execute();
	};

	@Override
	public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onReqSuccess(statusCode, headers, response);
		MyLog.d(TAG, "onReqSuccess: " + response);

		Message msg = Message.obtain();
		int result = response.optInt("result");
		if (result == 0) {
			JSONArray commissionArray = response.optJSONArray("commlist");
			List<ZHCommissionEntity> commissionEntities = new ArrayList<ZHCommissionEntity>();
			// A missing or empty commlist gives an empty list, so the success message always
			// carries a list.
			if (commissionArray != null && !"".equals(commissionArray) && commissionArray.length() > 0) {
				for (int i = 0; i < commissionArray.length(); i++) {
					// A non-object element becomes null here and is passed to fromJSON as is.
					JSONObject commissionObj = commissionArray.optJSONObject(i);
					ZHCommissionEntity commissionEntity = ZHCommissionEntity.fromJSON(commissionObj);
					commissionEntities.add(commissionEntity);
				}
			}

			// Custom codes from the six-argument constructor apply here, so the Handler must match
			// the codes it passed in, not SUCCESS.
			msg.what = msg_success;
			msg.obj = commissionEntities;
		} else {
			msg.what = msg_fail;
			msg.obj = response.optString("msg", "获取数据失败");
		}

		mHandler.sendMessage(msg);

	}

	@Override
	public void onReqFinished() {
		super.onReqFinished();

		// FINSH uses the class constant regardless of any custom codes, and is sent after the
		// superclass finish handling.
		mHandler.sendEmptyMessage(FINSH);
	}

	@Override
	public void onReqFail(int statusCode, Header[] headers, String response, Throwable e) {
		super.onReqFail(statusCode, headers, response, e);
		Message msg = Message.obtain();
		// Transport failures also use the per-instance failure code, with fixed text in obj.
		msg.what = msg_fail;
		msg.obj = "请求失败！";

		mHandler.sendMessage(msg);
	}

}
