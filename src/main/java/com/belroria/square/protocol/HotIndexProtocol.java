/*
 * Requests a page of plaza shares from plaza_getshare, optionally filtered by content type and a
 * list of user ids. Results go to a Handler.Callback rather than being posted to a Handler.
 * getHttpEntity builds the JSON body from the constructor fields. onReqSuccess parses the list
 * into SquareHot objects and reports 200, failures report 201, and onReqFinished reports 202. Each
 * message is passed straight to handleMessage on whatever thread invokes these callbacks.
 */
package com.belroria.square.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.square.entity.SquareHot;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class HotIndexProtocol extends AbstractAsyncProtocol {
    private static final String TAG = HotIndexProtocol.class.getSimpleName();
    private String userid;
    private int ctype;
    private int limit;
    private String maxid;
    private Handler.Callback mCallback;
    private List<String> uid;
    public static final int TOTAL = 0;
    public static final int VIDEO = 1;
    public static final int PIC = 2;
    /**
     * Keeps the caller's raw uid list by reference; its elements are written into the request
     * unchanged.
     */
    public HotIndexProtocol( String userid, List uid, int ctype, int limit, String maxid,Handler.Callback callback) {
        super();
        this.userid = userid;
        this.ctype = ctype;
        this.limit = limit;
        this.maxid = maxid;
        this.uid = uid;
        this.mCallback = callback;
    }

    /**
     * Leaves uid null, so the request carries no uid filter.
     */
    public HotIndexProtocol(String userid, int ctype, int limit, String maxid, Handler.Callback callback) {
        super();
        this.userid = userid;
        this.ctype = ctype;
        this.limit = limit;
        this.maxid = maxid;
        this.mCallback = callback;
    }

    @Override
    public String getUrl() {
        return "http://i.carapp.example/"+ "plaza_getshare";
    }

    @Override
    public HttpEntity getHttpEntity() {
        HttpEntity httpEntity = null;
        try {
            JSONObject object = new JSONObject();
            object.put("userid", userid);
            object.put("token","token");
            object.put("ctype", ctype);
            // The cursor key depends on its value: maxid "0" is sent as {"maxid":"0"}, while any
            // other value such as "57" is sent as {"minid":"57"}. A null maxid takes the minid
            // branch, and org.json drops keys put with a null value.
            if(!"0".equals(maxid)){
                object.put("minid",maxid);
            } else {
                object.put("maxid", maxid);
            }
            // The uid key is added only for a non-empty list; null or empty means no filter.
            if (uid != null && uid.size() > 0) {
                JSONArray uids = new JSONArray();
                for (int i = 0; i < uid.size(); i++) {
                    uids.put(uid.get(i));
                }
                object.put("uid", uids);
            }

            object.put("limit", limit);
            httpEntity = new ByteArrayEntity(object.toString().getBytes());
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        }
        return httpEntity;
    }

    @Override
    public void execute() {
        super.execute();
    }

    @Override
    public void onReqSuccess(int responseCode, Header[] headers, JSONObject response) {
        super.onReqSuccess(responseCode, headers, response);
        MyLog.d(TAG,"onReqSuccess: "+response);
        Message msg = Message.obtain();
        if (response.optInt("result") == 0) {
            JSONArray array = response.optJSONArray("list");
            // The list is created before the check, so a successful reply always delivers a List,
            // empty when "list" is missing or empty.
            List<SquareHot> list = new ArrayList<>();
            if (array != null && !"".equals(array) && array.length() > 0) {
                int len = array.length();
                JSONObject object;
                for (int i = 0; i < len; i++) {
                    object = array.optJSONObject(i);
                    SquareHot shotEntity = SquareHot.fromJSON(object);
                    list.add(shotEntity);
                }
            }

            msg.what = 200;
            msg.obj = list;
        } else {
            msg.what = 201;
        }
        mCallback.handleMessage(msg);
    }

    /**
     * Reports 202 on every call, as a message separate from the 200 or 201 result, so a callback
     * must not read 202 as a result.
     */
    @Override
    public void onReqFinished() {
        super.onReqFinished();
        Message msg = Message.obtain();
        msg.what = 202;
        mCallback.handleMessage(msg);
    }

    @Override
    public void onReqFail(int responseCode, Header[] headers, String errorResponse, Throwable throwable) {
        super.onReqFail(responseCode, headers, errorResponse, throwable);
        Message msg = Message.obtain();
        msg.what = 201;
        mCallback.handleMessage(msg);
    }

}
