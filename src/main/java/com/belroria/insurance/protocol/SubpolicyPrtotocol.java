/*
 * Submits policy details for an existing order. getHttpEntity packs the order numbers, the bound
 * mobile number, three party JSON objects (owner, insured, applicant) and the traffic, business
 * and invoice flags into a JSON body. A reply with result 0 sends SUCCESS with the server's stat
 * in arg1. Its obj holds the returned url, or the sysOrderNo when no url comes back. Other results
 * send FAIL with the msg text, and transport failures send FAIL with obj null.
 */
package com.belroria.insurance.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.mrocker.util.StringUtil;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.insurance.dao.InsuranceDao;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class SubpolicyPrtotocol extends AbstractAsyncProtocol {
	private String TAG = SubpolicyPrtotocol.class.getSimpleName();
	/**
	 * These equal SuborderProtocol's SUCCESS and FAIL, so a Handler serving both requests cannot
	 * tell their messages apart by what alone.
	 */
	public static final int SUCCESS = 2000;
	public static final int FAIL = -2000;
	private Handler mHandler;
	private String userID;
	private String sysOrderNo;
	private String TOrderNo;
	private String phone;
	private JSONObject vehicleOwnerJson;
	private JSONObject vehicleInsurance;
	private JSONObject vehicleOtherJson;
	private int traFlag;
	private int busiFlag;
	private int needInvoice;

	public SubpolicyPrtotocol(Handler handler, String userID,String phone, String sysOrderNo,String TOrderNo,
			 int traFlag, int busiFlag,int needInvoice ,JSONObject vehicleInsurance ,JSONObject vehicleOther, JSONObject vehicleOwner) {
		this.mHandler = handler;
		this.userID = userID;
		this.phone=phone;
		this.sysOrderNo = sysOrderNo;
		this.TOrderNo=TOrderNo;
		// The vehicleInsurance argument is later sent as insured, and vehicleOther as applicant.
		this.vehicleInsurance = vehicleInsurance;
		this.vehicleOtherJson = vehicleOther;
		this.vehicleOwnerJson = vehicleOwner;
		this.traFlag = traFlag;
		this.busiFlag = busiFlag;
		this.needInvoice = needInvoice;
	}

	public String getUrl() {
		return "https://i.auto.insurer.example/atb_subpolicy";
	}
	public HttpEntity getHttpEntity()
	{
		JSONObject jsonObject;
		HttpEntity entity = null;
		try{
			jsonObject = new JSONObject();
			jsonObject.put("userid", userID);
			jsonObject.put("token", "token"); 
			jsonObject.put("sysOrderNo", sysOrderNo);
			// An empty order number falls back to the one in InsuranceDao and stays in the field
			// for later calls.
			if(StringUtil.isEmpty(TOrderNo))
				TOrderNo=InsuranceDao.getQueryVehicleEntity().TOrderNo;
			jsonObject.put("TOrderNo", TOrderNo);
			jsonObject.put("bindMobileNo", phone);
			// JSONObject.put with a null value removes the key, so a null party object is left out
			// of the body.
			jsonObject.put("vehicleOwner", vehicleOwnerJson);
			jsonObject.put("insured", vehicleInsurance);
			jsonObject.put("applicant", vehicleOtherJson);
			jsonObject.put("traFlag", traFlag);
			jsonObject.put("busiFlag", busiFlag);
			// The JSON body goes out as default-charset bytes, UTF-8 on Android. Any exception
			// leaves the returned entity null.
			jsonObject.put("needInvoice", needInvoice);
			MyLog.d(TAG, "jsonObject=" + jsonObject.toString());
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
		int result = response.optInt("result");
		if (result == 0) {
			// stat defaults to 0 when absent.
			msg.arg1=response.optInt("stat",0);
			// With a non-empty url, obj is that url. When url is empty or missing, optString gives
			// an empty string and obj becomes sysOrderNo, itself an empty string if the reply
			// lacks it.
			msg.obj=response.optString("url");//取url有值 否则取订单号
			if(StringUtil.isEmpty(response.optString("url")))
					msg.obj=response.optString("sysOrderNo");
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
		msg.what = FAIL;

		mHandler.sendMessage(msg);
	}
}
