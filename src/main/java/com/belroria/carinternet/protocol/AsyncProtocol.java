/*
 * Contract for an HTTP request object. It supplies the URL, query params, an optional body entity
 * and headers, runs itself through execute(), and receives the reply through the finished, success
 * and failure callbacks.
 */
package com.belroria.carinternet.protocol;

import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * Http异步请求相关协议
 */
public interface AsyncProtocol {

    String getUrl();

    RequestParams getParams();

    HttpEntity getHttpEntity();

    Header[] getHeader();

    void execute();

    void onReqFinished();

    void onReqSuccess(int statusCode, Header[] headers, JSONObject response);

    void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable);

}
