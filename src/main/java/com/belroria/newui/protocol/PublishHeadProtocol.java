package com.belroria.newui.protocol;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.mrocker.util.MD5Util;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;

import java.io.File;
import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 上传头像：以 multipart 把裁剪后的头像文件传到 getserver(stype 17) 给出的上传地址。
 * 回复：SUCCESS（obj 为服务器返回的头像地址）/ FAIL
 */
public class PublishHeadProtocol extends AbstractAsyncProtocol {
    private static final String TAG = PublishHeadProtocol.class.getSimpleName();

    public static final int SUCCESS = 0;
    public static final int FAIL = 7;

    private String userid;
    private String uploadUrl;
    private File file;
    private Handler mHandler;

    public PublishHeadProtocol(String userid, String uploadUrl, File file, Handler handler) {
        this.userid = userid;
        this.uploadUrl = uploadUrl;
        this.file = file;
        this.mHandler = handler;
    }

    @Override
    public String getUrl() {
        return uploadUrl;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.setForceMultipartEntityContentType(true);// 使用multipart提交
        params.put("userid", userid);
        params.put("token", "token");
        try {
            params.put("file1", file);
            params.put("file1.md5", MD5Util.getFileMD5String(file));
        } catch (IOException e) {
            MyLog.printStackTrace(e);
        }
        return params;
    }

    @Override
    public void execute() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10 * 1000);
        client.post(Deeper.context, getUrl(), getParams(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                MyLog.d(TAG, "onSuccess: " + response);
                Message msg = Message.obtain();
                if (response != null && response.optInt("result", -1) == 0) {
                    msg.what = SUCCESS;
                    msg.obj = response.optString("head");
                } else {
                    msg.what = FAIL;
                }
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLog.e(TAG, "onFailure: " + responseString, throwable);
                Message msg = Message.obtain();
                msg.what = FAIL;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                onFailure(statusCode, headers, errorResponse != null ? errorResponse.toString() : "", throwable);
            }
        });
    }
}
