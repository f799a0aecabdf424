/*
 * Sends a follow or unfollow request about one user to the server and reports the outcome to a
 * Handler. The constructor stores the request fields, and getHttpEntity turns them into a JSON
 * body. The base class's async request then calls onReqSuccess or onReqFail, and each of those
 * posts exactly one Message whose what is SUCCESS or FAIL. On success the message also carries the
 * server's "attend" value, boxed as an Integer in obj.
 */
package com.belroria.square.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

/**
 * 描述：关注操作
 */
public class AttendProtocol extends AbstractAsyncProtocol {

    private static final String TAG = AttendProtocol.class.getSimpleName();

    /**
     * Values of Message.what posted to mHandler, so the receiver can tell the two outcomes of this
     * request apart.
     */
    public static final int SUCCESS = 3;
    public static final int FAIL = 4;
    private Handler mHandler;


    private String userid;
    private String uid;
    private int action;

    public AttendProtocol(String userid, String uid, int action, Handler handler) {
        this.userid = userid;
        this.uid = uid;
        this.action = action;
        this.mHandler = handler;
    }

    @Override
    public String getUrl() {
        return "http://api.example/plaza_attend";
    }

    @Override
    public HttpEntity getHttpEntity() {
        // Stays null if building the JSON throws, because the catch only logs the exception.
        HttpEntity httpEntity = null;
        try {
            JSONObject json = new JSONObject();
            json.put("userid", userid);
            json.put("uid", uid);
            json.put("token", "token");
            json.put("action", action);
            // String.getBytes() with no argument encodes with the platform default charset.
            httpEntity = new ByteArrayEntity(json.toString().getBytes());
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        }

        return httpEntity;
    }

    @Override
    public void onReqFinished() {
        super.onReqFinished();
    }


    @Override
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onReqSuccess(statusCode, headers, response);
        MyLog.d(TAG, "onReqSuccess: " + response);
        Message msg = Message.obtain();
        // optInt returns 0 when "result" is missing or not numeric, so a response without that key
        // takes the success branch.
        int result = response.optInt("result");
        if (result == 0) {
            // Also defaults to 0 when absent; the int is autoboxed to an Integer when stored in
            // obj.
            int attend = response.optInt("attend");
            msg.obj = attend;
            msg.what = SUCCESS;
        } else {
            msg.what = FAIL;
        }
        // mHandler must be non-null, since this call is not guarded; response must also be
        // non-null for the optInt call above.
        mHandler.sendMessage(msg);

    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onReqFail(statusCode, headers, responseString, throwable);
        Message msg = Message.obtain();
        msg.what = FAIL;
        mHandler.sendMessage(msg);
    }

    @Override
    public void execute() {
        super.execute();
    }
}
