/*
 * Sets the date on the OBD device by posting obdid and date as JSON to setdatetime, on a host
 * taken from the carinternet.device.ip system property or its default. execute sends the request
 * with a blocking client and a 3-second timeout, so the caller's thread waits for the reply.
 * Result 0 posts OBDTIMING_SUCCESS carrying the date the device returns, result 1 posts
 * OBDTIMING_FAILURE carrying msg, and request failures post OBDTIMING_FAILURE with no object.
 */
package com.belroria.carinternet.protocol;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.service.VoiceRemindService;
import com.belroria.carinternet.utils.MyLog;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ObdTimingProtocol extends AbstractAsyncProtocol {
    private static final String TAG = "ObdTimingProtocol";
    private Handler mHandler;
    private String obdId;
    private String date;

    public ObdTimingProtocol(String obdId, String date, Handler mHandler) {
        this.obdId = obdId;
        this.date = date;
        this.mHandler = mHandler;
    }

    @Override
    public String getUrl() {
        return "http://" + System.getProperty("carinternet.device.ip", "192.168.43.1") + ":8080/setdatetime";
    }

    @Override
    public HttpEntity getHttpEntity() {
        HttpEntity entity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("obdid", obdId);
            jsonObject.put("date", date);
            // If either exception is thrown the entity stays null; both exceptions are only
            // logged.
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
        SyncHttpClient httpClient = new SyncHttpClient();
        httpClient.setTimeout(3 * 1000);
        httpClient.post(Deeper.context,getUrl(), getHttpEntity(), "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A null or empty reply returns without posting anything, as does any result other
                // than 0 or 1, so the handler then gets no message.
                if (response == null || "".equals(response.toString())) {
                    return;
                }
                int result = response.optInt("result");
                Message message = Message.obtain();
                if (result == 0) {
                    message.what = VoiceRemindService.OBDTIMING_SUCCESS;  // OBD校时成功
                    message.obj = response.optString("date");
                    mHandler.sendMessage(message);
                } else if (result == 1) {
                    message.what = VoiceRemindService.OBDTIMING_FAILURE;  // OBD校时失败
                    message.obj = response.optString("msg");
                    mHandler.sendMessage(message);
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Message message = Message.obtain();
                message.what = VoiceRemindService.OBDTIMING_FAILURE;  // OBD校时失败
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // The JSON failure variant delegates to the string variant, so both failure paths
                // post the same OBDTIMING_FAILURE; a null errorResponse becomes an empty string.
                onFailure(statusCode, headers, errorResponse == null ? "" : errorResponse.toString(), throwable);
            }
        });
    }
}
