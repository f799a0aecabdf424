package com.belroria.insurance.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.insurance.entity.ParkDetailEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取一条停驶申报的每日状态
 */
public class InsuranceParkDetailProtocol extends AbstractAsyncProtocol {
    private static final String TAG = InsuranceParkDetailProtocol.class.getSimpleName();

    public static final int SUCCESS = 501;
    public static final int FAIL = 502;

    private String userid;
    private String id;
    private Handler mHandler;

    public InsuranceParkDetailProtocol(String userid, String id, Handler mHandler) {
        this.userid = userid;
        this.id = id;
        this.mHandler = mHandler;
    }

    @Override
    public String getUrl() {
        return "https://api.example/atb_longparkdetail";
    }

    @Override
    public HttpEntity getHttpEntity() {
        HttpEntity httpEntity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", userid);
            jsonObject.put("id", id);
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
            List<ParkDetailEntity> list = new ArrayList<>();
            JSONArray array = response.optJSONArray("list");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    if (object != null) {
                        ParkDetailEntity entity = new ParkDetailEntity();
                        entity.day = object.optString("day");
                        entity.stat = object.optInt("stat");
                        list.add(entity);
                    }
                }
            }
            msg.what = SUCCESS;
            msg.obj = list;
        } else {
            msg.what = FAIL;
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
