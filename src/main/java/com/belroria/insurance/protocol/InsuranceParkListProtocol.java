package com.belroria.insurance.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.insurance.entity.ParkEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取停驶申报记录列表
 */
public class InsuranceParkListProtocol extends AbstractAsyncProtocol {
    private static final String TAG = InsuranceParkListProtocol.class.getSimpleName();

    public static final int SUCCESS = 501;
    public static final int FAIL = 502;

    private String userid;
    private Handler mHandler;

    public InsuranceParkListProtocol(String userid, Handler mHandler) {
        this.userid = userid;
        this.mHandler = mHandler;
    }

    @Override
    public String getUrl() {
        return "https://api.example/atb_longparklist";
    }

    @Override
    public HttpEntity getHttpEntity() {
        HttpEntity httpEntity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", userid);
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
            List<ParkEntity> list = new ArrayList<>();
            JSONArray array = response.optJSONArray("list");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    if (object != null) {
                        list.add(ParkEntity.fromJSON(object));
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
