/*
 * Fetches the logged-in user's monitor periods, optionally bounded by start and end times. It
 * saves the parsed periods through MonitorPeriodDao in one batch transaction, then notifies the
 * handler. Every notification uses what 10001, and arg1 carries the refresh or load type on
 * success-path messages. Success is told apart only by obj holding the period list. A null or
 * empty JSON response sends no message.
 */
package com.belroria.monitor.protocol;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.dao.MonitorPeriodDao;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.BaseEntity;
import com.belroria.carinternet.entity.MonitorPeriod;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取监控周期
 * 
 */
public class GetMonitorPeriodProtocol extends AbstractAsyncProtocol {
	private static final String TAG = "GetMonitorPeriodProtocol";

	public static final int TYPE_REFRESH = 0;
	public static final int TYPE_LOAD = 1;

	private String startTime;//开始时间
	private String endTime;//结束时间
	private int type;//类型
	private Handler mHandler;

	public GetMonitorPeriodProtocol(String startTime, String endTime,
			Handler handler) {
		this.startTime = startTime;
		this.endTime = endTime;
		mHandler = handler;
		// The three-argument form always means a refresh.
		type = TYPE_REFRESH;
	}

	/**
	 * Get Monitor Period
	 * 
	 * @param startTime
	 *            开始时间
	 * @param endTime
	 *            结束时间
	 * @param handler
	 * @param type
	 */
	public GetMonitorPeriodProtocol(String startTime, String endTime,
			Handler handler, int type) {
		this.startTime = startTime;
		this.endTime = endTime;
		mHandler = handler;
		this.type = type;
	}

	/**
	 * 
	 * @return Request URL
	 */
	@Override
	public String getUrl() {
		return Deeper.host + "get_monitor_period_list";
	}

	@Override
	public RequestParams getParams() {
		RequestParams requestParams = new RequestParams();
		// getUser() is dereferenced directly, so a user must be stored before execute is called.
		requestParams.add("userid", UserDao.getUser().userid + "");//用户id
		requestParams.add("token", "");
		// A null start or end time is left out of the request instead of being sent empty.
		if (startTime != null)
			requestParams.add("stime", startTime);
		if (endTime != null)
			requestParams.add("etime", endTime);
		MyLog.d(TAG, requestParams.toString());
		return requestParams;
	}

	@Override
	public void execute() {
		AsyncHttpClient client = new AsyncHttpClient();
		// Ten-second timeout. Deeper.context is passed to the client along with the request.
		client.setTimeout(1000 * 10);

		client.get(Deeper.context, getUrl(), getParams(),
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						MyLog.d(TAG, "onSuccess(): response = " + response);
						// For a null or empty response object no message is sent at all.
						if (response != null && response.length() > 0) {
							int result = response.optInt("result", -1);
							Message msg = Message.obtain();
							// arg1 carries TYPE_REFRESH or TYPE_LOAD so the receiver can tell
							// which request answered.
							msg.arg1 = type;
							// A result other than 0, or a missing result, sends 10001 with no obj.
							if (result != 0) {
								if (mHandler != null) {
									msg.what = 10001;
									mHandler.sendMessage(msg);
								}
								return;
							}

							JSONArray array = response.optJSONArray("list");//监控周期列表
							if (array == null) {
								if (mHandler != null) {
									msg.what = 10001;
									mHandler.sendMessage(msg);
								}
								return;
							}

							List<BaseEntity> periodList = new ArrayList<BaseEntity>();
							for (int i = 0; i < array.length(); i++) {
								Object object = array.opt(i);
								if (object != null) {
									// Each non-null element is cast to JSONObject. Periods for
									// which fromJson returns null are dropped.
									JSONObject objectJO = (JSONObject) object;
									MonitorPeriod period = MonitorPeriod
											.fromJson(objectJO);
									if (period != null) {
										periodList.add(period);
									}
								}
							}
							// Periods are written to the database before the handler hears of
							// them, so a receiver can read them back at once.
							MonitorPeriodDao.batchInsertByTransaction(periodList);//添加监控周期列表

							if (mHandler != null) {
								msg.what = 10001;
								// obj is set only on this path, and an empty list array still
								// sends an empty list. The periods are still inserted even when no
								// handler is set.
								msg.obj = periodList;
								mHandler.sendMessage(msg);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						MyLog.e(TAG, "onFailure(): response = "
								+ responseString, throwable);
						if (mHandler != null) {
							Message msg = Message.obtain();
							// Failure messages carry no arg1, so the type reads as 0, which is
							// TYPE_REFRESH.
							msg.what = 10001;
							mHandler.sendMessage(msg);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						MyLog.e(TAG, "onFailure(): response = " + errorResponse,
								throwable);
						// JSON error bodies go through the string overload, giving one failure
						// message.
						onFailure(statusCode, headers, null != errorResponse ? errorResponse.toString() : "",
								throwable);
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});

	}
}
