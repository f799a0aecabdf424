/*
 * Reads the upload target and the share details from a Bundle, posts them as request parameters to
 * that target, and reports the returned share link through handler. The request URL is the
 * bundle's uploadUrl value, so the caller decides where the request goes. Replies and failures
 * both end in a direct handleMessage call, with the link string in obj on success.
 */
package com.belroria.carinternet.protocol;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.RequestParams;
import com.belroria.carinternet.utils.StringUtils;

import org.apache.http.Header;
import org.json.JSONObject;

public class GetShareUrlProtocol extends AbstractAsyncProtocol {
    private static final String TAG = GetShareUrlProtocol.class.getSimpleName();

    public static final int GET_SHARE_URL_SUCCESS = 0x1201;
    public static final int GET_SHARE_URL_FAIL = 0x1202;


    private Handler handler;

    private String uploadUrl;
    private String userid;
    private String plate_no;
    private String shareid;
    private String remark;
    private String liveurl;
    private String title;
    private int type;

    /**
     * A null bundle leaves every string field null and type at 0, so getUrl then returns null.
     */
    public GetShareUrlProtocol(Bundle bundle, Handler handler) {
        if (bundle != null) {
            uploadUrl = bundle.getString("uploadUrl");
            userid = bundle.getString("userid");
            plate_no = bundle.getString("plate_no");
            shareid = bundle.getString("shareid");
            remark = bundle.getString("remark");
            liveurl = bundle.getString("liveurl");
            title = bundle.getString("title");
            type = bundle.getInt("type");
        }
        this.handler = handler;
    }

    @Override
    public String getUrl() {
        return uploadUrl;
    }

    @Override
    public RequestParams getParams() {
        RequestParams rp = new RequestParams();
        rp.put("userid", userid);

        rp.put("plate_no", plate_no);
        rp.put("shareid", shareid);
        rp.put("remark", remark);
        // liveurl is the only optional field and is put only when StringUtils.isValid accepts it;
        // the put calls for the other fields run unconditionally.
        if (StringUtils.isValid(liveurl)) {
            rp.put("liveurl", liveurl);
        }
        rp.put("token", "token");
        rp.put("title", title);
        // type comes from Bundle.getInt, which gives 0 when the bundle lacks the key.
        rp.put("type", type);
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
        // A result of 0 sends the link string in obj. Any other result, or a null response,
        // sends GET_SHARE_URL_FAIL.
        if (response != null && response.optInt("result") == 0) {
            message.what = GET_SHARE_URL_SUCCESS;
            message.obj = response.optString("url");
        } else {
            message.what = GET_SHARE_URL_FAIL;
        }
        // This is called directly rather than through sendMessage, so the handler runs
        // synchronously on the callback's thread.
        handler.handleMessage(message);
    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // A transport failure sends GET_SHARE_URL_FAIL to handler.
        super.onReqFail(statusCode, headers, responseString, throwable);
        Message message = Message.obtain();
        message.what = GET_SHARE_URL_FAIL;
        handler.handleMessage(message);
    }
}
