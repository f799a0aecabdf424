/*
 * Asks a remote service for an upload address by POSTing a JSON body built from the stored user
 * and the requested type. Progress goes to a Handler as MSG_REQUEST_START, then success or
 * failure, then MSG_REQUEST_FINISH. It uses AsyncHttpClient rather than SyncHttpClient, so execute
 * returns at once, and the responseHandler field routes the library's callbacks into onReqSuccess,
 * onReqFail and onReqFinished. A successful reply puts the uploadurl string in obj, and every
 * failure puts text in obj with what set to -1.
 */
package com.belroria.carinternet.protocol;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belroria.carinternet.CarApplication;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class GetServerUrlProtocol implements AsyncProtocol {

    private static final String TAG = "GetServerUrlProtocol";
    public static final int MSG_REQUEST_FAIL = -1;
    public static final int MSG_REQUEST_START = 9000;
    public static final int MSG_REQUEST_SUCCESS = 9200;
    public static final int MSG_REQUEST_FINISH = 9300;
    private Handler handler;

    private int type;

    /**
     * Both onFailure overloads end in onReqFail, so JSON and plain-text error replies are reported
     * in the same way.
     */
    JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
        @Override
        public void onStart() {
            super.onStart();
            handler.sendEmptyMessage(MSG_REQUEST_START);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            onReqFinished();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            onReqSuccess(statusCode, headers, response);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            onReqFail(statusCode, headers, responseString, throwable);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // A null or invalid errorResponse is replaced by placeholder text, although onReqFail
            // reports only the throwable's text.
            String responseContent = "Response Content empty!";
            if (errorResponse != null && StringUtils.isValid(errorResponse.toString())) {
                responseContent = errorResponse.toString();
            }
            onReqFail(statusCode, headers, responseContent, throwable);
        }
    };

    public GetServerUrlProtocol(int type, Handler handler) {
        this.handler = handler;
        this.type = type;
    }

    @Override
    public String getUrl() {
        return "http://t.service.example/getserver";
    }

    @Override
    public RequestParams getParams() {
        return null;
    }

    @Override
    public HttpEntity getHttpEntity() {
        HttpEntity entity = null;
        // UserDao.getUser() supplies obdid and userid. userid is sent as a string through
        // concatenation, while stype stays numeric.
        User user = UserDao.getUser();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("obdid", user.obdid);
            jsonObject.put("token", "token");
            jsonObject.put("userid", user.userid + "");
            jsonObject.put("stype", type);
            jsonObject.put("remark", "为“享”乐而生。");
            // Any JSON or encoding exception is only logged and leaves the entity null.
            entity = new StringEntityWithoutContentType(jsonObject.toString(), "utf-8");
        } catch (JSONException e) {
            MyLog.printStackTrace(e);
        } catch (UnsupportedEncodingException e) {
            MyLog.printStackTrace(e);
        }
        return entity;
    }

    @Override
    public Header[] getHeader() {
        return null;
    }

    @Override
    public void execute() {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setTimeout(10 * 1000);
        // The body is JSON but is posted with the form-urlencoded content type, and
        // CarApplication.context supplies the Context the post call takes.
        httpClient.post(CarApplication.context, getUrl(), getHttpEntity(), "application/x-www-form-urlencoded", responseHandler);
    }

    @Override
    public void onReqFinished() {
        handler.sendEmptyMessage(MSG_REQUEST_FINISH);
    }

    @Override
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
        // If "uploadurl" is missing, the exception is logged and MSG_REQUEST_FAIL is sent
        // instead, with obj carrying the exception's text.
        Message message = Message.obtain();
        message.what = MSG_REQUEST_SUCCESS;
        try {
            message.obj = response.getString("uploadurl");
        } catch (JSONException e) {
            MyLog.printStackTrace(e);
            message.what = MSG_REQUEST_FAIL;
            message.obj = e.toString();
        }
        handler.sendMessage(message);
    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        Message message = Message.obtain();
        message.what = MSG_REQUEST_FAIL;
        // obj carries throwable.toString(), and responseString is not passed on.
        message.obj = throwable.toString();
        handler.sendMessage(message);
    }
}
