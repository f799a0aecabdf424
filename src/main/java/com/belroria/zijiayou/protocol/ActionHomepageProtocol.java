/*
 * Fetches the detail of one item by posting its id to the index endpoint, and on success hands the
 * Handler an ActionInfo parsed from the whole reply object. Result 1 passes the server's msg text
 * as obj, while other non-zero results, HTTP errors and JSON error bodies send a bare failure. As
 * in the event protocol, DebugTestConfig can swap the reply for one holding only a result of 0
 * before it is read. That swap still reaches the success branch, and its ActionInfo is built from
 * that minimal object.
 */
package com.belroria.zijiayou.protocol;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.JsonUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.zijiayou.DebugTestConfig;
import com.belroria.zijiayou.entity.ActionInfo;
import com.belroria.zijiayou.protocol.serverRetObj.CommonResult;
import com.belroria.zijiayou.constant.ProtocolConstant;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionHomepageProtocol extends AbstractAsyncProtocol {

    private Handler mHandler;
    private String zjyId;
    private static final String TAG = "ActionHomepageProtocol";
    public ActionHomepageProtocol(String zjyid, Handler mHandler) {
        super();
        this.zjyId = zjyid;
        this.mHandler = mHandler;
    }

    @Override
    public String getUrl() {
        return "http://api.carapp.example/zjy_index";
    }

    @Override
    public HttpEntity getHttpEntity() {
        // Null if JSON building or encoding fails; the error is only logged.
        HttpEntity entity = null;
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("zjyid", zjyId);

            // Logs the request body at error level before encoding.
            MyLog.e(TAG, "getHttpEntity(): json = " + jsonObject.toString());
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
                        // Must come before the empty check so test mode also covers a null reply.
                        response = mayReturnTestData(response);
                        MyLog.e(TAG, "onSuccess(): response = " + response);
                        // An empty reply returns without sending any message, so the Handler hears
                        // nothing for this request.
                        if (response == null || "".equals(response.toString())) {
                            return;
                        }
                        // Parsed for its msg field, which only the result 1 branch reads.
                        CommonResult retObj = JsonUtil.fromJson(response, CommonResult.class);
                        // A missing result key reads as 0 and is treated as success.
                        int result = response.optInt("result");

                        Message msg = Message.obtain();
                        if (result == 0) {
                            msg.what = ProtocolConstant.ActionHomepage_SUCCESS;
                            // The ActionInfo is mapped from the top-level reply, not from a nested
                            // key.
                            msg.obj = JsonUtil.fromJson(response, ActionInfo.class);
                            mHandler.sendMessage(msg);

                        } else if( result == 1){

                            msg.what = ProtocolConstant.ActionHomepage_FAILURE;
                            msg.obj = retObj.msg;
                            mHandler.sendMessage(msg);
                        } else{
                            msg.what = ProtocolConstant.ActionHomepage_FAILURE;
                            mHandler.sendMessage(msg);
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        // Logs the body and cause, then sends a failure with no obj.
                        MyLog.e(TAG, "onFailure(): response = " + responseString, throwable);
                        Message msg = Message.obtain();
                        msg.what = ProtocolConstant.ActionHomepage_FAILURE;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {

                        MyLog.e(TAG, "onFailure(): response = " + errorResponse, throwable);
                        // This overload logs and then delegates to the one above, which logs
                        // again, so a JSON error body is logged twice.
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
     * returns a new object holding only a result of 0.
     */
    private JSONObject mayReturnTestData(JSONObject response) {
        if (DebugTestConfig.isUseTestData(ActionHomepageProtocol.this.getUrl())) {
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
