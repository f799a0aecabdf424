/*
 * Asks the camera's /mergefile endpoint, at Constant.IP on port 18080, for the file covering one
 * captured video's start and end times with audio requested, and posts the answer to a Handler.
 * execute runs the GET synchronously with a 30 s timeout. Each outcome sends CAPTUREURL_SUCCESS or
 * CAPTUREURL_FAIL and then CAPTUREURL_FINISH. Equality matches on priority and on the video's
 * printed form.
 */
package com.belroria.carinternet.protocol;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.entity.CaptureVideo;

import org.apache.http.Header;

public class GetCaptureUrlProtocol extends AbstractAsyncProtocol{
	
	private static final String TAG = "GeCaptureUrlProtocol";
	private CaptureVideo captureVideo;
	private Handler handler;
	private String startTime;
	private String endTime;
	private boolean isRealTime;
	public static final int CAPTUREURL_SUCCESS = 500;
	public static final int CAPTUREURL_FAIL = 5001;
	public static final int CAPTUREURL_FINISH = 5002;
	public GetCaptureUrlProtocol(CaptureVideo captureVideo,Handler mhandler,boolean isRealTime,Priority mPriority){
		this.captureVideo = captureVideo;
		startTime = captureVideo.startTime;
		endTime = captureVideo.endTime;
		handler = mhandler;
		this.isRealTime = isRealTime;
		this.mPriority = mPriority;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		Priority thisPriority = this.getPriority();
		if (o instanceof GetCaptureUrlProtocol) {
			GetCaptureUrlProtocol another = (GetCaptureUrlProtocol) o;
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
		// The URL is built from Constant.IP with no null check, unlike the protocols that read
		// ObdEntity.ip.
		return "http://" + Constant.IP + ":18080/mergefile";
	}

	@Override
	public RequestParams getParams() {
		RequestParams params = new RequestParams();
		params.put("audio","1");
		params.put("starttime",startTime);
		params.put("endtime",endTime);
		return params;
	}

	@Override
	public void execute() {
		SyncHttpClient syncHttpClient = new SyncHttpClient();
        syncHttpClient.setTimeout(30000);
        syncHttpClient.get(getUrl(), getParams(), new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Message msg = Message.obtain();
                msg.what = CAPTUREURL_FAIL;
                msg.obj = captureVideo;
                // Failure puts the video in obj and the status in arg1, while success uses the
                // Bundle passed to setData.
                msg.arg1 = statusCode;
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Message msg = Message.obtain();
                msg.what = CAPTUREURL_SUCCESS;
                Bundle bundle = new Bundle();
                bundle.putSerializable("capture", captureVideo);
                // The first four characters of the reply are dropped before it is stored under
                // "url", so "abcdefg" becomes "efg". substring throws if the reply has fewer than
                // four characters.
                bundle.putString("url",responseString.substring(4, responseString.length()));
                bundle.putBoolean("isRealTime",isRealTime);
                msg.setData(bundle);
                msg.arg1 = statusCode;
                handler.sendMessage(msg);
            }
            
            @Override
            public void onFinish() {
            	super.onFinish();
            	handler.sendEmptyMessage(CAPTUREURL_FINISH);
            }
        });		
	}

	@Override
	public String toString() {
		// Includes the serial number and priority from the base class, so queued requests for the
		// same video can be told apart.
		return "GetCaptureUrlProtocol{" +
                "mSerialNum=" + mSerialNum +
                " mPriority=" + mPriority +
				" " + captureVideo.toString() +
                '}';
	}
}
