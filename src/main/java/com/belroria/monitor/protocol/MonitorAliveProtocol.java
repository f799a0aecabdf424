package com.belroria.monitor.protocol;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 监控探活：打开监控的等待期间每 10 秒调用一次，告诉服务器 App 仍在等待该 OBD 盒子的监控
 * GET obdid；回复 result 0 为成功。handler 可为空，收到 MSG_ALIVE_SUCCESS / MSG_ALIVE_FAIL
 */
public class MonitorAliveProtocol extends AbstractAsyncProtocol {
	private static final String TAG = "MonitorAliveProtocol";

	public static final int MSG_ALIVE_SUCCESS = 12028;
	public static final int MSG_ALIVE_FAIL = 12029;

	private String obdid;// obd盒子id
	private Handler mHandler;

	public MonitorAliveProtocol(String obdid, Handler handler) {
		this.obdid = obdid;
		mHandler = handler;
	}

	@Override
	public String getUrl() {
		return Deeper.host + "monitor_alive";
	}

	@Override
	public RequestParams getParams() {
		RequestParams rp = new RequestParams();
		rp.put("obdid", obdid);
		return rp;
	}

	@Override
	public void execute() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(5000);
		client.get(getUrl(), getParams(), new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				MyLog.d(TAG, "onSuccess(): response = " + response);
				send(response != null && response.optInt("result", -1) == 0 ? MSG_ALIVE_SUCCESS : MSG_ALIVE_FAIL);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				MyLog.e(TAG, "onFailure(): response = " + responseString, throwable);
				send(MSG_ALIVE_FAIL);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				onFailure(statusCode, headers, null != errorResponse ? errorResponse.toString() : "", throwable);
			}
		});
	}

	private void send(int what) {
		if (mHandler != null) {
			Message msg = Message.obtain();
			msg.what = what;
			mHandler.sendMessage(msg);
		}
	}
}
