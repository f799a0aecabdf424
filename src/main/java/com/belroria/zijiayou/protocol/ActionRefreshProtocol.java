/*
 * Asks the server to refresh one activity for a user and reports back through a Handler, passing
 * along two views the caller wants updated. The JSON body carries userid and zjyid. Every
 * message's obj is an Object[] of {text, iv_refresh, tv_refresh}, so the receiver can show the
 * text and update those views on the handler's thread. Server replies, success or failure, are
 * delivered after a one-second delay, while transport failures are delivered at once with a fixed
 * retry text.
 */
package com.belroria.zijiayou.protocol;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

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
 * 刷新活动
 * 
 */
public class ActionRefreshProtocol extends AbstractAsyncProtocol {
	private String userid;
	private String zjyid;

	/**
	 * These views are never touched here; they only ride along in msg.obj for the handler to
	 * update.
	 */
	private TextView tv_refresh;
	private ImageView iv_refresh;

	private Handler mHandler;

	private static String TAG = "ActionRefreshProtocol";

	public ActionRefreshProtocol(String userid, String zjyid,
			ImageView iv_refresh, TextView tv_refresh, Handler mHandler) {
		super();
		this.mHandler = mHandler;
		this.iv_refresh = iv_refresh;
		this.tv_refresh = tv_refresh;
		this.userid = userid;
		this.zjyid = zjyid;
	}

	@Override
	public String getUrl() {
		return "http://api.drivelive.example/zjy_refresh";
	}

	@Override
	public HttpEntity getHttpEntity() {
		// Stays null if building the JSON or the UTF-8 entity throws; the exception is only
		// logged.
		HttpEntity entity = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", userid);
			jsonObject.put("zjyid", zjyid);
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
		// The value is in milliseconds, which gives a 10-second limit.
		client.setTimeout(10000);
		client.post(Deeper.context, getUrl(), getHttpEntity(),
				"application/json", new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if(response==null||"".equals(response.toString()))
							return;
						Message msg = Message.obtain();
						// A missing "result" reads as 0 and counts as success. Any other value is a
						// failure.
						int result=response.optInt("result");
						if (result == 0) {
							// The array order is text, ImageView, TextView, and the receiver must
							// unpack it in that order.
							msg.obj =new Object[]{"成功刷新活动。",iv_refresh,tv_refresh};
							msg.what = ProtocolConstant.ActionRefresh_SUCCESS;
							// Held for 1000 ms before delivery; the failure branch below uses the
							// same delay.
							mHandler.sendMessageDelayed(msg, 1000);
						}

						else {
							// optString yields "" when the server sends no msg, so the handler may
							// receive empty text.
							msg.obj =new Object[]{response.optString("msg"),iv_refresh,tv_refresh};
							msg.what = ProtocolConstant.ActionRefresh_FAILURE;
							mHandler.sendMessageDelayed(msg, 1000);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// 网络问题，无法接入服务器
						Message msg = Message.obtain();
						msg.obj =new Object[]{"刷新活动失败，请稍后重试。",iv_refresh,tv_refresh};
						msg.what = ProtocolConstant.ActionRefresh_FAILURE;
						// Sent without delay, unlike the server-reply messages above.
						mHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// Delegates a failure with a JSON body to the string overload, using ""
						// when no body was parsed, so it produces the same retry text and views.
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
