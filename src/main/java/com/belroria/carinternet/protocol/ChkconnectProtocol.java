/*
 * Probes a camera at a given address by GETting /chkconnect on port 18080 with an 8 s timeout, and
 * reports CHK_SUCCESS or CHK_FAIL and then CHK_FINISH to the Handler. It also keeps a failure
 * counter in ObdEntity, shared across calls, that marks the camera offline after repeated
 * failures.
 */
package com.belroria.carinternet.protocol;

import android.os.Handler;

import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belroria.carinternet.entity.ObdEntity;

import org.apache.http.Header;

public class ChkconnectProtocol extends AbstractAsyncProtocol {

	private static final String TAG = "ChkconnectProtocol";
	
	public static final int CHK_SUCCESS = 0x0111;
	public static final int CHK_FAIL = 0x0222;
	public static final int CHK_FINISH = 0x0333;
	private Handler handler;
	private String ip;

	public ChkconnectProtocol(String ip,Handler handler) {

		this.ip = ip;
		this.handler = handler;
	}

	@Override
	public String getUrl() {
		String chkcongetUrl = null;
		if (ip != null) {
			chkcongetUrl = "http://" + ip + ":18080/chkconnect";
		}
		return chkcongetUrl;
	}

	@Override
	public void execute() {
		SyncHttpClient httpClient = new SyncHttpClient();
		httpClient.setTimeout(8000);
		String chkconnectUrl=getUrl();
		// A null ip sends only CHK_FAIL, because CHK_FINISH comes only from the HTTP callback.
		if(chkconnectUrl==null){
			handler.sendEmptyMessage(CHK_FAIL);
		}else{
			httpClient.get(chkconnectUrl,
						new TextHttpResponseHandler() {

							@Override
							public void onFinish() {
								super.onFinish();
								handler.sendEmptyMessage(CHK_FINISH);
							}

							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								// Failures count up across calls, and the third in a row sets
								// cameIsOnline to false and restarts the count: fail, fail, fail
								// leaves the camera offline with the count at 0.
								ObdEntity.Count++;
								if (ObdEntity.Count == 3) {
									ObdEntity.cameIsOnline = false;
									ObdEntity.Count = 0;
								}
								handler.sendEmptyMessage(CHK_FAIL);

							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String responseString) {
								// Any HTTP success resets the count, even when the body is not
								// "ok". Only a body of exactly "ok" yields CHK_SUCCESS.
								ObdEntity.Count = 0;
								ObdEntity.fromCameraChkconnect(responseString);
								if (responseString != null
										&& responseString.length() > 0) {
									if (responseString.equals("ok")) {
										handler.sendEmptyMessage(CHK_SUCCESS);
									} else
										handler.sendEmptyMessage(CHK_FAIL);
								} else
									handler.sendEmptyMessage(CHK_FAIL);
							}

						});
		}
	}

}
