/*
 * Requests the ad list from the server and reports the outcome to a caller-supplied Handler.
 * getUrl and getHttpEntity supply the endpoint and a JSON body with a fixed flag and token. The
 * success and failure callbacks each turn the result into exactly one message and hand it to that
 * handler.
 */
package com.belroria.carinternet;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAdListProtocol extends AbstractAsyncProtocol {
    private static final String TAG = GetAdListProtocol.class.getSimpleName();

    /**
     * The three what codes tell apart a server-reported error (ERR), a transport failure (FAIL)
     * and success.
     */
    public static final int GET_AD_LIST_ERR = 0x330;
    public static final int GET_AD_LIST_FAIL = 0x331;
    public static final int GET_AD_LIST_SUCCESS = 0x332;

    private Handler handler;

    public GetAdListProtocol(Handler handler) {
        this.handler = handler;
    }

    @Override
    public String getUrl() {
        return Deeper.host + "info_get_ads";
    }

    @Override
    public HttpEntity getHttpEntity() {
        // Stays null if building the JSON or encoding the body throws; the exception is only
        // logged, so a null entity is returned.
        HttpEntity entity = null;
        try {
            JSONObject requestJsonObject = new JSONObject();

            requestJsonObject.put("flag", 0);
            requestJsonObject.put("token", "getAds-what");

            entity = new StringEntityWithoutContentType(requestJsonObject.toString(), "utf-8");

        } catch (JSONException e) {
            MyLog.printStackTrace(e);
        } catch (UnsupportedEncodingException e) {
            MyLog.printStackTrace(e);
        }

        return entity;
    }

    @Override
    public void onReqFinished() {
        super.onReqFinished();
    }

    @Override
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject DataRecieved) {
        super.onReqSuccess(statusCode, headers, DataRecieved);

        Message message = Message.obtain();
        MyLog.e(String.valueOf(DataRecieved));
        // Success needs a non-null body whose "result" is 0, and optInt also yields 0 when
        // "result" is missing, so a body without that key counts as success.
        if (DataRecieved != null && DataRecieved.optInt("result") == 0) {
            message.what = GET_AD_LIST_SUCCESS;
            message.obj = DataRecieved;
        } else {
            MyLog.e(String.valueOf(DataRecieved));
            // On error, obj carries the server's "msg" text, or null when no body arrived at all.
            message.obj = DataRecieved != null ? DataRecieved.optString("msg") : null;
            message.what = GET_AD_LIST_ERR;

        }
        // handleMessage is called directly rather than sending the message, so it runs
        // synchronously on the thread that delivered this callback, not queued on the handler's
        // looper.
        handler.handleMessage(message);
    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onReqFail(statusCode, headers, responseString, throwable);
        // A transport failure sends only the FAIL code, with no obj attached.
        handler.handleMessage(handler.obtainMessage(GET_AD_LIST_FAIL));
    }

    @Override
    public void execute() {
        super.execute();
    }
}
