package com.belroria.monitor.protocol;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.monitor.dao.MonitorEventDao;
import com.belroria.monitor.event.MonitorEvent;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取监控事件列表：取 stime（yyyy-MM-dd_HH:mm:ss，库中最近事件的时间）之后的事件，
 * 按时间升序存入 t_eventinfo，再通知 handler：MSG_REQ_SUCCESS（obj 为新事件列表）或 MSG_REQ_FAIL
 */
public class MonitorGetEventListProtocol extends AbstractAsyncProtocol {
	private static final String TAG = "MonitorGetEventListProtocol";

	public static final int MSG_REQ_SUCCESS = 12026;
	public static final int MSG_REQ_FAIL = 12027;

	private String userid;
	private String token;
	private String startTime;// 开始时间
	private Handler mHandler;

	public MonitorGetEventListProtocol(String userid, String token, String startTime, Handler handler) {
		this.userid = userid;
		this.token = token;
		this.startTime = startTime;
		mHandler = handler;
	}

	@Override
	public String getUrl() {
		return Deeper.host + "get_monitor_event_list";
	}

	@Override
	public RequestParams getParams() {
		RequestParams rp = new RequestParams();
		rp.put("userid", userid);
		rp.put("token", token);
		if (startTime != null)
			rp.put("stime", startTime);
		return rp;
	}

	@Override
	public void execute() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(1000 * 10);
		client.get(getUrl(), getParams(), new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				MyLog.d(TAG, "onSuccess(): response = " + response);
				Message msg = Message.obtain();
				msg.what = MSG_REQ_FAIL;
				if (response != null && response.optInt("result", -1) == 0) {
					ArrayList<MonitorEvent> events = new ArrayList<MonitorEvent>();
					JSONArray array = response.optJSONArray("list");// 事件列表
					for (int i = 0; array != null && i < array.length(); i++) {
						JSONObject object = array.optJSONObject(i);
						if (object != null) {
							events.add(MonitorEvent.fromJsonObject(object));
						}
					}
					// 按时间升序入库，保证 isFullColor 按监控周期交替
					Collections.sort(events);
					MonitorEventDao.addMonitorEventList(events, userid);
					msg.obj = events;
					msg.what = MSG_REQ_SUCCESS;
				}
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				MyLog.e(TAG, "onFailure(): response = " + responseString, throwable);
				mHandler.sendEmptyMessage(MSG_REQ_FAIL);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				onFailure(statusCode, headers, null != errorResponse ? errorResponse.toString() : "", throwable);
			}
		});
	}
}
