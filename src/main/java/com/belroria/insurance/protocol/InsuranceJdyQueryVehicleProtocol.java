package com.belroria.insurance.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.insurance.entity.CarEntity;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

/**
 * 按车牌号查询车辆信息（车主、注册日期、车架号、发动机号、可选车型）
 */
public class InsuranceJdyQueryVehicleProtocol extends AbstractAsyncProtocol {
    private static final String TAG = InsuranceJdyQueryVehicleProtocol.class.getSimpleName();

    public static final int SUCCESS = 1010;
    public static final int FAIL = 1011;

    private int userid;
    private String plate;
    private Handler mHandler;

    public InsuranceJdyQueryVehicleProtocol(int userid, String plate, Handler mHandler) {
        this.userid = userid;
        this.plate = plate;
        this.mHandler = mHandler;
    }

    @Override
    public String getUrl() {
        return "http://api.carinsurance.example/atb_jdyqueryvehicle";
    }

    @Override
    public HttpEntity getHttpEntity() {
        HttpEntity httpEntity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", userid);
            jsonObject.put("plate", plate);
            jsonObject.put("token", "token");
            httpEntity = new ByteArrayEntity(jsonObject.toString().getBytes());
            MyLog.d(TAG, jsonObject.toString());
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        }
        return httpEntity;
    }

    @Override
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onReqSuccess(statusCode, headers, response);
        MyLog.d(TAG, "onReqSuccess: " + response);
        Message msg = Message.obtain();
        if (response.optInt("result") == 0) {
            CarEntity carEntity = new CarEntity();
            carEntity.fromJSON(response);
            msg.what = SUCCESS;
            msg.obj = carEntity;
        } else {
            msg.what = FAIL;
            msg.obj = response.optString("msg");
        }
        mHandler.sendMessage(msg);
    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable error) {
        super.onReqFail(statusCode, headers, responseString, error);
        MyLog.d(TAG, "onReqFail: " + responseString);
        Message msg = Message.obtain();
        msg.what = FAIL;
        mHandler.sendMessage(msg);
    }
}
