/*
 * Polls the OBD device's rtdata endpoint for live parameters, posting obdid and action camera as
 * JSON to a host taken from the carinternet.device.ip system property or its default. execute
 * blocks the calling thread with a synchronous client and an 8-second timeout, and routes the
 * library callbacks into onReqSuccess and onReqFail. Success hands the response to
 * ObdEntity.fromJson and then posts RTDATA_SUCCESS. Failure resets ObdEntity's online flag and GPS
 * status and posts RTDATA_FAIL, so other code reading ObdEntity sees the device as offline.
 */
package com.belroria.carinternet.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.utils.MyLog;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class RtdataProtocol extends AbstractAsyncProtocol {
    private static final String TAG = "RtdataProtocol";
    public final static int RTDATA_SUCCESS = 2 * 128;//获取到插座端参数
    public final static int RTDATA_FAIL = 4 * 128;//失败


    private Handler handler;
    private String obdid;
    private Context context;

    public RtdataProtocol(String obdid, Handler handler, Context context) {
        super();
        this.obdid = obdid;
        this.handler = handler;
        this.context = context;
    }


    @Override
    public String getUrl() {
        return "http://" + System.getProperty("carinternet.device.ip", "192.168.43.1") + ":8080/rtdata";
    }

    @Override
    public HttpEntity getHttpEntity() {
        HttpEntity entity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("obdid", obdid);
            jsonObject.put("action", "camera");
            entity = new StringEntityWithoutContentType(jsonObject.toString(), "utf-8");
        } catch (JSONException e) {
            MyLog.printStackTrace(e);
        } catch (UnsupportedEncodingException e) {
            MyLog.printStackTrace(e);
        }
        return entity;
    }


    @Override
    public void execute() {
        SyncHttpClient syncHttpClient = new SyncHttpClient();
        syncHttpClient.setTimeout(8 * 1000);

        syncHttpClient.post(context, getUrl(), getHttpEntity(), "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Forwards to this class's own handlers, so ObdEntity is updated and messages are
                // sent the same way on this path as through the base class callbacks.
                onReqSuccess(statusCode, headers, response);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onReqFail(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A null error body is passed on as null, not as an empty string.
                onReqFail(statusCode, headers, errorResponse != null ? errorResponse.toString() : null, throwable);
            }
        });
    }

    @Override
    public void onReqFinished() {
        super.onReqFinished();
    }

    @Override
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onReqSuccess(statusCode, headers, response);
        // ObdEntity is updated before the message is sent, so a handler reading ObdEntity on
        // RTDATA_SUCCESS sees the values from this reply.
        ObdEntity.fromJson(response);
        Message message = Message.obtain();
        // obj carries the raw response and arg1 carries the HTTP status code.
        message.obj = response;
        message.arg1 = statusCode;
        message.what = RTDATA_SUCCESS;
        handler.sendMessage(message);
    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onReqFail(statusCode, headers, responseString, throwable);
        // Shared static state is reset on every failure, timeouts included, and nothing here
        // retries.
        ObdEntity.obdIsOnline = false;
        ObdEntity.GPS_STATUS = "-1";
        handler.sendEmptyMessage(RTDATA_FAIL);
    }


}
