/*
 * Base class for HTTP request objects: subclasses override getUrl, getParams, getHttpEntity and
 * getHeader, and the execute methods choose GET or POST from what those return. Replies arrive on
 * responseHandler, which forwards them to the onReqSuccess, onReqFail and onReqFinished hooks; all
 * three are empty here. The cancel flag, serial number and priority let a priority queue order
 * requests and skip canceled ones.
 */
package com.belroria.carinternet.protocol;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belroria.carinternet.CarApplication;
import com.belroria.carinternet.utils.StringUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * http异步请求默认协议封装
 */
public class AbstractAsyncProtocol implements AsyncProtocol,Comparable<AbstractAsyncProtocol>{
    public static final String TAG = AbstractAsyncProtocol.class.getSimpleName();

    /**
     * Tie-breaker among equal priorities; it stays 0 until a queue assigns a value.
     */
    protected int mSerialNum =0;
    protected Priority mPriority = Priority.NORMAL;

    /**
     * Read by queue dispatchers before execute(); setting it does not stop a request that has
     * already been sent.
     */
    protected boolean isCancel;


    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public RequestParams getParams() {
        return null;
    }

    @Override
    public HttpEntity getHttpEntity() {
        return null;
    }

    @Override
    public Header[] getHeader() {
        return null;
    }

    @Override
    public void execute() {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setTimeout(10000);
        RequestParams rp = getParams();
        String url = getUrl();
        HttpEntity httpEntity = getHttpEntity();
        Header [] header = getHeader();
        // With no entity, a GET is sent with the params as the query, and headers are ignored.
        // With an entity, params are ignored and the body is POSTed as application/json, with
        // headers only when getHeader returns non-null.
        if (httpEntity == null) {
            httpClient.get(url,rp, responseHandler);
        } else if (header == null) {
            httpClient.post(CarApplication.context, url, httpEntity, "application/json",responseHandler);
        }else{
            httpClient.post(CarApplication.context,url,header,httpEntity,"application/json", responseHandler);
        }
    }
    /**
     * Same GET/POST choice as execute(), but the POST body is labeled with the caller's content
     * type instead of application/json.
     */
    public void executeContentType(String contentType) {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setTimeout(10000);
        RequestParams rp = getParams();
        String url = getUrl();
        HttpEntity httpEntity = getHttpEntity();
        Header [] header = getHeader();
        if (httpEntity == null) {
            httpClient.get(url,rp, responseHandler);
        } else if (header == null) {
            httpClient.post(CarApplication.context, url, httpEntity,contentType, responseHandler);
        }else{
            httpClient.post(CarApplication.context,url,header,httpEntity,contentType, responseHandler);
        }
    }
    /**
     * A subclass field with the same name, as in AddMaintenanceProtocol, hides this one; only that
     * subclass's own execute uses its handler, while executeContentType still uses this one.
     */
    JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            AbstractAsyncProtocol.this.onReqSuccess(statusCode, headers, response);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String
                responseString, Throwable throwable) {
            AbstractAsyncProtocol.this.onReqFail(statusCode, headers, responseString, throwable);

        }
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // Both JSON error overloads fall back to this text when the body is null or fails
            // StringUtils.isValid, so these paths give onReqFail a non-null string.
            String responseContent = "Response Content empty!";
            if (errorResponse != null && StringUtils.isValid(errorResponse.toString())) {
                responseContent = errorResponse.toString();
            }
            AbstractAsyncProtocol.this.onReqFail(statusCode, headers, responseContent, throwable);
        }
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            String responseContent = "Response Content empty!";
            if (errorResponse != null && StringUtils.isValid(errorResponse.toString())) {
                responseContent = errorResponse.toString();
            }
            AbstractAsyncProtocol.this.onReqFail(statusCode, headers, responseContent, throwable);
        }
        @Override
        public void onFinish() {
            super.onFinish();
            AbstractAsyncProtocol.this.onReqFinished();
        }
    };

    @Override
    public void onReqFinished() {

    }

    @Override
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {

    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {

    }

    /**
     * 取消请求
     */
    public void cancel() {
        isCancel = true;
    }

    /**
     * 取消状态
     *
     * @return
     */
    public boolean isCanceled() {
        return isCancel;
    }

    public int getSerialNumber() {
        return mSerialNum;
    }

    public void setSerialNumber(int serialNum) {
        mSerialNum = serialNum;
    }

    public Priority getPriority() {
        return mPriority;
    }

    public void setPriority(Priority priority) {
        mPriority = priority;
    }

    /**
     * A higher priority sorts first: HIGH (ordinal 2) against NORMAL (1) gives 1 - 2 = -1, so HIGH
     * leaves the queue earlier. Equal priorities compare serial numbers, so serial 3 comes before
     * serial 7 (3 - 7 = -4).
     */
    @Override
    public int compareTo(AbstractAsyncProtocol another) {
        Priority myPriority = getPriority();
        Priority anotherPriority = another.getPriority();

        // 优先级相等的话，看先后顺序
        return myPriority.equals(anotherPriority) ? getSerialNumber()
                - another.getSerialNumber() : anotherPriority.ordinal()
                - myPriority.ordinal();
    }

    public enum Priority {
        LOW,
        NORMAL,
        HIGH,
        IMMEDIATE
    }
}
