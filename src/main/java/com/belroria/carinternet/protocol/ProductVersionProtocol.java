/*
 * Asks the endpoint in Constant.GET_VERSION for version data, sending obdid as a JSON body.
 * Results go straight to the Handler.Callback: result 0 passes the whole JSON response as
 * PRODUCTVERSIONPROTOCOL_SUCCESS, while any other result or a failed request yields
 * PRODUCTVERSIONPROTOCOL_FAIL with no object.
 */
package com.belroria.carinternet.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.utils.MyLog;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取版本信息接口
 */
public class ProductVersionProtocol extends AbstractAsyncProtocol {

    private static final String TAG = "ProductVersionProtocol";
    private Handler.Callback callback;
    public final static int PRODUCTVERSIONPROTOCOL_SUCCESS = 20001;
    public final static int PRODUCTVERSIONPROTOCOL_FAIL = 20002;

    private String obdid;

    public ProductVersionProtocol(String obdid, Handler.Callback callback) {
        this.obdid = obdid;
        this.callback = callback;
    }

    @Override
    public String getUrl() {
        return Constant.GET_VERSION;
    }

    @Override
    public HttpEntity getHttpEntity() {
        // Null if building the body throws; the error is only logged.
        HttpEntity entity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("obdid", obdid);
            entity = new StringEntityWithoutContentType(jsonObject.toString(), "utf-8");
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
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onReqSuccess(statusCode, headers, response);
        // optInt gives 0 for a missing or non-numeric result, so such a response counts as
        // success.
        if (response.optInt("result") == 0) {
            Message msg = Message.obtain();
            msg.obj = response;
            msg.what = PRODUCTVERSIONPROTOCOL_SUCCESS;
            // The callback receives the full response and takes the version fields from it itself.
            callback.handleMessage(msg);
        }else{
            Message msg = Message.obtain();
            msg.what = PRODUCTVERSIONPROTOCOL_FAIL;
            callback.handleMessage(msg);
        }
    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onReqFail(statusCode, headers, responseString, throwable);
        Message msg = new Message();
        msg.what = PRODUCTVERSIONPROTOCOL_FAIL;
        callback.handleMessage(msg);
    }


}
