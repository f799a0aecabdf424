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

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 查询单个监控事件的信息（eventid, caminfo, flag, noticetypema）
 * refresh 为 true：刷新库中该事件后发 MSG_GET_EVENT_SUCCESS_HAVE_REFRESH（请求失败也发，由页面显示库中已有数据）；
 * refresh 为 false（轮询）：成功时发 MSG_GET_EVENT_SUCCESS_NOT_REFRESH，失败不发，等下次轮询。
 * obj 为服务器回复的事件 JSON
 */
public class MonitorEventInfoProtocol extends AbstractAsyncProtocol {
	private static final String TAG = "MonitorEventInfoProtocol";

	public static final int MSG_GET_EVENT_SUCCESS_NOT_REFRESH = 1521;
	public static final int MSG_GET_EVENT_SUCCESS_HAVE_REFRESH = 1522;

	private String userid;
	private String token;
	private String eventId;
	private boolean refresh;
	private Handler mHandler;

	public MonitorEventInfoProtocol(String userid, String token, String eventId, boolean refresh, Handler handler) {
		this.userid = userid;
		this.token = token;
		this.eventId = eventId;
		this.refresh = refresh;
		mHandler = handler;
	}

	@Override
	public String getUrl() {
		return Deeper.host + "get_monitor_event_info";
	}

	@Override
	public RequestParams getParams() {
		RequestParams rp = new RequestParams();
		rp.put("userid", userid);
		rp.put("token", token);
		rp.put("eventid", eventId);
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
				if (response == null || response.optInt("result", -1) != 0) {
					reply(null);
					return;
				}
				if (refresh) {
					MonitorEvent event = MonitorEventDao.getMonitorByid(userid, eventId);
					if (event != null) {
						event.caminfo = response.optString("caminfo", event.caminfo);
						event.flag = response.optInt("flag", event.flag);
						event.noticeTypeMa = response.optInt("noticetypema", event.noticeTypeMa);
						MonitorEventDao.updateMonitorEvent(event);
					}
				}
				reply(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				MyLog.e(TAG, "onFailure(): response = " + responseString, throwable);
				reply(null);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				onFailure(statusCode, headers, null != errorResponse ? errorResponse.toString() : "", throwable);
			}
		});
	}

	private void reply(JSONObject event) {
		if (mHandler == null || (event == null && !refresh)) {
			return;
		}
		Message msg = Message.obtain();
		msg.what = refresh ? MSG_GET_EVENT_SUCCESS_HAVE_REFRESH : MSG_GET_EVENT_SUCCESS_NOT_REFRESH;
		msg.obj = event;
		mHandler.sendMessage(msg);
	}
}
