/*
 * Requests a verification code for a mobile number and returns the code through a Handler. Unlike
 * the JSON-body protocols, getParams builds form parameters: the mobile number, a purpose type, a
 * timestamp, and a token. The token is an MD5 hash of the mobile number, the BELRORIA constant and
 * that same timestamp. On success the receiver gets a Bundle with the code under KEY_VERIFYCODE
 * and the number under KEY_MOBILE.
 */
package com.belroria.insurance.protocol;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.RequestParams;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.mrocker.util.MD5Util;
import com.belroria.carinternet.protocol.AbstractAsyncProtocol;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 获取验证码的请求
 *
 */
public class GetVerifyCodeProtocol extends AbstractAsyncProtocol {

    /**
     * 注册保险账号
     */
    public static final int TYPE_REGISTER = 1;
    /**
     * The server receives these values as "type". TYPE_CHANGE_DEVICE is 3 and TYPE_MUL_LOGIN is 4,
     * despite the order they are declared in.
     */
    public static final int TYPE_FIND_PWD = 2;
    public static final int TYPE_MUL_LOGIN = 4;
    public static final int TYPE_CHANGE_DEVICE = 3;
    public static final int TYPE_INSURANCE_CASH = 5; //提现获取验证码
    public static final int TYPE_INSURANCE_LOGIN = 6;   //获取登录口令

    public static final int MSG_SUCCESS = 5000;
    public static final int MSG_FAIL = 5100;
    /**
     * These are the Bundle keys of the success message, and KEY_MOBILE also names the mobile form
     * parameter.
     */
    public static final String KEY_VERIFYCODE = "verifyCode";
    public static final String BELRORIA = "examplecorp";
    public static final String KEY_MOBILE = "mobile";
    private int type;
    private String mobileNum;

    private Handler mHandler;
    private static String TAG = GetVerifyCodeProtocol.class.getSimpleName();

    public GetVerifyCodeProtocol(int type, String mobileNum, Handler handler) {
        super();
        this.type = type;
        this.mobileNum = mobileNum;
        this.mHandler = handler;
    }

    @Override
    public String getUrl() {
        return Deeper.host + "verifycode";
    }

    @Override
    public RequestParams getParams() {
        // Read once so that the value sent as "t" is exactly the one hashed into the token.
        long t = DateUtil.getNowTime();

        RequestParams params = new RequestParams();
        params.put(KEY_MOBILE, mobileNum);
        params.put("type", type);
        params.put("t", t);

        // token = MD5(mobile@salt@time)
        String key = mobileNum+"@"+BELRORIA+"@"+t;
        // Example: mobile "13800000000" and t 12345 give the key "13800000000@" + BELRORIA +
        // "@12345", which is then MD5-hashed.
        String token = MD5Util.getMD5String(key);

        params.put("token", token);

        return params;
    }

    @Override
    public void onReqFinished() {
        super.onReqFinished();
    }

    @Override
    public void onReqSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onReqSuccess(statusCode, headers, response);
        MyLog.d(TAG, "onSuccess(): response = " + response);
        Message msg = Message.obtain();
        // When response is null or its text is empty, no message is posted at all.
        if (response != null && !"".equals(response.toString())) {
            int result = response.optInt("result");//0:成功  其他:失败

            if (result == 0) {
                String verify_code = response.optString("verify_code");
                Bundle bundle = new Bundle();
                bundle.putString(KEY_VERIFYCODE, verify_code);
                // The number is echoed back so the receiver knows which mobile the code belongs
                // to.
                bundle.putString(KEY_MOBILE, mobileNum);
                msg.obj = bundle;
                msg.what = MSG_SUCCESS;
            } else {
                msg.what = MSG_FAIL;
            }
            mHandler.sendMessage(msg);
        }

    }

    @Override
    public void onReqFail(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onReqFail(statusCode, headers, responseString, throwable);
        Message message = Message.obtain();
        // No obj is set, and the receiver gets only MSG_FAIL, the same code as for a nonzero
        // result.
        message.what = MSG_FAIL;
        mHandler.sendMessage(message);
    }

    @Override
    public void execute() {
        super.execute();
    }
}
