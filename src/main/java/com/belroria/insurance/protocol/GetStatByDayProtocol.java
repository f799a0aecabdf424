/*
 * Fetches a user's customer statistics for one day and posts them to a Handler. Unlike most
 * sibling protocols, it takes the token from the caller and sends it with userid and day as JSON.
 * Three outcome codes separate the cases: SUCCESS with a DayStateEntity, ERROR with the server's
 * "msg" when result is nonzero, and FAIL with no obj when the request itself fails.
 */
package com.belroria.insurance.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.insurance.entity.DayStateEntity;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

/**
 * 获取一天中的客户统计
 */
public class GetStatByDayProtocol extends AbstractAsyncProtocol {

    public final static int SUCCESS = 500;
    public final static int FAIL = 501;
    /**
     * ERROR means the server answered with a nonzero result, while FAIL comes from onReqFail.
     */
    public final static int ERROR = 502;

    private final static String TAG = GetStatByDayProtocol.class.getSimpleName();
    private String userid;
    private String token;
    private Handler handler;
    /**
     * Sent unchanged as the "day" string; no format is checked here.
     */
    private String day;

    public GetStatByDayProtocol(String userid, String token,String day, Handler handler) {
        this.userid = userid;
        this.token = token;
        this.handler = handler;
        this.day = day;
    }

    @Override
    public String getUrl() {
        return "http://api.example/atb_getstatbyday";
    }

    @Override
    public HttpEntity getHttpEntity() {
        HttpEntity paramEntity = null;

        try {
            JSONObject json = new JSONObject();
            json.put("userid", userid);
            json.put("token", token);
            json.put("day", day);

            // If building the JSON throws, the error is logged and null is returned.
            paramEntity = new ByteArrayEntity(json.toString().getBytes());
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        }

        return paramEntity;
    }

    @Override
    public void onReqFinished() {
        super.onReqFinished();
    }


    @Override
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onReqSuccess(statusCode, headers, response);
        MyLog.d(TAG, "response" + response.toString());
        Message message = Message.obtain();
        int status = response.optInt("result");//0:成功  其他:失败
        if (status == 0) {
            message.what = SUCCESS;
            DayStateEntity dayStateEntity = new DayStateEntity();
            // The entity is filled from the whole response by fromJson after it is constructed.
            dayStateEntity.fromJson(response);
            dayStateEntity.toString();
            message.obj = dayStateEntity;
        } else {
            message.obj = response.optString("msg");
            message.what = ERROR;
        }
        // obj is non-null on both branches, since optString returns "" for a missing "msg", so
        // calling toString here is fine.
        MyLog.d(TAG, message.obj.toString());
        handler.sendMessage(message);
    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onReqFail(statusCode, headers, responseString, throwable);
        Message message = Message.obtain();
        message.what = FAIL;
        // obj is left null on this path.
        handler.sendMessage(message);
    }

    @Override
    public void execute() {
        super.execute();
    }
}
