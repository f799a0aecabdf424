/*
 * Fetches a user's policy list from lscx_getpolicylist by posting userid and token as JSON. A zero
 * result becomes a List of PolicyEntity, one per element of policyList, and is sent to the Handler
 * as SUCCESS. A nonzero result or a failed request sends FAIL. onReqFinished sends a separate
 * FINISH message with what 503.
 */
package com.belroria.insurance.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.insurance.entity.PolicyEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 保单列表
 *
 */
public class PolicyProtocol extends  AbstractAsyncProtocol{

	private static final String TAG = PolicyProtocol.class.getSimpleName();

	private String userid; 	//用户id
	private Handler mHandler;
	public static final int SUCCESS = 501;
	public static final int FAIL = 502;
	private static final int FINISH = 503;
	
	public PolicyProtocol(String userid, Handler mHandler)
	{
		this.userid = userid;
		this.mHandler = mHandler;
	}
	
	@Override
	public String getUrl()
	{
		return "http://api.carinsurance.example/lscx_getpolicylist";
	}

	@Override
	public HttpEntity getHttpEntity()
	{
		HttpEntity entity = null;
		try
		{
			//userid
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", userid);
			jsonObject.put("token", "token");

			// The body is encoded with the platform default charset. Any exception while building
			// leaves entity null and is only logged.
			entity = new ByteArrayEntity(jsonObject.toString().getBytes());

		} catch (Exception e)
		{
			MyLog.printStackTrace(e);
		}
		return entity;
	}

	@Override
	public void execute()
	{
		super.execute();
	}

	@Override
	public void onReqSuccess(int statusCode, Header[] headers,JSONObject response)
	{
		super.onReqSuccess(statusCode, headers, response);
		MyLog.d(TAG, "onReqSuccess: " + response);
		
		Message msg = Message.obtain();
		// A missing or non-numeric result reads as 0 and is handled as success.
		int result = response.optInt("result");
		if (result == 0)
		{
			JSONArray policyArray = response.optJSONArray("policyList");
		
			List<PolicyEntity> policyList = new ArrayList<>();
			
			// When policyList is absent or empty, SUCCESS still goes out with an empty list.
			if (null != policyArray &&!"".equals(policyArray)&& policyArray.length()>0) {
				
				for (int i = 0; i < policyArray.length(); i++) {
					// optJSONObject returns null for non-object elements, and that null is passed
					// unchanged to PolicyEntity.fromJSON.
					JSONObject policyObj = policyArray.optJSONObject(i);
					//解析保单列表返回json
					PolicyEntity policy = PolicyEntity.fromJSON(policyObj);
					policyList.add(policy);
				}
			}
			
			// On SUCCESS, msg.obj is a List created above and is never null, so the receiver can
			// cast it directly.
			msg.what = SUCCESS;
			msg.obj = policyList;
			
		} else {
			msg.what = FAIL;
		}
		
		mHandler.sendMessage(msg);
	}

	@Override
	public void onReqFinished()
	{
		super.onReqFinished();
		Message msg = Message.obtain();
		msg.what = FINISH;
		mHandler.sendMessage(msg);
		
	}
	
	@Override
	public void onReqFail(int statusCode, Header[] headers,String responseString, Throwable throwable)
	{
		super.onReqFail(statusCode, headers, responseString, throwable);
		MyLog.d(TAG, "onReqFail: " + responseString);
		Message msg = Message.obtain();
		msg.what = FAIL;
		mHandler.sendMessage(msg);
	}

}
