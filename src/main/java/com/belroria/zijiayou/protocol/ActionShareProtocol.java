/*
 * Requests a share link for a live activity on a chosen share medium and hands the link to a
 * Handler. The body holds userid, zjyid and the medium under "sm". A result of 0 sends
 * ActionShare_SUCCESS with the link in obj and the medium echoed in arg1. Any other result sends
 * ActionShare_FAILURE with the server's msg text. On every path that sends a message, obj is a
 * String.
 */
package com.belroria.zijiayou.protocol;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.zijiayou.constant.ProtocolConstant;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播分享链接
 * 
 */
public class ActionShareProtocol extends AbstractAsyncProtocol {
	private static final String TAG = "ActionShareProtocol";
	private String userid;
	private String zjyid;
	/**
	 * Sent as "sm" and copied back into arg1 on success, so the receiver knows which medium the
	 * link is for without keeping state of its own.
	 */
	private int sharemedia;

	private Handler mHandler;

	/**
	 * @param userid
	 *            分享用户id
	 * @param zjyid
	 *            直播活动id
	 */
	public ActionShareProtocol(String userid, String zjyid, int sharemedia,
			Handler mHandler) {
		super();
		this.userid = userid;
		this.zjyid = zjyid;
		this.sharemedia = sharemedia;
		this.mHandler = mHandler;
	}

	@Override
	public String getUrl() {
		return "http://api.drivelive.example/zjy_share";
	}

	@Override
	public HttpEntity getHttpEntity() {
		// Returned as null if put or the UTF-8 entity throws, after the exception is logged.
		HttpEntity entity = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", userid);
			jsonObject.put("zjyid", zjyid);
			jsonObject.put("sm", sharemedia);
			entity = new StringEntityWithoutContentType(jsonObject.toString(),
					"utf-8");
		} catch (JSONException e) {
			MyLog.printStackTrace(e);
		} catch (UnsupportedEncodingException e) {
			MyLog.printStackTrace(e);
		}

		return entity;
	}

	@Override
	public void execute() {
		// Create an HTTP client
		AsyncHttpClient client = new AsyncHttpClient();
		// The value is in milliseconds: 10,000 ms.
		client.setTimeout(10000);
		client.post(Deeper.context, getUrl(), getHttpEntity(),
				"application/json", new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (response == null
								|| "".equals(response.toString())) {
							return;
						}
						// A reply with neither result nor url reads as result 0, so SUCCESS is
						// sent with an empty url string.
						int result = response.optInt("result");
						Message msg = Message.obtain();
						if (result == 0) {
							// 返回分享直播的链接地址
							msg.obj = response.optString("url");
							msg.arg1 = sharemedia;
							msg.what = ProtocolConstant.ActionShare_SUCCESS;
							mHandler.sendMessage(msg);
						} else {
							msg.what = ProtocolConstant.ActionShare_FAILURE;
							// optString gives "" when msg is absent, so the failure text may be
							// empty.
							msg.obj = response.optString("msg");
							mHandler.sendMessage(msg);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// 网络问题，无法接入服务器

						Message msg = Message.obtain();
						// This fixed text replaces the server's msg for transport failures, and
						// arg1 is left unset here.
						msg.obj = "获取分享数据失败，请稍后重试。";
						msg.what = ProtocolConstant.ActionShare_FAILURE;
						mHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// Passes a failure with a JSON body on to the string overload, with ""
						// when no body was parsed.
						onFailure(statusCode, headers,
								errorResponse != null ? errorResponse
										.toString() : "", throwable);

					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}

}
