/*
 * Deletes a share described by a SquareHot object and reports to a Handler that may be null,
 * because every post is guarded. The request body sends userid, the token given to the
 * constructor, and hot.id as cid. A result of 0 posts SUCCESS with the same SquareHot instance in
 * obj. A result of 1 posts FAILURE with the server's msg, and any other result or a failed request
 * posts FAILURE without a payload. onReqFinished separately posts what 11081, and SUCCESS and
 * FAILURE equal the codes used by DelSharePro.
 */
package com.belroria.square.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.square.entity.SquareHot;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class DelShareProtocol extends AbstractAsyncProtocol {

    private static final String TAG = DelShareProtocol.class.getSimpleName();

    public static final int SUCCESS = 16230;
    public static final int FAILURE = SUCCESS+1;

    private String userid;
    private String token;
    /**
     * Serves twice: its id becomes the cid in the request, and the object itself is handed back in
     * obj on success.
     */
    private final SquareHot hot;
    private Handler handler;

    public DelShareProtocol(String userid, String token, SquareHot hot, Handler handler) {

        this.userid = userid;
        this.hot = hot;
        this.token = token;
        this.handler = handler;
    }

    @Override
    public String getUrl() {
        return "http://api.example/plaza_delshare";
    }

    @Override
    public HttpEntity getHttpEntity() {
        HttpEntity httpEntity = null;
        try {
            JSONObject json = new JSONObject();
            json.put("userid", userid);
            json.put("token", token);
            // A null hot throws NullPointerException here; the catch logs it and the method
            // returns null.
            json.put("cid", hot.id);
            MyLog.d(TAG, json.toString());
            httpEntity = new ByteArrayEntity(json.toString().getBytes());
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        }

        return httpEntity;
    }

    @Override
    public void onReqFinished() {
        super.onReqFinished();
        Message message = Message.obtain();
        // 通知请求结束
        message.what = 11081;
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    @Override
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onReqSuccess(statusCode, headers, response);

        // Logged at error level even on success; the ternary keeps the log call from failing when
        // response is null.
        MyLog.e(TAG, "onSuccess(): response = " + (response == null ? "null" : response.toString()));

        // A null or empty response returns before any result message is posted.
        if (response == null || "".equals(response.toString())) {
            return;
        }
        //result	int	状态码	0：成功
        int result = response.optInt("result");
        Message message = Message.obtain();
        if (result == 0) {
            message.what = SUCCESS;
            // Returns the caller's own SquareHot reference rather than a copy of its fields.
            message.obj = hot;
            if (handler != null) {
                handler.sendMessage(message);
            }
        } else if (result == 1) {
            message.what = FAILURE;
            // optString yields "" when "msg" is missing.
            message.obj = response.optString("msg");
            if (handler != null) {
                handler.sendMessage(message);
            }
        } else {
            message.what = FAILURE;
            if (handler != null) {
                handler.sendMessage(message);
            }
        }
    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onReqFail(statusCode, headers, responseString, throwable);
        Message message = Message.obtain();
        // Sent with obj unset, so the receiver must not assume obj is a String on FAILURE.
        message.what = FAILURE;
        if (handler != null) {
            handler.sendMessage(message);
        }
    }
    
    @Override
    public void execute() {
        super.execute();
    }
}
