/*
 * Submits a parking application for a user over a start and end date. The handler gets SUCCESS
 * when the server's result is 0, FAIL otherwise or on a transport failure, and a separate FINISH
 * message once onReqFinished runs.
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
 * 车位申请-向服务器提交申请需求
 */
public class ApplyParkProtocol extends AbstractAsyncProtocol {
    private static final String TAG = ApplyParkProtocol.class.getSimpleName();

    public static final int SUCCESS = 501;
    public static final int FAIL = 502;
    /**
     * FINISH is private, so the handler sees it only as what == 503. AtbChangePlateProtocol and
     * CheckCidProtocol use the same 501, 502 and 503 values, so one handler shared with them
     * cannot tell which request a message came from.
     */
    private static final int FINISH = 503;

    /**
     * The dates are sent exactly as given; nothing here checks their format or their order.
     */
    private String userid, start, end;
    private Handler mHandler;

    public ApplyParkProtocol(String uid, String startDate, String endDate, Handler mHandler) {
        this.userid = uid;
        this.start = startDate;
        this.end = endDate;
        this.mHandler = mHandler;
    }

    @Override
    public String getUrl() {
        return "https://api.example/atb_apylongpark";
    }

    @Override
    public HttpEntity getHttpEntity() {

        HttpEntity httpEntity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", userid);
            jsonObject.put("startDate", start);
            jsonObject.put("endDate", end);
            jsonObject.put("token", "token");
            httpEntity = new ByteArrayEntity(jsonObject.toString().getBytes());
            MyLog.d(TAG, jsonObject.toString());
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
        MyLog.d(TAG, "onReqSuccess: " + response);
        Message msg = Message.obtain();
        // With no default given, a missing "result" reads as 0 and counts as success.
        int result = response.optInt("result");

        if (result == 0) {
            msg.what = SUCCESS;
        } else {
            msg.what = FAIL;
        }
        mHandler.sendMessage(msg);
    }

    @Override
    public void onReqFinished() {
        super.onReqFinished();
        // This is sent in addition to SUCCESS or FAIL, so a handler that stops a progress
        // indicator can rely on it for either outcome.
        Message msg = Message.obtain();
        msg.what = FINISH;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable error) {
        super.onReqFail(statusCode, headers, responseString, error);
        // Neither this path nor the server-rejection path attaches an obj.
        Message msg = Message.obtain();
        msg.what = FAIL;
        mHandler.sendMessage(msg);
    }
}
