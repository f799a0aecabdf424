/*
 * Asks the device at ObdEntity.ip on port 18080 for its list of jpg or mp4 captures in a time
 * window, and reports the result through a Handler. Three constructors set the window and mode: a
 * CarLocus (seconds turned into milliseconds, jpg every 30 s), a SynchronPic (times used as given,
 * one item requested), or raw bounds (mp4 every 60 s). execute() uses SyncHttpClient, so it blocks
 * the calling thread until the reply has been handled. Each message carries whichever of carLocus
 * or synchronPic was set, so the receiver can match the reply to its source.
 */
package com.belroria.carinternet.protocol;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belroria.carinternet.entity.CarLocus;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.entity.SynchronPic;
import com.belroria.carinternet.utils.DateUtil;

import org.apache.http.Header;

/**
 * 从OBD设备获取照片/视频列表
 */
public class CFListProtocol extends AbstractAsyncProtocol {
    private static final String TAG = "CFListProtocol";

    /**
     * SUCCESS carries the raw reply text under "response"; FAIL may carry "statusCode"; FINISH
     * follows either one once a request has been sent.
     */
    public static final int CFLIST_GET_SUCCESS = 4000;
    public static final int CFLIST_GET_FAIL = 4001;
    public static final int CFLIST_GET_FINISH = 4002;

    private Handler mHandler;
    private CarLocus carLocus;
    private SynchronPic synchronPic;
    private long startTime;
    private long endTime;
    private String type = "jpg";
    /**
     * Seconds between requested items; it also divides the window length to give rnum.
     */
    private int time = 30;
    /**
     * When false, as for SynchronPic, rnum stays 1 whatever the window length.
     */
    private boolean isFirst;

    public CFListProtocol(Handler handler, CarLocus carLocus) {
        mHandler = handler;
        this.carLocus = carLocus;
        // 1000L makes the multiplication use long arithmetic, so large second values do not
        // overflow int.
        this.startTime = carLocus.l_start_time * 1000L;
        this.endTime = carLocus.l_end_time * 1000L;
        isFirst = true;
    }

    public CFListProtocol(Handler handler, SynchronPic synchronPic) {
        mHandler = handler;
        this.synchronPic = synchronPic;
        this.startTime = synchronPic.l_starttime;
        this.endTime = synchronPic.l_endtime;
        isFirst = false;
    }
    public CFListProtocol(Handler handler, long startTime, long endTime) {
        mHandler = handler;
        this.startTime = startTime;
        this.endTime = endTime;
        isFirst = true;
        type = "mp4";
        time = 60;
    }

    @Override
    public String getUrl() {
        // Without a known device IP the URL is null, and execute() turns that into an immediate
        // FAIL message.
        if (ObdEntity.ip != null)
            return "http://" + ObdEntity.ip + ":18080/cflist";
        else
            return null;
    }

    @Override
    public RequestParams getParams() {
        RequestParams rp = new RequestParams();
        int rnum = 1;
        // For example, a 10-minute jpg window gives (600000 / 1000) / 30 = 20 items; a window
        // shorter than one interval gives 0, which is raised to 1 below.
        if (isFirst)
            rnum = (int) (((endTime - startTime) / 1000) / time);
        if (rnum == 0) rnum = 1;
        rp.put("type", type);
        rp.put("starttime", DateUtil.getOBDCacheCurrentTime(startTime));
        rp.put("endtime", DateUtil.getOBDCacheCurrentTime(endTime));
        rp.put("count", 0);
        rp.put("rnum", rnum);
        rp.put("interval", time);
        return rp;
    }

    @Override
    public void execute() {
        // No request is sent on this path: FAIL goes out without a statusCode, and no FINISH
        // follows.
        if (getUrl() == null) {
            Message msg = Message.obtain();
            msg.what = CFLIST_GET_FAIL;
            Bundle bundle = new Bundle();
            if (carLocus != null)
                bundle.putSerializable("locus", carLocus);
            else if (synchronPic != null)
                bundle.putSerializable("synchronPic", synchronPic);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        } else {
            // SyncHttpClient runs the request and its callbacks on the calling thread, so this
            // returns only after onFinish; under a queue dispatcher, the 100 ms pause therefore
            // comes after the full reply.
            SyncHttpClient syncHttpClient = new SyncHttpClient();
            syncHttpClient.setTimeout(10000);
            syncHttpClient.get(getUrl(), getParams(), new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    // A successful HTTP reply with a null or empty body is reported as FAIL,
                    // without a statusCode.
                    if (s != null && s.length() > 0) {
                        Message msg = Message.obtain();
                        msg.what = CFLIST_GET_SUCCESS;
                        Bundle bundle = new Bundle();
                        bundle.putString("response", s);
                        if (carLocus != null)
                            bundle.putSerializable("locus", carLocus);
                        else if (synchronPic != null)
                            bundle.putSerializable("synchronPic", synchronPic);
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    } else {
                        Message msg = Message.obtain();
                        msg.what = CFLIST_GET_FAIL;
                        Bundle bundle = new Bundle();
                        if (carLocus != null)
                            bundle.putSerializable("locus", carLocus);
                        else if (synchronPic != null)
                            bundle.putSerializable("synchronPic", synchronPic);
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    Message msg = Message.obtain();
                    msg.what = CFLIST_GET_FAIL;
                    Bundle bundle = new Bundle();
                    // Only this path records the HTTP status code in the message.
                    bundle.putInt("statusCode", i);
                    if (carLocus != null)
                        bundle.putSerializable("locus", carLocus);
                    else if (synchronPic != null)
                        bundle.putSerializable("synchronPic", synchronPic);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onFinish() {
                    // Sent after SUCCESS or FAIL, so a receiver must not treat FINISH itself as
                    // success.
                    super.onFinish();
                    Message msg = Message.obtain();
                    msg.what = CFLIST_GET_FINISH;
                    Bundle bundle = new Bundle();
                    if (carLocus != null)
                        bundle.putSerializable("locus", carLocus);
                    else if (synchronPic != null)
                        bundle.putSerializable("synchronPic", synchronPic);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            });
        }
    }
}
