/*
 * Posts a comment or a reply to the server and reports the outcome to a Handler. The constructor
 * stores the target ids and the text, and getHttpEntity builds a JSON body that sends the text
 * under the key "c". The result callbacks then post SUCCESS or FAIL with no payload in obj, so the
 * receiver only learns whether the request worked.
 */
package com.belroria.square.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

/**
 * 描述： 评论，回复操作
 */
public class ChatProtocol extends AbstractAsyncProtocol {

    private static final String TAG = ChatProtocol.class.getSimpleName();

    /**
     * Values of Message.what posted to mHandler for this request.
     */
    public static final int SUCCESS = 5;
    public static final int FAIL = 6;

    private String id;
    /**
     * Can be rewritten by getHttpEntity, so its value after the first request body is built may
     * differ from the one passed to the constructor.
     */
    private int ctype;

    private String userid;
    private String tid;
    private String content;

    private Handler mHandler;

    public ChatProtocol(String userid, String tid, int ctype, String id, String content, Handler mHandler) {
        this.id = id;
        this.ctype = ctype;
        this.userid = userid;
        this.tid = tid;
        this.content = content;
        this.mHandler = mHandler;
    }

    @Override
    public String getUrl() {
        return "http://api.example/plaza_comm";
    }

    @Override
    public HttpEntity getHttpEntity() {
        HttpEntity httpEntity = null;
        // ctype 2 is sent to the server as 1
        if (ctype == 2) {
            // Reassigns the field itself, so from then on ctype stays 1 for this instance and any
            // later body it builds also sends 1.
            ctype = 1;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("userid", userid);
            json.put("id", id);
            json.put("token", "token");
            json.put("ctype", ctype);
            json.put("tid", tid);
            // The text is sent under the short key "c"; the other keys keep their field names.
            json.put("c", content);
            httpEntity = new ByteArrayEntity(json.toString().getBytes());
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        }

        return httpEntity;
    }

    @Override
    public void onReqFinished() {
        super.onReqFinished();
    }


    @Override
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onReqSuccess(statusCode, headers, response);
        MyLog.d(TAG, "onReqSuccess: " + response);
        Message msg = Message.obtain();
        // A missing or non-numeric "result" reads as 0 and is reported as SUCCESS.
        int result = response.optInt("result");
        if (result == 0) {
            msg.what = SUCCESS;
        } else {
            //失败
            msg.what = FAIL;
        }
        // mHandler is not null-checked, so the caller must supply one.
        mHandler.sendMessage(msg);

    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // Transport-level failures share the FAIL code with server-side rejections, so the
        // receiver cannot tell them apart.
        super.onReqFail(statusCode, headers, responseString, throwable);
        Message msg = Message.obtain();
        msg.what = FAIL;
        mHandler.sendMessage(msg);
    }

    @Override
    public void execute() {
        super.execute();
    }
}
