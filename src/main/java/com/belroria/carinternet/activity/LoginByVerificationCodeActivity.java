/*
 * Runs the phone-number-and-SMS-code login screen. onCreate requests SMS permissions, wires every
 * clickable view to onClick, and forwards any "response" extra to LoginDialogActivity. Tapping
 * get-code starts a 60-second countdown, disables the button and requests a code. Tapping login
 * checks the input, shows progress and runs EinsLoginProtocol. Both requests report back through
 * the handler, which restores the button on failure or opens MainActivity and finishes on success.
 */
package com.belroria.carinternet.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.belroria.carinternet.AppManager;
import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.protocol.EinsLoginProtocol;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DeviceUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.insurance.protocol.GetVerifyCodeProtocol;

/**
 * 登录页
 *
 */
public class LoginByVerificationCodeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tag passed to MyLog for unmatched click ids.
     */
    private final static String TAG = "LoginByVerificationCodeActivity";
    private Context mContext;
    private EditText et_phoneNum;
    private EditText et_code;
    private TextView get_code;
    private TextView tv_agreement;
    private TextView tv_login;
    private CheckBox check;
    private TextView tv_login_by_verification_code;
    /**
     * Re-read from the phone field on every login or get-code tap, so it always holds the number
     * used by the latest request.
     */
    private String mobileNum;

    /**
     * 记录计时器运行的数据
     */
    private TimeCount time;
    /**
     * Filled from the Bundle of a successful code request, together with mobileNumResp.
     */
    private String verifyCodeResp;
    private String mobileNumResp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_login_by_vcode);
        // Request code 2 is handed to the base class's requestPermission together with the three
        // SMS permissions.
        String[] smsPermission = new String[]{Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS};
        requestPermission(smsPermission, 2);
        initView();
        // 60000 ms total with 1000 ms ticks; it is created after initView because its callbacks
        // write to get_code.
        time = new TimeCount(60000, 1000);
        // When the launching intent carries "response", that string is forwarded unchanged to
        // LoginDialogActivity, which opens above this screen and parses it as JSON.
        String respString = getIntent().getStringExtra("response");
        if (respString != null) {
            Intent intent = new Intent(LoginByVerificationCodeActivity.this, LoginDialogActivity.class);
            intent.putExtra("response", respString);
            startActivity(intent);
        }
    }

    private void initView() {
        et_phoneNum = (EditText) findViewById(R.id.et_phonenum);
        et_code = (EditText) findViewById(R.id.et_code);
        get_code = (TextView) findViewById(R.id.get_code);
        tv_agreement = (TextView) findViewById(R.id.tv_agreement);
        tv_login = (TextView) findViewById(R.id.tv_login);
        check = (CheckBox) findViewById(R.id.check);
        tv_login_by_verification_code = (TextView) findViewById(R.id.tv_login_by_verification_code);
        get_code.setOnClickListener(this);
        check.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        tv_agreement.setOnClickListener(this);
        tv_login_by_verification_code.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The background drawable is swapped to match the checked state; the login branch
            // reads isChecked, not the drawable.
            case R.id.check:
                if (check.isChecked()) {
                    check.setBackgroundResource(R.drawable.insurance_login_select);
                } else {
                    check.setBackgroundResource(R.drawable.insurance_login_no_select);
                }
                break;
            case R.id.tv_agreement:
                Intent webIntent = new Intent(LoginByVerificationCodeActivity.this, WebViewActivity.class);
                webIntent.putExtra("title", "隐私政策");
                // The page URL is Deeper.atb_host with the privacy path appended.
                webIntent.putExtra("webUrl", Deeper.atb_host + "privacy/privacy.html");
                startActivity(webIntent);
                break;
            case R.id.tv_login:
                // Login checks run in a fixed order: network, phone format, non-empty code,
                // agreement box. The first failure shows its own toast and returns before any
                // request is sent.
                if (!CommonUtils.hasNetWork(mContext)) {
                    ToastUtils.showStringToast(mContext, getString(R.string.square_list_no_network));
                    return;
                }
                mobileNum = et_phoneNum.getText().toString();
                if (StringUtils.isEmpty(mobileNum) || !StringUtils.isMobileNO(mobileNum)) {
                    ToastUtils.showStringToast(mContext, getString(R.string.insurance_input_correct_phonenum));
                    return;
                }
                String verifyCode = et_code.getText().toString();
                if (StringUtils.isEmpty(verifyCode)) {
                    ToastUtils.showStringToast(mContext, getString(R.string.user_regist_hint_valid_code));
                    return;
                }
                if (!check.isChecked()) {
                    ToastUtils.showStringToast(mContext, getString(R.string.user_regist_prompt));
                    return;
                }
                // The progress bar stays up until the handler receives a finished, success,
                // generic-fail or user-not-exist message.
                showProgressBar();
                // Sends the number, the code, the device model and the IMEI; every outcome arrives
                // as a message on the handler.
                new EinsLoginProtocol(mobileNum, verifyCode, DeviceUtil.getMobileModel(), DeviceUtil.getImei(), handler).execute();
                break;
            case R.id.get_code:
                if (!CommonUtils.hasNetWork(mContext)) {
                    ToastUtils.showStringToast(mContext, getString(R.string.square_list_no_network));
                    return;
                }
                mobileNum = et_phoneNum.getText().toString();
                // An empty or invalid entry and a malformed number get different toasts, so
                // isValid is checked before isMobileNO.
                if (!StringUtils.isValid(mobileNum)) {
                    ToastUtils.showStringToast(mContext, getString(R.string.insurance_input_phonenum));
                    return;
                }
                if (!StringUtils.isMobileNO(mobileNum)) {
                    ToastUtils.showStringToast(mContext, getString(R.string.insurance_input_correct_phonenum));
                    return;
                }
                // The countdown starts and the button is disabled before the request, so repeat
                // taps do nothing for 60 s unless MSG_FAIL re-enables it early.
                time.start();
                get_code.setEnabled(false);
                // The fixed argument 6 is passed through as is; the result comes back as
                // MSG_SUCCESS or MSG_FAIL.
                GetVerifyCodeProtocol protocol = new GetVerifyCodeProtocol(6, mobileNum, handler);
                protocol.execute();
                break;
            case R.id.tv_login_by_verification_code:
                // Opens LoginActivity without finishing this screen, so back returns here.
                startActivity(new Intent(LoginByVerificationCodeActivity.this,LoginActivity.class));
                break;
            default:
                MyLog.d(TAG, "no match data");
        }
    }

    /**
     * Countdown that shows the remaining seconds on get_code and restores the button when time
     * runs out.
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Re-enables the button and shows the re-get text so the user can ask for a new code.
            get_code.setEnabled(true);
            get_code.setText(getString(R.string.insurance_re_get_code));
            time.cancel();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction: 59400 ms left shows "59s", and 999 ms shows
            // "0s".
            get_code.setText(millisUntilFinished / 1000 + "s");
        }

    }

    /**
     * Created as a field during construction, so its messages are handled on the thread that built
     * the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle;
            switch (msg.what) {
                case GetVerifyCodeProtocol.MSG_SUCCESS: //获取短信验证码成功
                    // msg.obj is cast to a Bundle and read for the "verifyCode" and "mobile" keys.
                    bundle = (Bundle) msg.obj;
                    verifyCodeResp = bundle.getString("verifyCode");
                    mobileNumResp = bundle.getString("mobile");
                    break;
                case GetVerifyCodeProtocol.MSG_FAIL://获取短信验证码失败
                    // Does the same reset as TimeCount.onFinish, so the user can retry at once
                    // instead of waiting out the countdown.
                    get_code.setEnabled(true);
                    get_code.setText(getString(R.string.insurance_re_get_code));
                    time.cancel();
                    ToastUtils.showStringToast(mContext, getString(R.string.insurance_get_code_fail));
                    break;
                case EinsLoginProtocol.MSG_REQUEST_FINISHED:
                    hideProgressBar();
                    break;
                case EinsLoginProtocol.MSG_LOGIN_SUCCESS:
                    hideProgressBar();
                    Intent intent = new Intent(mContext, MainActivity.class);
                    startActivity(intent);
                    // Finishing removes this screen, so back from MainActivity does not return to
                    // login.
                    finish();
                    break;
                case EinsLoginProtocol.MSG_LOGIN_FAIL:
                    hideProgressBar();
                    ToastUtils.showStringToast(mContext, "登陆失败,请重新登陆");
                    break;
                case EinsLoginProtocol.MSG_LOGIN_FAIL_PWD_WRONG:
                    ToastUtils.showStringToast(mContext, "验证码错误,登陆失败！");
                    break;
                case EinsLoginProtocol.MSG_LOGIN_FAIL_USER_NOT_EXIST:
                    hideProgressBar();
                    ToastUtils.showStringToast(mContext, "用户不存在..");
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so no tick or finish callback touches get_code after the activity
        // is destroyed.
        if (time != null) {
            time.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back calls AppManager's AppExit, and the event is still passed to the superclass
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            AppManager.getAppManager().AppExit(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Inflates login_dialog into a non-cancelable Dialog with AlertDialogStyle and shows it at
     * once.
     */
    private void InitDialog() {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View view = layoutInflater.inflate(R.layout.login_dialog, null);
        Dialog dialog = new Dialog(mContext, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();
    }
}
