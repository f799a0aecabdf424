/*
 * Checks a scanned QR code id with the server. A code passes only when both "result" and "stat"
 * are 0. Any other answer, or a transport failure, reaches the handler as FAIL with a display text
 * in obj.
 */
package com.belroria.insurance.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

/**
 * 验证扫描到的二维码
 */
public class CheckCidProtocol extends AbstractAsyncProtocol {

    private static final String TAG = CheckCidProtocol.class.getSimpleName();

    public static final int  SUCCESS = 501;
    public static final int FAIL = 502;
    private static final int FINISH = 503;

    private int cid;
    private Handler mHandler;

    /**
     * The cid is the only value sent; no user or token goes with it.
     */
    public CheckCidProtocol(int cid, Handler mHandler) {
        this.cid = cid;
        this.mHandler = mHandler;
    }

    @Override
    public String getUrl() {
        return "https://api.example/atb_checktdcode";
    }

    @Override
    public HttpEntity getHttpEntity() {

        HttpEntity httpEntity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cid", cid);
            httpEntity = new ByteArrayEntity(jsonObject.toString().getBytes());
            MyLog.d(TAG, "jsonObject:" + jsonObject.toString());
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        }
        return httpEntity;
    }

    @Override
    public void execute() {
        super.execute();
    }

    @Override
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onReqSuccess(statusCode, headers, response);
        MyLog.d(TAG, "onReqSuccess: " +response);
        Message msg = Message.obtain();
        int result = response.optInt("result");
        // Missing keys read as 0. For example, a response {"result":0} with no stat still passes.
        int stat = response.optInt("stat");
        if (result == 0 && stat == 0) {
            msg.what = SUCCESS;
        } else {
            msg.what= FAIL;
            msg.obj = response.optString("msg","未识别，请重新扫描！");
            // stat 1 replaces any server message with the "already used" text. For example, result
            // 0 with stat 1 gives FAIL and that text. Result 1 with stat 0 keeps the server msg,
            // or the fallback text when there is none.
            if (1 == response.optInt("stat")) {
                msg.obj = "该二维码已经被使用！";
            }
        }
        mHandler.sendMessage(msg);
    }

    @Override
    public void onReqFinished() {
        super.onReqFinished();
    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable error) {
        super.onReqFail(statusCode, headers, responseString, error);
        MyLog.d(TAG,"onReqFail: " + responseString);
        Message msg = Message.obtain();
        msg.what = FAIL;
        // This is the same text as the missing-msg fallback, so the user sees one prompt to rescan
        // for both unreadable and unreachable cases.
        msg.obj = "未识别，请重新扫描！";
        mHandler.sendMessage(msg);
    }
}
