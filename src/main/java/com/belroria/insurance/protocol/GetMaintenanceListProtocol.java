/*
 * Fetches a list of maintenance partners for a user near a given position and sends it to a
 * Handler. The caller supplies the token and a gps string, and both go into the JSON body
 * unchanged. On a zero result, MaintenanceEntityDao.deleteAll runs first, and then the "list"
 * array is turned into MaintenanceEntity objects that form the SUCCESS payload. A non-zero result
 * sends ERROR with the server's msg, and a transport failure sends FAIL without one.
 */
package com.belroria.insurance.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.insurance.dao.MaintenanceEntityDao;
import com.belroria.insurance.entity.MaintenanceEntity;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class GetMaintenanceListProtocol extends AbstractAsyncProtocol {

	private String userid;
	private String token;
	/**
	 * Sent to the server exactly as given; this class does not parse or check its format.
	 */
	private String gps;
	private Handler handler;
	private static final String TAG = "GetMaintenanceListProtocol";

	/**
	 * SUCCESS carries the entity list, ERROR the server's msg, and FAIL marks a transport failure
	 * with no obj.
	 */
	public static final int SUCCESS = 500;
	public static final int FAIL = 501;
	public static final int ERROR = 502;

	public GetMaintenanceListProtocol(String userid, String token, String gps, Handler handler) {
		this.userid = userid;
		this.token = token;
		this.handler = handler;
		this.gps = gps;
	}

	@Override
	public String getUrl() {
		return "https://api.vehicle.example/atb_getrpartnerlist";
	}

	@Override
	public HttpEntity getHttpEntity() {
		// Null when building the JSON throws, since the exception is only logged.
		HttpEntity entity = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", userid);
			jsonObject.put("token", token);
			jsonObject.put("gps", gps);
			MyLog.d(TAG, "jsonObject" + jsonObject.toString());

			entity = new ByteArrayEntity(jsonObject.toString().getBytes());
		} catch (Exception e) {
			MyLog.printStackTrace(e);
		}

		return entity;
	}

	@Override
	public void onReqFinished() {
		super.onReqFinished();
	}

	@Override
	public void onReqSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
		super.onReqSuccess(statusCode, headers, jsonObject);
		MyLog.d(TAG, "response" + jsonObject.toString());
		Message message = Message.obtain();
		// optInt yields 0 for a missing "result", which takes the success branch.
		int result = jsonObject.optInt("result");
		if (result == 0) {
			message.what = SUCCESS;
			// deleteAll runs on every zero result before parsing, even when "list" is empty or
			// absent.
			MaintenanceEntityDao.deleteAll();
			// optJSONArray passes null to getList when "list" is missing or is not an array.
			List<MaintenanceEntity> orderEntityList = MaintenanceEntity.getList(jsonObject.optJSONArray("list"));
			message.obj = orderEntityList;
		} else {
			// optString gives "" when msg is absent, so obj is a String here.
			message.obj = jsonObject.optString("msg");
			message.what = ERROR;
		}
		// Logs the payload through obj.toString() on both branches before sending.
		MyLog.d(TAG, message.obj.toString());
		handler.sendMessage(message);
	}

	@Override
	public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		super.onReqFail(statusCode, headers, responseString, throwable);
		Message message = Message.obtain();
		// obj stays null, so the handler can tell this apart from ERROR.
		message.what = FAIL;
		handler.sendMessage(message);
	}

	@Override
	public void execute() {
		super.execute();
	}
}
