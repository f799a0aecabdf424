/*
 * Uploads one file as a multipart POST and reports progress and outcome to a Handler. execute
 * builds a fresh loopj AsyncHttpClient with a ten second timeout and posts getParams to the
 * address from getUrl. The shared responseHandler then sends CONTINUED with a percentage, then
 * SUCCESS with a Bundle holding cloudUrl and the file's MD5, or FAIL. FINISH comes last. Unlike
 * the JSON-body requests, execute here does not call the base class.
 */
package com.belroria.insurance.protocol;

import android.os.Bundle;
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

public class UploadFilesProtocol extends AbstractAsyncProtocol {

    private static final String TAG = UploadFilesProtocol.class.getSimpleName();

    /**
     * CONTINUED carries the percentage in arg1. SUCCESS carries a Bundle in obj, FAIL carries no
     * obj, and FINISH follows either of them.
     */
    public static final int CONTINUED = 10000;
    public static final int SUCCESS = 10001;
    public static final int FAIL = 10002;
    public static final int FINISH = 10003;


    public static final int TYPE_APP = 1;


    private String url;
    private File file;
    private int type;
    private Handler mHandler;

    public UploadFilesProtocol(String url, int type, File file, Handler handler) {
        this.url = url;
        this.file = file;
        this.type = type;
        this.mHandler = handler;
    }

    public String getUrl() {
        // The endpoint name is appended directly, so url must already end with a path separator.
        return url + "gl_upload_files";
    }

    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.put("token", "token");
        // With no file, only token is sent. RequestParams.put throws FileNotFoundException for a
        // missing file, and the catch takes it, leaving type in the params without the file or its
        // MD5.
        if (file != null) {
            try {
                params.put("type", type);
                params.put("file", file);
                params.put("file.md5", MD5Util.getFileMD5String(file));
                MyLog.d(TAG, "getParams= " + params.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return params;
    }

    public void execute() {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        // Timeout in milliseconds.
        httpClient.setTimeout(10000);
        // getParams runs here, so the file's MD5 is computed on the calling thread before the
        // request starts.
        httpClient.post(Deeper.context, getUrl(), getParams(), responseHandler);
    }

    private JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
        @Override
        public void onProgress(long bytesWritten, long totalSize) {
            super.onProgress(bytesWritten, totalSize);

            // Example: 512 of 2048 bytes gives 512.0 / 2048 * 100 = 25. A negative total gives a
            // negative value, and bytes written against a zero total give Infinity, cast to
            // Integer.MAX_VALUE. The range check drops both of these cases.
            int progress = (int) (bytesWritten * 1.0 / totalSize * 100);

            if (progress >= 0 && progress <= 100) {
                Message msg = Message.obtain();
                msg.arg1 = progress;
                msg.what = CONTINUED;
                mHandler.sendMessage(msg);
            }


        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            MyLog.d(TAG, "success: " + response);

            Message msg = Message.obtain();

            int result = response.optInt("result");
            if (result == 0) {
                Bundle bundle = new Bundle();
                bundle.putString("cloudUrl", response.optString("cloudUrl"));
                // The MD5 is computed again from the local file rather than taken from the reply.
                bundle.putString("md5", MD5Util.getFileMD5String(file));
                msg.obj = bundle;
                msg.what = SUCCESS;
            } else {
                msg.what = FAIL;
            }

            mHandler.sendMessage(msg);

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            MyLog.d(TAG, "onFailure: " + throwable);

            Message msg = Message.obtain();
            msg.what = FAIL;

            mHandler.sendMessage(msg);

        }

        @Override
        public void onFinish() {
            super.onFinish();

            Message msg = Message.obtain();
            msg.what = FINISH;

            mHandler.sendMessage(msg);
        }
    };

}
