/*
 * Deletes one maintenance record on the server, identified by user id, plate number and record id,
 * and reports DELTRIP_SUCCESS or DELTRIP_FAIL through a Handler. Every outcome that is reported
 * follows one timing rule. A reply that arrives less than 2000 ms after execute is delivered 1000
 * ms later; a later reply is delivered at once.
 */
package com.belroria.carinternet.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.utils.MyLog;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class DelMaintenanceProtocol extends AbstractAsyncProtocol {

	private static final String TAG = "DelMaintenanceProtocol";
	public static final int DELTRIP_SUCCESS = 0x2601;
	public static final int DELTRIP_FAIL = 0x2602;

	private String userid, token, plate_no;
	private long startTime, endTime;
	private Handler mhandler;
	private boolean isResult = false;
	private Context mContext;
	private int id;

	public DelMaintenanceProtocol(Context context, Handler handler, String userid, String plate, int id) {
		super();
		this.mContext = context;
		this.mhandler = handler;
		this.userid = userid;
		this.plate_no = plate;
		this.id = id;
		// The token sent is always the literal string "token"; the constructor takes no token
		// value.
		this.token = "token";
	}

	@Override
	public String getUrl() {
		return Deeper.host + "delmaintenance";
	}

	@Override
	public HttpEntity getHttpEntity() {
		HttpEntity httpEntity = null;
		try {
			JSONObject json = new JSONObject();
			json.put("userid", this.userid);
			json.put("plate_no", this.plate_no);
			json.put("token", this.token);
			json.put("id", this.id);

			httpEntity = new StringEntityWithoutContentType(json.toString(), "utf-8");
		} catch (JSONException e) {
			MyLog.printStackTrace(e);
		} catch (UnsupportedEncodingException e) {
			MyLog.printStackTrace(e);
		}
		return httpEntity;
	}

	@Override
	public void execute() {
		super.execute(); // 执行正常到请求
		// startTime is set after super.execute() returns, and the callbacks measure elapsed time
		// from this point.
		startTime = System.currentTimeMillis(); // 开始请求时，记录时间戳
	}

	@Override
	public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onReqSuccess(statusCode, headers, response);
		MyLog.d(TAG, "onReqSuccess: " + response);
        // A null or empty reply sends nothing, so the handler gets no message for this request.
        if (response == null || "".equals(response.toString()))return;
		isResult = true;
		int result = response.optInt("result");
		Message msg = Message.obtain();
		if (result == 0) {
			endTime = System.currentTimeMillis();
			// Example: a reply 500 ms after execute gives 500 < 2000, so the success is delivered
			// 1000 ms later, at about 1500 ms. A reply at 2300 ms is sent at once. The delay is
			// always 1000 ms; it is not topped up to reach 2000 ms.
			if (endTime - startTime >= 2000) {
				mhandler.sendEmptyMessage(DELTRIP_SUCCESS);
			} else {
				mhandler.sendEmptyMessageDelayed(DELTRIP_SUCCESS, 1000);
			}
		} else if (result == 1) { // 说明失败
			String strMsg = response.optString("msg");
			msg.what = DELTRIP_FAIL;
			// Only the code E001 is passed on as msg.obj; any other msg text leaves obj null.
			if (strMsg != null && strMsg.equals("E001")) {
				strMsg = "E001";
				msg.obj = strMsg;
			}
			
			endTime = System.currentTimeMillis();
			if (endTime - startTime >= 2000) {
				mhandler.sendMessage(msg);
			} else {
				mhandler.sendMessageDelayed(msg, 1000);
			}

		} else { // 其他错误
			msg.what = DELTRIP_FAIL;
			// Any other result code, including negative ones, carries a fixed user-facing text
			// saying the delete failed.
			msg.obj = "删除失败,请稍候重试";
			
			endTime = System.currentTimeMillis();
			if (endTime - startTime >= 2000) {
				mhandler.sendMessage(msg);
			} else {
				mhandler.sendMessageDelayed(msg, 1000);
			}
		}

	}

	@Override
	public void onReqFinished() {
		super.onReqFinished();
		
	}

	@Override
	public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		super.onReqFail(statusCode, headers, responseString, throwable);
		MyLog.d(TAG, "statusCode:" + statusCode + ",response:" + responseString +",throwable:"+throwable);
		isResult = true;
		Message msg = Message.obtain();
		msg.what = DELTRIP_FAIL;
		// A transport failure carries a fixed network-error text and follows the same delay rule
		// as a reply.
		msg.obj = "网络错误,请稍后重试";
		
		endTime = System.currentTimeMillis();
		if (endTime - startTime >= 2000) {
			mhandler.sendMessage(msg);
		} else {
			mhandler.sendMessageDelayed(msg, 1000);
		}

	}
}
