/*
 * Uploads one image file with its claim metadata as a multipart POST and reports progress and
 * outcome to a Handler. execute builds a fresh AsyncHttpClient, takes the URL from getUrl and the
 * form from getParams, and passes the responseHandler field as the reply handler. That handler
 * turns the library's progress, success, failure and finish callbacks into messages whose what
 * values are CONTINUED, SUCCESS, FAIL and FINISH, all sent to the Handler given to the
 * constructor.
 */
package com.belroria.insuranceclaims.protocol;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.mrocker.util.MD5Util;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;

import java.io.File;
import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONObject;

public class UploadImageProtocol extends AbstractAsyncProtocol {
    public static final int CONTINUED = 10000;
    public static final int SUCCESS = 10001;
    public static final int FAIL = 10002;
    public static final int FINISH = 10003;
    public static final int TYPE_APP = 1;
    private static final String TAG = UploadImageProtocol.class.getSimpleName();
    private int rt;
    private int userid;
    private int scoid;
    private String filePath;
    private int picSerNum;
    private String gps;
    private Handler mHandler;

    public UploadImageProtocol(int userid, int rt, int scoid, String gps, String filePath, int picSerNum, Handler mHandler) {
        this.userid = userid;
        this.filePath = filePath;
        this.rt = rt;
        this.scoid = scoid;
        this.gps = gps;
        this.picSerNum = picSerNum;
        this.mHandler = mHandler;
    }

    @Override
    public String getUrl() {
        // The host comes from the carinternet.claims.ip system property; without it, picSerNum is
        // appended to the default string, so picSerNum 5 gives the host 203.0.113.15.
        return "http://" + System.getProperty("carinternet.claims.ip", "203.0.113.1" + picSerNum) + ":8001/soc_uploadpic";
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.put("token", "token");
        // When the path is not valid, only the token is sent; the ids, rt and gps fields are added
        // only for a valid path.
        if(StringUtils.isValid(filePath)){
            try {
                File file = new File(filePath);
                params.put("userid", userid);
                params.put("rt", rt);
                params.put("scoid", scoid);
                params.put("gps", gps);
                // A missing file still sends the metadata, but with no file or filemd5 part.
                if (file.exists()) {
                    params.put("file", file);
                    params.put("filemd5", MD5Util.getFileMD5String(file));
                }
                MyLog.d(TAG, "getParams= " + params.toString());
                MyLog.d(TAG, "url" + getUrl());
            }catch (IOException e){
                e.printStackTrace();
            }

        }
        return params;
    }

    @Override
    public void execute() {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        // setTimeout takes milliseconds, so the request times out after 10 seconds.
        httpClient.setTimeout(10000);
        httpClient.post(Deeper.context, getUrl(), getParams(), responseHandler);
    }

    private JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
        @Override
        public void onProgress(long bytesWritten, long totalSize) {
            super.onProgress(bytesWritten, totalSize);
            // Percentage of bytes written; for example, 250000 of 1000000 gives 25 and the label
            // 250k/1000k, because the k figures use integer division by 1000.
            int count = (int) ((bytesWritten * 1.0 / totalSize) * 100);
            String pro = bytesWritten / 1000 + "k" + "/" + totalSize / 1000 + "k";

            // 上传进度
            if (count >= 0 && count <= 100) {
                // Only counts from 0 to 100 get this far; a zero totalSize with bytes already
                // written makes the division infinite, and the int cast then yields a value above
                // 100, so that update is dropped.
                Message message = Message.obtain();
                message.arg1 = count;
                message.obj = pro;
                message.what = CONTINUED;
                mHandler.sendMessage(message);
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            MyLog.d(TAG, "success: " + response);
            Message message = Message.obtain();
            // A result of 0, or a missing result, counts as success, and the thumb string goes in
            // obj, or an empty string if it is absent.
            if (response.optInt("result") == 0) {
                message.what = SUCCESS;
                message.obj = response.optString("thumb");
            } else {
                message.what = FAIL;
            }
            mHandler.sendMessage(message);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            MyLog.d(TAG, "onFailure: " + throwable);
            Message message = Message.obtain();
            message.what = FAIL;
            mHandler.sendMessage(message);

        }

        @Override
        public void onFinish() {
            super.onFinish();
            Message message = Message.obtain();
            message.what = FINISH;
            mHandler.sendMessage(message);
        }
    };
}
