/*
 * Asks the live-count endpoint by GET, with the base class's parameters, how many items are live,
 * and delivers the count as an Integer in msg.obj. Any non-zero result is a failure carrying the
 * server's msg text. HTTP errors and JSON error bodies carry a fixed failure text instead, and an
 * empty reply sends nothing.
 */
package com.belroria.zijiayou.protocol;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.zijiayou.constant.ProtocolConstant;

import org.apache.http.Header;
import org.json.JSONObject;

public class ActionLiveProtocol extends AbstractAsyncProtocol {

    private static final String TAG = "ActionLiveProtocol";
    private Handler mHandler;

    public ActionLiveProtocol(Handler mHandler) {
        super();
        this.mHandler = mHandler;
    }

    @Override
    public String getUrl() {
        return "http://api.carapp.example/zjy_livenum";
    }

    /**
     * Keeps the base class parameters; execute sends whatever this returns as the query.
     */
    @Override
    public RequestParams getParams() {
        return super.getParams();
    }

    @Override
    public void execute() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10000);

        String url;
        RequestParams params = getParams();
        url = getUrl();

        // A GET request, so no JSON body is built for this endpoint.
        client.get(Deeper.context, url,
                params,

                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // Empty replies return with no message.
                        if (response == null || "".equals(response.toString())) {
                            return;
                        }
                        // A missing result reads as 0, so a reply without result or num reports
                        // success with a count of 0.
                        int result = response.optInt("result");
                        Message msg = Message.obtain();
                        if (result == 0) {
                            msg.what = ProtocolConstant.ActionLive_SUCCESS;
                            // Autoboxed to Integer; a missing num key gives 0.
                            msg.obj = response.optInt("num");
                            mHandler.sendMessage(msg);

                        } else {
                            msg.what = ProtocolConstant.ActionLive_FAILURE;
                            // Every non-zero result, not just 1, carries the msg text, which is an
                            // empty string if absent.
                            msg.obj=response.optString("msg");
                            mHandler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        Message msg = Message.obtain();
                        // A fixed text, so failures from this path always give the handler
                        // something to show.
                        msg.obj="刷新活动直播失败。";
                        msg.what = ProtocolConstant.ActionLive_FAILURE;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {

                        // Passes JSON error bodies to the string overload so they get the same
                        // fixed text.
                        onFailure(statusCode, headers, errorResponse != null ? errorResponse.toString() : "", throwable);

                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                });
    }
}
