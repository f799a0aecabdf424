package com.belroria.newui.protocol;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.MyLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 设置多终端登录：flag 1 开启 / 0 关闭，附带短信验证码。
 * 回复：SUCCESS / FAIL（obj 为失败原因）
 */
public class SetMultLoginProtocol extends AbstractAsyncProtocol {
    private static final String TAG = SetMultLoginProtocol.class.getSimpleName();

    public static final int SUCCESS = 0;
    public static final int FAIL = 7;

    private String userid;
    private int flag;
    private String verifyCode;
    private Handler mHandler;

    public SetMultLoginProtocol(String userid, int flag, String verifyCode, Handler handler) {
        this.userid = userid;
        this.flag = flag;
        this.verifyCode = verifyCode;
        this.mHandler = handler;
    }

    @Override
    public String getUrl() {
        return Deeper.host + "set_multlogin";
    }

    @Override
    public HttpEntity getHttpEntity() {
        HttpEntity httpEntity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", userid);
            jsonObject.put("token", "token");
            jsonObject.put("multlogin_flag", flag);
            jsonObject.put("verify_code", verifyCode);
            httpEntity = new StringEntityWithoutContentType(jsonObject.toString(), "utf-8");
        } catch (Exception e) {
            MyLog.printStackTrace(e);
        }
        return httpEntity;
    }

    @Override
    public void execute() {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setTimeout(10 * 1000);
        httpClient.post(Deeper.context, getUrl(), getHttpEntity(), "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                MyLog.d(TAG, "onSuccess: " + response);
                Message msg = Message.obtain();
                if (response != null && response.optInt("result", -1) == 0) {
                    msg.what = SUCCESS;
                } else {
                    msg.what = FAIL;
                    msg.obj = response == null ? "" : response.optString("msg");
                }
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLog.e(TAG, "onFailure: " + responseString, throwable);
                Message msg = Message.obtain();
                msg.what = FAIL;
                msg.obj = "网络请求失败";
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                onFailure(statusCode, headers, errorResponse != null ? errorResponse.toString() : "", throwable);
            }
        });
    }
}
