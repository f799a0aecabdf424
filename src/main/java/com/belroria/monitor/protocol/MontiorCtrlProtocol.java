/*
 * Sends a monitor control command of a given type for one device and reports the outcome to a
 * caller's Handler. execute posts the JSON body from getHttpEntity (obdid, token, type) to getUrl
 * with a 10-second timeout. Result 0 maps to message 12010, while nonzero results and request
 * failures map to 12011.
 */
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

public class MontiorCtrlProtocol extends AbstractAsyncProtocol {
    private static final String TAG = MontiorCtrlProtocol.class.getSimpleName();


    private Handler mHandler;
    private String obdid;
    private String token;
    private int type;

    public MontiorCtrlProtocol(String obdid, String token, int type,
                               Handler mhandler) {
        super();
        this.mHandler = mhandler;
        this.obdid = obdid;
        this.token = token;
        this.type = type;
    }

    @Override
    public String getUrl() {
        return "http://i.auto.carnet.example/popout_ctrlmonitor";
    }

    @Override
    public HttpEntity getHttpEntity() {
        // Stays null if JSON building or UTF-8 encoding fails; the exception is only logged.
        HttpEntity entity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("obdid", obdid);
            jsonObject.put("token", token);
            // type is sent as a JSON number, not a string.
            jsonObject.put("type", type);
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
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setTimeout(10000);
        // Deeper.context is static and must be set before execute runs.
        httpClient.post(Deeper.context, getUrl(), getHttpEntity(), "application/json", new
                JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // A null or empty reply sends no message at all.
                        if (response != null && !"".equals(response.toString())) {
                            // A missing "result" reads as 0, so {} gives 12010 and {"result":1}
                            // gives 12011.
                            int result = response.optInt("result");
                            Message message = Message.obtain();
                            if (result == 0) {
                                message.what = 12010;
                                mHandler.sendMessage(message);
                            } else {
                                message.what = 12011;
                                mHandler.sendMessage(message);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Message message = Message.obtain();
                        message.what = 12011;
                        mHandler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // Both failure overloads end in the same 12011 message.
                        onFailure(statusCode, headers, errorResponse != null ? errorResponse.toString() : "", throwable);
                    }

                    @Override
                    public void onFinish() {
                        // No message is sent on finish, so the caller sees only the result code.
                        super.onFinish();
                    }
                });
    }
}
