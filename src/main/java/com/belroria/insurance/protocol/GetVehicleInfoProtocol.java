/*
 * Looks up vehicle details from a licence plate and related identifiers so that a model can be
 * chosen, then posts the outcome to a Handler. getHttpEntity sends the user id, a fixed token,
 * insurer, city code, plate, engine number and VIN as JSON. On success the raw response JSONObject
 * is passed on unparsed, leaving field extraction to the receiver. onReqFinished also posts FINISH
 * on every completion.
 */
package com.belroria.insurance.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

/**
 * 根据车牌号获取车辆相关信息以进行选型
 *
 */
public class GetVehicleInfoProtocol extends AbstractAsyncProtocol {

	private static final String TAG = GetVehicleInfoProtocol.class
			.getSimpleName();
	public static final int SUCCESS = 1001;
	public static final int FAIL = 1002;
	/**
	 * This is private, so receivers must match the literal 503. It is posted from onReqFinished
	 * whatever the outcome.
	 */
	private static final int FINISH = 503;
	private String userID;
	private String insurerID;
	private String cityCode;
	private String plate;
	private String engineNo;
	private String VIN;
	private Handler mHandler;

	/**
	 *
	 * @param insurerID
	 *            保险公司id
	 * @param cityCode
	 *            城市编号
	 * @param plate
	 *            车牌号
	 * @param engineNo
	 *            车辆信息：发动机编号
	 * @param VIN
	 *            车辆识别号
	 */
	public GetVehicleInfoProtocol(String userID, String insurerID,
			String cityCode, String plate, String engineNo, String VIN,
			Handler handler) {
		super();
		this.userID = userID;
		this.insurerID = insurerID;
		this.cityCode = cityCode;
		this.plate = plate;
		this.engineNo = engineNo;
		this.VIN = VIN;
		this.mHandler = handler;
	}

	@Override
	public String getUrl() {
		return "http://api.example/atb_getvehicleinfo";
	}

	@Override
	public HttpEntity getHttpEntity() {
		HttpEntity entity = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", userID);
			jsonObject.put("token", "token");
			jsonObject.put("insurerid", insurerID);
			jsonObject.put("cityCode", cityCode);
			jsonObject.put("plate", plate);
			jsonObject.put("engineNo", engineNo);
			// The key spellings differ in case ("insurerid", "cityCode", "VIN"), and each is sent
			// exactly as written here.
			jsonObject.put("VIN", VIN);
			entity = new ByteArrayEntity(jsonObject.toString().getBytes());

			// The log comes after the entity is built, so the logged text matches the bytes sent.
			MyLog.d(TAG, jsonObject.toString());
		} catch (Exception e) {
			MyLog.printStackTrace(e);
		}
		return entity;
	}

	@Override
	public void execute() {
		super.execute();
	}

	@Override
	public void onReqSuccess(int statusCode, Header[] headers,
			JSONObject response) {
		super.onReqSuccess(statusCode, headers, response);
		MyLog.d(TAG, "onReqSuccess: " + response);
		Message message = Message.obtain();
		int result = response.optInt("result");
		if (result == 0) {
			// The whole response is passed on, and the receiver reads its fields itself.
			message.obj = response;
			message.what = SUCCESS;
		} else {
			// No obj is set, just as on the request-failure path, so the two look the same to the
			// receiver.
			message.what = FAIL;
		}
		mHandler.sendMessage(message);
	}

	@Override
	public void onReqFinished() {
		super.onReqFinished();
		Message message = Message.obtain();
		message.what = FINISH;
		mHandler.sendMessage(message);
	}

	@Override
	public void onReqFail(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onReqFail(statusCode, headers, responseString, throwable);
		MyLog.d(TAG, "onReqFail: " + throwable);
		Message message = Message.obtain();
		message.what = FAIL;
		mHandler.sendMessage(message);
	}

}
