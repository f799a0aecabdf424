/*
 * Builds and sends the request that files a claim report or looks up reports for a plate, then
 * turns the server's JSON reply into Handler messages. The caller picks a constructor: the
 * ClaimsEntity one sends the entity's fields, and the plate one sends only the plate. The base
 * class's request flow calls getUrl and getHttpEntity, then onReqSuccess or onReqFail. The method
 * field sets the request's method value and also decides how a successful reply is read: PUT
 * yields a case id, and any other value yields a list of claims that is also stored through
 * ClamisDao.
 */
package com.belroria.insuranceclaims.protocol;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.insuranceclaims.dao.ClamisDao;
import com.belroria.insuranceclaims.entity.ClaimsEntity;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

//生成报案接口
public class SocGenorderProtocol extends AbstractAsyncProtocol {

    /**
     * Values for Message.what; every reply path ends in one of these two.
     */
    public static final int MSG_REQUEST_SUCCESS = 0;
    public static final int MSG_REQUEST_FAIL = 1;
    /**
     * Sent as the request's method field and tested again in onReqSuccess to choose how the reply
     * is parsed.
     */
    public static final int GET = 0;
    public static final int PUT = 1;
    private static final String TAG = SocGenorderProtocol.class.getSimpleName();
    private Handler mHandler;
    private int userid;
    private int method;
    private String plate;
    /**
     * Set only by the second constructor; while it is null, getHttpEntity sends the plate field
     * instead of the claim's details.
     */
    private ClaimsEntity claimsEntity;

    public SocGenorderProtocol(int userid, int method, String plate, Handler mhandler) {
        this.userid = userid;
        this.plate = plate;
        this.mHandler = mhandler;
        this.method = method;
    }

    public SocGenorderProtocol(int userid, int method, ClaimsEntity claimsEntity, Handler mHandler) {
        this.userid = userid;
        this.claimsEntity = claimsEntity;
        this.method = method;
        this.mHandler = mHandler;
    }

    @Override
    public String getUrl() {
        return "http://i.auto.example/soc_genorder";
    }

    @Override
    public HttpEntity getHttpEntity() {
        // Stays null if building the JSON throws, so the caller then receives a null entity.
        HttpEntity entity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", userid);
            jsonObject.put("token", "t");
            jsonObject.put("method", method);
            if (claimsEntity != null) {
                jsonObject.put("plate", claimsEntity.getPlate());
                jsonObject.put("addr", claimsEntity.getAddr());
                jsonObject.put("time", claimsEntity.getTime());
                jsonObject.put("rt", claimsEntity.getRt());
                jsonObject.put("mobile", claimsEntity.getMobile());
                jsonObject.put("st", claimsEntity.getSt());
                jsonObject.put("rtime", claimsEntity.getRtime());
                jsonObject.put("gps", claimsEntity.getGps());
            } else {
                jsonObject.put("plate", plate);
            }
            MyLog.d(TAG, jsonObject.toString());
            entity = new StringEntityWithoutContentType(jsonObject.toString(), "utf-8");
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        }
        return entity;
    }

    @Override
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onReqSuccess(statusCode, headers, response);
        MyLog.d(TAG, "response" + response);
        Message message = Message.obtain();
        // A null or empty reply object counts as failure and sends MSG_REQUEST_FAIL with no
        // payload.
        if (response != null && response.length() > 0) {
            // optInt yields 0 when the key is missing, so a reply without a result field takes the
            // success branch.
            int result = response.optInt("result");
            if (result == 0) {
                message.what = MSG_REQUEST_SUCCESS;
                if (method == PUT) {
                    int caseid = response.optInt("caseid");

                    // The case id is boxed as an Integer in message.obj; a missing caseid gives 0.
                    message.obj = caseid;
                } else {
                    int progress = response.optInt("processing");
                    int finish = response.optInt("finish");
                    // The list is created even when the reply has no list array, so both the
                    // handler and ClamisDao get an empty list rather than null.
                    ArrayList<ClaimsEntity> claimsEntityList = new ArrayList<>();
                    JSONArray array = response.optJSONArray("list");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            ClaimsEntity claimsEntity = ClaimsEntity.fromJSON(object);
                            claimsEntityList.add(claimsEntity);
                        }
                    }
                    // Replaces the list held by ClamisDao with this reply's claims before the
                    // handler is told.
                    ClamisDao.setClaimsEntityList(claimsEntityList);
                    Bundle bundle = new Bundle();
                    // The reply's processing count goes out under the key progress, and both
                    // counts are passed as strings; for example, processing 3 becomes "3".
                    bundle.putString("progress", progress + "");
                    bundle.putString("finish", finish + "");
                    bundle.putSerializable("data", claimsEntityList);
                    message.obj = bundle;
                }
            } else {
                message.what = MSG_REQUEST_FAIL;
            }
            mHandler.sendMessage(message);
        } else {
            message.what = MSG_REQUEST_FAIL;
            mHandler.sendMessage(message);
        }
    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // A transport or HTTP failure gives the handler the same MSG_REQUEST_FAIL as a bad reply,
        // with nothing in obj.
        super.onReqFail(statusCode, headers, responseString, throwable);
        MyLog.d(TAG, responseString);
        Message message = Message.obtain();
        message.what = MSG_REQUEST_FAIL;
        mHandler.sendMessage(message);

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
