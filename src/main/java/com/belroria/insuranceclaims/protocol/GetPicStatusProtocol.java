/*
 * Asks the picture-status endpoint about one socid and passes the answer to the caller's Handler.
 * The body is userid, a fixed token and socid as UTF-8 JSON. Result 0 sends MSG_REQUEST_SUCCESS
 * whose obj is an ArrayList of Integer built from "list"; any other result, and every transport
 * failure, sends MSG_REQUEST_FAIL without obj. A null or empty response produces no message.
 */
package com.belroria.insuranceclaims.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetPicStatusProtocol extends AbstractAsyncProtocol {

    private static final String TAG = GetPicStatusProtocol.class.getSimpleName();
    private int userid;
    private String socid;
    private Handler mHandler;

    /**
     * Message.what codes; only the success message carries an obj.
     */
    public static final int MSG_REQUEST_SUCCESS = 100;
    public static final int MSG_REQUEST_FAIL = 101;

    public GetPicStatusProtocol(int userid, String socid , Handler handler) {
        this.userid = userid;
        this.socid = socid;
        this.mHandler = handler;
    }

    @Override
    public String getUrl() {
        return "http://claims-api.example/soc_picstatus";
    }

    /**
     * Returns null when building the JSON throws; the exception is only logged.
     */
    @Override
    public HttpEntity getHttpEntity() {
        HttpEntity entity = null;
        try {
            JSONObject json = new JSONObject();
            json.put("userid", userid);
            json.put("token", "t");
            json.put("socid",socid);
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
        // A null or empty response object ends here without any message to the handler.
        if (response != null && response.length() > 0) {
            int result = response.optInt("result");
            if (result == 0) {
                msg.what = MSG_REQUEST_SUCCESS;
                ArrayList<Integer> list = new ArrayList<>();
                JSONArray array = response.optJSONArray("list");
                // A missing or empty "list" still gives success with an empty list, never a null
                // obj.
                if(array != null && array.length() > 0){
                    for(int i = 0; i<array.length(); i++){
                        // optInt turns an element that is not a number into 0, so the list keeps
                        // one entry per array slot.
                        list.add(array.optInt(i));
                    }
                }
                msg.obj = list;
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
