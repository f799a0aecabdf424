/*
 * Asks the server whether a newer build of this app exists and reports the result through a
 * Handler supplied by the caller. The POST body names the platform, the package, a fixed channel
 * and the current version code. The caller receives MSG_SUCCESS with a CheckUpdate object,
 * MSG_FAIL with a null object, and MSG_REQUEST_FINISHED.
 */
package com.belroria.carinternet.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.CarApplication;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.entity.CheckUpdate;
import com.belroria.carinternet.utils.MyLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class CheckUpdateProtocol extends AbstractAsyncProtocol {

    private static final String TAG = "CheckUpdateProtocol";
    public static final int MSG_REQUEST_FINISHED = 10001;
    public static final int MSG_SUCCESS = 10002;
    public static final int MSG_FAIL = 10003;

    private Handler handler;

    public CheckUpdateProtocol(Handler handler) {
        this.handler = handler;
    }

    @Override
    public String getUrl() {
        return CarApplication.host + "checkupdate";
    }

    @Override
    public HttpEntity getHttpEntity() {
        HttpEntity httpEntity = null;
        try {
            JSONObject json = new JSONObject();
            json.put("sys", "android");
            json.put("package", Deeper.packageName);// 包名
            json.put("channel","GA");
            json.put("current_version", Deeper.versionCode);// 应用版本号
            // getBytes() encodes with the platform default charset. If any exception occurs, the
            // entity stays null.
            httpEntity = new ByteArrayEntity(json.toString().getBytes());
            MyLog.d(TAG, "request  :" + json.toString());
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        }
        return httpEntity;
    }

    @Override
    public void onReqFinished() {
        super.onReqFinished();
        handler.sendEmptyMessage(MSG_REQUEST_FINISHED);
    }

    @Override
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onReqSuccess(statusCode, headers, response);
        MyLog.d(TAG, "response:" + response);
        Message msg = Message.obtain();
        int msgType = MSG_FAIL;
        CheckUpdate checkUpdate = null;
        // optInt without a default returns 0 when "result" is absent, so such a reply is also
        // parsed into a CheckUpdate and sent as MSG_SUCCESS.
        if (response != null && response.optInt("result") == 0) {
            checkUpdate = CheckUpdate.fromLoginJson(response);
            msgType = MSG_SUCCESS;
        }
        msg.obj = checkUpdate;
        msg.what = msgType;
        // handleMessage runs the handler's code at once on this callback's thread instead of
        // queuing it, unlike sendEmptyMessage in onReqFinished.
        handler.handleMessage(msg);
    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onReqFail(statusCode, headers, responseString, throwable);
        MyLog.d(TAG, "Fail statusCode: " + statusCode + ",response:" + responseString);
        handler.handleMessage(handler.obtainMessage(MSG_FAIL));
    }
}
