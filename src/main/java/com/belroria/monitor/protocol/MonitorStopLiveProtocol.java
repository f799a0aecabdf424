package com.belroria.monitor.protocol;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a camid to the publish endpoint; the handler gets what 12032 when result is 0 and 12033
 * for any other result or a request failure.
 */
public class MonitorStopLiveProtocol extends AbstractAsyncProtocol {

    private static final String TAG = MonitorStopLiveProtocol.class.getSimpleName();

    private String camid;

    private Handler mHandler;


    public MonitorStopLiveProtocol(String camid, Handler mHandler) {
        this.mHandler = mHandler;
        this.camid = camid;
    }

    @Override
    public String getUrl() {
        // Uses gslbHost, not host as the other monitor requests do, and sends no obdid or token.
        return Deeper.gslbHost + "publish";
    }

    @Override
    public HttpEntity getHttpEntity() {
        HttpEntity entity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("camid", camid);

            entity = new StringEntityWithoutContentType(jsonObject.toString(), "utf-8");
        } catch (JSONException e) {
            MyLog.printStackTrace(e);
        } catch (UnsupportedEncodingException e) {
            MyLog.printStackTrace(e);
        }
        // Null when building the JSON or the encoding fails.
        return entity;

    }

    @Override
    public void execute() {

        final AsyncHttpClient httpClient = new AsyncHttpClient();
        // Milliseconds: 10000 is 10 seconds.
        httpClient.setTimeout(10000);
        httpClient.post(Deeper.context, getUrl(), getHttpEntity(), "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                MyLog.e(TAG, "onSuccess(): response = " + response);
                // A null or empty response sends no message.
                if (response == null || "".equals(response.toString())) {
                    return;
                }
                // A missing result reads as -1 and counts as failure.
                int result = response.optInt("result", -1);
                Message message = Message.obtain();
                if (result == 0) {
                    message.what = 12032;
                    mHandler.sendMessage(message);
                } else {
                    message.what = 12033;
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLog.e(TAG, "onFailure(): response = " + responseString, throwable);
                Message message = Message.obtain();
                message.what = 12033;
                mHandler.sendMessage(message);
            }

            // Turns a JSON error body into a string, empty when null, so both failure forms send
            // 12033.
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                String responseStr = "";
                if (errorResponse != null) {
                    responseStr = errorResponse.toString();
                }
                onFailure(statusCode, headers, responseStr, throwable);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
}
