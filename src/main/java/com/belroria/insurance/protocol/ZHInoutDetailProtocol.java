/*
 * Fetches the detail record of one income or expense entry, identified by a string id plus an
 * income flag, and hands the raw JSON reply to a Handler. The base class builds the request from
 * getUrl and getHttpEntity and then calls onReqSuccess or onReqFail. Both callbacks call
 * handler.handleMessage directly instead of sending a Message. The Handler code therefore runs
 * synchronously on whichever thread invoked the callback, before that callback returns.
 */
package com.belroria.insurance.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 出入详情协议
 */
public class ZHInoutDetailProtocol extends AbstractAsyncProtocol {

    /**
     * ZHInoutGiftExchangeProtocol declares the same two values.
     */
    public static final int SUCCESS = 400000;
    public static final int FAIL = 500000;
    private Handler handler;
    private int uid;
    private String id;
    private static final String TAG="ZHInoutDetailProtocol";
    private boolean income;

    public ZHInoutDetailProtocol(int userid, String inoutId,boolean income,Handler handler){
        this.uid=userid;
        this.id=inoutId;
        this.income=income;
        this.handler=handler;
    }

    @Override
    public String getUrl() {
        return "http://api.carservice.example/atb_inoutdetail";
    }

    @Override
    public void execute() {
        super.execute();
    }

    @Override
    public HttpEntity getHttpEntity() {
        // Null is returned if building fails; the exceptions are only printed.
        HttpEntity entity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", uid);
            jsonObject.put("id", id);
            jsonObject.put("income", income);
            jsonObject.put("token", "token");
            entity = new StringEntityWithoutContentType(jsonObject.toString(), "utf-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return entity;
    }

    @Override
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onReqSuccess(statusCode, headers, response);
        Message m = Message.obtain();
        MyLog.d(TAG,"onReqSuccess: "+response);
        // An absent or non-numeric result becomes 0, which means success, and the whole response
        // object becomes obj.
        int res = response.optInt("result");
        if (res == 0) {
            m.what = SUCCESS;
            m.obj=response;
        } else {
            m.what = FAIL;
            // With no msg field optString returns an empty string, so obj is never null here.
            m.obj = response.optString("msg");
        }
        handler.handleMessage(m);
    }

    @Override
    public void onReqFinished(){
        super.onReqFinished();
    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onReqFail(statusCode, headers, responseString, throwable);
        Message m = Message.obtain();
        m.what = FAIL;
        m.obj = "获取详情数据失败";
        handler.handleMessage(m);
    }
}
