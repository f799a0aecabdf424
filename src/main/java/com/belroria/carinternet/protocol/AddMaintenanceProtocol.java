/*
 * Uploads a maintenance record as a multipart POST and reports progress to a Handler. The Bundle
 * supplies the form fields; next_by_time is parsed from a yyyyMMdd string and divided by 1000, and
 * each file is attached together with its MD5. execute() posts through this class's own
 * responseHandler, which hides the base class field. That handler sends the Handler START, FINISH
 * and SUCCESS or FAILURE messages, and SUCCESS carries the returned id and imglist as a String
 * array.
 */
package com.belroria.carinternet.protocol;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.constant.ProtocolConstant;
import com.belroria.carinternet.mrocker.util.MD5Util;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMaintenanceProtocol extends AbstractAsyncProtocol {
    private static final String TAG = "AddMaintenanceProtocol";
    private String userId;
    private String plate_no;
    private String uploadUrl;
    private Bundle bundle;
    private File[] files;
    private Handler mHandler;

    public AddMaintenanceProtocol(String userId, String plate_no, String uploadUrl, Bundle bundle, File[] files, Handler handler) {
        mHandler = handler;
        this.userId = userId;
        this.plate_no = plate_no;
        this.uploadUrl = uploadUrl;
        this.bundle = bundle;
        this.files = files;
    }

    @Override
    public String getUrl() {
        return uploadUrl;
    }

    @Override
    public RequestParams getParams() {

        RequestParams params = new RequestParams();
        // Integer division by 1000 drops any remainder; the result is sent below as a decimal
        // string.
        long next_by_time = DateUtil.getLong_yyyyMMdd(bundle.getString("next_by_time"))/1000;
        params.put("userid", userId);
        params.put("plate_no", plate_no);
        params.put("token", "token");
        params.put("type", bundle.getString("type"));
        params.put("items", bundle.getString("items"));
        params.put("mileage", bundle.getString("mileage"));
        params.put("datetime", bundle.getString("datetime"));
        params.put("next_by_mileage", bundle.getString("next_by_mileage"));
        params.put("next_by_time", next_by_time + "");
        params.put("money", bundle.getString("money"));
        params.put("remark", bundle.getString("remark"));

        // Files are numbered from 1. For example, two files give file1 (named file1.png) with
        // file1.md5, and file2 (named file2.png) with file2.md5. If a put or the MD5 step throws
        // IOException, that entry or its md5 field can be missing, yet i still advances.
        if (files != null && files.length != 0) {
            int i = 1;
            for (File file : files) {
                try {
                    params.put("file" + i, file, "file" + i + ".png");
                    params.put("file" + i + ".md5", MD5Util.getFileMD5String(file));
                } catch (IOException e) {
                    MyLog.printStackTrace(e);
                }
                i++;
            }
        } else {
            // With no files, a one-byte stream is added so that RequestParams still builds a
            // multipart body.
            params.put("_multipart", new ByteArrayInputStream("0".getBytes()));
        }
        return params;
    }

    @Override
    public void execute() {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setTimeout(10000);
        // Unlike the base execute, this always POSTs the params and never consults getHttpEntity
        // or getHeader.
        httpClient.post(Deeper.context, getUrl(), getParams(), responseHandler);
    }

    private JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
        @Override
        public void onStart() {
            super.onStart();
            // START and FINISH bracket every sent request, including failed ones; FINISH comes
            // after the SUCCESS or FAILURE message.
            mHandler.sendEmptyMessage(ProtocolConstant.AddMaintenance_START);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            mHandler.sendEmptyMessage(ProtocolConstant.AddMaintenance_FINISH);
        }

        @Override
        public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
            try {
                int result = jsonObject.getInt("result");
                // Only result 0 counts as success. A missing key throws JSONException, which is
                // reported as a failure with 20040.
                if (result == 0) {
                    String id = jsonObject.getString("id");
                    String imglist = jsonObject.getString("imglist");
                    Message msg = Message.obtain();
                    msg.what = ProtocolConstant.AddMaintenance_SUCCESS;
                    msg.obj = new String[]{id, imglist};
                    mHandler.sendMessage(msg);
                } else {
                    mHandler.sendEmptyMessage(ProtocolConstant.AddMaintenance_FAILURE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(ProtocolConstant.AddMaintenance_FAILURE);
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            // Only this String overload is overridden. Error replies that parse as JSON go to the
            // other onFailure overloads, which this handler leaves to JsonHttpResponseHandler.
            mHandler.sendEmptyMessage(ProtocolConstant.AddMaintenance_FAILURE);
        }
    };
}
