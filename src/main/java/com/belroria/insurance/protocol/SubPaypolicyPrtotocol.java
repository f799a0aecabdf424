/*
 * Submits a payment request for an insurance order. getHttpEntity serializes the user, the two
 * order numbers, the traffic and business flags and a fixed pay type into a JSON body. The reply
 * callbacks report the outcome to the caller's Handler. A reply with result 0 sends SUCCESS; any
 * other result sends FAIL with the server's msg text in obj. A transport failure sends FAIL with
 * obj left null.
 */
package com.belroria.insurance.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.insurance.dao.InsuranceDao;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class SubPaypolicyPrtotocol extends AbstractAsyncProtocol {
	private String TAG = SubPaypolicyPrtotocol.class.getSimpleName();
	/**
	 * These codes differ from the 2000/-2000 pair used by SuborderProtocol and SubpolicyPrtotocol,
	 * so a shared Handler can tell this reply apart from theirs.
	 */
	public static final int SUCCESS = 2001;
	public static final int FAIL = -2001;
	private Handler mHandler;
	private String userID;
	private String sysOrderNo;
	private String TOrderNo;
	private int traFlag;
	private int busiFlag;
	private String payType;

	public SubPaypolicyPrtotocol(Handler handler, String userID, String sysOrderNo,String TOrderNo,
			int traFlag, int busiFlag) {
		this.mHandler = handler;
		this.userID = userID;
		this.sysOrderNo = sysOrderNo;
		this.TOrderNo=TOrderNo;
		this.traFlag = traFlag;
		this.busiFlag = busiFlag;
		// The pay type is fixed here, and no constructor argument changes it.
		payType="01";
	}

	public String getUrl() {
		return "https://i.auto.insurer.example/atb_subpaypolicy";
	}
	public HttpEntity getHttpEntity()
	{
		JSONObject jsonObject;
		HttpEntity entity = null;
		try{
			jsonObject = new JSONObject();
			// userID goes through NumberUtil.parseInt with 0 as the fallback, so the key is sent
			// as a number.
			jsonObject.put("userid", NumberUtil.parseInt(userID, 0));
			jsonObject.put("token", "t"); 
			jsonObject.put("sysOrderNo", sysOrderNo);
			// An empty order number falls back to the one held by InsuranceDao. Writing it into
			// the field makes later calls reuse that value.
			if(StringUtils.isEmpty(TOrderNo))
				TOrderNo=InsuranceDao.getQueryVehicleEntity().TOrderNo;
			jsonObject.put("TOrderNo", TOrderNo);
			jsonObject.put("traFlag", traFlag);
			jsonObject.put("busiFlag", busiFlag);
			jsonObject.put("payType", payType);
			MyLog.d(TAG, "jsonObject=" + jsonObject.toString());
			// getBytes() without a charset uses the platform default, which is UTF-8 on Android.
			// On any exception the method returns a null entity.
			entity = new ByteArrayEntity(jsonObject.toString().getBytes());
		}catch(Exception e){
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
		// optInt gives 0 when result is missing, so a reply without that key counts as success.
		int result = response.optInt("result");
		if (result == 0) {
			msg.what = SUCCESS;
		} else {
			msg.what = FAIL;
			msg.obj = response.optString("msg");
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
		MyLog.d(TAG, "onReqFail: " + response);
		
		Message msg = Message.obtain();
		// No obj is set here, so a receiver reading obj on FAIL must handle null.
		msg.what = FAIL;

		mHandler.sendMessage(msg);
	}
}
