/*
 * Requests one policy's detail from atb_getpolicydetail, posting userid, policyNo and token as a
 * JSON body. On a zero result a PolicyDetail goes to the Handler as SUCCESS; it is parsed from the
 * whole response when that response passes a validity check. A nonzero result or a failed request
 * sends FAIL with no payload. onReqFinished also sends a FINISH message, so the Handler gets it in
 * addition to SUCCESS or FAIL.
 */
package com.belroria.insurance.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.insurance.entity.PolicyDetail;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

/**
 * 保单详情
 */
public class PolicyDetailProtocol extends  AbstractAsyncProtocol{

	private static final String TAG = PolicyDetailProtocol.class.getSimpleName();

	private String userid; 	//用户id
	private String policyNo;	//保单号码
	private Handler mHandler;
	/**
	 * These are the same values as PolicyProtocol's codes, so the what number alone does not say
	 * which of the two requests answered.
	 */
	public static final int SUCCESS = 501;
	public static final int FAIL = 502;
	/**
	 * This is private, so a receiving Handler can only match it by the number 503.
	 */
	private static final int FINISH = 503;
	
	public PolicyDetailProtocol(String userid, String policyNo, Handler mHandler)
	{
		this.userid = userid;
		this.policyNo = policyNo;
		this.mHandler = mHandler;
	}
	
	@Override
	public String getUrl()
	{
		return "http://api.carinsurance.example/atb_getpolicydetail";
	}

	@Override
	public HttpEntity getHttpEntity()
	{
		HttpEntity entity = null;
		try
		{
			//userid，policyNo
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", userid);
			jsonObject.put("policyNo", policyNo);
			jsonObject.put("token", "token");

			entity = new ByteArrayEntity(jsonObject.toString().getBytes());
			MyLog.d(TAG, jsonObject.toString());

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
		int result = response.optInt("result");
		if (result == 0)
		{
			PolicyDetail policyDetail = new PolicyDetail();
			//解析响应返回的保单详情json
			if(StringUtils.isValid(response.toString())){
				policyDetail = PolicyDetail.fromJSON(response);
			}
			msg.what = SUCCESS;
			msg.obj = policyDetail;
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

		Message msg = Message.obtain();
		msg.what = FAIL;
		mHandler.sendMessage(msg);
	}

}
