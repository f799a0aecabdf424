package com.belroria.carinternet.protocol;

import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.utils.MyLog;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 路况视频分享：把分享的直播地址交给视频上传服务器(Constant.CAMER_VIDEO_UPLOAD)，
 * 由它取流上传影像包。GET url=直播地址；回复 result 0 为成功，只记日志。
 */
public class ShareVideoFlowProtocol extends AbstractAsyncProtocol {
	private static final String TAG = ShareVideoFlowProtocol.class.getSimpleName();

	private String url;

	public ShareVideoFlowProtocol(String url) {
		this.url = url;
	}

	@Override
	public String getUrl() {
		return Constant.CAMER_VIDEO_UPLOAD;
	}

	@Override
	public RequestParams getParams() {
		RequestParams rp = new RequestParams();
		rp.put("url", url);
		return rp;
	}

	@Override
	public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onReqSuccess(statusCode, headers, response);
		if (response != null && response.optInt("result", -1) == 0) {
			MyLog.d(TAG, "share video flow ok: " + url);
		} else {
			MyLog.e(TAG, "share video flow failed: " + response);
		}
	}

	@Override
	public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		super.onReqFail(statusCode, headers, responseString, throwable);
		MyLog.e(TAG, "share video flow failed: " + statusCode + " " + responseString);
	}
}
