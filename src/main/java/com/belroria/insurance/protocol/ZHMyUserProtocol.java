/*
 * Loads one page of the users tied to the caller's commission, up to 15 per request and starting
 * from lastid, and passes them to a Handler with paging data. The message codes default to
 * USERSUCCESS and USERFAIL, but the five-argument constructor replaces them. Separate instances
 * can thus report to one Handler under different codes. The base class builds the request from
 * getUrl and getHttpEntity and then calls onReqSuccess or onReqFail, each of which sends one
 * Message.
 */
package com.belroria.insurance.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.insurance.entity.ZHMyUserEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取我的佣金用户列表
 */
public class ZHMyUserProtocol extends AbstractAsyncProtocol {

    public static final int USERSUCCESS = 44000;
    public static final int USERFAIL = 55000;

    /**
     * Used as what in every Message this instance sends, on success and on failure alike.
     */
    private int msg_success = USERSUCCESS;
    private int msg_fail = USERFAIL;

    private int uid;
    private int lastid;

    private String token;

    private Handler mHandler;

    private String TAG = "ZHMyUserProtocol";

    public ZHMyUserProtocol(int uid, Handler handler, int lastid){
        this.uid = uid;
        this.mHandler = handler;
        this.lastid = lastid;
    }
    public ZHMyUserProtocol(int uid, Handler handler, int lastid, int success, int fail){
        this.uid = uid;
        this.mHandler = handler;
        this.lastid = lastid;
        this.msg_success=success;
        this.msg_fail=fail;
    }

    @Override
    public String getUrl(){
        return "http://api.carservice.example/atb_mycommuser";
    }

    @Override
    public HttpEntity getHttpEntity() {
        HttpEntity entity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", this.uid);
            jsonObject.put("token", "token");
            // Sent unconditionally, even when 0 or negative, unlike ZHInoutProtocol, which leaves
            // out non-positive ids.
            jsonObject.put("lastid",this.lastid);
            jsonObject.put("limit",15);
            MyLog.d(TAG, jsonObject.toString());
            entity = new StringEntityWithoutContentType(jsonObject.toString(),"utf-8");
        } catch (JSONException e1) {
            MyLog.printStackTrace(e1);
        } catch (UnsupportedEncodingException e) {
            MyLog.printStackTrace(e);
        }
        return entity;
    }

    @Override
    public void execute() {
        super.execute();
    }

    @Override
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onReqSuccess(statusCode, headers, response);
        MyLog.d(TAG, "onReqSuccess: "+response);
        Message message = Message.obtain();
        int result = response.optInt("result");
        // result defaults to 0 when absent, so such a reply is handled as success.
        if(result == 0){
            JSONArray userArray = response.optJSONArray("userList");
            List<ZHMyUserEntity> userEntities = new ArrayList<ZHMyUserEntity>();

            // Without a usable userList the Handler still gets the success code with an empty
            // list.
            if(userArray != null && !"".equals(userArray) && userArray.length() > 0){
                ZHMyUserEntity userEntity;
                JSONObject userObj;
                for(int i = 0; i < userArray.length(); i++){
                    userObj = userArray.optJSONObject(i);
                    userEntity = ZHMyUserEntity.fromJSON(userObj);
                    userEntities.add(userEntity);
                }
            }
            message.what = msg_success;
            message.obj = userEntities;
            // min_id and alreadyBuyNum become arg1 and arg2, each 0 when the reply lacks that
            // field, so the Handler cannot tell an absent field from a real 0.
            message.arg1 = response.optInt("min_id");
            message.arg2 = response.optInt("alreadyBuyNum");
        }else{
            message.what = msg_fail;
            // Failure obj is the server's msg, or a fixed fallback text.
            message.obj = response.optString("msg","获取数据失败");
        }
        mHandler.sendMessage(message);
    }

    @Override
    public void onReqFinished() {
        super.onReqFinished();
    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onReqFail(statusCode, headers, responseString, throwable);
        Message message = Message.obtain();
        // A network failure sends the same configurable fail code as a failure the server reports.
        message.what = msg_fail;
        message.obj = "请求失败！";
        mHandler.sendMessage(message);
    }
}
