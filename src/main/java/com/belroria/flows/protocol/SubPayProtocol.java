/*
 * Submits payment of an existing order through a chosen pay channel to the host's subpay endpoint
 * and hands the result to a caller-supplied Handler. getHttpEntity builds the JSON body from the
 * stored fields, plus an app type read from Deeper. execute posts that body with a 10-second
 * timeout. When the reply's result is 0, its signing fields are copied into a PayReq that travels
 * in the success message. Every other outcome yields a failure message with no object.
 */
package com.belroria.flows.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.tencent.mm.sdk.modelpay.PayReq;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 提交支付网络请求
 * 
 */
public class SubPayProtocol extends AbstractAsyncProtocol {

	private static final String TAG = "SubPayProtocol";
	
	/**
	 * These are the what codes sent to the Handler. Only MSG_PAY_SUCCESS carries an object, a
	 * PayReq.
	 */
	public static final int MSG_PAY_SUCCESS = 0x2711;
	public static final int MSG_PAY_FAIL = 0x2712;
	
	private Context mContext;
	private Handler mhandler;
	// 请求参数
	private int orderid;
	private int payChannel;
	private String token;
	private String userid;

	/**
	 * 提交支付网络请求
	 * 
	 * @param context 执行网络请求的上下文
	 * @param mHandler 处理数据的Handler
	 * @param orderid 订单id
	 * @param payChannel 支付方式
	 * @param userid 用户id
	 */
	public SubPayProtocol(Context context, Handler mHandler, int orderid,
			int payChannel, String userid) {
		this.mContext = context;
		this.mhandler = mHandler;
		this.orderid = orderid;
		this.payChannel = payChannel;
		// The token is fixed to "token" and is not taken as a parameter.
		this.token = "token";
		this.userid = userid;
	}

	/**
	 * 获取 URL
	 */
	@Override
	public String getUrl() {
		return Deeper.host + "subpay";
	}


	@Override
	public HttpEntity getHttpEntity() {
		HttpEntity entity = null;
		try {
			JSONObject paraJSONObject = new JSONObject();
			paraJSONObject.put("userid", userid);
			paraJSONObject.put("token", token);			
			paraJSONObject.put("orderid", orderid);
			paraJSONObject.put("payChannel", payChannel);
			
			// Any non-zero app type is sent as "atb" and zero as "zjb", so 2 gives "atb".
			int appType = Deeper.getAppType();
			paraJSONObject.put("appType",
					appType != 0 ? "atb" : "zjb");
			
			MyLog.d(TAG, "getHttpEntity parameters:" + paraJSONObject.toString());
			entity = new StringEntityWithoutContentType(
					paraJSONObject.toString(), "utf-8");
		} catch (Exception e) {
			MyLog.e(TAG ,"getHttpEntity Exception!", e);
		}
		return entity;
	}

	@Override
	public void execute() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10000);
		client.post(mContext, getUrl(), getHttpEntity(), "application/json",
				new JsonHttpResponseHandler() {

					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						MyLog.d(TAG, "onSuccess, response:" + response);
						// A null or empty reply sends no message at all.
						if (null != response
								&& !"".equals(response.toString())) {
							
							// A missing or non-numeric result reads as 0 through optInt and so
							// takes the success branch.
							int ret = response.optInt("result");
							
							Message m = Message.obtain();
							// Failure is preset, so a non-zero result falls through and is sent
							// with a null obj.
							m.what = MSG_PAY_FAIL;
							if (ret == 0) {
								// 成功
								PayReq req = new PayReq();
								req.appId = response.optString("appid");
								req.partnerId = response.optString("partnerid");
								req.prepayId = response.optString("prepayid");
								req.nonceStr = response.optString("noncestr");
								req.timeStamp = response.optString("timestamp");
								req.packageValue = response.optString("package");
								req.sign = response.optString("sign");
								// extData carries the order id as text, so order 57 becomes "57".
								// It is the only PayReq field here not taken from the reply.
								req.extData = String.valueOf(orderid);// 扩展参数，这里放订单ID
								
								m.what = MSG_PAY_SUCCESS;
								m.obj = req;
							}
							mhandler.sendMessage(m);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						MyLog.d(TAG, "onFailure, statusCode:" + statusCode + ",responseString:" + responseString, throwable);
						// Both HTTP failure paths send only the what code, with no error detail.
						mhandler.sendEmptyMessage(MSG_PAY_FAIL);
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						MyLog.d(TAG, "onFailure, statusCode:" + statusCode + ",responseString:" + errorResponse, throwable);
						mhandler.sendEmptyMessage(MSG_PAY_FAIL);
					}
					
					@Override
					public void onFinish() {
						MyLog.d(TAG, "onFinish");
					}
					
				});
		
	}

}
