/*
 * Requests a list of jpg entries between two millisecond times from a camera's /cflist endpoint on
 * port 18080, and posts the result to a Handler. The target is camIp if one was given, otherwise
 * the shared ObdEntity.ip. getParams derives how many entries to ask for from the time span or
 * from the rnum field, and execute runs the request synchronously with a 5 s timeout. Success
 * hands back a Bundle in obj with both times and the raw response, and failures hand back the
 * start time.
 */
package com.belroria.carinternet.protocol;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.utils.DateUtil;

import org.apache.http.Header;

public class CurrentCFlistProtocol extends AbstractAsyncProtocol {

    private static final String TAG = "CurrentCFlistProtocol";

    public static final int CFLIST_GET_SUCCESS = 2000;

    public static final int CFLIST_GET_FAIL = 2001;

    public static final int CFLIST_GET_FINISH = 2002;

    private Context context;

    private Handler mHandler;

    private long startTime;

    private long endTime;

    private boolean isFirst;

    /**
     * 指定返回条数(大于0时)和摄像头ip(非空时)
     */
    private int rnum;

    /**
     * When non-null, this address overrides ObdEntity.ip in getUrl.
     */
    private String camIp;

    public CurrentCFlistProtocol(Context context, Handler mHandler, long starttime, long endtime, boolean isFirst) {
        this.mHandler = mHandler;
        this.context = context;
        this.startTime = starttime;
        this.endTime = endtime;
        this.isFirst = isFirst;
    }

    /**
     * 向指定摄像头请求，rnum 为要返回的条数
     */
    public CurrentCFlistProtocol(Context context, Handler mHandler, long starttime, long endtime, boolean isFirst, int rnum, String camIp) {
        // An rnum above 0 takes precedence over the span-based count computed in getParams.
        this(context, mHandler, starttime, endtime, isFirst);
        this.rnum = rnum;
        this.camIp = camIp;
    }

    @Override
    public String getUrl() {
        String url = null;
        if (camIp != null) {
            return "http://" + camIp + ":18080/cflist";
        }
        if (ObdEntity.ip != null) {
            url = "http://" + ObdEntity.ip + ":18080/cflist";
        }
        return url;
    }

    @Override
    public RequestParams getParams() {
        RequestParams rp = new RequestParams();
        // This local rnum shadows the field. With isFirst it is one entry per 30 s of the span, so
        // 0 to 300000 ms gives 300000/1000/30 = 10, and a span under 30 s gives 0, which is raised
        // to 1. A positive field value then replaces the result.
        int rnum = 1;
        if (isFirst) {
            rnum = (int) ((endTime - startTime) / 1000 / 30);
        }
        if (rnum == 0) {
            rnum = 1;
        }
        if (this.rnum > 0) {
            rnum = this.rnum;
        }

        rp.put("type", "jpg");

        // Both times are formatted by DateUtil.getOBDCacheCurrentTime before they are sent.
        rp.put("starttime", DateUtil.getOBDCacheCurrentTime(startTime));

        rp.put("endtime", DateUtil.getOBDCacheCurrentTime(endTime));

        rp.put("count", 0);
        rp.put("rnum", rnum);
        rp.put("interval", 30);
        return rp;
    }

    @Override
    public void execute() {
        // When ObdEntity.getStatues() is false, nothing reaches the Handler at all, not even
        // CFLIST_GET_FINISH.
        if (ObdEntity.getStatues() == false) {
            return;
        }
        SyncHttpClient syncHttpClient = new SyncHttpClient();
        syncHttpClient.setTimeout(5000);
        String url = getUrl();
        if (url == null) {
            mHandler.sendEmptyMessage(CFLIST_GET_FAIL);
        } else {
            syncHttpClient.get(getUrl(), getParams(), new TextHttpResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    mHandler.sendEmptyMessage(CFLIST_GET_FINISH);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    if (responseString != null && responseString.length() > 0) {
                        Message msg = Message.obtain();
                        msg.what = CFLIST_GET_SUCCESS;
                        Bundle bundle = new Bundle();
                        bundle.putLong("startTime", startTime);
                        bundle.putLong("endTime", endTime);
                        bundle.putString("result", responseString);
                        // Unlike the failure messages, the Bundle travels in obj rather than
                        // through setData, so receivers must read msg.obj.
                        msg.obj = bundle;
                        mHandler.sendMessage(msg);
                    } else {
                        // A null or empty body counts as a failure, and obj is the start time
                        // boxed as a Long.
                        Message msg = Message.obtain();
                        msg.what = CFLIST_GET_FAIL;
                        msg.obj = startTime;
                        mHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Message msg = Message.obtain();
                    msg.what = CFLIST_GET_FAIL;
                    msg.obj = startTime;
                    mHandler.sendMessage(msg);
                }
            });
        }
    }
}
