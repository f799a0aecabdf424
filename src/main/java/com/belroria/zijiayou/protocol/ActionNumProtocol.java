/*
 * Fetches a count from the server asynchronously and reports the outcome to a Handler as an
 * android Message. execute issues a GET to getUrl(), parses the JSON reply and posts either the
 * "num" value or an error text. Results arrive on mHandler, which must be set before the reply
 * comes back.
 */
package com.belroria.zijiayou.protocol;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionNumProtocol extends AbstractAsyncProtocol{

    @Override
    public String getUrl() {
        return super.getUrl();
    }

    /**
     * Receives every result message; the transport-failure path and the server-rejection path both
     * use what 1.
     */
    private Handler mHandler;


    @Override
    public void execute() {
        super.execute();

        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is in milliseconds, so 1000*10 is 10 seconds.
        client.setTimeout(1000*10);

        client.get(getUrl(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Message msg = Message.obtain();
                // On a transport failure the obj is the raw response body, which may be null
                // rather than a server message.
                msg.what = 1;
                msg.obj = responseString;
                // With no handler set, the failure is silently dropped.
                if (mHandler != null) {
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject object = new JSONObject(responseString);
                    int result = object.getInt("result");
                    // what 0 carries the returned count, what 1 the server's error message
                    Message msg = Message.obtain();
                    if(result==0){
                        int num = object.getInt("num");
                        msg.what = 0;
                        msg.obj = num;
                    }else {
                        msg.what=1;
                        String errMsg = object.getString("msg");
                        msg.obj = errMsg;
                    }
                    mHandler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
