/*
 * Requests the Bluetooth key list for one OBD device by POSTing a UTF-8 JSON body holding obdid to
 * Deeper.obd_ip + get_bthkey_request. On result 0, each entry of the response's info array becomes
 * a BthKeyEntity, and the list is sent as GETBTH_SUCCESS with noticesoundio (default 1) in arg1.
 * Any other result, or a failed request, sends GETBTH_FAIL with no payload.
 */
package com.belroria.carinternet.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.entity.BthKeyEntity;
import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.utils.MyLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBthKeyProtocol extends AbstractAsyncProtocol {
	
	private Handler mHandler;
	public static final int GETBTH_SUCCESS = 1010;
	public static final int GETBTH_FAIL = 1011;
	private static final String TAG = "GetBthKeyProtocol";
	private String obdId;
	public GetBthKeyProtocol(String obdId,Handler handler) {
		super();
		this.obdId=obdId;
		mHandler=handler;
	}
	@Override
	public String getUrl() {
        return Deeper.obd_ip + "get_bthkey_request";
	}

	@Override
	public HttpEntity getHttpEntity() {
		// Stays null if JSON building or UTF-8 encoding throws; the exception is only logged.
		HttpEntity entity = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("obdid", obdId);
			entity = new StringEntityWithoutContentType(jsonObject.toString(), "utf-8");
		} catch (JSONException e) {
			MyLog.printStackTrace(e);
		} catch (UnsupportedEncodingException e) {
			MyLog.printStackTrace(e);
		}
		return entity;
	}

	@Override
	public void onReqSuccess(int statusCode, Header[] headers,
			JSONObject response) {
		super.onReqSuccess(statusCode, headers, response);
		Message message = Message.obtain();
		MyLog.d(TAG, "response=" + response);
		// optInt without a default reads a missing or non-numeric result as 0, so such a body
		// takes the success path.
		int result = response.optInt("result");
		if(result == 0) {
			JSONArray info = response.optJSONArray("info");
			int noticesound = response.optInt("noticesoundio", 1);
			List<BthKeyEntity> entityList = new ArrayList<BthKeyEntity>();
			// With no info array, an empty list is sent.
			if (info == null) {
				info = new JSONArray();
			}
			for(int i = 0; i < info.length(); i++) {
				// optJSONObject returns null for a non-object entry, and that null is handed to
				// the BthKeyEntity constructor as is.
				JSONObject infoItem = info.optJSONObject(i);
				BthKeyEntity entity = new BthKeyEntity(infoItem);
				entityList.add(entity);
			}
			message.obj = entityList;
			message.arg1=noticesound;
			message.what = GETBTH_SUCCESS;
		} else {
			message.what=GETBTH_FAIL;
		}
		mHandler.sendMessage(message);
	}

	@Override
	public void onReqFail(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onReqFail(statusCode, headers, responseString, throwable);
		MyLog.d(TAG, "onReqFail="+throwable);
		Message message = Message.obtain();
		message.what=GETBTH_FAIL;
		mHandler.sendMessage(message);
	}
	
}
