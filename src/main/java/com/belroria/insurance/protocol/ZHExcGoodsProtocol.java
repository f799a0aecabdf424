/*
 * Requests the exchangeable goods for one gift and one system order, then turns the reply's
 * goodslist array into ZHExcGoodsEntity objects for the caller's Handler. The base class reads
 * getUrl and getHttpEntity, sends the request and later calls onReqSuccess or onReqFail. Each
 * callback lets the base class run first and then sends one Message whose what is SUCCESS or FAIL.
 * On success obj holds a List, on failure a String.
 */
package com.belroria.insurance.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.insurance.entity.ZHExcGoodsEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取兑换物品列表
 */
public class ZHExcGoodsProtocol extends AbstractAsyncProtocol {

    /**
     * Same values as ZHMyGiftProtocol's codes, so one Handler receiving both cannot separate them
     * by what alone.
     */
    public static final  int SUCCESS = 40001;
    public static final  int FAIL = 50001;


    private int uid;

    private String token;

    private String sysOrderNo;
    private int giftid;
    private Handler mHandler;

    private String TAG = "ZHExcGoodsProtocol";

    public ZHExcGoodsProtocol(int uid, int giftid,String sysOrderNo, Handler handler){
        this.uid = uid;
        this.mHandler = handler;
        this.giftid = giftid;
        this.sysOrderNo = sysOrderNo;
    }

    @Override
    public String getUrl(){
        return "http://api.carservice.example/atb_getexcgoods";
    }

    @Override
    public HttpEntity getHttpEntity() {
        HttpEntity entity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", this.uid);
            jsonObject.put("token", "token");
            jsonObject.put("giftid", this.giftid);
            // The order number is sent as a JSON string under the key sysOrderID.
            jsonObject.put("sysOrderID", this.sysOrderNo);
            MyLog.d(TAG, "jsonObject="+jsonObject.toString());
            entity = new StringEntityWithoutContentType(jsonObject.toString(),"utf-8");
        } catch (JSONException e1) {
            MyLog.printStackTrace(e1);
        } catch (UnsupportedEncodingException e) {
            MyLog.printStackTrace(e);
        }
        // Null when JSON building or entity creation threw; the error is only logged.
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
        // A missing or non-numeric result reads as 0 and is treated as success.
        int result = response.optInt("result");
        if(result == 0){
            JSONArray goodsArray = response.optJSONArray("goodslist");
            List<ZHExcGoodsEntity> goodsEntities = new ArrayList<ZHExcGoodsEntity>();

            // A missing or empty goodslist still yields SUCCESS, just with an empty list, so the
            // Handler never receives null on the success path.
            if(goodsArray != null && !"".equals(goodsArray) && goodsArray.length() > 0){
                ZHExcGoodsEntity goodsEntity;
                JSONObject goodsObj;
                for(int i = 0; i < goodsArray.length(); i++){
                    goodsObj = goodsArray.optJSONObject(i);
                    // Entries are converted in array order, one entity added per index, whatever
                    // optJSONObject returns for that index.
                    goodsEntity = ZHExcGoodsEntity.fromJSON(goodsObj);
                    goodsEntities.add(goodsEntity);
                }
            }
            message.what = SUCCESS;
            message.obj = goodsEntities;
        }else{
            message.what = FAIL;
            // Failure obj is the server's msg, or an empty string when the reply has none.
            message.obj = response.optString("msg","");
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
