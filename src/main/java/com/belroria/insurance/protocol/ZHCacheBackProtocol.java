/*
 * Fetches the cbList records for a user. getHttpEntity sends the user id in a UTF-8 JSON body, and
 * onReqSuccess turns each element of the returned cbList array into a ZHCacheBackEntity. The
 * Handler receives SUCCESS with that list in obj, or FAIL with a message string. The message falls
 * back to fixed text when the server gives none or the request itself fails.
 */
package com.belroria.insurance.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.insurance.entity.ZHCacheBackEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZHCacheBackProtocol extends AbstractAsyncProtocol {
	private String TAG = ZHCacheBackProtocol.class.getSimpleName();
	public static final int SUCCESS = 40001;
	public static final int FAIL = 50001;

	private Handler mHandler;
	private int uid;
	private String token;

	public ZHCacheBackProtocol(int userid, Handler mHandler) {
		this.uid = userid;
		this.mHandler = mHandler;
	}

	public String getUrl() {
		return "https://i.auto.insurer.example/atb_mycacheback";
	}

	public HttpEntity getHttpEntity() {
		JSONObject jsonObject = null;
		HttpEntity entity = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("userid", uid);
			jsonObject.put("token", "token");

			MyLog.d(TAG, "jsonObject=" + jsonObject.toString());
			// The body is a UTF-8 string entity. A JSON or encoding error is caught, and the
			// method returns null.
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
		// optInt gives 0 when result is missing, so such a reply takes the success branch.
		int result = response.optInt("result");
		if (result == 0) {
			JSONArray cacheBackArray = response.optJSONArray("cbList");
			List<ZHCacheBackEntity> cacheBackEntities = new ArrayList<ZHCacheBackEntity>();
			// A missing or empty cbList leaves the list empty rather than null, so SUCCESS always
			// carries a list.
			if (cacheBackArray != null && !"".equals(cacheBackArray) && cacheBackArray.length() > 0) {
				for (int i = 0; i < cacheBackArray.length(); i++) {
					// optJSONObject gives null for an element that is not an object, and that null
					// is passed on to fromJSON.
					JSONObject cacheBackObj = cacheBackArray.optJSONObject(i);
					ZHCacheBackEntity cacheBackEntity = ZHCacheBackEntity.fromJSON(cacheBackObj);
					cacheBackEntities.add(cacheBackEntity);
				}
			}

			msg.what = SUCCESS;
			msg.obj = cacheBackEntities;
		} else {
			msg.what = FAIL;
			// The second argument is used when the reply has no msg.
			msg.obj = response.optString("msg", "获取数据失败");
		}

		mHandler.sendMessage(msg);

	}

	@Override
	public void onReqFinished() {
		super.onReqFinished();
	}

	@Override
	public void onReqFail(int statusCode, Header[] headers, String response, Throwable e) {
		super.onReqFail(statusCode, headers, response, e);
		Message msg = Message.obtain();
		msg.what = FAIL;
		// A transport failure always uses this fixed text, whatever the server sent.
		msg.obj = "请求失败！";

		mHandler.sendMessage(msg);
	}

}
