package com.belroria.square.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.square.entity.ZjyIndexEntity;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

/**
 * 游记首页数据(含各天)。回复：ZjyIndex_SUCCESS(obj为ZjyIndexEntity，没有数据时为null)，
 * ZjyIndex_FAIL 请求失败，ZjyIndex_ERROR result不为0
 */
public class ZjyIndexProtocol extends AbstractAsyncProtocol {

    private static final String TAG = ZjyIndexProtocol.class.getSimpleName();
    public static final int ZjyIndex_SUCCESS = 100;
    public static final int ZjyIndex_FAIL = 101;
    public static final int ZjyIndex_ERROR = 102;

    private String zjyid;
    private String userid;
    private Handler handler;

    public ZjyIndexProtocol(String zjyid, String userid, Handler handler) {
        this.zjyid = zjyid;
        this.userid = userid;
        this.handler = handler;
    }

    @Override
    public String getUrl() {
        return "http://i.carapp.example/" + "plaza_zjyindex";
    }

    @Override
    public HttpEntity getHttpEntity() {
        HttpEntity httpEntity = null;
        try {
            JSONObject obj = new JSONObject();
            obj.put("zjyid", zjyid);
            obj.put("userid", userid);
            httpEntity = new ByteArrayEntity(obj.toString().getBytes());
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        }
        return httpEntity;
    }

    @Override
    public void onReqSuccess(int responseCode, Header[] headers, JSONObject response) {
        super.onReqSuccess(responseCode, headers, response);
        MyLog.d(TAG, "onReqSuccess: " + response);
        if (handler == null) {
            return;
        }
        Message msg = Message.obtain();
        if (response != null && response.optInt("result", -1) == 0) {
            msg.obj = ZjyIndexEntity.fromJSON(response.optJSONObject("data"));
            msg.what = ZjyIndex_SUCCESS;
        } else {
            msg.what = ZjyIndex_ERROR;
        }
        handler.sendMessage(msg);
    }

    @Override
    public void onReqFail(int responseCode, Header[] headers, String errorResponse, Throwable throwable) {
        super.onReqFail(responseCode, headers, errorResponse, throwable);
        if (handler == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = ZjyIndex_FAIL;
        handler.sendMessage(msg);
    }
}
