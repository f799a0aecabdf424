/*
 * Asks the server to start a live media push for one camera and event, then reports the outcome to
 * a caller's Handler. The constructor stores the request fields, and execute builds a JSON body
 * through getHttpEntity and posts it to getUrl with a 10-second timeout. The library callbacks
 * turn the reply into message code 12016 for success or 12017 for failure. Messages are handled on
 * whatever thread owns the Handler passed in.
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

public class MonitorLiveProtocol extends AbstractAsyncProtocol {
    private static final String TAG = MonitorLiveProtocol.class.getSimpleName();


    private Handler mHandler;

    private String camid;
    private String eventid;
    private int ptype;
    private int mediatype;
    private String Token;

    public MonitorLiveProtocol(String camid, String eventid,
                               int ptype, int mediatype,
                               Handler mhandler) {
        super();
        this.mHandler = mhandler;
        this.camid = camid;
        this.eventid = eventid;
        this.ptype = ptype;
        this.mediatype = mediatype;
    }

    @Override
    public String getUrl() {
        return "http://gslb.cam.carnet.example/popout";
    }

    @Override
    public HttpEntity getHttpEntity() {
        // Stays null if building the JSON or encoding the string fails; the exception is only
        // logged, and execute still posts whatever this returns.
        HttpEntity entity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("camid", camid);
            jsonObject.put("eventid", eventid);
            // ptype and mediatype go into the body as JSON numbers, camid and eventid as strings.
            jsonObject.put("ptype", ptype);
            jsonObject.put("mediatype", mediatype);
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
        // Deeper.context is a static field, so it must already be set when execute runs.
        httpClient.post(Deeper.context, getUrl(), getHttpEntity(), "application/json", new
                JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // A null or empty reply sends no message at all, so the caller hears
                        // nothing in that case.
                        if (response != null && !"".equals(response.toString())) {
                            // Defaults to -1, so a reply without a "result" key counts as failure:
                            // {"result":0} sends 12016, while {} or {"result":3} sends 12017.
                            int result = response.optInt("result", -1);
                            Message message = Message.obtain();
                            if (result == 0) {
                                message.what = 12016;
                                mHandler.sendMessage(message);
                            } else {
                                message.what = 12017;
                                mHandler.sendMessage(message);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Message message = Message.obtain();
                        message.what = 12017;
                        mHandler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // Routes JSON error bodies into the string overload, so both failure paths
                        // send the same 12017 message.
                        onFailure(statusCode, headers, errorResponse != null ? errorResponse.toString() : "", throwable);
                    }

                    @Override
                    public void onFinish() {
                        // No message is sent on finish, so the caller gets only the success or
                        // failure code.
                        super.onFinish();
                    }
                });
    }
}
