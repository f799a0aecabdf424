/*
 * Fetches merchant details for a user and delivers them through a Handler. getHttpEntity sends the
 * user id and a fixed token as JSON, and on success onReqSuccess wraps the whole response in a
 * PromotionEntity. Besides SUCCESS or FAIL, onReqFinished also posts FINISH, so the receiver gets
 * a second message whatever the outcome.
 */
package com.belroria.insurance.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.insurance.entity.PromotionEntity;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

/**
 * 获取商户信息
 */
public class GetShopDetailProtocol extends AbstractAsyncProtocol {
    private final static String TAG = GetShopDetailProtocol.class.getSimpleName();
    public final static int SUCCESS = 5000;
    public final static int FAIL = 5001;
    /**
     * Posted from onReqFinished regardless of outcome, so receivers get it in addition to SUCCESS
     * or FAIL.
     */
    public final static int FINISH = 5002;
    private String userid;
    private Handler mHandler;

    public GetShopDetailProtocol(String userid, Handler handler) {
        super();
        this.userid = userid;
        this.mHandler = handler;
    }

    @Override
    public String getUrl() {
        return "http://api.example/atb_getshopdetail";
    }

    @Override
    public HttpEntity getHttpEntity() {
        HttpEntity entity = null;


        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("userid", userid);
            jsonObj.put("token", "token");
            // If building the JSON throws, the error is logged and null is returned as the entity.
            entity = new ByteArrayEntity(jsonObj.toString().getBytes());

            MyLog.d(TAG, jsonObj.toString());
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
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onReqSuccess(statusCode, headers, response);
        MyLog.d(TAG, "onReqSuccess: " + response);
        Message message = Message.obtain();
        int status = response.optInt("result");
        if (status == 0) {
            // The PromotionEntity is built from the full response object, not from a nested field.
            PromotionEntity shopInfoEntity = new PromotionEntity(response);
            message.what = SUCCESS;
            message.obj = shopInfoEntity;
        } else {
            // No obj is set on failure, so receivers get no error text from this protocol.
            message.what = FAIL;
        }
        mHandler.sendMessage(message);
    }

    @Override
    public void onReqFinished() {
        super.onReqFinished();
        // Goes through the same Handler as the result messages, so it joins the same queue.
        Message message = Message.obtain();
        message.what = FINISH;
        mHandler.sendMessage(message);
    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onReqFail(statusCode, headers, responseString, throwable);
        Message message = Message.obtain();
        message.what = FAIL;
        mHandler.sendMessage(message);
    }
}
