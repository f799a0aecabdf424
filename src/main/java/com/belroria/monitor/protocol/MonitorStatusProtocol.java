/*
 * Reports a monitor status value for a device to the server and relays the answer to a caller's
 * Handler. getParams builds the query parameters obdid, token and status, and execute sends them
 * to getUrl with a 10-second timeout. The callbacks then send code 12012 or 12013.
 */
package com.belroria.monitor.protocol;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;

import org.apache.http.Header;
import org.json.JSONObject;

public class MonitorStatusProtocol extends AbstractAsyncProtocol {
    private static final String TAG = "MonitorStatusProtocol";



    private Handler mHandler;
    private String obdid;
    private String token;
    private int status;

    public MonitorStatusProtocol(String obdid, String token, int status,
                                 Handler mhandler) {
        super();
        this.mHandler = mhandler;
        this.obdid = obdid;
        this.token = token;
        this.status = status;
    }

    @Override
    public String getUrl() {
        return "http://i.auto.carnet.example/popout_app_monitor";
    }

    @Override
    public RequestParams getParams() {
        // Values go into the URL query string, so token travels in the request line rather than in
        // a body.
        RequestParams rp = new RequestParams();
        rp.put("obdid", obdid);
        rp.put("token", token);
        rp.put("status", status);
        return rp;
    }

    @Override
    public void execute() {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setTimeout(10000);
        // A GET with query parameters rather than a JSON POST, so no context or entity is needed.
        httpClient.get(getUrl(), getParams(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A null or empty reply sends no message.
                if (response != null && !"".equals(response.toString())) {
                    // Defaults to 0, so a reply without "result" is treated as success and sends
                    // 12012.
                    int result = response.optInt("result");
                    Message message = Message.obtain();
                    if (result == 0) {
                        int state = response.optInt("state");
                        message.what = 12012;

                        mHandler.sendMessage(message);
                    } else if (result == 1) {
                        message.what = 12013;
                        mHandler.sendMessage(message);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Message message = Message.obtain();
                message.what = 12013;
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // JSON error bodies reuse the string overload, so every HTTP or parse failure
                // sends 12013.
                onFailure(statusCode, headers, errorResponse != null ? errorResponse.toString() : "", throwable);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
}
