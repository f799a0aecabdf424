/*
 * Fetches one user's card list from the getcardlist endpoint and reports the result to a Handler.
 * Success is MSG_REQUEST_SUCCESS, carrying the raw response JSONObject; anything else is
 * MSG_REQUEST_FAIL. Messages are queued with sendMessage, so the handler processes them on its own
 * looper.
 */
package com.belroria.flows.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 用户的所有流量卡（一般为单张）
 *
 */
public class GetCardsProtocol extends AbstractAsyncProtocol {
    /**
     * These values are used as msg.what. MSG_REQUEST_SUCCESS carries the whole response in msg.obj
     * for the receiver to parse.
     */
    public static final int MSG_REQUEST_SUCCESS = 0;
    public static final int MSG_REQUEST_FAIL = 1;
    private static final String TAG = GetCardsProtocol.class.getSimpleName();

    private Handler mHandler;

    private String userid;

    public GetCardsProtocol(String userid, Handler mHandler) {
        this.userid = userid;
        this.mHandler = mHandler;
    }

    @Override
    public String getUrl() {
        return Deeper.host + "getcardlist";
    }

    @Override
    public HttpEntity getHttpEntity() {
        // The body is sent as UTF-8 text through StringEntityWithoutContentType. If building it
        // throws, the error is logged and null is returned.
        HttpEntity httpEntity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", userid);
            // token is always sent with the fixed value "t".
            jsonObject.put("token", "t");
            MyLog.d(TAG, jsonObject.toString());
            httpEntity = new StringEntityWithoutContentType(jsonObject.toString(), "utf-8");
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        }
        return httpEntity;
    }
    @Override
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onReqSuccess(statusCode, headers, response);
        MyLog.d(TAG, "response" + response);

        Message msg = Message.obtain();
        // Only a non-empty body with result 0 counts as success. A non-zero result, such as the
        // no-card reply with result 1, or an empty body posts MSG_REQUEST_FAIL.
        if (response != null && response.length() > 0) {
            // {"result":1,"msg":"用户没有包含流量卡。"}
            int result = response.optInt("result");
            if (result == 0){
                msg.what = MSG_REQUEST_SUCCESS;
                // The response is passed on unparsed, so the receiver does its own reading of the
                // card list.
                msg.obj = response;
                mHandler.sendMessage(msg);
                // Returning here keeps the failure message below from also being sent.
                return;
            }
        }
        msg.what = MSG_REQUEST_FAIL;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onReqFail(statusCode, headers, responseString, throwable);
        MyLog.d(TAG, responseString);
        // Network or HTTP failures send the same MSG_REQUEST_FAIL as an unsuccessful result, with
        // no obj.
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
