/*
 * Posts userid, a fixed token and the plate as UTF-8 JSON to the current-status endpoint and
 * reports the outcome to the caller's Handler. Result 0 sends MSG_REQUEST_SUCCESS with a Bundle of
 * desc, socid and status; any other result, and every transport failure, sends MSG_REQUEST_FAIL. A
 * null or empty response sends nothing. The constructor only stores the values that getHttpEntity
 * reads later.
 */
package com.belroria.insuranceclaims.protocol;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class GetCurrentStatusProtocol extends AbstractAsyncProtocol {
    private static final String TAG = GetCurrentStatusProtocol.class.getSimpleName();
    private int userid;
    private String plate;
    private Handler mHandler;

    /**
     * Read by the handler from Message.what; the Bundle rides in Message.obj.
     */
    public static final int MSG_REQUEST_SUCCESS = 100;
    public static final int MSG_REQUEST_FAIL = 101;

    public GetCurrentStatusProtocol(int userid, String plate, Handler handler){
        this.userid = userid;
        this.plate = plate;
        this.mHandler = handler;
    }
    @Override
    public String getUrl() {
        return "http://claims-api.example/soc_current_status";
    }

    /**
     * Returns null if building the JSON throws, after logging the stack trace.
     */
    @Override
    public HttpEntity getHttpEntity() {
        HttpEntity entity = null;
        try {
            JSONObject json = new JSONObject();
            json.put("userid", userid);
            json.put("token", "t");
            json.put("plate",plate);
            MyLog.d(TAG, json.toString());
            entity = new StringEntityWithoutContentType(json.toString(), "utf-8");
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        }
        return entity;
    }

    @Override
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onReqSuccess(statusCode, headers, response);
        MyLog.d(TAG, "response" + response);
        Message msg = Message.obtain();
        // A null or empty response sends no message at all, so the handler gets no callback for
        // that request.
        if (response != null && response.length() > 0) {
            int result = response.optInt("result");
            if (result == 0) {
                msg.what = MSG_REQUEST_SUCCESS;
                Bundle data= new Bundle();
                // Missing fields fall back to "" and 0 through the opt getters.
                data.putString("desc", response.optString("desc"));
                data.putInt("socid", response.optInt("socid"));
                data.putInt("status",response.optInt("status"));
                msg.obj = data;
            } else {
                msg.what = MSG_REQUEST_FAIL;
            }
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onReqFail(statusCode, headers, responseString, throwable);
        MyLog.d(TAG, responseString);
        Message msg = Message.obtain();
        msg.what = MSG_REQUEST_FAIL;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onReqFinished() {
        super.onReqFinished();
    }

    @Override
    public void execute() {
        super.execute();
    }
}
