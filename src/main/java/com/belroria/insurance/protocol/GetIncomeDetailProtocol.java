/*
 * Fetches income-detail data for a user and hands the whole response to the handler as a
 * GreenRewardEntity. Besides the SUCCESS or FAIL message from the success and failure callbacks,
 * onReqFinished posts its own FINISH message. A handler can therefore receive two messages for a
 * request whose callbacks both run. The request body carries only the token and the user id.
 */
package com.belroria.insurance.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.insurance.entity.GreenRewardEntity;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

//获取收益明细详情
public class GetIncomeDetailProtocol extends AbstractAsyncProtocol {

    private String userid;
    private String startTime;
    /**
     * Receives every message this class sends, including FINISH.
     */
    private Handler mHandler;

    private static final String TAG = GetIncomeDetailProtocol.class.getSimpleName();
    public static final int SUCCESS = 501;
    public static final int FAIL = 502;
    /**
     * Sent from onReqFinished, separately from SUCCESS or FAIL.
     */
    private  static final int FINISH = 503;


    /**
     * startTime is kept in a field but is not written into the request body below.
     */
    public GetIncomeDetailProtocol(String userid, String startTime , Handler mHandler) {
        this.userid = userid;
        this.startTime = startTime;
        this.mHandler = mHandler;
    }

    @Override
    public String getUrl(){
        return "https://api.vehicle.example/lscx_stop_record";
    }

    @Override
    public HttpEntity getHttpEntity(){
        // Stays null when building the JSON throws, since the exception is only logged.
        HttpEntity entity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token","token");
            jsonObject.put("userid",userid);

            entity = new ByteArrayEntity(jsonObject.toString().getBytes());
            MyLog.d(TAG,jsonObject.toString());
        }catch (Exception e){
            MyLog.printStackTrace(e);
        }

        return entity;
    }

    @Override
    public void execute(){
        super.execute();
    }

    @Override
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject jsonObject){
        super.onReqSuccess(statusCode,headers,jsonObject);
        MyLog.d(TAG,"onReqSuccess: " + jsonObject);
        Message message = Message.obtain();
        // A missing "result" reads as 0 and takes the success branch.
        int result = jsonObject.optInt("result");
        if(result == 0){
            // The full response object is passed in, not a nested field, so GreenRewardEntity
            // reads whatever keys it needs from the top level.
            GreenRewardEntity greenRewardEntity = new GreenRewardEntity(jsonObject);
            message.obj = greenRewardEntity;
            message.what = SUCCESS;
        }else{
            // No obj is set, so the server's reason is not forwarded.
            message.what = FAIL;
        }

        mHandler.sendMessage(message);

    }

    @Override
    public void onReqFinished(){
        super.onReqFinished();
        // This comes from a fresh Message.obtain(), separate from the one sent by the success or
        // failure callback.
        Message message = Message.obtain();
        message.what = FINISH;
        mHandler.sendMessage(message);
    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable){
        super.onReqFail(statusCode,headers,responseString,throwable);
        // The raw response string is logged before FAIL is sent.
        MyLog.d(TAG, "onReqFail: " + responseString);
        Message message = Message.obtain();
        message.what = FAIL;
        mHandler.sendMessage(message);
    }
}
