/*
 * Posts the user id, item id and last time to the event endpoint and turns the reply into a bare
 * success or failure code on the Handler. When DebugTestConfig enables test data for this URL,
 * mayReturnTestData replaces any reply that reaches onSuccess with a result of 0, so the success
 * path runs whatever the server said. Empty replies, non-zero results, HTTP errors and JSON error
 * bodies all produce ActionEventdata_FAILURE.
 */
package com.belroria.zijiayou.protocol;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.zijiayou.DebugTestConfig;
import com.belroria.zijiayou.constant.ProtocolConstant;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionEventdataProtocol extends AbstractAsyncProtocol {

    public static final String TAG = "ActionEventdataProtocol";
    private String zjyId;
    private String userId;
    private String lastTime;
    private Handler mHandler;

    public ActionEventdataProtocol(String userId, String zjyid, String lasttime, Handler mHandler) {
        super();
        this.userId = userId;
        this.zjyId = zjyid;
        this.lastTime = lasttime;
        this.mHandler=mHandler;
    }

    @Override
    public String getUrl() {
        return "http://api.carapp.example/zjy_event";
    }

    @Override
    public HttpEntity getHttpEntity() {
        // Null if JSON building or encoding fails; the error is only logged.
        HttpEntity entity = null;
        try {
            JSONObject jsonObject = new JSONObject();

            // All three keys are always put, but org.json drops a key whose value is null, so a
            // null lastTime leaves lasttime out of the body.
            jsonObject.put("userid", userId);
            jsonObject.put("zjyid", zjyId);
            jsonObject.put("lasttime", lastTime);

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
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10000);

        String url;
        HttpEntity entity;

        entity = getHttpEntity();
        url = getUrl();

        client.post(Deeper.context, url,
                entity,
                "application/json",

                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // Runs before the empty check, so in test mode even a null reply becomes a
                        // success.
                        response = mayReturnTestData(response);
                        MyLog.e(TAG, "onSuccess(): response = " + response);
                        // An empty or missing body counts as failure.
                        if (response == null || "".equals(response.toString())) {
                            mHandler.sendEmptyMessage(ProtocolConstant.ActionEventdata_FAILURE);
                            return;
                        }
                        // optInt reads a missing result key as 0, so such a reply is treated as
                        // success.
                        int result = response.optInt("result");
                        Message msg = Message.obtain();
                        if (result == 0) {
                            msg.what = ProtocolConstant.ActionEventdata_SUCCESS;
                            mHandler.sendMessage(msg);

                        } else if( result == 1){
                            // Result 1 ends with the same failure code as other non-zero results,
                            // and msg.obj stays unset.
                            String msgStr = response.optString("msg");
                            if (!StringUtils.isEmpty(msgStr)) {
                                
                            }
                            msg.what = ProtocolConstant.ActionEventdata_FAILURE;
                            mHandler.sendMessage(msg);
                        } else{
                            msg.what = ProtocolConstant.ActionEventdata_FAILURE;
                            mHandler.sendMessage(msg);
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        // HTTP or network failure; the JSON overload below also ends here.
                        Message msg = Message.obtain();
                        msg.what = ProtocolConstant.ActionEventdata_FAILURE;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {

                        // Passes JSON error bodies to the string overload so both failure kinds
                        // send the same code.
                        onFailure(statusCode, headers, errorResponse != null ? errorResponse.toString() : "", throwable);

                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                });
    }

    /**
     * Returns the reply unchanged unless test data is enabled for this URL; in that case it
     * returns a fresh object holding only a result of 0.
     */
    private JSONObject mayReturnTestData(JSONObject response) {
        if (DebugTestConfig.isUseTestData(ActionEventdataProtocol.this.getUrl())) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("result", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            response = jsonObject;
        }
        return response;
    }
}
