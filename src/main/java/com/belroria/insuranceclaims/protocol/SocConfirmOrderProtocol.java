/*
 * Reads or updates the confirmed order of one claim through a single endpoint, chosen by method
 * GET or PUT. The first constructor sets the plate, the second sets item_id; both take method from
 * the caller. The UTF-8 JSON body always carries userid, token, method and socid, and adds item_id
 * only for PUT. Result 0 sends MSG_REQUEST_SUCCESS, with a ClaimsConfirmEntity only for GET;
 * failure sends MSG_REQUEST_FAIL, with the server's "msg" text only for PUT. A null or empty
 * response sends nothing.
 */
package com.belroria.insuranceclaims.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.insuranceclaims.entity.ClaimsConfirmEntity;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class SocConfirmOrderProtocol extends AbstractAsyncProtocol {

    private static final String TAG = SocConfirmOrderProtocol.class.getSimpleName();
    private int userid;
    private int socid;
    private int item_id;
    private String plate;
    private int method;
    private Handler mHandler;

    /**
     * Message.what codes; their numbers coincide with GET and PUT but belong to a different field.
     */
    public static final int MSG_REQUEST_SUCCESS = 0;
    public static final int MSG_REQUEST_FAIL = 1;

    /**
     * Values for method; they are sent as-is in the request and also decide what the response
     * handling puts in obj.
     */
    public static final int GET = 0;
    public static final int PUT = 1;

    public SocConfirmOrderProtocol(int userid, int method, int socid ,String plate, Handler handler) {
        this.userid = userid;
        this.socid = socid;
        this.method = method;
        this.mHandler = handler;
        this.plate = plate;
    }

    /**
     * Leaves plate null; org.json's put with a null value drops the key, so this request has no
     * plate.
     */
    public SocConfirmOrderProtocol(int userid, int method, int socid ,int item_id, Handler handler) {
        this.userid = userid;
        this.socid = socid;
        this.method = method;
        this.item_id = item_id;
        this.mHandler = handler;
    }

    @Override
    public String getUrl() {
        return "http://claims-api.example/soc_confirmorder";
    }

    @Override
    public HttpEntity getHttpEntity() {
        HttpEntity entity = null;
        try {
            JSONObject json = new JSONObject();
            json.put("userid", userid);
            json.put("token", "t");
            json.put("method", method);
            json.put("socid",socid);
            json.put("plate", plate);
            // item_id is sent only for PUT, so a GET request never includes it.
            if(method == PUT)
                json.put("item_id",item_id);
            MyLog.d(TAG, json.toString());
            entity = new StringEntityWithoutContentType(json.toString(), "utf-8");
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        }
        return entity;
    }
    @Override
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onReqSuccess(statusCode, headers, response);
        MyLog.d(TAG, "response" + response);
        Message msg = Message.obtain();
        if (response != null && response.length() > 0) {
            int result = response.optInt("result");
            if (result == 0) {
                msg.what = MSG_REQUEST_SUCCESS;
                // A successful PUT sends MSG_REQUEST_SUCCESS with a null obj.
                if(method == GET) {
                    ClaimsConfirmEntity entity = ClaimsConfirmEntity.fromJSON(response);
                    msg.obj = entity;
                }
            } else {
                // For GET a failure carries no obj, so only PUT callers can show the server's
                // message.
                if(method == PUT){
                    msg.obj = response.optString("msg");
                }
                msg.what = MSG_REQUEST_FAIL;
            }
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onReqFail(statusCode, headers, responseString, throwable);
        MyLog.d(TAG, responseString);
        Message msg = Message.obtain();
        msg.what = MSG_REQUEST_FAIL;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onReqFinished() {
        super.onReqFinished();
    }

    @Override
    public void execute() {
        super.execute();
    }
}
