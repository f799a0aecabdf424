/*
 * Fetches a user's list of insurance orders and sends it to a Handler. The caller supplies the
 * token, and the JSON body carries only the user id and that token. A zero result turns the "list"
 * array into entities through InsuranceOrderEntity.getOrderListFromJson and sends them as SUCCESS.
 * A non-zero result sends ERROR with the server's msg, and a transport failure sends FAIL with no
 * payload.
 */
package com.belroria.insurance.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.insurance.entity.InsuranceOrderEntity;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class GetInsuranceOrderListProtocol extends AbstractAsyncProtocol {

    private String userid;
    private String token;
    private Handler handler;

    private static final String TAG = GetInsuranceOrderListProtocol.class.getSimpleName();

    /**
     * SUCCESS carries the order list, ERROR carries the server's msg for a non-zero result, and
     * FAIL marks a transport failure with no obj.
     */
    public static final int SUCCESS = 5001;
    public static final int FAIL = 501;
    public static final int ERROR = 502;

    public  GetInsuranceOrderListProtocol(String userid , String token  , Handler handler){
        this.userid = userid;
        this.token = token;
        this.handler = handler;
    }

    @Override
    public String getUrl(){
        return "https://api.vehicle.example/lscx_getsysorderlist";
    }

    @Override
    public HttpEntity getHttpEntity(){
        // Stays null when JSON construction throws; the exception is only logged.
        HttpEntity entity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid",userid);
            jsonObject.put("token",token);

            entity = new ByteArrayEntity(jsonObject.toString().getBytes());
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
        // A missing "result" reads as 0, so the success branch runs.
        int result = jsonObject.optInt("result");
        if (result == 0){
            message.what = SUCCESS;
            // optJSONArray passes null when "list" is absent or is not an array, and the
            // conversion then decides what an absent list becomes.
            List<InsuranceOrderEntity> orderEntityList = InsuranceOrderEntity.getOrderListFromJson(jsonObject.optJSONArray("list"));
            message.obj =  orderEntityList;
        }else{
            // optString returns "" when msg is missing, so obj is a non-null String here.
            message.obj = jsonObject.optString("msg");
            message.what = ERROR;
        }
        // The payload is logged on both branches before dispatch, through toString() on obj.
        MyLog.d(TAG,message.obj.toString());
        handler.sendMessage(message);
    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable){
        super.onReqFail(statusCode,headers,responseString,throwable);
        Message message = Message.obtain();
        // No obj is attached, which separates this case from ERROR.
        message.what = FAIL;
        handler.sendMessage(message);
    }

    @Override
    public void execute(){
        super.execute();
    }
}
