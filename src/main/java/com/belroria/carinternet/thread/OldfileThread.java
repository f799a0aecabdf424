/*
 * Polls the device's oldfile endpoint without end and stores the result in ObdEntity. When
 * ObdEntity.ip is set, each round makes a blocking GET whose body goes to ObdEntity.fromString,
 * while a failure clears cameIsOnline. It then sleeps 3 minutes if ObdEntity.getStatues() is true,
 * or 5 seconds otherwise. An interrupt is only logged, so the loop never exits.
 */
package com.belroria.carinternet.thread;

import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.utils.MyLog;

import org.apache.http.Header;

/**
 * 获取设备是否在线
 */
public class OldfileThread extends Thread {
	@Override
	public void run() {
		while (true) {
			if (ObdEntity.ip != null) {
				SyncHttpClient asyncHttpClient = new SyncHttpClient();
				asyncHttpClient.setTimeout(10000);

				String url = "http://" + ObdEntity.ip + ":18080/oldfile";

				asyncHttpClient.get(url, new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {

						ObdEntity.fromString(responseString);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						ObdEntity.cameIsOnline = false;
					}
				});
			}

			try {
				if (ObdEntity.getStatues()) {
					Thread.sleep(3 * 60 * 1000);
				} else {
					Thread.sleep(5 * 1000);
				}
			} catch (InterruptedException e) {
				MyLog.printStackTrace(e);
			}
		}
	}
}
