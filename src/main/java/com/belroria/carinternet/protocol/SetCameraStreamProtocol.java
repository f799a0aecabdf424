/*
 * Sets a camera's video stream level, and optionally its audio switch, by requesting setstream on
 * port 18080 of either the given camera IP or ObdEntity.ip. Only a reply with result 0 is
 * reported, as SetCameraStream_SUCCESS, while a failed request posts SetCameraStream_FAILURE with
 * a user-facing text.
 */
package com.belroria.carinternet.protocol;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.RequestParams;
import com.belroria.carinternet.entity.ObdEntity;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 设置摄像头视频质量等级
 */
public class SetCameraStreamProtocol extends AbstractAsyncProtocol {
    public static final int SetCameraStream_SUCCESS = 8925;//设置成功
    public static final int SetCameraStream_FAILURE = 8926;//设置失败
    /**
     * Placed in arg1 of a success message when the requested stream was not "0"; for "0", arg1
     * stays 0.
     */
    public final static int SetStream = 100;


    private static final String TAG = "SetCameraStreamProtocol";
    private Handler mHandler;
    private String stream;
    /**
     * 音频开关("1"开/"0"关)和摄像头ip，非空时才使用
     */
    private String audio;
    private String cameraIP;

    /**
     * Without cameraIP, getUrl falls back to ObdEntity.ip.
     */
    public SetCameraStreamProtocol(String stream, Handler mHandler) {
        super();
        this.stream = stream;
        this.mHandler = mHandler;
    }

    /**
     * 设置指定摄像头的码流和音频开关
     */
    public SetCameraStreamProtocol(String stream, String audio, Handler mHandler, String cameraIP) {
        this(stream, mHandler);
        this.audio = audio;
        this.cameraIP = cameraIP;
    }

    @Override
    public String getUrl() {
        // cameraIP is set only by the four-argument constructor; ObdEntity.ip is read when getUrl
        // runs, not at construction.
        if (cameraIP != null) {
            return "http://" + cameraIP + ":18080/setstream";
        }
        return "http://" + ObdEntity.ip + ":18080/setstream";
    }

    @Override
    public RequestParams getParams() {
        RequestParams rp = new RequestParams();
        rp.put("stream", stream);
        if (audio != null) {
            rp.put("audio", audio);
        }
        return rp;
    }

    @Override
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onReqSuccess(statusCode, headers, response);
        // A null or empty reply sends no message, and neither does any result other than 0.
        if (response == null || "".equals(response.toString())) {
            return;
        }
        int result = response.optInt("result");
        Message message = Message.obtain();
        if (result == 0) {
            // For a requested stream other than "0", the message echoes the requested value with
            // arg1 set to SetStream; for "0" it forwards the stream value the device returned. For
            // example, stream "2" gives obj "2" and arg1 100.
            if (!stream.equals("0")) {
                message.arg1 = SetStream;
                message.obj = stream;
            } else {
                message.obj = response.optString("stream");
            }

            message.what = SetCameraStream_SUCCESS;
            mHandler.sendMessage(message);
        }
    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onReqFail(statusCode, headers, responseString, throwable);
        Message message = Message.obtain();
        message.obj = "设置失败,请稍候重试。";
        message.what = SetCameraStream_FAILURE;
        mHandler.sendMessage(message);
    }
}
