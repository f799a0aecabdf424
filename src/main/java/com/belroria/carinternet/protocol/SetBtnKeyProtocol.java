/*
 * Configures a device's button key through Deeper.obd_ip plus "set_bthkey_request". The JSON body
 * binds a single click to a command id and a time length, binds a double click to a camera id, and
 * sets a notice sound flag. The reply goes to the Handler as SETBTH_SUCCESS or SETBTH_FAIL.
 * onReqFinished also sends SETBTH_FINISH. On success, the time length is saved through
 * Deeper.editor.
 */
package com.belroria.carinternet.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.utils.MyLog;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: SetBtnKeyProtocol 
 * @Description: 设置obd热点拍照键
 */
public class SetBtnKeyProtocol extends AbstractAsyncProtocol {

	public static final int SETBTH_FAIL 	= 3011;
	public static final int SETBTH_FINISH 	= 3012;
	public static final int SETBTH_SUCCESS 	= 3010;
	private static final String TAG = "SetBtnKeyProtocol";
	private String obdId, camId;
	private int cmDid, timeLen, noticesound;
	private Handler mHandler;

	public SetBtnKeyProtocol(String obdId, String camId, int cmDid, int timeLen, boolean hasVoice, Handler mHandler) {
		this.obdId = obdId;
		this.camId = camId;
		this.cmDid = cmDid;
		this.timeLen = timeLen;
		// The boolean is sent as the int 1 or 0 under "noticesoundio".
		if (hasVoice) {
			noticesound = 1;
		}else {
			noticesound = 0;			
		}
		this.mHandler = mHandler;
	}

	@Override
	public String getUrl() {
		return Deeper.obd_ip + "set_bthkey_request";
	}

	@Override
	public HttpEntity getHttpEntity() {
		HttpEntity entity = null;

		try {
			
			JSONObject jsonObject = new JSONObject();

			jsonObject.put("obdid", obdId);
			jsonObject.put("noticesoundio", noticesound);
			
			// The info array always holds two entries: "click" first, then "dclick".
			JSONArray jsonArray = new JSONArray();
			
			JSONObject obj_click = new JSONObject();
			obj_click.put("key", "click");
			obj_click.put("cmdid", cmDid);
			obj_click.put("timelen", timeLen);
			jsonArray.put(obj_click);
			
			JSONObject obj_dclick = new JSONObject();
			obj_dclick.put("key", "dclick");
			obj_dclick.put("camid", camId);
			jsonArray.put(obj_dclick);
			
			jsonObject.put("info", jsonArray);

			MyLog.d(TAG, "jsonObject=" + jsonObject.toString());
			entity = new StringEntityWithoutContentType(jsonObject.toString(), "utf-8");

		} catch (JSONException e) {
			MyLog.printStackTrace(e);
		} catch (UnsupportedEncodingException e) {
			MyLog.printStackTrace(e);
		}
		return entity;
	}

	@Override
	public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onReqSuccess(statusCode, headers, response);
		MyLog.d(TAG, "response=" + response);
		Message msg = Message.obtain();
		// optInt returns 0 when "result" is missing, so a reply with no result key counts as
		// success and saves the time length.
		if (response.optInt("result") == 0) {
			// The key is the user id followed by "capture_time". For user 42 it is
			// "42capture_time".
			Deeper.editor.putInt(Deeper.curLoginUserId + "capture_time", timeLen);
			// The saved value is used only on success, so a failed request keeps the previous
			// capture time.
			Deeper.editor.commit();
			msg.what = SETBTH_SUCCESS;
		}else {
			msg.what = SETBTH_FAIL;
		}
		this.mHandler.sendMessage(msg);
	}

	@Override
	public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		super.onReqFail(statusCode, headers, responseString, throwable);
		MyLog.d(TAG, "onReqFail=" + throwable);
		Message msg = Message.obtain();
		msg.what = SETBTH_FAIL;
		this.mHandler.sendMessage(msg);
	}

	@Override
	public void onReqFinished() {
		super.onReqFinished();
		// SETBTH_FINISH is sent whenever this runs, in addition to any success or failure message,
		// so the Handler can receive two messages for one request.
		Message msg = Message.obtain();
		msg.what = SETBTH_FINISH;
		this.mHandler.sendMessage(msg);
	}
}
