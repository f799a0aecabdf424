/*
 * Fetches the server time as text with a blocking client and stores the difference between the
 * local clock and that time in ObdEntity.SYNCDATE. The outcome is posted to the Handler as
 * DATE_SUCCESS with the raw time string, or as DATE_FAIL, and onFinish posts DATE_FINISH in
 * addition.
 */
package com.belroria.carinternet.protocol;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.utils.DateUtil;

import org.apache.http.Header;

/**
 * 同步OBD时间
 */
public class NtpdateProtocol extends AbstractAsyncProtocol {
    private static final String TAG = "NtpdateProtocol";
    private Handler handler;
    public final static int DATE_SUCCESS = 16384;//获取到时间
    public final static int DATE_FAIL = 20480;//获取时间失败
    public final static int DATE_FINISH = 24576;//获取到时间完成
    public NtpdateProtocol(Handler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public String getUrl() {
        return "http://time.vendor.example/ntpdate";
    }


    @Override
    public void execute() {
        // SyncHttpClient runs the request on the calling thread, so execute blocks for up to the
        // 8-second timeout and belongs off the main thread.
        SyncHttpClient httpClient = new SyncHttpClient();
        httpClient.setTimeout(8 * 1000);
        httpClient.get(getUrl(), new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                handler.sendEmptyMessage(DATE_FINISH);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                handler.sendEmptyMessage(DATE_FAIL);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (responseString != null && responseString.length() > 0) {
                    long l_time = DateUtil.getLong(responseString);
                    long now = DateUtil.getNow().getTime();
                    // Computed as (now - l_time) / 1000 with long division: now 5000 and l_time
                    // 2000 give 3, and now 2000 with l_time 3500 gives -1, since the division
                    // truncates toward zero.
                    ObdEntity.SYNCDATE = (now - l_time) / 1000;
                    Message message = Message.obtain();
                    message.obj = responseString;
                    message.what = DATE_SUCCESS;
                    handler.sendMessage(message);
                } else
                    handler.sendEmptyMessage(DATE_FAIL);
            }
        });
    }


}
