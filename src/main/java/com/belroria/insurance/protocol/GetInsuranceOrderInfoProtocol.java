/*
 * Fetches the detail of one insurance order, chosen by its system order number, and returns it
 * through a Handler. The caller supplies the token, which goes into the JSON body with the user id
 * and order number. A zero result fills a new InsuranceOrderDetailEntity from the whole response
 * and sends it as SUCCESS. A non-zero result sends ERROR with the server's msg, while a transport
 * failure sends FAIL with no payload. That split lets the handler tell the two failures apart.
 */
package com.belroria.insurance.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.insurance.entity.InsuranceOrderDetailEntity;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class GetInsuranceOrderInfoProtocol extends AbstractAsyncProtocol {

    private String userid;
    private String token;
    private String sysOrderNo;
    private Handler handler;

    private static final String TAG = GetInsuranceOrderInfoProtocol.class.getSimpleName();

    /**
     * FAIL marks a transport failure from onReqFail, and ERROR marks a non-zero server result
     * whose obj is the msg string.
     */
    public static final int SUCCESS = 500;
    public static final int FAIL = 501;
    public static final int ERROR = 502;

    public  GetInsuranceOrderInfoProtocol(String userid , String token , String sysOrderNo , Handler handler){
        this.userid = userid;
        this.token = token;
        this.sysOrderNo = sysOrderNo;
        this.handler = handler;
    }

    @Override
    public String getUrl(){
        return "https://api.vehicle.example/lscx_getsysorderdetail";
    }

    @Override
    public HttpEntity getHttpEntity(){
        // Null if the JSON cannot be built; the exception is only logged.
        HttpEntity entity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid",userid);
            jsonObject.put("token",token);
            // sysOrderNo selects the single order whose detail is returned.
            jsonObject.put("sysOrderNo",sysOrderNo);

            entity = new ByteArrayEntity(jsonObject.toString().getBytes());
            MyLog.d(TAG,"entity" + jsonObject.toString());
        }catch (Exception e){
            MyLog.printStackTrace(e);
        }
        return entity;
    }


    @Override
    public void onReqFinished(){
        super.onReqFinished();
    }

    @Override
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject jsonObject){
        super.onReqSuccess(statusCode,headers,jsonObject);
        MyLog.d(TAG,"response" + jsonObject.toString());
        Message message = Message.obtain();
        // optInt returns 0 when "result" is missing, so that case is read as success.
        int result = jsonObject.optInt("result");
        if (result == 0){
            message.what = SUCCESS;
            // The entity is built with the no-argument constructor and then filled from the
            // top-level response by fromJson. The order of these two steps matters, because the
            // fields are empty until fromJson runs.
            InsuranceOrderDetailEntity insuranceOrderDetailEntity = new InsuranceOrderDetailEntity();
            insuranceOrderDetailEntity.fromJson(jsonObject);
            message.obj = insuranceOrderDetailEntity;
        }else{
            // optString gives "" when msg is absent, so obj is always a String on this branch.
            message.obj = jsonObject.optString("msg");
            message.what = ERROR;
        }

        handler.sendMessage(message);
    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable){
        super.onReqFail(statusCode,headers,responseString,throwable);
        Message message = Message.obtain();
        // FAIL with obj null, which is distinct from the ERROR branch that carries the server
        // message.
        message.what = FAIL;
        handler.sendMessage(message);
    }

    @Override
    public void execute(){
        super.execute();
    }
}
