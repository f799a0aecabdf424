/*
 * Asks the device's HTTP service for the live-share status of one obdid and reports it through
 * handler. The host comes from the carinternet.device.ip system property, or a fixed default when
 * it is not set. A success message carries the status in arg1; a request failure sends
 * GET_SHARE_ROAD_STATUS_FAIL.
 */
package com.belroria.carinternet.protocol;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class GetShareRoadStatusProtocol extends AbstractAsyncProtocol{
    private static final String TAG = GetShareRoadStatusProtocol.class.getSimpleName();
    public static final int GET_SHARE_ROAD_STATUS_SUCCESS = 0x1106;
    public static final int GET_SHARE_ROAD_STATUS_FAIL = 0x1107;

    private String ObdID;
    private Handler handler;

    public GetShareRoadStatusProtocol(String obdID, Handler handler) {
        this.ObdID = obdID;
        this.handler = handler;
    }

    @Override
    public String getUrl() {
        return "http://" + System.getProperty("carinternet.device.ip", "192.168.43.1") + ":8080/getshareroadstatus";
    }

    @Override
    public RequestParams getParams() {
        RequestParams rp = new RequestParams();
        rp.put("obdid", ObdID);
        return rp;
    }

    @Override
    public void onReqFinished() {
        super.onReqFinished();
    }

    @Override
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onReqSuccess(statusCode, headers, response);
        Message message = Message.obtain();
        if (response != null) {
            // The device signals success with result 1, unlike the endpoints in this package that
            // use 0. Any other result, or a null response, leaves what at 0 and arg1 unset, and
            // that message is still delivered.
            if (1 == response.optInt("result")) {//OBD设备返回成功标识
                /*
                * 实时分享标志
                * */
                message.what = GET_SHARE_ROAD_STATUS_SUCCESS;
                message.arg1 = response.optInt("status");
            }
        }
        // handleMessage is invoked directly, so the handler's code runs on the thread delivering
        // this callback instead of being queued on its Looper; the same holds in onReqFail.
        handler.handleMessage(message);
    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onReqFail(statusCode, headers, responseString, throwable);
        handler.handleMessage(handler.obtainMessage(GET_SHARE_ROAD_STATUS_FAIL));
    }

}
