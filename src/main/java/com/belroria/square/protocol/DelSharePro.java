/*
 * Deletes one of the user's shares, identified by a cid string, and reports to a Handler that may
 * be null, because every post is guarded. A result of 0 posts SUCCESS with the cid in obj. A
 * result of 1 posts FAILURE with the server's msg, and any other result or a failed request posts
 * FAILURE without a payload. onReqFinished separately posts a message with what 11081. The SUCCESS
 * and FAILURE values equal DelShareProtocol's, so on a shared Handler only the type of obj differs
 * between the two.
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
 * 描述：删除我发布过的分享
 */
public class DelSharePro extends AbstractAsyncProtocol {

    /**
     * Takes DelShareProtocol's simple name, so log lines from this class are tagged with that
     * name.
     */
    private static final String TAG = DelShareProtocol.class.getSimpleName();

    public static final int SUCCESS = 16230;
    /**
     * Evaluates to 16231.
     */
    public static final int FAILURE = SUCCESS+1;

    private String userid;
    private String cid;
    private Handler handler;

    public DelSharePro(String userid, String cid, Handler handler) {

        this.userid = userid;
        this.cid = cid;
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
            json.put("token", "");
            json.put("cid", cid);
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

        MyLog.d(TAG, "onSuccess(): response = " + response);

        // A null or empty response returns before any SUCCESS or FAILURE message is posted, so the
        // handler gets no result message in that case.
        if (response == null || "".equals(response.toString())) {
            return;
        }
        //result	int	状态码	0：成功
        int result = response.optInt("result");
        Message message = Message.obtain();
        if (result == 0) {
            message.what = SUCCESS;
            // obj carries the cid that was just deleted, so the receiver can match it to an item
            // it holds.
            message.obj = cid;
            if (handler != null) {
                handler.sendMessage(message);
            }
        } else if (result == 1) {
            message.what = FAILURE;
            // optString yields "" when "msg" is absent, so obj is never null in this branch.
            message.obj = response.optString("msg");
            if (handler != null) {
                handler.sendMessage(message);
            }
        } else {
            // Any result other than 0 or 1 falls here, including negative codes, and no payload is
            // attached.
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
        // A transport failure posts FAILURE with obj unset, like the unknown-result branch.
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
