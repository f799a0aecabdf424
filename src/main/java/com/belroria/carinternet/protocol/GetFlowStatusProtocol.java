/*
 * Queries the host's getflow endpoint for a user's data-flow status, optionally for one month, and
 * leaves execute to the base class. A reply with result 0 becomes GET_FLOW_STATUS_SUCCESS carrying
 * the whole JSON. Otherwise GET_FLOW_STATUS_ERR carries the server's msg, and a failed request
 * gives GET_FLOW_STATUS_FAIL. Messages go straight to handler.handleMessage, so the handler runs
 * on the callback's thread rather than through its queue.
 */
package com.belroria.carinternet.protocol;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.RequestParams;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.utils.MyLog;

import org.apache.http.Header;
import org.json.JSONObject;

public class GetFlowStatusProtocol extends AbstractAsyncProtocol {

	private static final String TAG = GetFlowStatusProtocol.class.getSimpleName();
	private String UserID;
	private Handler handler;
	public static final int GET_FLOW_STATUS_ERR = 816;
	public static final int GET_FLOW_STATUS_SUCCESS = 818;
	public static final int GET_FLOW_STATUS_FAIL = 817;

	@Override
	public String getUrl() {
		return Deeper.host + "getflow";
	}


	@Override
	public void onReqFinished() {
		super.onReqFinished();
	}

	@Override
	public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onReqSuccess(statusCode, headers, response);
		Message message = Message.obtain();
		MyLog.e(response.toString());
		// optInt without a default reads a missing result as 0, which counts as success.
		if(response != null && response.optInt("result") == 0) {
			message.what = GET_FLOW_STATUS_SUCCESS;
			message.obj = response;
		} else {
			MyLog.e(response.toString());
			message.obj = response.optString("msg");
			message.what = GET_FLOW_STATUS_ERR;
		}
		handler.handleMessage(message);
	}

	@Override
	public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		super.onReqFail(statusCode, headers, responseString, throwable);
		handler.handleMessage(handler.obtainMessage(GET_FLOW_STATUS_FAIL));
	}

	@Override
	public void execute() {
		super.execute();
	}

	@Override
	public RequestParams getParams() {
		RequestParams rp = new RequestParams();
		rp.put("userid", UserID);
		// A null or empty month is left out, so the request then carries only userid.
		if(month != null && !"".equals(month)) {
			rp.put("month", month);
		}
		return rp;
	}
	private String month;
	public GetFlowStatusProtocol(String userId, String month, Handler handler) {
		this.UserID = userId;
		this.month = month;
		this.handler = handler;
	}
}
