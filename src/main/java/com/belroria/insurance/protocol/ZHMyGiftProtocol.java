/*
 * Fetches the given user's gift list and turns each element of the reply's giftList array into a
 * ZHMyGiftEntity. The user id is kept as a String and sent as a JSON string under userid. The base
 * class builds the request from getUrl and getHttpEntity, then calls onReqSuccess or onReqFail.
 * Each callback lets the base class run first and sends one Message to the Handler, with obj
 * holding a List on SUCCESS and a String on FAIL.
 */
package com.belroria.insurance.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.insurance.entity.ZHMyGiftEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取我的礼品列表
 */
public class ZHMyGiftProtocol extends AbstractAsyncProtocol {

    /**
     * Same values as ZHExcGoodsProtocol's codes, so a Handler that receives both needs more than
     * what to tell them apart.
     */
    public static final  int SUCCESS = 40001;
    public static final  int FAIL = 50001;


    private String uid;

    private String token;

    private Handler mHandler;

    private String TAG = "ZHMyGiftProtocol";

    public ZHMyGiftProtocol(String uid, Handler handler){
        this.uid = uid;
        this.mHandler = handler;
    }

    @Override
    public String getUrl(){
        return "http://api.carservice.example/atb_mygift";
    }

    @Override
    public HttpEntity getHttpEntity() {
        HttpEntity entity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", this.uid);
            jsonObject.put("token", "token");
            MyLog.d(TAG, "jsonObject="+jsonObject.toString());
            entity = new StringEntityWithoutContentType(jsonObject.toString(),"utf-8");
        } catch (JSONException e1) {
            MyLog.printStackTrace(e1);
        } catch (UnsupportedEncodingException e) {
            MyLog.printStackTrace(e);
        }
        // Null when the JSON or the entity could not be built; the exception is only logged.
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
        // A missing or non-numeric result reads as 0, which means success.
        int result = response.optInt("result");
        if(result == 0){
            JSONArray giftArray = response.optJSONArray("giftList");
            List<ZHMyGiftEntity> giftEntities = new ArrayList<ZHMyGiftEntity>();

            // A missing or empty giftList still reports SUCCESS, with an empty list.
            if(giftArray != null && !"".equals(giftArray) && giftArray.length() > 0){
                ZHMyGiftEntity giftEntity;
                JSONObject giftObj;
                for(int i = 0; i < giftArray.length(); i++){
                    giftObj = giftArray.optJSONObject(i);
                    giftEntity = ZHMyGiftEntity.fromJSON(giftObj);
                    // One entity is added per array index, in array order.
                    giftEntities.add(giftEntity);
                }
            }
            message.what = SUCCESS;
            message.obj = giftEntities;
        }else{
            message.what = FAIL;
            // Failure obj is the server's msg, or a fixed data-load-failed text when the reply
            // lacks it.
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
        message.what = FAIL;
        message.obj = "请求失败！";
        mHandler.sendMessage(message);
    }
}
