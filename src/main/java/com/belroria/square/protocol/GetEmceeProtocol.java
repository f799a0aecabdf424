/*
 * Posts an id, type and userid as a JSON body to the plaza_getemcee endpoint and reports the
 * outcome to the caller's Handler as one Message. getHttpEntity builds the request body.
 * onReqSuccess and onReqFail turn the reply into a what code from the three constants below. A
 * parsed list of EmceeEntity is attached only when the server returns a non-empty one.
 */
package com.belroria.square.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.square.entity.EmceeEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetEmceeProtocol extends AbstractAsyncProtocol {

    /**
     * FAIL marks a transport-level failure from onReqFail, while ERROR marks a reply whose result
     * field is non-zero, so receivers must handle both.
     */
    public static final int GETEMCEE_SUCCESS = 200;
    public static final int GETEMCEE_FAIL = 201;
    public static final int GETEMCEE_ERROR = 202;
    private static final String TAG = GetEmceeProtocol.class.getSimpleName();
    private String id;
    private int type;
    private String userid;
    private Handler handler;

    public GetEmceeProtocol(String id, String userid, int type, Handler handler) {
        this.id = id;
        this.type = type;
        this.userid = userid;
        this.handler = handler;
    }

    @Override
    public String getUrl() {
        return "http://i.carapp.example/" + "plaza_getemcee";
    }

    @Override
    public HttpEntity getHttpEntity() {
        // Stays null if building the JSON throws, so the caller gets no body rather than an
        // exception.
        HttpEntity httpEntity = null;
        try {
            JSONObject obj = new JSONObject();
            obj.put("id", id);
            obj.put("type", type);
            obj.put("userid", userid);
            httpEntity = new ByteArrayEntity(obj.toString().getBytes());
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        }
        return httpEntity;
    }

    @Override
    public void onReqFinished() {
        super.onReqFinished();
    }

    @Override
    public void onReqSuccess(int responseCode, Header[] headers, JSONObject response) {
        super.onReqSuccess(responseCode, headers, response);
        Message msg = Message.obtain();
        // optInt returns 0 when "result" is missing or not numeric, so such a reply is treated as
        // success.
        if (response.optInt("result") == 0) {
            JSONArray emcee_arr = response.optJSONArray("list");
            // For an absent or empty list msg.obj stays null even on success; with three entries
            // it carries a List of three EmceeEntity in server order.
            if (emcee_arr != null && emcee_arr.length() > 0) {
                List<EmceeEntity> emceeEntities = new ArrayList<>();
                for (int i = 0; i < emcee_arr.length(); i++) {
                    JSONObject obj = emcee_arr.optJSONObject(i);
                    EmceeEntity eEntity = new EmceeEntity(obj);
                    emceeEntities.add(eEntity);
                }
                msg.obj = emceeEntities;
            }
            msg.what = GETEMCEE_SUCCESS;
        } else {
            msg.what = GETEMCEE_ERROR;
        }
        handler.sendMessage(msg);
    }

    @Override
    public void onReqFail(int responseCode, Header[] headers, String errorResponse, Throwable throwable) {
        super.onReqFail(responseCode, headers, errorResponse, throwable);
        Message msg = Message.obtain();
        msg.what = GETEMCEE_FAIL;
        handler.sendMessage(msg);
    }

    @Override
    public void execute() {
        super.execute();
    }
}
