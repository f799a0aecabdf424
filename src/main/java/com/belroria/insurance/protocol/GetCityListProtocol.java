/*
 * Asks the city-list endpoint for a user's cities and insurer data and reports the outcome to a
 * Handler as one Message. execute defers to the base class, and the overrides supply the URL, the
 * JSON request body and the handling of each callback. On a zero result, the first insurer object
 * is handed to InsuranceDao and the parsed cities travel as the message payload. Every other
 * outcome reaches the handler as FAIL with no payload.
 */
package com.belroria.insurance.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.insurance.dao.InsuranceDao;
import com.belroria.insurance.entity.CityEntity;
import com.belroria.insurance.entity.InsurerCompanyEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetCityListProtocol extends AbstractAsyncProtocol {

	private Handler mHandler;
	private String TAG = "GetCityListProtocol";

	/**
	 * The handler switches on these what codes.
	 */
	public static final int SUCCESS = 2000, FAIL = 3000;

	private int userid;

	public GetCityListProtocol(int userid, Handler handler) {
		this.userid = userid;
		mHandler = handler;
	}

	@Override
	public void execute() {
		super.execute();
	}

	@Override
	public String getUrl() {
		return "https://api.vehicle.example/atb_getcitylist";
	}

	@Override
	public HttpEntity getHttpEntity() {
		// Stays null if building the JSON or the entity throws, because the exception is only
		// logged and not rethrown.
		HttpEntity httpEntity = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", userid);
			jsonObject.put("token", "t");
			MyLog.d(TAG, "jsonObject= " + jsonObject.toString());
			// String.getBytes() encodes the body with the platform default charset.
			httpEntity = new ByteArrayEntity(jsonObject.toString().getBytes());
		} catch (Exception e) {
			MyLog.printStackTrace(e);
		}
		return httpEntity;
	}

	@Override
	public void onReqSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
		super.onReqSuccess(statusCode, headers, jsonObject);
		MyLog.d(TAG, "onReqSuccess: " + jsonObject);
		Message message = Message.obtain();
		// optInt returns 0 when "result" is missing or not numeric, so such a response takes the
		// success branch.
		int result = jsonObject.optInt("result");
		if (result == 0) {
			JSONArray cityArray = jsonObject.optJSONArray("cityList");
			JSONArray companyArray = jsonObject.optJSONArray("insurList");
			// Only element 0 of insurList is used, and an absent or empty array skips the
			// InsuranceDao call altogether.
			if (companyArray != null && companyArray.length() > 0) {
				InsuranceDao.setInsurerCompanyEntity(new InsurerCompanyEntity(
						companyArray.optJSONObject(0)));
			}
			// A missing or empty cityList still yields an empty list, so a SUCCESS message always
			// carries a non-null List<CityEntity>.
			List<CityEntity> list = new ArrayList<CityEntity>();
			if (cityArray != null && cityArray.length() > 0) {
				for (int i = 0; i < cityArray.length(); i++) {
					// optJSONObject gives null for an element that is not an object, and that null
					// goes straight into the CityEntity constructor.
					CityEntity cityEntity = new CityEntity(cityArray.optJSONObject(i));
					list.add(cityEntity);
				}
			}
			message.obj = list;
			message.what = SUCCESS;
		} else {
			// No obj is set here, so a server-side failure looks the same to the handler as a
			// transport failure from onReqFail.
			message.what = FAIL;
		}
		mHandler.sendMessage(message);
	}

	@Override
	public void onReqFail(int statusCode, Header[] headers, String s, Throwable throwable) {
		super.onReqFail(statusCode, headers, s, throwable);
		MyLog.d(TAG, "onReqFail: " + throwable);
		Message message = Message.obtain();
		message.what = FAIL;
		mHandler.sendMessage(message);
	}

	@Override
	public void onReqFinished() {
		super.onReqFinished();
	}
}
