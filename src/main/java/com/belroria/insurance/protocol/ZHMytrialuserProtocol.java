/*
 * Requests one page of the logged-in user's trial users and reports the outcome to the Handler
 * given at construction. The base class builds the request from getUrl and getHttpEntity, then
 * calls onReqSuccess or onReqFail, each of which sends one Message whose what is SUCCESS or FAIL.
 * On success, obj holds the parsed entity list and arg1 holds the server's min_id. That value can
 * be passed as lastId to the second constructor to request the following page. mLastId is set only
 * by the constructors and is read when the body is built and on server-side failure.
 */
package com.belroria.insurance.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.insurance.entity.ZHMyTrialUserEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的保险试用用户协议
 */
public class ZHMytrialuserProtocol extends AbstractAsyncProtocol {
	private final String TAG = "ZHMytrialuserProtocol";
	private Handler mHandler;
	public static final int SUCCESS = 40000;
	public static final int FAIL = 50000;
	
	/**
	 * Only values above zero are sent, so the default -1 (or 0) leaves lastid out of the body.
	 */
	private int mLastId=-1;//分页的lastid,默认为-1。
	public ZHMytrialuserProtocol(Handler handler) {
		mHandler = handler;
	}
	
	/**为了进行分页*/
	public ZHMytrialuserProtocol(Handler handler,int lastId) {
		mHandler = handler;
		mLastId=lastId;
	}

	@Override
	public String getUrl() {
		return "http://api.insurance.example/atb_mytrialuser";
	}

	@Override
	public HttpEntity getHttpEntity() {
		HttpEntity entity = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", Deeper.curLoginUserId);
			jsonObject.put("token", "token");
			// Example: new ZHMytrialuserProtocol(h, 120) adds "lastid":120, while the one-argument
			// constructor keeps -1 and the key is omitted.
			if(mLastId>0){
				jsonObject.put("lastid", mLastId);
			}
			// The page size is fixed at 15 per request.
			jsonObject.put("limit", 15);
			MyLog.d(TAG, "jsonObject=" + jsonObject.toString());
			entity = new StringEntityWithoutContentType(jsonObject.toString(), "utf-8");
		} catch (Exception e) {
			MyLog.e(TAG, "Request data exception!", e);
		}
		return entity;
	}
	
	@Override
	public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onReqSuccess(statusCode, headers, response);
		MyLog.d(TAG, "onReqSuccess: " + response);
		Message message = Message.obtain();
		// optInt yields 0 when "result" is absent, so such a response takes the success branch.
		int result = response.optInt("result");
		if (0 == result) {
			JSONObject inoutJsonObject;
			ZHMyTrialUserEntity trialUserEntity;
			JSONArray inoutArray = response.optJSONArray("info");
			List<ZHMyTrialUserEntity> trialUserEntities = new ArrayList<ZHMyTrialUserEntity>();
			// When info is missing or not an array, the list stays empty but the message is still
			// SUCCESS.
			if(null!=inoutArray&&StringUtils.isValid(inoutArray.toString())){	
				for(int i = 0; i < inoutArray.length(); i++) {
					inoutJsonObject = inoutArray.optJSONObject(i);
					trialUserEntity = ZHMyTrialUserEntity.fromJSON(inoutJsonObject);
					trialUserEntities.add(trialUserEntity);
				}
			}
			message.what = SUCCESS;
			// optInt gives 0 if min_id is absent.
			message.arg1 = response.optInt("min_id");
			message.obj = trialUserEntities;	
		} else {
			message.what = FAIL;
			// For a server-reported failure, arg1 echoes the lastid this request used, and obj is
			// the server's msg or an empty string.
			message.arg1 = mLastId;
			message.obj = response.optString("msg");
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
		Message message = Message.obtain();
		// A transport failure sends FAIL with a fixed text and does not set arg1.
		message.what = FAIL;
		message.obj = "请求失败！";
		mHandler.sendMessage(message);
	}
	
}
