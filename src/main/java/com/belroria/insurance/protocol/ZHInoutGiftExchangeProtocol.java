/*
 * Submits a gift exchange and reports the result to a Handler. The request carries the user, the
 * gift and the system order, plus a nested goodsInfo object with the goods id, type and value. The
 * constructor converts the string order number and goods id to ints through NumberUtil.parseInt,
 * so both go out as JSON numbers. The base class takes the body from getHttpEntity and then calls
 * onReqSuccess or onReqFail. Each of these calls handler.handleMessage directly, running the
 * Handler's code synchronously on the callback's thread.
 */
package com.belroria.insurance.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.NumberUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换礼物
 */
public class ZHInoutGiftExchangeProtocol extends AbstractAsyncProtocol {

    /**
     * Same values as ZHInoutDetailProtocol's codes.
     */
    public static final int SUCCESS = 400000;
    public static final int FAIL = 500000;
    private Handler handler;
    private int uid;
    private int giftid;
    private int sysOrderNo;
    private int goodsid;
    private int type;
    private int value;
    private static final String TAG="ZHInoutGiftExchangeProtocol";

    public ZHInoutGiftExchangeProtocol(int userid,int giftId,String sysOrderNo,String goodsId,int type,int value,Handler handler){
        this.uid=userid;
        giftid=giftId;
        this.sysOrderNo = NumberUtil.parseInt(sysOrderNo, 0);
        goodsid = NumberUtil.parseInt(goodsId, 1);
        this.type=type;
        this.value=value;
        this.handler=handler;
    }

    @Override
    public String getUrl() {
        return "http://api.carservice.example/atb_giftexchange";
    }

    @Override
    public void execute() {
        super.execute();
    }

    @Override
    public HttpEntity getHttpEntity() {
        HttpEntity entity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid",uid);
            jsonObject.put("giftid",giftid);
            jsonObject.put("sysOrderID",sysOrderNo);
            jsonObject.put("token", "token");
            // Goods fields travel nested, as
            // {"userid":..,"goodsInfo":{"goodsid":..,"type":..,"value":..}}, not at the top level.
            JSONObject goodsInfo=new JSONObject();
            goodsInfo.put("goodsid",goodsid);
            goodsInfo.put("type",type);
            goodsInfo.put("value",value);
            jsonObject.put("goodsInfo",goodsInfo);
            entity = new StringEntityWithoutContentType(jsonObject.toString(), "utf-8");
            // Logged only after the entity is built, so a failed build skips this log and returns
            // null.
            MyLog.d(TAG,"jsonObject="+jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return entity;
    }

    @Override
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onReqSuccess(statusCode, headers, response);
        Message m = Message.obtain();
        MyLog.d(TAG,"onReqSuccess: "+response);
        int res = response.optInt("result");
        if(res==0){
            m.what=SUCCESS;
            // On success only arg1 is set, from stat, or 1 when stat is missing; obj stays null.
            m.arg1=response.optInt("stat", 1);
        }else {
            m.what=FAIL;
            // Failure obj is the server's msg, else the fixed exchange-failed text that onReqFail
            // also uses.
            m.obj=response.optString("msg", "兑换失败");
        }
        handler.handleMessage(m);
    }

    @Override
    public void onReqFinished() {
        super.onReqFinished();
    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onReqFail(statusCode, headers, responseString, throwable);
        Message m = Message.obtain();
        m.what=FAIL;
        m.obj="兑换失败";
        handler.handleMessage(m);
    }
}
