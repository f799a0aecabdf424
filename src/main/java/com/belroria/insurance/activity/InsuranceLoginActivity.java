/*
 * Phone-number and SMS-code login screen. Tapping get_code checks the number, starts a one-minute
 * countdown and sends a code request. Tapping tv_login checks the number and code, shows a
 * progress bar and sends a login request with the device IMEI and model. Both requests report back
 * through mHandler. It stores the code reply, re-enables get_code when the code request fails,
 * shows a toast for each login failure, and on login success opens MainActivity and closes this
 * screen. Clicking the agreement checkbox turns tv_login on or off to match the tick.
 */
package com.belroria.insurance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivity;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.activity.LoginDialogActivity;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.activity.WebViewActivity;
import com.belroria.carinternet.protocol.insurance.AtbVcLoginProtocol;
import com.belroria.carinternet.utils.CommonUtils;
import com.belroria.carinternet.utils.DeviceUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.insurance.protocol.GetVerifyCodeProtocol;

/**
 * 登陆页面（电话号码+验证码)
 */

public class InsuranceLoginActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = InsuranceLoginActivity.class.getSimpleName();
    private EditText et_phoneNum;
    private EditText et_code;
    private TextView get_code;
    private TextView tv_agreement;
    private TextView tv_login;
    private CheckBox check;
    /**
     * Countdown shown on get_code while a requested code is pending. It is created once in
     * onCreate and is cancelled on a code failure and in onDestroy.
     */
    private TimeCount timeCount;
    /**
     * Code and mobile number taken from the bundle of a successful get-code reply.
     */
    private String verifyCodeResp;
    private String mobileNumResp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_insurance_login);

        initView();
        // 60 000 ms in total with a tick every 1 000 ms gives a once-a-second countdown over one
        // minute.
        timeCount = new TimeCount(60000, 1000);
        get_code.setOnClickListener(this);
        check.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        tv_agreement.setOnClickListener(this);
        // When the screen is launched with a "response" extra, that text is passed on to
        // LoginDialogActivity, which opens over this screen. Without the extra nothing else opens.
        String response = getIntent().getStringExtra("response");
        if (response != null) {
            Intent intent = new Intent(this, LoginDialogActivity.class);
            intent.putExtra("response", response);
            startActivity(intent);
        }
    }


    private void initView(){
        et_phoneNum = (EditText) findViewById(R.id.et_phonenum);
        et_code = (EditText) findViewById(R.id.et_code);
        get_code = (TextView) findViewById(R.id.get_code);

        tv_agreement = (TextView) findViewById(R.id.tv_agreement);
        tv_login = (TextView) findViewById(R.id.tv_login);
        check = (CheckBox) findViewById(R.id.check);
    }

    /**
     * Drives the label of get_code. onTick writes the remaining whole seconds, and onFinish
     * restores the re-get text and enables the view again so a new code can be requested.
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            get_code.setEnabled(true);
            get_code.setText(getString(R.string.insurance_re_get_code));
            timeCount.cancel();

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the remainder, so 42 500 ms remaining shows as "42s".
            get_code.setText(millisUntilFinished / 1000 + "s");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_code:
                // All checks run before the timer starts, so an empty or badly formed number
                // leaves get_code enabled and the countdown idle.
                if (CommonUtils.hasNetWork(this)) {
                    String mobileNumInput = et_phoneNum.getText().toString();

                    if (!StringUtils.isValid(mobileNumInput)) {
                        ToastUtils.showStringToast(this,getString(R.string.insurance_input_phonenum));
                        return;
                    }

                    if (!StringUtils.isMobileNO(mobileNumInput)){
                        ToastUtils.showStringToast(this,getString(R.string.insurance_input_correct_phonenum));
                        return;
                    }

                    // The view is disabled and the countdown started before the request goes out,
                    // so further taps are ignored while it runs. A MSG_FAIL reply undoes both.
                    timeCount.start();
                    get_code.setEnabled(false);
                    new GetVerifyCodeProtocol(GetVerifyCodeProtocol.TYPE_INSURANCE_LOGIN, mobileNumInput, mHandler).execute();

                } else {
                    ToastUtils.showStringToast(this, getString(R.string.square_list_no_network));
                }
                break;
            case R.id.check:
                // Keeps the box background and tv_login's enabled state in step with the tick, so
                // login can only be tapped while the box is checked.
                if (check.isChecked()) {
                    check.setBackgroundResource(R.drawable.insurance_login_select);
                    tv_login.setEnabled(true);
                } else {
                    check.setBackgroundResource(R.drawable.insurance_login_no_select);
                    tv_login.setEnabled(false);
                }
                break;
            case R.id.tv_agreement:
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", "隐私政策");
                // The page address is the Deeper.atb_host prefix followed by a fixed path.
                intent.putExtra("webUrl", Deeper.atb_host+"privacy/privacy.html");
                startActivity(intent);

                break;
            case R.id.tv_login:

                // The checks run in this order: network, empty number, number format, empty code.
                // The first one that fails shows its toast and stops the login.
                if (!CommonUtils.hasNetWork(this)) {
                    ToastUtils.showStringToast(this, getString(R.string.square_list_no_network));
                    return;
                }

                String phoneNumInput = et_phoneNum.getText().toString();
                if (StringUtils.isEmpty(phoneNumInput)) {
                    ToastUtils.showStringToast(this, getString(R.string.insurance_input_correct_phonenum));
                    return;
                }


                if (!StringUtils.isMobileNO(phoneNumInput)){
                    ToastUtils.showStringToast(this, getString(R.string.insurance_input_correct_phonenum));
                    return;
                }

                String verifyCodeInput = et_code.getText().toString();
                if (StringUtils.isEmpty(verifyCodeInput)) {
                    ToastUtils.showStringToast(this,getString(R.string.user_regist_hint_valid_code));
                    return;
                }

                // This progress bar is hidden by 9091, 9093, 9094 or 9095. 9092 leaves the screen instead.
                showProgressBar();
                // The result comes back later through mHandler; nothing here waits for it.
                new AtbVcLoginProtocol(phoneNumInput, verifyCodeInput, DeviceUtil.getImei(), DeviceUtil.getMobileModel(), mHandler).execute();

                break;

            default:
                MyLog.d(TAG, "no match data");
                break;
        }
    }




    /**
     * Built as a field while the activity is constructed on the main thread, so its cases run on
     * that thread and can touch views directly.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GetVerifyCodeProtocol.MSG_SUCCESS:
                    Bundle bundle = (Bundle) msg.obj;
                    // The reply bundle is read by the keys "verifyCode" and "mobile"; a missing
                    // key leaves the field null.
                    verifyCodeResp = bundle.getString("verifyCode");
                    mobileNumResp = bundle.getString("mobile");
                    break;
                case AtbVcLoginProtocol.MSG_LOGIN_SUCCESS:
                    Intent intent = new Intent(InsuranceLoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    // finish() takes the login screen off the back stack, so going back from
                    // MainActivity does not return here.
                    finish();
                    break;
                case AtbVcLoginProtocol.MSG_REQUEST_FINISHED:
                    hideProgressBar();
                    break;
                case GetVerifyCodeProtocol.MSG_FAIL:
                    // Does the same as TimeCount.onFinish, but straight away: the countdown stops
                    // early and get_code is enabled so the user can ask again at once.
                    get_code.setEnabled(true);
                    get_code.setText(getString(R.string.insurance_re_get_code));
                    timeCount.cancel();
                    ToastUtils.showStringToast(InsuranceLoginActivity.this,getString(R.string.insurance_get_code_fail));
                    break;
                case AtbVcLoginProtocol.MSG_LOGIN_FAIL_USER_NOT_EXIST:
                    hideProgressBar();
                    ToastUtils.showStringToast(InsuranceLoginActivity.this,"用户不存在..");
                    break;
                case AtbVcLoginProtocol.MSG_LOGIN_FAIL_PWD_WRONG:
                    hideProgressBar();
                    ToastUtils.showStringToast(InsuranceLoginActivity.this,"验证码错误,登陆失败！");
                    break;
                case AtbVcLoginProtocol.MSG_LOGIN_FAIL:
                    hideProgressBar();
                    ToastUtils.showStringToast(InsuranceLoginActivity.this,"登陆失败,请重新登陆");
                    break;


            }
        }
    };



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no further ticks write to get_code after the screen is gone.
        if (timeCount != null) {
            timeCount.cancel();
        }
    }
}
