/*
 * Calls a health-check URL supplied by the caller and relays the outcome to mHandler using the
 * codes defined on HealthFragment. The success message carries result as an Integer. result is
 * read with optInt, so a missing key gives 0. A null or empty response sends no success message.
 */
package com.belroria.carinternet.protocol;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.fragment.HealthFragment;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Calls url and reports to mHandler with HealthFragment's codes: CHECK_RESULT_SUCCESS (400)
 * carries the result in obj, CHECK_RESULT_FAIL (300) means failure, and CHECK_RESULT_FINISH (500)
 * means finished.
 */
public class HealthCheckProtocol extends AbstractAsyncProtocol{
    private static final String TAG = HealthCheckProtocol.class.getSimpleName();

    private Handler mHandler;
    private String url;
    public HealthCheckProtocol(String url, Handler mHandler){

        this.url = url;
        this.mHandler = mHandler;
    }
    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onReqSuccess(statusCode, headers, response);
        if(response!=null && !"".equals(response.toString())){
            int result = response.optInt("result");
            Message msg = Message.obtain();
            msg.what = HealthFragment.CHECK_RESULT_SUCCESS;
            msg.obj = result;
            // Success is queued with sendMessage, while failure and finish below call
            // handleMessage directly, so the handler can process CHECK_RESULT_FINISH before
            // CHECK_RESULT_SUCCESS.
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onReqFail(statusCode, headers, responseString, throwable);
        mHandler.handleMessage(mHandler.obtainMessage(HealthFragment.CHECK_RESULT_FAIL));
    }

    @Override
    public void onReqFinished() {
        super.onReqFinished();
        mHandler.handleMessage(mHandler.obtainMessage(HealthFragment.CHECK_RESULT_FINISH));
    }
}
