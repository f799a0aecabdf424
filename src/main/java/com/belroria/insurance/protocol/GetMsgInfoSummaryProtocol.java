/*
 * Asks the server for a user's message summary and reduces it to one total, which it posts to a
 * Handler. getHttpEntity builds a JSON body from the user id and a fixed token. onReqSuccess adds
 * up the first field of each list entry's "data" string, and onReqFail posts FAIL. On every path
 * that sends, message.obj is an Integer (0 on failure), so the receiver can unbox it without
 * checking its type.
 */
package com.belroria.insurance.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.NumberUtil;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取消息汇总数量
 */
public class GetMsgInfoSummaryProtocol extends AbstractAsyncProtocol {
    private String TAG = GetMsgInfoSummaryProtocol.class.getSimpleName();
    /**
     * These are the what codes sent to mHandler: SUCCESS carries the summed count and FAIL carries
     * 0.
     */
    public final static int SUCCESS = 8001;
    public final static int FAIL = 8002;
    private String userid;
    private Handler mHandler;

    public GetMsgInfoSummaryProtocol(String userid,Handler handler) {
        super();
        this.userid = userid;
        this.mHandler = handler;
    }

    @Override
    public String getUrl() {
        return "http://api.example/info_summary";
    }

    @Override
    public HttpEntity getHttpEntity() {
        HttpEntity entity = null;


        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("userid", userid);
            jsonObj.put("token", "token");
            MyLog.d(TAG,"jsonObject= "+jsonObj.toString());
            // The body is raw JSON bytes in the platform default charset; if building fails, the
            // exception is logged and null is returned.
            entity = new ByteArrayEntity(jsonObj.toString().getBytes());
        } catch (Exception e) {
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
        MyLog.d(TAG, "onReqSuccess: " + response);
        Message message = Message.obtain();
        int result = response.optInt("result");
        // optInt yields 0 when "result" is absent, so a response without that key takes the
        // success branch.
        if (result == 0 ){
            JSONArray jsonArray = response.optJSONArray("list");
            int count = 0;
            if (jsonArray != null && jsonArray.length() > 0){
                for (int i = 0; i < jsonArray.length();i++){
                    JSONObject msgJsonObject = jsonArray.optJSONObject(i);
                    // "data" holds three comma-separated fields; the first is the message count
                    String[] msgStr = msgJsonObject.optString("data").split(",");
                    // String.split drops trailing empty strings, so "5,," gives one element and is
                    // skipped. Example: entries "3,a,b" and "2,x" give count 3, because the second
                    // has only two fields.
                    if (msgStr != null && msgStr.length == 3){
                        count += NumberUtil.parseInt(msgStr[0],0);
                    }

                }
            }
            // The count is boxed to an Integer, and stays 0 when the list is missing or empty.
            message.obj = count;
            message.what = SUCCESS;
        } else {
            message.obj = 0;
            message.what = FAIL;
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
        MyLog.d(TAG, "onReqFail: " + throwable);
        Message message = Message.obtain();
        message.obj = 0;
        message.what = FAIL;
        mHandler.sendMessage(message);
    }
}
