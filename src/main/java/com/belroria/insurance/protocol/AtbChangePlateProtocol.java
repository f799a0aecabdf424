/*
 * Asks the server to change a user's plate number and alias plate, then tells the handler SUCCESS
 * or FAIL. On FAIL it always includes a readable text in obj. A FINISH message follows through
 * onReqFinished for every request.
 */
package com.belroria.insurance.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

/**
 * 修改车牌号-向服务器提交需求
 */
public class AtbChangePlateProtocol extends AbstractAsyncProtocol {

    private static final String TAG = AtbChangePlateProtocol.class.getSimpleName();

    public static final int  SUCCESS = 501;
    public static final int FAIL = 502;
    private static final int FINISH = 503;

    /**
     * Each value is sent as given; a null one is dropped from the JSON by org.json's put.
     */
    private String userid, plate, aliasPlate;
    private Handler mHandler;

    public AtbChangePlateProtocol(String uid, String plate, String aliasPlate, Handler mHandler) {
        this.userid = uid;
        this.plate = plate;
        this.aliasPlate = aliasPlate;
        this.mHandler = mHandler;
    }

    @Override
    public String getUrl() {
        return "https://api.example/atb_changeplate";
    }

    @Override
    public HttpEntity getHttpEntity() {

        HttpEntity httpEntity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", userid);
            jsonObject.put("plate", plate);
            jsonObject.put("aliasPlate", aliasPlate);
            jsonObject.put("token", "token");
            httpEntity = new ByteArrayEntity(jsonObject.toString().getBytes());
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        }
        return httpEntity;
    }

    @Override
    public void execute() {
        super.execute();
    }

    @Override
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onReqSuccess(statusCode, headers, response);
        MyLog.d(TAG, "onReqSuccess: " +response);
        Message msg = Message.obtain();
        // A missing "result" reads as 0, which counts as success.
        int result = response.optInt("result");
        if (result == 0) {
            msg.what = SUCCESS;
        } else {
            msg.what= FAIL;
            // The server's "msg" is used when present. Without one, the fixed plate-change failure
            // text is used instead.
            msg.obj = response.optString("msg","修改车牌号失败！");
        }
        mHandler.sendMessage(msg);
    }

    @Override
    public void onReqFinished() {
        super.onReqFinished();
        // Sent after every request, so it can close a waiting dialog whichever outcome message was
        // sent.
        Message msg = Message.obtain();
        msg.what = FINISH;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable error) {
        super.onReqFail(statusCode, headers, responseString, error);
        MyLog.d(TAG,"onReqFail: " + responseString);
        Message msg = Message.obtain();
        msg.what = FAIL;
        // This reuses the fallback text, so every FAIL message from this class carries a String
        // obj.
        msg.obj = "修改车牌号失败！";
        mHandler.sendMessage(msg);
    }
}
