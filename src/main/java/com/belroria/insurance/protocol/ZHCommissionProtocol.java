/*
 * Posts the user id and a token as a UTF-8 JSON body to the commission endpoint and reports the
 * outcome to the caller's Handler. The base class takes the URL from getUrl and the body from
 * getHttpEntity, sends the request, then calls onReqSuccess or onReqFail. Each callback lets the
 * base class run first and then sends one Message whose what is SUCCESS or FAIL.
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
 * 获取我的佣金协议
 */
public class ZHCommissionProtocol extends AbstractAsyncProtocol {

    /**
     * Handler message codes; ZHInoutProtocol declares the same two values, so a Handler serving
     * both must tell the replies apart by other means.
     */
    public static final  int SUCCESS = 40000;
    public static final  int FAIL = 50000;


    private int uid;

    private String token;

    private Handler mHandler;

    private String TAG = "ZHCommissionProtocol";

    public ZHCommissionProtocol(int uid, Handler handler){
        this.uid = uid;
        this.mHandler = handler;
    }

    @Override
    public String getUrl(){
        return "http://api.carservice.example/atb_mycommission";
    }

    @Override
    public HttpEntity getHttpEntity() {
        // Stays null if building the JSON or the entity throws; the exception is only logged.
        HttpEntity entity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", this.uid);
            jsonObject.put("token", "token");
            entity = new StringEntityWithoutContentType(jsonObject.toString(),"utf-8");
        } catch (JSONException e1) {
            MyLog.printStackTrace(e1);
        } catch (UnsupportedEncodingException e) {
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
        MyLog.d(TAG, "onReqSuccess: "+response);
        Message message = Message.obtain();
        // optInt yields 0 when result is missing or not numeric, so such a reply counts as success
        // and the whole JSONObject becomes obj.
        int result = response.optInt("result");
        if(result == 0){
            message.what = SUCCESS;
            message.obj = response;
        }else{
            message.what = FAIL;
            // On failure obj is the server's msg, or a fixed fallback text when the reply has no
            // msg.
            message.obj = response.optString("msg","获取数据失败");
        }
        mHandler.sendMessage(message);
    }

    @Override
    public void onReqFinished() {
        super.onReqFinished();
    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onReqFail(statusCode, headers, responseString, throwable);
        Message message = Message.obtain();
        message.what = FAIL;
        message.obj = "请求失败！";
        mHandler.sendMessage(message);
    }
}
