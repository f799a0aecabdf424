/*
 * Posts a package purchase for a user and card to the host's purchpackage endpoint and reports the
 * outcome to a caller-supplied Handler. The constructors fix the request fields, getHttpEntity
 * turns them into a UTF-8 JSON body, and execute sends that body with a 10-second timeout. A reply
 * whose result is 0 becomes a success message carrying price, order id and order time. Any other
 * result, or an HTTP failure, becomes a failure message.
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

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class PurchPackageProtocol extends AbstractAsyncProtocol {

	private static final String TAG = "PurchPackageProtocol";

	/**
	 * These are the what codes the caller's Handler receives. Success carries a String in obj, and
	 * failure carries the server's msg text or an empty string.
	 */
	public static final int MSG_PURCHPACKAGE_SUCCESS = 0x401D;
	public static final int MSG_PURCHPACKAGE_FAIL = 0x401E;

	private Handler mhandler;
	private Context mContext;
	private String userid;
	private String iccid;
	private String token;
	private String pgid;
	private String surptraffic;

	/**
	 * The short form uses fixed defaults: token "token", package id "1" and surptraffic "288" (24
	 * * 12).
	 */
	public PurchPackageProtocol(Context context, Handler mHandler,
			String userid, String iccid) {
		this.mContext = context;
		this.mhandler = mHandler;
		this.userid = userid;
		this.iccid = iccid;
		this.token = "token";
		this.pgid = String.valueOf(1);
		this.surptraffic = String.valueOf(24 * 12);
	}

	public PurchPackageProtocol(Context context, Handler mHandler,
			String userid, String iccid, String token, String pgid,
			String surptraffic) {
		this.mContext = context;
		this.mhandler = mHandler;
		this.userid = userid;
		this.iccid = iccid;
		this.token = token;
		this.pgid = pgid;
		this.surptraffic = surptraffic;
	}

	@Override
	public String getUrl() {
		return Deeper.host + "purchpackage";
	}

	@Override
	public HttpEntity getHttpEntity() {
		// The entity stays null if building the JSON or the entity throws, and execute then posts
		// that null entity.
		HttpEntity entity = null;
		try {
			JSONObject paraJSONObject = new JSONObject();
			paraJSONObject.put("userid", userid);
			paraJSONObject.put("iccid", iccid);
			paraJSONObject.put("token", token);
			paraJSONObject.put("pgid", pgid);// 套餐ID
			paraJSONObject.put("surptraffic", surptraffic);

			MyLog.d(TAG, "getHttpEntity, parameters:" + paraJSONObject.toString());
			entity = new StringEntityWithoutContentType(
					paraJSONObject.toString(), "utf-8");
		} catch (Exception e) {
			MyLog.e(TAG, "getHttpEntity Exception!", e);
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
						// A null reply, or one whose text is empty, sends nothing, so the Handler
						// gets neither success nor failure for it.
						if (null != response
								&& !"".equals(response.toString())) {

							// optInt gives 0 when result is absent or not numeric, so such a reply
							// is handled as a success.
							int ret = response.optInt("result");

							Message m = Message.obtain();
							if (ret == 0) {
								// 成功
								String price = response.optString("price");
								String orderid = response.optString("orderid");
								String ordertime = response.optString("ordertime");
								m.what = MSG_PURCHPACKAGE_SUCCESS;
								// The parts are joined with commas and optString returns "" for
								// missing keys, so price "30" and orderid "88" with no ordertime
								// give "30,88,".
								m.obj = price + "," + orderid + "," + ordertime;
							} else {
								// 失败
								m.what = MSG_PURCHPACKAGE_FAIL;
								m.obj = response.optString("msg");
							}
							mhandler.sendMessage(m);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						MyLog.d(TAG, "onFailure, responseString statusCode:"
								+ statusCode + ",responseString:"
								+ responseString, throwable);
						Message m = Message.obtain();
						m.what = MSG_PURCHPACKAGE_FAIL;
						m.obj = "";
						// handleMessage is called directly here, so the Handler runs it at once on
						// the current thread instead of through its message queue.
						mhandler.handleMessage(m);

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						MyLog.d(TAG, "onFailure, errorResponse statusCode:"
								+ statusCode + ",errorResponse:"
								+ errorResponse, throwable);
						Message m = Message.obtain();
						m.what = MSG_PURCHPACKAGE_FAIL;
						m.obj = "";
						mhandler.sendMessage(m);
					}

					@Override
					public void onFinish() {
						MyLog.d(TAG, "onFinish");
					}

				});

	}
}
