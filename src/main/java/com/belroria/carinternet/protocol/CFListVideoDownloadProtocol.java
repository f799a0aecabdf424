/*
 * Asks the camera's HTTP service on port 18080 for a list of mp4 entries covering one captured
 * video's start and end times, and reports the outcome to a Handler. The constructor copies the
 * times out of the CaptureVideo, getParams turns them into query parameters, and execute runs the
 * request synchronously on the calling thread with a 10 s timeout. Each run sends either a success
 * or a fail message followed by CFLIST_GET_FINISH. Two instances count as equal when their
 * priorities match and their videos print the same text.
 */
package com.belroria.carinternet.protocol;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belroria.carinternet.entity.CaptureVideo;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.utils.StringUtils;

import org.apache.http.Header;

public class CFListVideoDownloadProtocol extends AbstractAsyncProtocol {

	private static final String TAG = "CFListVideoDownloadProtocol";

	private String startTime;
	private String endTime;
	private CaptureVideo captureVideo;
	private Handler mHandler;
	private boolean isRealTime;

	public static final int CFLIST_GET_SUCCESS = 3951;
	public static final int CFLIST_GET_FAIL = 3952;
	public static final int CFLIST_GET_FINISH = 3953;

	public CFListVideoDownloadProtocol(CaptureVideo captureVideo,
			Handler mHandler, boolean isRealTime, Priority mPriority) {
		this.mHandler = mHandler;
		this.captureVideo = captureVideo;
		this.startTime = captureVideo.startTime;
		this.endTime = captureVideo.endTime;
		this.isRealTime = isRealTime;
		this.mPriority = mPriority;
	}
	
	/**
	 * Equality rests on priority plus captureVideo.toString(), so two requests for the same video
	 * at different priorities stay distinct; the handler and isRealTime play no part.
	 */
	@Override
	public boolean equals(final Object o) {
		boolean result = false;
		Priority thisPriority = this.getPriority();
		if (o instanceof CFListVideoDownloadProtocol) {
			CFListVideoDownloadProtocol another = (CFListVideoDownloadProtocol) o;
			Priority anotherPriority = another.getPriority();
			if (thisPriority.equals(anotherPriority)) {
				result = captureVideo.toString().equals(
						another.captureVideo.toString());
			}
		}
		return result;
	}

	@Override
	public String getUrl() {
		String url = null;
		// Null until ObdEntity.ip is set, and execute treats a null URL as an immediate failure.
		if (ObdEntity.ip != null)
			url = "http://" + ObdEntity.ip + ":18080/cflist";
		return url;
	}

	@Override
	public RequestParams getParams() {
		RequestParams rp = new RequestParams();
		rp.put("type", "mp4");
		rp.put("starttime", startTime);
		rp.put("endtime", endTime);
		rp.put("count", 0);
		rp.put("rnum", 1);
		rp.put("interval", 60);
		return rp;
	}

	@Override
	public void execute() {
		String url = getUrl();
		// Without an address, the same FAIL-then-FINISH pair that the HTTP path produces is sent,
		// with the video in obj.
		if (url == null) {
			Message msg = Message.obtain();
			msg.what = CFLIST_GET_FAIL;
			msg.obj = captureVideo;
			mHandler.sendMessage(msg);
			mHandler.sendEmptyMessage(CFLIST_GET_FINISH);
			return;
		}
		SyncHttpClient syncHttpClient = new SyncHttpClient();
		syncHttpClient.setTimeout(10000);

		syncHttpClient.get(url, getParams(), new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				// Line breaks are stripped so the receiver gets a single line; a string that
				// StringUtils.isValid rejects is passed on unchanged.
				if (StringUtils.isValid(responseString)) {
					responseString = responseString.replace("\r", "").replace(
							"\n", "");
				}
				Message msg = Message.obtain();
				msg.what = CFLIST_GET_SUCCESS;
				Bundle bundle = new Bundle();
				bundle.putSerializable("capture", captureVideo);
				bundle.putString("response", responseString);
				bundle.putBoolean("isRealTime",isRealTime);
				msg.setData(bundle);
				// Success data goes in the Bundle under the keys capture, response and isRealTime,
				// with the HTTP status in arg1; failures instead put the video in obj.
				msg.arg1 = statusCode;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Message msg = Message.obtain();
				msg.what = CFLIST_GET_FAIL;
				msg.obj = captureVideo;
				msg.arg1 = statusCode;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				mHandler.sendEmptyMessage(CFLIST_GET_FINISH);
			}

		});
	}

}
