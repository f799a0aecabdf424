/*
 * Reads the device's current date over HTTP and stores the local clock's offset from it in
 * ObdEntity.SYNCDATE, signalling a caller's Handler as it goes. execute blocks the calling thread
 * on a SyncHttpClient with an 8-second timeout. A non-empty body gives DATE_SUCCESS with the raw
 * text. An empty body or a transport error gives DATE_FAIL. DATE_FINISH follows once the request
 * ends either way.
 */
package com.belroria.carinternet.protocol;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.utils.DateUtil;

import org.apache.http.Header;

public class SyncdatePrococol extends AbstractAsyncProtocol {

	private static final String TAG = "SyncdatePrococol";
	public static final int DATE_SUCCESS = 0x4000;
	public static final int DATE_FAIL = 0x5000;
	public static final int DATE_FINISH = 0x6000;

	private Handler handler;

	public SyncdatePrococol(Handler handler) {
		super();
		this.handler = handler;
	}

	@Override
	public String getUrl() {
		return "http://" + System.getProperty("carinternet.device.ip", "192.168.43.1") + ":8080/syncdate";
	}

	@Override
	public void execute() {
		SyncHttpClient httpClient = new SyncHttpClient();
		httpClient.setTimeout(8000);

		httpClient.get(getUrl(), new TextHttpResponseHandler() {

			@Override
			public void onFinish() {
				super.onFinish();
				// The library calls onFinish after either outcome, so the handler gets two
				// messages per request: the result and then DATE_FINISH.
				handler.sendEmptyMessage(DATE_FINISH);
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				handler.sendEmptyMessage(DATE_FAIL);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				if (responseString != null && responseString.length() > 0) {
					Message message = Message.obtain();

					long l_time = DateUtil.getLong(responseString);
					long now = DateUtil.getNow().getTime();
					// Offset in whole seconds, local minus device, truncated toward zero. Local
					// 12,500 ms ahead gives 12; local 800 ms behind gives 0.
					ObdEntity.SYNCDATE = (now - l_time) / 1000;
					message.obj = responseString;
					message.what = DATE_SUCCESS;
					handler.sendMessage(message);
				} else {
					handler.sendEmptyMessage(DATE_FAIL);
				}
			}
		});
	}

}
