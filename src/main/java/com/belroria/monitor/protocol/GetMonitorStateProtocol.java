/*
 * Queries the monitor state for an OBD id and token, and parses the reply with
 * MonitorState.fromJson. It then posts MSG_REQ_SUCCESS or MSG_REQ_FAIL, with arg1 set to the
 * caller's control type. onFinish, which the library calls after the success or failure callback,
 * then sends MSG_REQ_FINISH, so each request yields a result message followed by a finish message.
 */
package com.belroria.monitor.protocol;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.monitor.bean.MonitorState;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 获取监控状态
 * 
 */
public class GetMonitorStateProtocol extends AbstractAsyncProtocol {
	private static final String TAG = GetMonitorStateProtocol.class
			.getSimpleName();
	public static final int MSG_REQ_SUCCESS = 10001;
	public static final int MSG_REQ_FAIL = 10002;
	public static final int MSG_REQ_FINISH = 10003;

	private String obdid;// obd盒子id
	private String token;//  token
	private Handler mHandler;
	/**
	 * This value is not sent to the server; it is only echoed back in arg1 so the receiver knows
	 * which control action asked.
	 */
	private int monitorCtrlType;//监控控制类型

	/**
	 * Get Monitor State
	 * 
	 * @param OBDid
	 * @param token
	 * @param handler
	 * @param monitorCtrlType
	 */
	public GetMonitorStateProtocol(String OBDid, String token, Handler handler,
			int monitorCtrlType) {
		mHandler = handler;
		this.obdid = OBDid;
		this.token = token;
		this.monitorCtrlType = monitorCtrlType;

	}

	/**
	 * 
	 * @return Request Json URL
	 */
	@Override
	public String getUrl() {
		return Deeper.host + "get_monitor_state";
	}

	@Override
	public RequestParams getParams() {
		RequestParams rp = new RequestParams();
		rp.put("obdid", obdid);
		rp.put("token", token);
		return rp;
	}

	@Override
	public void execute() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(5000);
		client.get(getUrl(), getParams(), new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				MyLog.d(TAG, "onSuccess(): response = " + response);

				Message msg = Message.obtain();
				// The message defaults to failure. A null parse, RESULT_ILLEGAL and any other
				// result code all stay MSG_REQ_FAIL; only RESULT_SUCCESS attaches the state.
				msg.what = MSG_REQ_FAIL;
				msg.arg1 = monitorCtrlType;
				MonitorState monitorState = MonitorState.fromJson(response);
				if (monitorState == null) {
					MyLog.d(TAG, "Exception, Response is null!");
				} else if (monitorState.result == MonitorState.RESULT_ILLEGAL) {
					MyLog.d(TAG, "Exception, Request is illegal!");
				} else if (monitorState.result == MonitorState.RESULT_SUCCESS) {
					msg.obj = monitorState;
					msg.what = MSG_REQ_SUCCESS;
				}
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				MyLog.e(TAG, "onFailure(): response = " + responseString,
						throwable);
				Message msg = Message.obtain();
				msg.what = MSG_REQ_FAIL;
				msg.arg1 = monitorCtrlType;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				MyLog.e(TAG, "onFailure(): response = " + errorResponse,
						throwable);
				// JSON error bodies are routed to the string overload, so arg1 is set there as
				// well.
				onFailure(
						statusCode,
						headers,
						null != errorResponse ? errorResponse.toString() : "",
						throwable);
			}

			@Override
			public void onFinish() {
				// The finish message carries no arg1, so a receiver cannot tell which control type
				// finished from it alone.
				mHandler.sendEmptyMessage(MSG_REQ_FINISH);
				super.onFinish();
			}
		});

	}
}
