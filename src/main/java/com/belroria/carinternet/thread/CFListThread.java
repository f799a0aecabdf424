/*
 * Fetches, on its own thread, the list of jpg entries the device holds between two times and
 * reports the outcome to a Handler. run first needs ObdEntity.getStatues() to be true and a
 * network to be present; otherwise it returns without sending any message. It then sends one
 * blocking GET to port 18080 of ObdEntity.ip. Because SyncHttpClient runs the callbacks before get
 * returns, the handler gets CFLIST_GET_SUCCESS with the body or CFLIST_GET_FAIL, followed by
 * CFLIST_GET_FINISH.
 */
package com.belroria.carinternet.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DateUtil;

import org.apache.http.Header;

/**
 * cflist //获取重要视频列表
 */
public class CFListThread extends Thread {

	private static final String TAG = CFListThread.class.getSimpleName();

	private Handler mHandler;

	private Context context;

	/**
	 * Epoch milliseconds. Both are formatted by DateUtil for the request, and on a first query
	 * their gap sets the row count.
	 */
	private long startTime, endTime;

	/**
	 * When false the query asks for one row; when true the row count comes from the time span.
	 */
	private boolean isFirst;
	public final static int CFLIST_GET_SUCCESS = 2000;
	public final static int CFLIST_GET_FAIL = 2001;
	public final static int CFLIST_GET_FINISH = 2002;

	public CFListThread(Context context, Handler handler, long starttime,
			long endtime, boolean isFirst) {
		this.mHandler = handler;
		this.context = context;
		this.startTime = starttime;
		this.endTime = endtime;
		this.isFirst = isFirst;
	}

	@Override
	public void run() {

		if (ObdEntity.getStatues()) {
			if (!CommonUtils.hasNetWork(context)) {
				return;
			}
		} else {
			return;
		}

		SyncHttpClient syncHttpClient = new SyncHttpClient();
		syncHttpClient.setTimeout(10000);

		String url = "http://" + ObdEntity.ip + ":18080/cflist";

		RequestParams rp = new RequestParams();
		int rnum = 1;

		// Example: a 10 minute span is 600000 ms, which is 600 s, and 600 / 30 = 20 rows. A 9 hour
		// span gives 1080, which the cap below cuts to 999.
		if (isFirst) {
			// 首次查询时按30秒的间隔计算需要查询的条数
			rnum = (int) (((endTime - startTime) / 1000) / 30);
		}
		if (rnum == 0) {
			// 若两者差值在30之内，则只查一个即可
			rnum = 1;
		}
		
		if (rnum >= 1000) {
			/**
			 * 限定最大查询条数
			 */
			rnum = 999;
		}

		rp.put("type", "jpg");
		rp.put("starttime", DateUtil.getOBDCacheCurrentTime(startTime));
		rp.put("endtime", DateUtil.getOBDCacheCurrentTime(endTime));
		rp.put("count", 0);
		rp.put("rnum", rnum);
		rp.put("interval", 30);

		syncHttpClient.get(url, rp, new TextHttpResponseHandler() {

			@Override
			public void onFinish() {
				super.onFinish();
				mHandler.sendEmptyMessage(CFLIST_GET_FINISH);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				
				if (responseString == null || responseString.length() <= 0) {
					mHandler.sendEmptyMessage(CFLIST_GET_FAIL);
				} else {
					Message msg = Message.obtain();
					msg.what = CFLIST_GET_SUCCESS;
					msg.obj = responseString;
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				mHandler.sendEmptyMessage(CFLIST_GET_FAIL);
			}
		});
	}
}
