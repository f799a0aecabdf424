/*
 * Resets the user's password using an SMS verification code. Tapping the get-code button validates
 * the mobile number and network, starts a 60-second countdown that blocks the button, and asks the
 * server for a code. Tapping save posts the mobile, the typed code and the new password as JSON,
 * and closes the screen on success. phoneNum, passWord and yanzhengma are shared between the two
 * click paths. timeCount must be built in onCreate before any click starts it.
 */
package com.belroria.carinternet.activity;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.mrocker.util.MD5Util;
import com.belroria.carinternet.mrocker.util.StringUtil;
import com.belroria.carinternet.net.StringEntityWithoutContentType;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.carinternet.view.AlphaImageView;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class SetPersonalPswByVCodeActivity extends BaseActivityMonitorService implements View.OnClickListener {
    private AlphaImageView iv_back;
    private Context mContext;
    private Button mGetValidCodeButton;
    private EditText mPhoneEditText;
    private EditText mValidCodeEditText;
    private EditText mPasswordEditText;
    private TextView tv_preserve;
    private String phoneNum;
    private String passWord;
    private TimeCount timeCount;
    /**
     * Static, so one client is shared by every instance of this activity.
     */
    private static AsyncHttpClient httpClient = new AsyncHttpClient();
    private String TAG = "SetPersonalPswActivity";
    private String yanzhengma;
    private String patternCoder = "(?<!\\d)\\d{6}(?!\\d)";//6位数字，前后不紧邻其他数字


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_psw_zhm);
        mContext = this;
        requestPermission(new String[]{Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS}, 1);
        iv_back = (AlphaImageView) findViewById(R.id.back);
        mPhoneEditText = (EditText) findViewById(R.id.edit_phone);
        mValidCodeEditText = (EditText) findViewById(R.id.edit_valid_code);
        mPasswordEditText = (EditText) findViewById(R.id.edit_password);
        mGetValidCodeButton = (Button) findViewById(R.id.get_valid_code);
        tv_preserve = (TextView) findViewById(R.id.tv_preserve);
        iv_back.setOnClickListener(this);
        tv_preserve.setOnClickListener(this);
        mGetValidCodeButton.setOnClickListener(this);
        // 60 s in total with a tick every second. onTick shows the remaining whole seconds on the
        // button.
        timeCount = new TimeCount(60 * 1000, 1000);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id. get_valid_code:
                phoneNum = mPhoneEditText.getText().toString().trim();
                // Checks run in order: non-empty number, then network, then mobile-number format.
                // Only the first failing check shows its toast, and no request is sent.
                if (StringUtils.isValid(phoneNum)) {
                    if (CommonUtils.hasNetWork(mContext)) {
                        if (StringUtils.isMobileNO(phoneNum)) {
                            RequestParams rp = new RequestParams();
                            // The same timestamp is sent as t and hashed into token, so the token
                            // is an MD5 of the number, a fixed separator string and t.
                            long time = DateUtil.getNowTime();
                            rp.put("mobile", phoneNum);
                            // The type value is sent unchanged on every code request from this
                            // screen.
                            rp.put("type",  "2");
                            rp.put("t", time);
                            rp.put("token", MD5Util.getMD5String(phoneNum +  "@belroria@" + time));
                            // The countdown starts and the button is made unclickable before the
                            // reply arrives, so repeated taps cannot send duplicate requests. Both
                            // error branches below undo this early.
                            timeCount.start();
                            cantClickable();
                            httpClient.get(Constant.YZM, rp, new JsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    MyLog.d(TAG, "response----" + response);
                                    // A null or empty body does nothing here, so the countdown
                                    // keeps running and the button stays blocked until the timer
                                    // ends.
                                    if (response != null && !"".equals(response.toString())) {
                                        int result = response.optInt("result");
                                        if (result == 0) {  //获取成功
                                                // The save path overwrites this field with the text
                                                // typed into the code box, so the value sent to the
                                                // server is always the typed one.
                                                yanzhengma = response.optString("verify_code");
                                        } else { //获取失败
                                            String msg = response.optString("msg");
                                            ToastUtils.showStringToast(mContext, "请求发送验证码失败: " + msg);
                                            canClickable();
                                            // timeCount is null after onDestroy, so a reply that
                                            // arrives late skips the cancel.
                                            if (timeCount != null) timeCount.cancel();
                                            mGetValidCodeButton.setText("重新获取验证码");
                                            mGetValidCodeButton.setBackgroundResource(R.drawable.rounded_dark_blue);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                    MyLog.d(TAG, "onFailure(): response = " + responseString);
                                    // Network or HTTP errors restore the button at once, the same
                                    // way a non-zero result does.
                                    ToastUtils.showStringToast(mContext, "获取验证码失败");
                                    canClickable();
                                    if (timeCount != null) timeCount.cancel();
                                    mGetValidCodeButton.setText("重新获取验证码");
                                    mGetValidCodeButton.setBackgroundResource(R.drawable.rounded_dark_blue);
                                }
                            });
                        } else {
                            ToastUtils.showStringToast(mContext, "请填写正确的手机号");
                        }

                    } else {
                        ToastUtils.showStringToast(mContext, "无法连接到网络");
                    }
                } else {
                    ToastUtils.showStringToast(mContext, "请输入手机号码");
                }
                break;
            case R.id.tv_preserve:
                // The number is read again here and is not format-checked on this path. Only the
                // code and the password are checked for being empty, and each failure returns
                // before any request.
                phoneNum = mPhoneEditText.getText().toString().trim();
                passWord = mPasswordEditText.getText().toString().trim();
                yanzhengma =  mValidCodeEditText.getText().toString().trim();
                if (StringUtil.isEmpty(yanzhengma)) {
                    ToastUtils.showStringToast(mContext, "验证码不能为空！");
                    return;
                }

                if (StringUtil.isEmpty(passWord)) {
                    ToastUtils.showStringToast(mContext, "密码不能为空! ");
                    return;
                }
                // If building the JSON or the entity throws, entity stays null and the post below
                // still runs with it.
                HttpEntity entity = null;
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("mobile", phoneNum);
                    jsonObject.put("verify_code", yanzhengma);
                    jsonObject.put("password", passWord);
                    entity = new StringEntityWithoutContentType(jsonObject.toString());
                } catch (JSONException e) {
                    MyLog.printStackTrace(e);
                } catch (UnsupportedEncodingException e) {
                    MyLog.printStackTrace(e);
                }
                // The content type is passed here as application/json alongside the entity.
                httpClient.post(mContext, Constant.RESETPWD, entity, "application/json", new JsonHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        // progressDialog is shown when the request starts. onFinish hides it after
                        // either success or failure.
                        progressDialog.setMessage("正在修改密码");
                        progressDialog.show();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // As with the code request, a null or empty body shows no message.
                        // onFinish still dismisses the dialog.
                        if (response != null && !"".equals(response.toString())) {
                            int result = response.optInt("result");
                            if (result == 0) {//修改密码成功
                                ToastUtils.showStringToast(mContext, "密码修改成功");
                                // The new credentials are handed to Deeper.saveLogin before the
                                // screen closes, and only when result is 0.
                                Deeper.saveLogin(phoneNum, passWord);
                                finish();
                            } else {
                                ToastUtils.showStringToast(mContext, "密码修改失败");
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        ToastUtils.showStringToast(mContext, "密码修改失败");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
                break;
        }
    }

    /**
     * Returns the first run of exactly six digits that has no digit on either side, or null when
     * the input is empty or has no match. For example, "code 123456." gives "123456", while
     * "1234567" gives null because the lookarounds reject a seven-digit run.
     */
    private String patternCode(String patternContent) {
        String patternCode = null;
        if (!TextUtils.isEmpty(patternContent)) {
            Pattern p = Pattern.compile(patternCoder);
            Matcher matcher = p.matcher(patternContent);
            if (matcher.find())
                patternCode = matcher.group();
        }
        return patternCode;
    }

    /**
     * This inner class is not static, so it reaches the outer activity's button and its timeCount
     * field directly.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // When the 60 s run out, the button is clickable again and shows its retry text and
            // dark-blue background.
            canClickable();
            mGetValidCodeButton.setText("重新获取验证码");
            mGetValidCodeButton.setBackgroundResource(R.drawable.rounded_dark_blue);
            timeCount.cancel();
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Integer division truncates, so 59,800 ms remaining shows "59s".
            mGetValidCodeButton.setText((millisUntilFinished / 1000) + "s");
            mGetValidCodeButton.setBackgroundResource(R.drawable.rounded_dark_white);
        }
    }

    /**
     * Only clickability changes here. The text and background are set separately by the callers.
     */
    private void canClickable() {
        mGetValidCodeButton.setClickable(true);
    }

    private void cantClickable() {
        mGetValidCodeButton.setClickable(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting the field to null makes the late HTTP callbacks skip their cancel calls.
        if (timeCount != null) {
            timeCount.cancel();
            timeCount = null;
        }
    }
}
