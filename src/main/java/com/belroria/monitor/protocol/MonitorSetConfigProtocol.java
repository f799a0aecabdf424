/*
 * Sends one named configuration value for a device to the server and tells a caller's Handler
 * whether it was applied. The three constructors share the same base fields. The tag and userid
 * variants chain to the base one and then add their extra field, so tag stays 0 and userid stays
 * null unless set. execute posts the JSON from getHttpEntity, and every result message is built by
 * obtainReply, so success and failure both carry the name, numeric value and tag. onFinish then
 * sends MSG_SET_FINISH.
 */
package com.belroria.monitor.protocol;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class MonitorSetConfigProtocol extends AbstractAsyncProtocol {
    private static final String TAG = MonitorSetConfigProtocol.class.getSimpleName();

    private String obdid;
    private String token;
    private String name;
    private String value;
    private Handler mHandler;
    /**
     * 调用方的标记，在回复的 arg2 中带回；userid 非空时随请求发送
     */
    private int tag;
    /**
     * Only the constructor taking userid first sets this; the other two leave it null.
     */
    private String userid;

    /**
     * 回复：1103 成功 / 1104 失败，obj 为配置名，arg1 为设置的数值(非数字时为-1)，arg2 为 tag；
     * 请求结束后再发 1105
     */
    public static final int MSG_SET_SUCCESS = 1103;
    public static final int MSG_SET_FAIL = 1104;
    public static final int MSG_SET_FINISH = 1105;

    public MonitorSetConfigProtocol(String obdid, String token, String name,
                                    String value, Handler mhandler) {
        super();
        mHandler = mhandler;
        this.obdid = obdid;
        this.token = token;
        this.name = name;
        this.value = value;
    }

    public MonitorSetConfigProtocol(String obdid, String token, String name,
                                    String value, int tag, Handler mhandler) {
        this(obdid, token, name, value, mhandler);
        this.tag = tag;
    }

    /**
     * Told apart from the tag constructor by argument types: five strings pick this one, four
     * strings and an int pick the tag one. A single call therefore cannot set both userid and tag.
     */
    public MonitorSetConfigProtocol(String userid, String obdid, String token, String name,
                                    String value, Handler mhandler) {
        this(obdid, token, name, value, mhandler);
        this.userid = userid;
    }

    /**
     * Fills obj, arg1 and arg2 so the Handler knows which setting the reply is for. For example
     * "30" gives arg1 30, while "on", null or "3000000000" all make parseInt throw
     * NumberFormatException and give -1. A real value of -1 therefore looks the same as a
     * non-numeric one.
     */
    private Message obtainReply() {
        Message message = Message.obtain();
        message.obj = name;
        try {
            message.arg1 = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            message.arg1 = -1;
        }
        message.arg2 = tag;
        return message;
    }

    @Override
    public String getUrl() {
        return "http://i.auto.carnet.example/setconfig";
    }

    @Override
    public HttpEntity getHttpEntity() {
        HttpEntity entity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("obdid", obdid);
            jsonObject.put("token", token);
            jsonObject.put("name", name);
            // value is sent as a JSON string even when it is numeric; the numeric form appears
            // only in the reply's arg1.
            jsonObject.put("value", value);
            if (userid != null) {
                jsonObject.put("userid", userid);
            }
            entity = new StringEntityWithoutContentType(jsonObject.toString(), "utf-8");
        } catch (JSONException e) {
            MyLog.printStackTrace(e);
        } catch (UnsupportedEncodingException e) {
            MyLog.printStackTrace(e);
        }
        return entity;
    }
    @Override
    public void execute() {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setTimeout(10000);
        httpClient.post(Deeper.context, getUrl(), getHttpEntity(), "application/json", new
                JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // A null or empty reply sends no result message; the caller then receives
                        // only MSG_SET_FINISH.
                        if (response != null && !"".equals(response.toString())) {
                            // optInt defaults to 0 here, so a reply without "result", such as {},
                            // is reported as MSG_SET_SUCCESS.
                            int result = response.optInt("result");
                            Message message = obtainReply();
                            if (result == 0) {
                                message.what = MSG_SET_SUCCESS;
                                mHandler.sendMessage(message);
                            } else {
                                message.what = MSG_SET_FAIL;
                                mHandler.sendMessage(message);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Message message = obtainReply();
                        message.what = MSG_SET_FAIL;
                        mHandler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // JSON error bodies reuse the string overload, so every failure path
                        // yields one MSG_SET_FAIL.
                        onFailure(statusCode, headers, errorResponse != null ? errorResponse.toString() : "", throwable);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // The library calls onFinish after onSuccess or onFailure, so
                        // MSG_SET_FINISH is queued behind the result message on the same Handler.
                        // That makes it a reliable end marker for the request.
                        mHandler.sendEmptyMessage(MSG_SET_FINISH);
                    }
                });
    }
}
