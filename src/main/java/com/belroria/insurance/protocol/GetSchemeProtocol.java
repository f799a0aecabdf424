/*
 * Requests an insurance scheme comparison for a vehicle and stores the parsed result in
 * InsuranceDao rather than handing it to the caller. The constructor takes a snapshot of the car
 * type from InsuranceDao, and getHttpEntity merges it with ivID, start time and user id into a
 * JSON body. On success the Handler gets SUCCESS with no obj, and the receiver reads the
 * QueryVehicleEntity back from InsuranceDao. Both failure paths post FAIL with a display message.
 */
package com.belroria.insurance.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.insurance.dao.InsuranceDao;
import com.belroria.insurance.entity.CarTypeEntity;
import com.belroria.insurance.entity.QueryVehicleEntity;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

/**
 * 车险方案比对
 *
 */
public class GetSchemeProtocol extends AbstractAsyncProtocol {

	private String TAG = GetSchemeProtocol.class.getSimpleName();
	public final static int SUCCESS = 5000;
	public final static int FAIL = 6000;
	private int userid;
	private String ivID;
	private String insBeginTime;
	private Handler mHandler;
	private CarTypeEntity carTypeEntity;
	/**
	 * Copied onto the parsed result, so later readers of InsuranceDao know whether the quote was
	 * for a new car.
	 */
	private boolean isNewCar = false;

	public GetSchemeProtocol(int userid, String ivID, String insBeginTime, boolean isNewCar,
			Handler handler) {
		super();
		this.userid = userid;
		this.ivID = ivID;
		this.insBeginTime = insBeginTime;
		this.isNewCar = isNewCar;
		this.mHandler = handler;
        // Read only once, here, so a car type stored in InsuranceDao after construction is not
        // sent.
        this.carTypeEntity = InsuranceDao.getCarTypeEntity();
	}

	@Override
	public String getUrl() {
		return "http://api.example/atb_get_scheme";
	}

	@Override
	public HttpEntity getHttpEntity() {
		HttpEntity entity = null;

		try {
			JSONObject jsonObj = new JSONObject();
			MyLog.d(TAG, "ivID=" + ivID);
			// ivID is sent as a number, with 0 passed as the parse fallback.
			jsonObj.put("ivID", NumberUtil.parseInt(ivID, 0));
			jsonObj.put("insBeginTime", insBeginTime);
            jsonObj.put("userid", userid);
            // When no car type is stored, the vehicle keys are left out entirely rather than sent
            // empty.
            if (carTypeEntity != null){
                jsonObj.put("family_name",carTypeEntity.family_name);
                jsonObj.put("brand_name", carTypeEntity.brand_name);
                jsonObj.put("vehicle_name", carTypeEntity.vehicle_name);
                jsonObj.put("price_p",carTypeEntity.price_p);
                jsonObj.put("auto_model_code", carTypeEntity.auto_model_code);
                jsonObj.put("vehicle_seat",carTypeEntity.vehicle_seat);
                jsonObj.put("limitPerson", carTypeEntity.vehicle_exhaust);
            }

			MyLog.d(TAG, "json=" + jsonObj.toString());
			entity = new ByteArrayEntity(jsonObj.toString().getBytes());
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
		int status = response.optInt("result");
		if (status == 0) {
			QueryVehicleEntity queryVehicleEntity = new QueryVehicleEntity(
					response);
			queryVehicleEntity.isNewCar = isNewCar;
			// This must happen before the message is sent, because the receiver finds the result
			// only through InsuranceDao.
			InsuranceDao.setQueryVehicleEntity(queryVehicleEntity);
			message.what = SUCCESS;
		} else {
			message.what = FAIL;
			// The server's message is used when present, and the fixed text covers a missing
			// "msg".
			message.obj = response.optString("msg", "报价失败！");

		}
		mHandler.sendMessage(message);
	}

	@Override
	public void onReqFinished() {
		super.onReqFinished();
	}

	@Override
	public void onReqFail(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onReqFail(statusCode, headers, responseString, throwable);
		Message message = Message.obtain();
		message.what = FAIL;
		// Uses the same fallback text as a server failure, so both failures show one message.
		message.obj = "报价失败！";
		mHandler.sendMessage(message);
	}

}
