/*
 * Loads one page of the current user's income and expense list, sorts it by id from high to low
 * and passes it to a Handler. The user id is read from Deeper.curLoginUserId when getHttpEntity
 * runs; the constructors do not store it. mLastId selects the page. The one-argument constructor
 * leaves it at -1, which leaves lastid out of the request. Every Message echoes mLastId in arg1,
 * so the Handler can tell a first load from a later page. Each callback defers to the base class
 * first, then sends one Message.
 */
package com.belroria.insurance.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.insurance.entity.ZHInoutEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取出入列表协议
 */
public class ZHInoutProtocol extends AbstractAsyncProtocol {

    public static final  int SUCCESS = 40000;
    public static final  int FAIL = 50000;

    private final String TAG = "ZHInoutProtocol";

    /**
     * Values of 0 or below are not sent, so they request the same page as -1.
     */
    private int mLastId = -1;
    private Handler mHandler;

    public ZHInoutProtocol(Handler handler){
        mHandler = handler;
    }

    public ZHInoutProtocol(Handler handler, int lastId){
        mHandler = handler;
        this.mLastId = lastId;
    }

    @Override
    public String getUrl(){
        return "http://api.carservice.example/atb_inoutlist";
    }

    @Override
    public HttpEntity getHttpEntity() {

        HttpEntity entity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", Deeper.curLoginUserId);
            jsonObject.put("token", "token");
            if(mLastId > 0){
                jsonObject.put("lastid", mLastId);
            }
            // limit is sent as the string "10", not as a number.
            jsonObject.put("limit", "10");
            MyLog.d(TAG, "jsonObject="+jsonObject.toString());
            entity = new StringEntityWithoutContentType(jsonObject.toString(),"utf-8");
        } catch (Exception e) {
            // Any exception, not only JSON or encoding errors, is logged here and leaves entity
            // null.
            MyLog.e(TAG, "Request data exception!", e);
        }
        return entity;
    }

    @Override
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onReqSuccess(statusCode, headers, response);
        MyLog.d(TAG, "onReqSuccess: " + response);
        Message message = Message.obtain();
        int result = response.optInt("result");
        if(result == 0){
            JSONArray inoutArray = response.optJSONArray("inoutList");
            List<ZHInoutEntity> inoutEntities = new ArrayList<ZHInoutEntity>();

            // A missing list gives SUCCESS with an empty list rather than FAIL.
            if(inoutArray != null && StringUtils.isValid(inoutArray.toString())) {
                ZHInoutEntity inoutEntity;
                JSONObject inoutJsonObject;
                for (int i = 0; i < inoutArray.length(); i++) {
                    inoutJsonObject = inoutArray.optJSONObject(i);
                    inoutEntity = ZHInoutEntity.fromJSON(inoutJsonObject);
                    inoutEntities.add(inoutEntity);
                }
            }

            // 按 id 降序排列
            Collections.sort(inoutEntities, new Comparator<ZHInoutEntity>() {
                @Override
                public int compare(ZHInoutEntity lhs, ZHInoutEntity rhs) {
                    // Descending order: the entry with the smaller id sorts after, so ids 3, 7, 5
                    // come out as 7, 5, 3; equal ids keep their relative order because
                    // Collections.sort is stable.
                    return lhs.id < rhs.id ? 1 : (lhs.id == rhs.id ? 0 : -1);
                }
            });

            message.what = SUCCESS;
            message.arg1 = mLastId;
            message.obj = inoutEntities;
        }else {
            message.what = FAIL;
            message.arg1 = mLastId;
            // Failure obj is msg, or an empty string when the reply lacks it.
            message.obj = response.optString("msg");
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
        message.arg1 = mLastId;
        message.obj = "请求失败！";
        mHandler.sendMessage(message);
    }
}
