/*
 * Requests the traffic packages available for one card from the host's rechargetraffic endpoint
 * and delivers them to a Handler as a CardListEntity. Unlike the other request classes here, it
 * leaves execute to AbstractAsyncProtocol and reacts through the onReqSuccess and onReqFail
 * overrides. On a result of 0, the reply is parsed into a CardListEntity whose iccid is set from
 * this request and whose flow list holds one FlowPackage per entry of list. Every other outcome
 * sends MSG_REQUEST_FAIL with no object.
 */
package com.belroria.flows.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.flows.entity.CardListEntity;
import com.belroria.flows.entity.FlowPackage;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资费功能包 请求
 */
public class TariffPackageProtocol extends AbstractAsyncProtocol {
    private static final String TAG = TariffPackageProtocol.class.getSimpleName();

    private String userid;
    private String iccid;
    private Handler mHandler;

    /**
     * These result codes are placed in Message.what, and success carries the CardListEntity in
     * obj.
     */
    public static final int MSG_REQUEST_SUCCESS = 0x0000;
    public static final int MSG_REQUEST_FAIL = 0x0001;

    public TariffPackageProtocol(String userid, String iccid, Handler handler) {
        this.userid = userid;
        this.iccid = iccid;
        this.mHandler = handler;
    }

    @Override
    public String getUrl() {
        return Deeper.host + "rechargetraffic";
    }

    @Override
    public HttpEntity getHttpEntity() {
        HttpEntity entity = null;

        try {
            JSONObject paraJSONObject = new JSONObject();

            paraJSONObject.put("userid", userid);
            paraJSONObject.put("iccid", iccid);
            // The token is always the fixed string "t".
            paraJSONObject.put("token", "t");

            MyLog.d(TAG, "getHttpEntity parameters:" + paraJSONObject.toString());

            entity = new StringEntityWithoutContentType(paraJSONObject.toString(), "utf-8");
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        }
        return entity;
    }

    @Override
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {

        super.onReqSuccess(statusCode, headers, response);

        MyLog.d(TAG, "response：" + response);
        Message m = Message.obtain();

        // Only a non-empty JSON object is parsed. A null or empty response, or a non-zero result,
        // sends a failure message.
        if (null != response && response.length() > 0) {

            // 数据解析
            int ret = response.optInt("result");
            // A missing result reads as 0 through optInt, so it is treated as success.
            if (0 == ret) {
                // 成功
                CardListEntity cardListEntity = CardListEntity.fromJSON(response);
                JSONArray jsonArray = response.optJSONArray("list");
                List<FlowPackage> listData = new ArrayList<FlowPackage>();
                // A missing or empty list still succeeds, with an empty flow list that is logged
                // as size 0.
                if (null != jsonArray && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.optJSONObject(i);
                        FlowPackage entity = FlowPackage.fromJSON(jsonObj);
                        listData.add(entity);
                    }
                }
                MyLog.d(TAG, "size: " + listData.size());
                // The iccid comes from this request, not the reply, so the entity always names the
                // card that was asked for.
                cardListEntity.setIccid(iccid);
                cardListEntity.setFlowList(listData);
                m.what = MSG_REQUEST_SUCCESS;
                m.obj = cardListEntity;
                // 发送到接收handler
                mHandler.sendMessage(m);
                // Returning here keeps the shared failure send below from also running.
                return;
            }

        }
        m.what = MSG_REQUEST_FAIL;
        mHandler.sendMessage(m);
    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // Any failure, whatever the status code, sends MSG_REQUEST_FAIL with a null obj.
        super.onReqFail(statusCode, headers, responseString, throwable);
        MyLog.d(TAG, responseString);
        Message m = Message.obtain();
        m.what = MSG_REQUEST_FAIL;
        mHandler.sendMessage(m);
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
